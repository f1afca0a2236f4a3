// Stand-in for the ImagePicker library (com.github.dhaval2404.imagepicker.ImagePicker), which no
// registry here serves: builds the intent that lets the device's gallery pick one image.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * ImagePicker.with(activity)...createIntent(callback) hands the callback an ACTION_GET_CONTENT
 * intent for "image/*"; the caller starts it for a result, and the gallery answers RESULT_OK with
 * the image's content Uri as the intent data.
 */
public final class ImagePicker {

    private ImagePicker() {
    }

    /** The activity starts nothing here: createIntent's callback launches the intent. */
    public static Builder with(Activity activity) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * The library crops, compresses and scales in a screen of its own between the gallery and
         * the caller. This stand-in has no such screen: the gallery answers the caller directly, so
         * crop, compress and maxResultSize keep the chain's shape and change nothing.
         */
        public Builder crop() {
            return this;
        }

        /** In KB; see crop(). */
        public Builder compress(int maxSize) {
            return this;
        }

        /** In pixels; see crop(). */
        public Builder maxResultSize(int width, int height) {
            return this;
        }

        /** Builds the pick intent and hands it to onResult, which starts it. */
        public void createIntent(Function1<? super Intent, Unit> onResult) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            onResult.invoke(intent);
        }
    }
}
