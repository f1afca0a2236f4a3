/*
 * Offers to open a WhatsApp chat with a phone number and prefilled text, asking first through a
 * yes/no dialog. The dialog and error strings are loaded once, when the object is built.
 */
package com.lanrarix.willing.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanrarix.willing.Fragments.Registry.FormatPhoneNumber;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialog;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialogButtons;

public class WhatsAppUtil {
    private Activity mActivity;
    private String whatsAppQuestion;
    private String whatsappError;
    private String yes, no;

    public WhatsAppUtil(Activity activity){
        mActivity = activity;
        initStrings();
    }

    private void initStrings(){
        whatsAppQuestion = mActivity.getResources().getString(R.string.whatsAppQuestion);
        whatsappError = mActivity.getResources().getString(R.string.whatsAppError);
        yes = mActivity.getResources().getString(R.string.yes);
        no = mActivity.getResources().getString(R.string.no);
    }

    public void sendWhatsAppMessageAfterRequestPublished(String phone, String text){
        CustomDialog customDialog = new CustomDialog(mActivity, R.layout.custom_dialog_confirm);
        customDialog.setCancelButtonText(no);
        customDialog.setOkButtonText(yes);
        // Only the yes button opens the chat; the no button does nothing.
        customDialog.setDialogButtons(new CustomDialogButtons() {
            @Override
            public void onOK() {
                openWhatsApp(phone, text);
            }

            @Override
            public void onCancel() {

            }
        });
        customDialog.show(true, "", whatsAppQuestion);
    }



    public void openWhatsApp(String phone, String text){
        String url;
        // Escapes & so the text does not end the query; for example "A & B" becomes "A %26 B".
        // Other characters are passed as they are.
        text = text.replaceAll("&", "%26");
        try{
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // The phone number goes through FormatPhoneNumber.whatsAppFormat before it is placed
            // in the query.
            url = "http://api.whatsapp.com/send?phone="+ new FormatPhoneNumber().whatsAppFormat(mActivity, phone) +" &text="+ text;
            sendIntent.setData(Uri.parse(url));
            mActivity.startActivity(sendIntent);
        } catch (Exception e){
            Toast.makeText(mActivity, whatsappError, Toast.LENGTH_LONG).show();
        }
    }
}
