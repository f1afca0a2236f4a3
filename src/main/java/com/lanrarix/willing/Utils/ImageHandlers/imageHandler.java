/*
 * Loads an image from a path or URL into an ImageView with Picasso, showing a progress bar until
 * the load succeeds or fails. The second constructor also makes the image tappable. A tap opens a
 * full-screen dialog whose ViewPager pages through the whole image list. All work happens in the
 * constructors, and the object keeps no fields.
 */
package com.lanrarix.willing.Utils.ImageHandlers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lanrarix.willing.Adapters.PagerView.FullScreenImageSliderPagerAdapter;
import com.lanrarix.willing.R;

import java.util.List;

public class imageHandler {

   public imageHandler(String imgPath, ImageView imageIMG, ProgressBar loading, ImageView.ScaleType fitType) {
      loadImage(imgPath, imageIMG, loading, fitType);
   }

   public imageHandler(Activity mActivity, String imgPath, ImageView imageIMG, ProgressBar loading, ImageView.ScaleType fitType,
                       int position, List<String> imageList) {
      loadImage(imgPath, imageIMG, loading, fitType);
      onImageClickWithBitmap(mActivity, imageIMG, position, imageList);
   }

   private void loadImage(String imgPath, ImageView imageIMG, ProgressBar loading, ImageView.ScaleType fitType) {
      // This switches logging on for Picasso's shared instance, so it affects every Picasso load
      // in the app, not just this one.
      Picasso.get().setLoggingEnabled(true);
      // The spinner hides when the load ends. On failure the image is left unchanged.
      loading.setVisibility(View.VISIBLE);

      Target target = new Target() {
         @Override
         public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageIMG.setImageBitmap(bitmap);
            // The scale type is applied only on success, so after a failure the view keeps its
            // earlier image and scale type.
            imageIMG.setScaleType(fitType);
            loading.setVisibility(View.GONE);
         }

         @Override
         public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            loading.setVisibility(View.GONE);
         }

         @Override
         public void onPrepareLoad(Drawable placeHolderDrawable) {

         }
      };

      Picasso.get().load(imgPath).into(target);
      // Picasso holds a Target only weakly. The view tag keeps a strong reference until the load
      // ends; without it the target could be collected, and neither callback would run, leaving
      // the spinner visible. Any tag the view already had is replaced.
      imageIMG.setTag(target);
   }

   /**
    * When the user clicks on an image, a full screen dialog is shown with a view pager. The view pager
    * contains all the images.
    */
   private void onImageClickWithBitmap(Activity activity, ImageView image, int position, List<String> imagesList) {
      // A new dialog and adapter are built on every tap, from the list as it is at that moment.
      image.setOnClickListener(v -> {
         Dialog d = new Dialog(activity, R.style.CustomDialog);
         d.setContentView(R.layout.custom_dialog_fullscreen_pager);
         d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
         d.setCanceledOnTouchOutside(false);

         ImageButton dismiss = (ImageButton) d.findViewById(R.id.fullScreenImage_dismiss);
         FullScreenImageSliderPagerAdapter adapter = new FullScreenImageSliderPagerAdapter(activity, imagesList);
         ViewPager pagerImages = (ViewPager) d.findViewById(R.id.fullScreenImage_imagePager);
         pagerImages.setAdapter(adapter);
         // Position indexes imagesList, so the pager opens on the tapped image; for example,
         // position 2 shows the third URL first.
         pagerImages.setCurrentItem(position);
         dismiss.setOnClickListener(vi -> d.dismiss());
         d.show();
      });
   }
}
