/*
 * Wraps an Android Dialog built from a layout with title, text and error views and ok and cancel
 * buttons. It gives the dialog a transparent window background, and a touch outside it does not
 * close it. Callers construct it with an Activity context, may set button texts, colours and a
 * CustomDialogButtons callback, then call one of the show overloads. Each overload fills the text
 * views, attaches click listeners and shows the dialog. If the activity was finishing at
 * construction, the dialog is never created, and the show methods, dismiss and the button setters
 * do nothing.
 */
package com.lanrarix.willing.Utils.CustomDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrarix.willing.R;

public class CustomDialog extends Activity {

   /**
    * Called by the listeners that the two cancel-capable show overloads attach. It has to be set
    * through setDialogButtons before the user taps those buttons.
    */
   private CustomDialogButtons dialogFunction;
   private final Context context;
   private Dialog dialog;
   private TextView textTV, titleTV, errorTV;

   public CustomDialog(Context context) {
      this.context = context;
      // The context must be an Activity, or the cast throws. While that activity is finishing,
      // dialog and the views stay null; the show methods, dismiss and the button setters check for
      // that.
      if (!((Activity) context).isFinishing()) {
         dialog = new Dialog(context, R.style.CustomDialog);
         dialog.setContentView(R.layout.custom_dialog_ok);
         initViews();
      }
   }

   /**
    * Same as the first constructor, but uses the caller's layout. That layout needs the ids used
    * by initViews and the show methods, or findViewById returns null there.
    */
   public CustomDialog(Context context, int resource) {
      this.context = context;
      if (!((Activity) context).isFinishing()) {
         dialog = new Dialog(context, R.style.CustomDialog);
         dialog.setContentView(resource);
         initViews();
      }
   }

   /**
    * Runs only after the dialog exists. It looks up the three text views once, so the private
    * setters and show methods can reuse them.
    */
   private void initViews() {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setCanceledOnTouchOutside(false);
      textTV = dialog.findViewById(R.id.dialog_text);
      titleTV = dialog.findViewById(R.id.dialog_title);
      errorTV = dialog.findViewById(R.id.dialog_error);
   }

   /**
    * Unlike the button setters, this has no dialog check, so it needs a dialog that was created.
    */
   public void setErrorVisibility(int visibility) {
      errorTV.setVisibility(visibility);
   }

   public void setOkButtonText(String text) {
      if (context != null && dialog != null)
         ((Button) dialog.findViewById(R.id.dialog_okButton)).setText(text);
   }

   public void setOkButtonColor(int color) {
      if (context != null && dialog != null)
         ((Button) dialog.findViewById(R.id.dialog_okButton)).setTextColor(color);
   }

   public void setCancelButtonColor(int color) {
      if (context != null && dialog != null)
         ((Button) dialog.findViewById(R.id.dialog_cancelButton)).setTextColor(color);
   }

   public void setCancelButtonText(String text) {
      if (context != null && dialog != null)
         ((Button) dialog.findViewById(R.id.dialog_cancelButton)).setText(text);
   }

   private void setTitleTV(String title) {
      titleTV.setText(title);
   }

   private void setTextTV(String text) {
      textTV.setText(text);
   }

   private void setErrorTV(String error) {
      errorTV.setText(error);
   }

   /**
    * With cancel true, each button calls its callback method and then closes the dialog. With
    * cancel false, only ok gets a listener, and it just closes the dialog, so no callback is
    * needed.
    */
   public void show(boolean cancel, String title, String text) {
      if (context != null && dialog != null) {
         setTextTV(text);
         setTitleTV(title);
         if (cancel) {
            dialog.findViewById(R.id.dialog_okButton).setOnClickListener(view -> {
               dialogFunction.onOK();
               dialog.dismiss();
            });
            dialog.findViewById(R.id.dialog_cancelButton).setOnClickListener(view -> {
               dialogFunction.onCancel();
               dialog.dismiss();
            });
         } else dialog.findViewById(R.id.dialog_okButton).setOnClickListener(vi -> dialog.dismiss());
         dialog.show();
      }
   }

   /**
    * Here ok calls onOK but leaves the dialog open, so the callback must call dismiss itself when
    * it is done. Cancel calls onCancel and then closes.
    */
   public void show(String title, String text, String error) {
      if (context != null && dialog != null) {
         setTextTV(text);
         setTitleTV(title);
         setErrorTV(error);
         dialog.findViewById(R.id.dialog_okButton).setOnClickListener(view -> dialogFunction.onOK());
         dialog.findViewById(R.id.dialog_cancelButton).setOnClickListener(view -> {
            dialogFunction.onCancel();
            dialog.dismiss();
         });
         dialog.show();
      }
   }

   public void show(String text) {
      if (context != null && dialog != null) {
         // Nothing sets the title back to visible, so later show calls on this instance also have
         // no title.
         titleTV.setVisibility(View.GONE);
         setTextTV(text);
         dialog.findViewById(R.id.dialog_okButton).setOnClickListener(vi -> dialog.dismiss());
         dialog.show();
      }
   }

   public void dismiss() {
      if (dialog != null) dialog.dismiss();
   }

   public void setDialogButtons(CustomDialogButtons f) {
      this.dialogFunction = f;
   }

   /**
    * Returns null when the activity was finishing at construction.
    */
   public Dialog getDialog() {
      return dialog;
   }
}
