/*
 * Callback pair that CustomDialog's button listeners call on an ok or cancel tap.
 */
package com.lanrarix.willing.Utils.CustomDialogs;

public interface CustomDialogButtons {
   void onOK();

   void onCancel();
}
