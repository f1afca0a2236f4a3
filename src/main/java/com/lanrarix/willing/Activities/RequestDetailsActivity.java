/*
 * Shows one request passed in the launching intent's "selectedRequest" extra and lets the user act
 * on it; the "isOwnRequest" flag picks between an owner layout with edit, close and delete actions
 * and a visitor layout with call, SMS, WhatsApp, report and a poster-details toggle. onCreate runs
 * a fixed sequence: inflate the chosen layout, look up views, load strings and the request, then
 * fill the views and wire the buttons, and each step relies on the one before it. Phone calls go
 * through a CALL_PHONE permission request answered in onRequestPermissionsResult, and deletion
 * waits on a cancellable countdown. A local "reportCallback" broadcast, received only while the
 * screen is resumed, shows a server response bar for a report.
 */
package com.lanrarix.willing.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;
import com.lanrarix.willing.Adapters.PagerView.ImageSliderPagerAdapter;
import com.lanrarix.willing.Data.ConvertDateToText;
import com.lanrarix.willing.Data.DataManger.RequestsData;
import com.lanrarix.willing.Data.Models.Category;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Data.Requests.HttpGetRequestExecute;
import com.lanrarix.willing.Fragments.Registry.FormatPhoneNumber;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.CallBackMessageBar;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialog;
import com.lanrarix.willing.Utils.CustomDialogs.CustomDialogButtons;
import com.lanrarix.willing.Utils.FirebaseCloudMessaging;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;
import com.lanrarix.willing.Utils.UtilPermissions;
import com.lanrarix.willing.Utils.WhatsAppUtil;
import com.lanrarix.willing.Utils.hideSoftKeyboard;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.text.WordUtils;

/**
 * Each screen instance shows one request; the owner layout or the visitor layout is fixed at
 * creation and never swapped.
 */
public class RequestDetailsActivity extends AppCompatActivity {

    private ScrollView postContainer;
    /**
     * Only some of these views exist in each layout, and each is wired only on the path for that
     * layout.
     */
    private TextView statusTV, typeTV, timeTV, descriptionTV, locationTV, distanceTV, dueDateTV, urgencyLevelTV, telephoneTV , posterNameTV, showMoreInfoTV;
    private ImageView showMoreInfoIMG , typeIMG;

    /**
     * These string fields are loaded from resources in initData, so they are still null until
     * onCreate has reached that point.
     */
    private String postUserLocation ;
    private String postUserTelephone ;
    private String requestLink ;
    private String postUserName ;
    private String postUserImage ;
    /**
     * Starts as the share-title template with a "[CategoryType]" placeholder, and textToShare
     * overwrites it with the filled-in title on the first share.
     */
    private String shareTitle ;
    private String posted ;
    private String sharePopupTitle ;
    private String screenTitle ;
    private String requestDetailsKilometer ;
    private String requestDetailsMeter ;
    private String requestDetailsCallTo ;
    private String requestDetailsCallToError ;
    private String requestDetailsSMSError ;
    private String noString ;
    private String cancel ;
    private String noPermission;
    private String call;
    private String yes;
    private String yesDelete;
    private String no;
    private String send;
    private String undo;
    private String close;
    private String closeNote;
    private String report;
    private String reportNote;
    private String reportError;
    private String delete;
    private String deleteNote;
    private String deletedMessage;
    private String whatsapp;
    private LinearLayout callLL,sendSmsLL, whatsappLL;
    private Button reportBTN,editBTN,closeBTN,deleteBTN;
    private ImageView editIMG , closeIMG , deleteIMG;

    /**
     * Read from the intent's "selectedRequest" parcelable; every display, share and action method
     * reads it, so they all assume it is non-null.
     */
    Request selectedRequest;
    private ViewPager imageSlider;
    private SpringDotsIndicator springDotsIndicator;
    private RelativeLayout imageLL;

