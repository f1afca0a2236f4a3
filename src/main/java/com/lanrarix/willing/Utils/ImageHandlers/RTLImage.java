/*
 * Sets an image view's drawable and turns it 180 degrees when the language string contains "en"
 * anywhere, otherwise leaves it unrotated.
 */
package com.lanrarix.willing.Utils.ImageHandlers;

import android.widget.ImageView;

public class RTLImage {
   public RTLImage(String language, ImageView imageView, int drawable) {
      imageView.setImageResource(drawable);
      if (language.contains("en"))
         imageView.setRotation(180);
      else
         imageView.setRotation(0);
   }
}
