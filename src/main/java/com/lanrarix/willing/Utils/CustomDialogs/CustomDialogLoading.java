/*
 * Shows and hides a loading dialog that has a transparent background and does not close on an
 * outside touch. Every dialog step is posted with runOnUiThread, so show and dismiss may be called
 * from any thread. With a null activity, the constructor, show and dismiss all do nothing.
 */
package com.lanrarix.willing.Utils.CustomDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.lanrarix.willing.R;

public class CustomDialogLoading {
   private Dialog dialog;
   private Activity mActivity;

   public CustomDialogLoading(Activity mActivity) {
      this.mActivity = mActivity;
      // Posted actions run in order on the UI thread, so a show queued after this finds the dialog
      // already built.
      if (mActivity != null) mActivity.runOnUiThread(() -> {
         dialog = new Dialog(CustomDialogLoading.this.mActivity, R.style.CustomDialog);
         dialog.setContentView(R.layout.custom_dialog_loading);
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         dialog.setCanceledOnTouchOutside(false);
      });
   }

   public void show() {
      if (mActivity != null) mActivity.runOnUiThread(() -> dialog.show());
   }

   public void dismiss() {
      if (mActivity != null) mActivity.runOnUiThread(() -> dialog.dismiss());
   }
}