    private LinearLayout posterDetailsLL;
    /**
     * Tracks whether the poster details panel is expanded; it starts collapsed and only the
     * visitor layout's chevron toggles it.
     */
    private boolean isPosterDetailsShows = false;
    private Handler handler;
    private Runnable runnable;
    /**
     * Set by initMainView from the "isOwnRequest" extra and later used to choose which button set
     * is wired.
     */
    private boolean isOwnPost;
    private LinearLayout reportMessageCallback;
    /**
     * Set to the current instance in onCreate and kept on the class, so other code can reach the
     * running screen.
     */
    public static Activity requestDetailsActivity;
    /**
     * Default text sent with SMS and WhatsApp; it is built from the request description once,
     * during initData.
     */
    private String messageForUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras there is no request to show, so the screen finishes. Otherwise the order
        // matters: views can only be found after setContentView, and setDataToUi needs both the
        // strings and selectedRequest.
        requestDetailsActivity = this;

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            initMainView(bundle);
            initUIViews();
            initData(bundle);
            setDataToUi();
        } else
            finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This only replaces the stored intent, so later getIntent calls see the newest one; the
        // request on screen was read in onCreate and is not reloaded here.
        setIntent(intent);
    }


    private void initMainView(Bundle bundle) {

        // A missing flag defaults to false, so a request without it is shown with the visitor
        // layout.
        if (bundle.getBoolean("isOwnRequest", false)){
            isOwnPost = true;
            setContentView(R.layout.activity_selected_own_post);
        } else {
            isOwnPost = false;
            setContentView(R.layout.activity_selected_other_post);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // for Location permissions
        new UtilPermissions(RequestDetailsActivity.this).checkLocationPermission();
    // Clears this app's notification through the helper each time the screen returns to the
    // foreground.
    new FirebaseCloudMessaging().removeNotification(this);
        // for Messages; unregistered in onPause, so it is registered once while the screen shows
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("reportCallback"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; without it a second resume would register the
        // same receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private void initData(Bundle bundle) {

        // Every label is looked up once here, so the click handlers and share builder can use the
        // fields without touching resources.
        postUserLocation = getResources().getString(R.string.location_uppercase);
        postUserTelephone = getResources().getString(R.string.telephone_uppercase);
        requestLink = getResources().getString(R.string.requestLink_uppercase);
        postUserName = getResources().getString(R.string.name_uppercase);
        postUserImage = getResources().getString(R.string.imageLink_uppercase);
        shareTitle = getResources().getString(R.string.shareRequestTitle);
        posted = getResources().getString(R.string.posted);
        sharePopupTitle = getResources().getString(R.string.sharePopupTitle);
        screenTitle = getResources().getString(R.string.requestDetails_title);
        requestDetailsKilometer = getResources().getString(R.string.requestDetails_km);
        requestDetailsMeter = getResources().getString(R.string.requestDetails_meter);
        requestDetailsCallTo = getResources().getString(R.string.requestDetails_CallTo);
        requestDetailsCallToError = getResources().getString(R.string.requestDetails_CallToError);
        requestDetailsSMSError = getResources().getString(R.string.requestDetails_SMSError);
        noString = getResources().getString(R.string.noString);
        cancel = getResources().getString(R.string.cancel_uppercase);
        noPermission = getResources().getString(R.string.noPermission);
        call = getResources().getString(R.string.call);
        yes = getResources().getString(R.string.yes);
        yesDelete = getResources().getString(R.string.yesDelete);
        no = getResources().getString(R.string.no);
        send = getResources().getString(R.string.send);
        undo = getResources().getString(R.string.undo);
        close = getResources().getString(R.string.close);
        closeNote = getResources().getString(R.string.closeNote);
        report = getResources().getString(R.string.report);
        reportNote = getResources().getString(R.string.reportNote);
        reportError = getResources().getString(R.string.contactUs_error_message);
        delete= getResources().getString(R.string.delete);
        deleteNote = getResources().getString(R.string.deleteNote);
        deletedMessage= getResources().getString(R.string.deletedMessage);

        whatsapp = getResources().getString(R.string.requestDetails_whatsApp);

        // The request must be loaded before the default message is built, because that message
        // reads the request's description.
        initRequestDetails(bundle);

        messageForUser = initDefaultMessageForUser();
    }

    private void initRequestDetails(Bundle bundle) {
        selectedRequest = bundle.getParcelable("selectedRequest");
    }

    private String initDefaultMessageForUser() {
        // Fills the template by swapping the literal token "Desc" for the description; if the
        // template lacks the token it is returned unchanged.
        return getResources().getString(R.string.defaultMessageForUser).replace("Desc", selectedRequest.getDescription());
    }

    private void initUIViews() {
        // All lookups go into whichever layout initMainView inflated; ids absent from that layout
        // give null views.
        reportMessageCallback = findViewById(R.id.requestsMessageCallback);
        postContainer = findViewById(R.id.detailsRequest_container);

        statusTV = findViewById(R.id.detailsRequest_statusTV);
        typeTV = findViewById(R.id.detailsRequest_typeTV);
        typeIMG = findViewById(R.id.detailsRequest_typeIV);
        timeTV = findViewById(R.id.detailsRequest_timeTV);
        descriptionTV = findViewById(R.id.detailsRequest_descriptionTV);
        locationTV = findViewById(R.id.detailsRequest_locationTV);
        distanceTV = findViewById(R.id.detailsRequest_distanceTV);
        dueDateTV = findViewById(R.id.detailsRequest_dueDateTV);
        urgencyLevelTV = findViewById(R.id.detailsRequest_urgencyLevelTV);
        telephoneTV = findViewById(R.id.detailsRequest_telephoneTV);
        posterNameTV = findViewById(R.id.detailsRequest_posterNameTV);
        showMoreInfoTV = findViewById(R.id.detailsRequest_showMoreInfoTV);

        imageLL = findViewById(R.id.detailsRequest_imageSection);
        imageSlider = findViewById(R.id.detailsRequest_imagePager);
        springDotsIndicator = findViewById(R.id.detailsRequest_imageIndicator);

        posterDetailsLL = findViewById(R.id.detailsRequest_posterDetails);
        showMoreInfoIMG = findViewById(R.id.detailsRequest_showMoreInfoIB);

        callLL = findViewById(R.id.detailsRequest_call);
        sendSmsLL = findViewById(R.id.detailsRequest_sms);
        whatsappLL = findViewById(R.id.detailsRequest_whatapp);
        reportBTN = findViewById(R.id.detailsRequest_reportBTN);
        editBTN = findViewById(R.id.detailsRequest_editBTN);
        editIMG = findViewById(R.id.detailsRequest_editIMG);
        closeBTN = findViewById(R.id.detailsRequest_closeBTN);
        closeIMG = findViewById(R.id.detailsRequest_closeIMG);
        deleteBTN = findViewById(R.id.detailsRequest_deleteBTN);
        deleteIMG = findViewById(R.id.detailsRequest_deleteIMG);
    }

    public void setDataToUi() {
        // The top bar goes first, then the fields, then the listeners; setRequestDetails may
        // disable the close and edit controls before they get listeners.
        initTopBar();
        setRequestDetails();
        initRequestDetailsButtons();
    }

    private void initRequestDetailsButtons() {

        // Owners get edit, close, delete and a call shortcut on the phone field; everyone else
        // gets the contact, report and show-more actions.
        if (isOwnPost) {
            initOwnButtonsClickListener();
        } else {
            initOtherButtonsClickListener();
            setShowMoreInfoButton();
        }
    }


    private void setShowMoreInfoButton() {
        // Each tap flips between two states: expanded hides the "show more" text and shows the up
        // chevron, and collapsed does the opposite.
        showMoreInfoIMG.setOnClickListener(view -> {

            if (isPosterDetailsShows) {
                posterDetailsLL.setVisibility(View.GONE);
                showMoreInfoTV.setVisibility(View.VISIBLE);
                isPosterDetailsShows = false;
                showMoreInfoIMG.setImageResource(R.drawable.ic_chevron_down_blue);
            } else {
                posterDetailsLL.setVisibility(View.VISIBLE);
                showMoreInfoTV.setVisibility(View.GONE);
                isPosterDetailsShows = true;
                showMoreInfoIMG.setImageResource(R.drawable.ic_chevron_up_blue);
            }
        });
    }

    private void setRequestDetails() {
        // Dates are turned into relative phrases by ConvertDateToText, past for creation and
        // future for expiry, so createDate and expireDate must both be set.
        statusTV.setText(selectedRequest.getStatus());
        typeIMG.setImageResource(selectedRequest.getCategory().getIconID());
        typeTV.setText(selectedRequest.getCategory().getTitle());
        timeTV.setText(new ConvertDateToText(this).getPastText(selectedRequest.getCreateDate().getTime()));
        descriptionTV.setText(selectedRequest.getDescription());
        locationTV.setText(selectedRequest.getCity().getName());
        distanceTV.setText(checkDistanceUnit(selectedRequest.getDistance()));
        dueDateTV.setText(new ConvertDateToText(this).getFutureText(selectedRequest.getExpireDate().getTime()));
        // The urgency enum's ordinal is used as an index into the urgentLevel string array, so the
        // array order must follow the enum order.
        urgencyLevelTV.setText(getUrgencyLevel(selectedRequest.getUrgencyType().ordinal()));
        posterNameTV.setText(selectedRequest.getPosterName());
        telephoneTV.setText(selectedRequest.getTelephone());

        initPostImage();

        // The status text is compared with the localized close label. When they match, close and
        // edit are disabled and greyed, so a closed request cannot be edited or closed again.
        if (selectedRequest.getStatus().equals(close)) {
            closeBTN.setEnabled(false);
            closeBTN.setClickable(false);
            closeIMG.setEnabled(false);
            closeIMG.setClickable(false);
            closeIMG.setImageResource(R.drawable.ic_lock_close_coolgrey);
            editBTN.setEnabled(false);
            editBTN.setClickable(false);
            editIMG.setEnabled(false);
            editIMG.setClickable(false);
            editIMG.setImageResource(R.drawable.ic_edit_coolgrey);
        }
    }

    private void initPostImage() {
        // A null list and an empty list are treated alike: the whole image section is hidden and
        // no adapter is created.
        List<String> attachments = selectedRequest.getAttachments();

        if (attachments != null) {
            if(attachments.size() > 0){
                imageLL.setVisibility(View.VISIBLE);
                initImagesSlider(attachments);
            }
            else
                imageLL.setVisibility(View.GONE);
        } else
            imageLL.setVisibility(View.GONE);
    }

    private void initImagesSlider(List<String> attachments) {
        ImageSliderPagerAdapter imageSliderPagerAdapter = new ImageSliderPagerAdapter(RequestDetailsActivity.this , attachments);
        // Keeps up to two pages on each side of the current one alive; the dots indicator is
        // attached only after the adapter is set so it can count the pages.
        imageSlider.setOffscreenPageLimit(2);
        imageSlider.setAdapter(imageSliderPagerAdapter);
        springDotsIndicator.setViewPager(imageSlider);
    }

    /**
     * A negative distance stands for an unknown value and shows the "no" label. Below 1 it is
     * shown in whole metres, for example 0.4567 gives 456.7, which formats as "457" plus the metre
     * label. At 1 or above the raw double is printed with the kilometre label, for example "2.5"
     * and the label.
     */
    private String checkDistanceUnit(double distance) {

        if (distance < 0)
            return noString;


        if (distance < 1)
            return new DecimalFormat("###").format(distance * 1000) + " " + requestDetailsMeter;
        else
            return distance + " " + requestDetailsKilometer;
    }

    private String getUrgencyLevel(int index) {
        // An out-of-range ordinal, including a negative one, throws an array index exception,
        // which is an IndexOutOfBoundsException, so it is caught and the urgency line is left
        // blank.
        String[] urgentLevel = getResources().getStringArray(R.array.urgentLevel);
        try {
            return urgentLevel[index];
        } catch (IndexOutOfBoundsException e) {
            return "";
        }
    }

    /**
     * Shows a confirmation dialog first; the call starts only when the user presses OK.
     */
    private void cellTo(final String telephone) {

        CustomDialog dialog = new CustomDialog(RequestDetailsActivity.this, R.layout.custom_dialog_confirm);
        dialog.setCancelButtonText(cancel);
        dialog.setOkButtonText(call);
        dialog.setDialogButtons(new CustomDialogButtons() {
            @Override
            public void onOK() {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone));

                // The permission is checked again at the moment of the call. If CALL_PHONE is
                // missing by then, OK just closes the flow without calling or showing a message.
                if (ActivityCompat.checkSelfPermission(RequestDetailsActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED)
                    return;
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(true, call, requestDetailsCallTo + " " + telephone);
    }

    private void permissionsHandler() {
        // A fresh handler and an empty runnable are made on every call attempt;
        // onRequestPermissionsResult posts that runnable after a grant.
        handler = new Handler();
        runnable = () -> {
        };

        String[] permissions = new String[]{Manifest.permission.CALL_PHONE};

        // CALL_REQUEST_CODE links this request to its branch in onRequestPermissionsResult. If the
        // permission is already held, the code goes straight to the confirm dialog.
        if (!UtilPermissions.hasPermissions(this, permissions))
            ActivityCompat.requestPermissions(this, permissions, UtilPermissions.CALL_REQUEST_CODE);
        else
            cellTo(selectedRequest.getTelephone());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode) {

            // The location request code is passed back to UtilPermissions to handle.
            case UtilPermissions.LOCATION_REQUEST_CODE:
                new UtilPermissions(this).onRequestPermissionsResult(permissions, grantResults);
                break;

            case UtilPermissions.CALL_REQUEST_CODE:

                // Builds a permission-to-result map, pairing each name with the grant result at
                // the same index.
                Map<String, Integer> perms = new HashMap<>();

                int index = 0;

                for (String permission : permissions) {
                    perms.put(permission, grantResults[index]);
                    index++;
                }

                // Only CALL_PHONE decides the outcome. If it is denied, or missing because the
                // request was interrupted, the user gets a toast and no call is made.
                if (!perms.containsKey(Manifest.permission.CALL_PHONE) || perms.get(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, noPermission, Toast.LENGTH_LONG).show();
                else {
                    handler.postDelayed(runnable, 1500);
                    cellTo(selectedRequest.getTelephone());
                }
                break;
        }
    }

    private void initOwnButtonsClickListener() {
        // Edit, close and delete each bind one listener to both the button and its icon, so
        // tapping either does the same thing.
        initEditButton();
        initCloseButton();
        initDeleteButton();

        initCallButton(telephoneTV);
    }

    private void initEditButton() {
        View.OnClickListener listener = (View view) -> {
            Intent intent = new Intent(RequestDetailsActivity.this, NewRequestActivity.class);
            // NewRequestActivity gets the "editMode" marker and the full request parcel under
            // "editMode_Request" so it can prefill its form.
            intent.putExtra("mode", "editMode");
            intent.putExtra("editMode_Request", selectedRequest);
            startActivity(intent);
        };

        editBTN.setOnClickListener(listener);
        editIMG.setOnClickListener(listener);
    }

    private void initCloseButton() {
        View.OnClickListener listener = (View view) -> {
            CustomDialog dialog = new CustomDialog(RequestDetailsActivity.this, R.layout.custom_dialog_confirm);
            dialog.setCancelButtonText(no);
            dialog.setOkButtonText(yes);
            dialog.setDialogButtons(new CustomDialogButtons() {
                @Override
                public void onOK() {
                    // The id is sent as a string. The screen finishes right after starting the
                    // close request, so any later result is not shown on this screen.
                    RequestsData.getInstance().getClosePostRequest("" + selectedRequest.getId());
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(true, close, closeNote);
        };

        closeBTN.setOnClickListener(listener);
        closeIMG.setOnClickListener(listener);
    }

    private void initDeleteButton() {
        View.OnClickListener listener = (View view) -> {
            CustomDialog dialog = new CustomDialog(RequestDetailsActivity.this, R.layout.custom_dialog_confirm);
            dialog.setCancelButtonText(no);
            dialog.setOkButtonText(yesDelete);
            // The destructive OK button is coloured coral and cancel grey. Confirming does not
            // delete yet; it opens the undo countdown.
            dialog.setCancelButtonColor(getResources().getColor(R.color.SlateGrey));
            dialog.setOkButtonColor(getResources().getColor(R.color.darkCoral));
            dialog.setDialogButtons(new CustomDialogButtons() {
                @Override
                public void onOK() {
                    initUndoDialog();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(true, delete, deleteNote);
        };

        deleteBTN.setOnClickListener(listener);
        deleteIMG.setOnClickListener(listener);
    }

    private void initUndoDialog() {

        // The dialog is created first because the timer's ticks rewrite its OK label to show the
        // seconds left.
        CustomDialog undoDialog = new CustomDialog(RequestDetailsActivity.this, R.layout.custom_dialog_ok);
        undoDialog.setOkButtonText(yesDelete);

        // The countdown runs 4 s in 1 s ticks. If it is not cancelled, onFinish sends the delete
        // on a new thread, so the network call stays off the main thread, and closes the screen.
        CountDownTimer myTimer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds minus whole-minute seconds minus one, clamped at zero. For
                // example, 3500 ms left gives 3 - 0 - 1 = 2, so the button reads undo followed by
                // "(2)".
                long seconds = (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)) - 1);
                if (seconds < 0)
                    seconds = 0;
                undoDialog.setOkButtonText(undo + "(" + String.format("%d)", seconds));
            }

            public void onFinish() {
                new Thread(() -> new HttpGetRequestExecute().Delete(selectedRequest.getId() , HttpRequests.DELETE_REQUEST)).start();
                finish();
            }
        };
        myTimer.start();


        undoDialog.setDialogButtons(new CustomDialogButtons() {
            @Override
            public void onOK() {
                // Pressing the undo button cancels the timer before onFinish runs, so no delete is
                // sent and the screen stays open.
                myTimer.cancel();
            }

            @Override
            public void onCancel() {
            }
        });
        undoDialog.show(true, "", deletedMessage);
    }

    private void initOtherButtonsClickListener() {
        // Both the phone number text and the call row start the same call flow.
        initCallButton(telephoneTV);
        initCallButton(callLL);
        initSMSButton();
        initWhatsAppButton();
        initReportButton();
    }

    private void initCallButton(View view) {

        view.setOnClickListener(v -> {
            // Requests with no usable number get an error dialog instead of the permission request
            // and call.
            if (isPhoneUnavailable(selectedRequest.getTelephone())) {
                CustomDialog dialog = new CustomDialog(RequestDetailsActivity.this, R.layout.custom_dialog_ok);
                dialog.show(requestDetailsCallToError);
            } else
                // ask for permission to make phone call
                permissionsHandler();
        });
    }

    private void initSMSButton() {
        sendSmsLL.setOnClickListener(view -> {
            if (isPhoneUnavailable(selectedRequest.getTelephone())) {
                CustomDialog dialog = new CustomDialog(RequestDetailsActivity.this, R.layout.custom_dialog_ok);
                dialog.show(requestDetailsSMSError);
            }else
                sendSMS(selectedRequest.getTelephone() ,  messageForUser );
        });
    }

    private void initWhatsAppButton() {
        whatsappLL.setOnClickListener(view -> {
            if (isPhoneUnavailable(selectedRequest.getTelephone())) {
                CustomDialog dialog = new CustomDialog(RequestDetailsActivity.this, R.layout.custom_dialog_ok);
                // WhatsApp reuses the SMS error text when no number is available.
                dialog.show(requestDetailsSMSError);
            }else
                new WhatsAppUtil(RequestDetailsActivity.this).openWhatsApp(selectedRequest.getTelephone(), messageForUser);
        });
    }

    private void initReportButton() {
        // The numeric id is turned into a string before the report dialog opens.
        reportBTN.setOnClickListener(view -> reportRequestDialog(""+selectedRequest.getId()));
    }

    private boolean isPhoneUnavailable(String phone) {
        // The number counts as missing when it is the text "0", the literal word "null" or empty.
        return phone.equals("0") || phone.equals("null") || phone.equals("");
    }

    private void reportRequestDialog(String requestId) {
        final CustomDialog myDialog = new CustomDialog(RequestDetailsActivity.this, R.layout.custom_dialog_edittext);
        myDialog.setCancelButtonText(cancel);
        myDialog.setOkButtonText(send);

        // The text field belongs to the dialog's inflated view, so it is looked up there, not in
        // the activity layout.
        final EditText myEt = myDialog.getDialog().findViewById(R.id.dialog_edittext);

        myDialog.setDialogButtons(new CustomDialogButtons() {
            @Override
            public void onOK() {
                String reason = myEt.getText().toString();

                // Reasons under two characters show the dialog's error line and leave the dialog
                // open so the user can try again.
                if (reason.length() < 2) // short message
                    myDialog.setErrorVisibility(View.VISIBLE);
                else {
                    // The keyboard is hidden before dismissing, while the dialog's window still
                    // exists.
                    RequestsData.getInstance().getReportPostRequest(RequestDetailsActivity.this , requestId, reason);
                    new hideSoftKeyboard(RequestDetailsActivity.this, myDialog.getDialog());
                    myDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                new hideSoftKeyboard(RequestDetailsActivity.this, myDialog.getDialog());
            }
        });
        myDialog.show(report, reportNote, reportError);
    }

    private void sendSMS(String phoneNo, String msg) {
        // ACTION_VIEW with an "sms:" URI opens a messaging app with the number filled in, and the
        // "sms_body" extra prefills the text.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNo)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.putExtra("sms_body", msg);
        startActivity(smsIntent);
    }

    private void initShareButton() {
        String imageUrl = "";

        // Only the first attachment, if there is one, is put into the shared text.
        if (selectedRequest.getAttachments() != null && selectedRequest.getAttachments().size() > 0)
            imageUrl = selectedRequest.getAttachments().get(0);

        String text = textToShare(selectedRequest , imageUrl);
        // The subject is read from shareTitle after textToShare has replaced it, so the chooser
        // gets the formatted title, not the template.
        sharePost(sharePopupTitle, text, shareTitle);
    }

    private String textToShare(Request request , String imageUrl){

        // The number is reformatted for the wa.me link, while the plain phone line shows it as
        // stored.
        String phone = new FormatPhoneNumber().whatsAppFormat(RequestDetailsActivity.this , request.getTelephone());
        // Later shares find no "[CategoryType]" placeholder left in shareTitle, so the title
        // worked out on the first share is reused.
        shareTitle= formattedShareTitle(request.getCategory());

        // Asterisks mark bold text in WhatsApp. The message is: bold title, description, an
        // optional image block, then labelled location, name, phone and link lines, and a final
        // wa.me link.
        return whatsAppBold(shareTitle) +
                "\n" + request.getDescription() +
                "\n\n" + addImageIfExist(imageUrl) +
                formatTitle(postUserLocation) + (request.getCity().getName()) + "\n" +
                formatTitle(postUserName) + ( request.getPosterName()) + "\n" +
                formatTitle(postUserTelephone) + ( request.getTelephone()) + "\n" +
                formatTitle(requestLink) + "http://www.sample-app.example/requests/" + ( request.getId()) + "\n" +
                whatsAppBold(whatsapp) + ": http://wa.me/" + phone ;
    }

    private String formattedShareTitle(Category category){
        // GENERAL requests use the "posted" word in place of a category name; every other category
        // uses its own title.
        switch(category.getKey()){
            case GENERAL: return  shareTitle.replace("[CategoryType]", posted);
            default: return  shareTitle.replace("[CategoryType]", category.getTitle());
        }
    }

    // format title -> Capitalized Title Bold
    private String formatTitle(String title) {
        // capitalizeFully lowercases and then capitalizes each word, so "PHONE NUMBER" becomes
        // "*Phone Number*: ".
        return whatsAppBold(WordUtils.capitalizeFully(title)) + ": ";
    }

    private String whatsAppBold(String title){
        return "*" + title + "*";
    }

    private String addImageIfExist( String image) {

        // An empty URL, which is what initShareButton passes when there are no attachments, leaves
        // the image block out.
        if (!image.equals(""))
            return formatTitle(postUserImage) + ":\n" + image +  "\n\n";

        return "";
    }

    private void sharePost(String pickerTitle, String text, String subject) {
        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that handles
        // text sharing.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sharingIntent, pickerTitle));
    }

    private void initTopBar() {

        TopBarHandler topBarHandler = new TopBarHandler(this);
        topBarHandler.setCenterText(screenTitle);
        // The start button finishes the screen and the end button builds and opens the share
        // sheet.
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.START);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.END);

        topBarHandler.setButtonImage(TopBarHandler.Buttons.START, R.drawable.ic_chevron_white_right, true);
        topBarHandler.setButtonImage(TopBarHandler.Buttons.END, R.drawable.ic_share, false);

        topBarHandler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                RequestDetailsActivity.this.finish();
            }

            @Override
            public void onEndButton() {
                initShareButton();
            }
        });
    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "serverResponseCode" extra reads as 0. The bar is shown for the report
            // request type and animated inside the post container.
            int responseCode = intent.getIntExtra("serverResponseCode", 0);
            CallBackMessageBar callBackMessageBar = new CallBackMessageBar(RequestDetailsActivity.this);
            callBackMessageBar.show(responseCode, HttpRequests.REPORT_REQUEST);
            callBackMessageBar.animateOnScreen(postContainer, reportMessageCallback);
        }
    };

}
