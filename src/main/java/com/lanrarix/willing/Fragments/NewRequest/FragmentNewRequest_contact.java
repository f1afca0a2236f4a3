/*
 * Collects the contact name and phone for a request as the last page: either the user's own
 * details or someone else's, optionally filled from the phone's contacts. onCreateView finds
 * views, loads error strings and prefills the user's stored details. In edit mode it then
 * overwrites them from the request passed in the intent extras. Pressing next validates the
 * selected fields, and only valid input is written into the shared request in NewRequestData.
 * After that, image paths are stored locally, the request is handed on with mode and requestId,
 * and the activity finishes.
 */
package com.lanrarix.willing.Fragments.NewRequest;

import static android.Manifest.permission.READ_CONTACTS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarix.willing.Activities.NewRequestActivity;
import com.lanrarix.willing.Data.DataManger.NewRequestData;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.Fragments.FragmentHandlers.NewRequestPagerHandler;
import com.lanrarix.willing.Fragments.Registry.FormatPhoneNumber;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.SQL.DBManager;
import com.lanrarix.willing.Utils.UtilPermissions;
import com.lanrarix.willing.Utils.ValidationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentNewRequest_contact extends NewRequestPagerHandler implements MyFragment {

    private Activity mActivity;

    /**
     * Stays empty for a new request. Edit mode fills it with the edited request's id, which is
     * passed along when the request is sent.
     */
    private String requestId = "";
    /**
     * Read from the intent extras in inEditMode and passed unchanged to NewRequestData when
     * sending.
     */
    private String mode = "";
    
    private RadioGroup radioGroup;
    private LinearLayout myDetailsFields, someoneElseFields;
    private EditText myDetails_nameET, myDetails_numberET;
    private EditText someoneElse_nameET, someoneElse_numberET;
    private TextView myDetails_nameValidationTV;
    private TextView myDetails_numberValidationTV;
    private TextView someoneElse_nameValidationTV;
    private TextView someoneElse_numberValidationTV;
    private Button nextButton;
    private LinearLayout contactsPicker;
    private String shortNameError;
    private String validNumberError;
    private String noPermission;

    /**
     * Holds the result of the last getDataFromUi; the next button sends only when it is true.
     */
    private boolean isDetailsValid = false;

    /**
     * Request code for the contacts permission request.
     */
    private static final int PERMISSION_ALL = 0;
    private Handler handler;
    private Runnable runnable;

    /**
     * The shared request, fetched from NewRequestData on each next press. sendDataToServer reads
     * its images, so getDataFromUi must set it first.
     */
    private Request myRequest ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_request_contact, container, false);

        // Views are found before setDataToUi and inEditMode write into them.
        initUIViews(view);
        super.setActivity(mActivity);
        super.outEditTextFocusListener(view.findViewById(R.id.newRequestContact));
        initData();
        // setDataToUi installs the radio listener before inEditMode calls check. An edit of
        // someone else's request therefore triggers that listener and sets up the contacts picker
        // too.
        setDataToUi();

        // Runs after the user's details are prefilled, so edit mode's values replace them.
        inEditMode();

        super.setNewRequestStepNumber(view, NewRequestSteps.CONTACT);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            mActivity =(Activity) context;
        }

    }

    @Override
    public void initData() {

        shortNameError   = mActivity.getResources().getString(R.string.validation_shortName);
        validNumberError = mActivity.getResources().getString(R.string.validation_validNumber);
        noPermission = mActivity.getResources().getString(R.string.noPermission);

    }

    @Override
    public void initUIViews(View view) {

        radioGroup = view.findViewById(R.id.newRequestContact_radioGroup);

        myDetailsFields       = view.findViewById(R.id.newRequestContact_myDetailsFields);
        someoneElseFields     = view.findViewById(R.id.newRequestContact_someoneElseFields);

        myDetails_nameET      = view.findViewById(R.id.newRequestContact_myDetails_name);
        myDetails_numberET    = view.findViewById(R.id.newRequestContact_myDetails_number);
        someoneElse_nameET    = view.findViewById(R.id.newRequestContact_someoneElse_name);
        someoneElse_numberET  = view.findViewById(R.id.newRequestContact_someoneElse_number);
        myDetails_nameValidationTV   = view.findViewById(R.id.newRequestContact_myDetails_nameValidation);
        myDetails_numberValidationTV = view.findViewById(R.id.newRequestContact_myDetails_numberValidation);
        someoneElse_nameValidationTV = view.findViewById(R.id.newRequestContact_someoneElse_nameValidation);
        someoneElse_numberValidationTV = view.findViewById(R.id.newRequestContact_someoneElse_numberValidation);

        contactsPicker        = view.findViewById(R.id.newRequestContact_contactsPicker);

        nextButton = view.findViewById(R.id.greenButton);
    }

    @Override
    public void setDataToUi() {

        initNextButton();
        showFields();
        // These prefilled values are what the own-details branch validates if the user leaves them
        // unchanged.
        myDetails_nameET.setText(  UserData.getInstance().getName() );
        myDetails_numberET.setText( UserData.getInstance().getPhoneToShow());
    }

    private void inEditMode(){
        Bundle extras = mActivity.getIntent().getExtras();
        if(extras != null){
            // When extras are present, mode is whatever the "mode" extra holds, with an empty
            // default. "newRequestMode" is set only when there are no extras at all.
            mode = extras.getString("mode","");
            Request myRequest = extras.getParcelable("editMode_Request");

            /* Check if edit, or new request */
            if(mode.equals("editMode") && myRequest != null) {
                // The id is kept as text. The request counts as the user's own when its phone
                // equals the phone stored in UserData; otherwise its values go into the
                // someone-else fields.
                requestId = String.valueOf(myRequest.getId());

                /* Check who is the request for, me or someone elese */
                if (UserData.getInstance().getPhoneToShow().equals(myRequest.getTelephone())){
                    radioGroup.check(R.id.newRequestContact_myDetailsRadio);
                    myDetailsFields.setVisibility(View.VISIBLE);
                    someoneElseFields.setVisibility(View.GONE);
                    myDetails_nameET.setText(  myRequest.getPosterName() );
                    myDetails_numberET.setText( myRequest.getTelephone());
                }else{
                    radioGroup.check(R.id.newRequestContact_someoneElseRadio);
                    myDetailsFields.setVisibility(View.GONE);
                    someoneElseFields.setVisibility(View.VISIBLE);
                    someoneElse_nameET.setText( myRequest.getPosterName() );
                    someoneElse_numberET.setText( myRequest.getTelephone());
                }
            }
        }else { // NewRequestMode
            mode = "newRequestMode";
        }
    }

    private void initNextButton(){
        // Input that fails validation leaves the page open with its error messages; the activity
        // finishes only after a valid send.
        nextButton.setOnClickListener(v -> {
            getDataFromUi();
            if(isDetailsValid){
                sendDataToServer();
                mActivity.finish();
            }
        });
    }

    private void sendDataToServer(){

        /* Add images paths to local SQl */
        addImagesToLocalSQL(myRequest.getImages());

        // Image paths are stored locally before the request is handed to NewRequestData with the
        // mode and id.
        NewRequestData.getInstance().newRequestGetRequest(mActivity, mode, requestId);
    }

    private void showFields(){
        // Each time someone-else is chosen, the picker click listener is installed again,
        // replacing the previous one. Any other id hides both field groups.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.newRequestContact_myDetailsRadio:
                    myDetailsFields.setVisibility(View.VISIBLE);
                    someoneElseFields.setVisibility(View.GONE);
                     break;
                case R.id.newRequestContact_someoneElseRadio:
                    myDetailsFields.setVisibility(View.GONE);
                    someoneElseFields.setVisibility(View.VISIBLE);
                    initContactsPicker();
                    break;
                default:
                    myDetailsFields.setVisibility(View.GONE);
                    someoneElseFields.setVisibility(View.GONE);
                    break;
            }
        });
    }

    private void getDataFromUi(){

        boolean isValidName;
        boolean isValidNumber;
        String name  ="";
        String number="";

        // The name and phone are written into this request, and it is stored back, only when both
        // are valid.
        myRequest = NewRequestData.getInstance().getNewRequest();

        switch (radioGroup.getCheckedRadioButtonId()){
            case R.id.newRequestContact_myDetailsRadio:

                name = myDetails_nameET.getText().toString();
                number = myDetails_numberET.getText().toString();
                // The name is checked by ValidationHelper with a count of 2 and the number by its
                // phone rule. setErrorMessage gets each result together with its field, error view
                // and message.
                isValidName = ValidationHelper.isValidValueByNumOfChars(2,name);
                isValidNumber = ValidationHelper.isValidPhone(number);

                /* Validation Settings */
                new setErrorMessage(isValidName,   myDetails_nameET,  myDetails_nameValidationTV,   shortNameError);
                new setErrorMessage(isValidNumber, myDetails_numberET,myDetails_numberValidationTV, validNumberError);

                // The user's details are kept, locally and on the server, only once both pass.
                if (isValidName && isValidNumber) {
                    /* SHAREDPREFERENCE - LOCAL STORAGE */
                    saveMyDetailsToLocalStorage(name, number);

                    /* SAVE MY DETAILS TO SERVER */
                    saveMyDetailsToServer(name);
                }

                break;
            case R.id.newRequestContact_someoneElseRadio:

                // Someone else's details go only into the request; they never touch the stored
                // user details.
                name = someoneElse_nameET.getText().toString();
                number = someoneElse_numberET.getText().toString();

                isValidName = ValidationHelper.isValidValueByNumOfChars(2,name);
                isValidNumber = ValidationHelper.isValidPhone(number);

                /* Validation Settings */
                new setErrorMessage(isValidName,   someoneElse_nameET  ,someoneElse_nameValidationTV,   shortNameError);
                new setErrorMessage(isValidNumber, someoneElse_numberET ,someoneElse_numberValidationTV, validNumberError);
                break;
            default:
                // With no radio selected, the input counts as invalid and no error message is set.
                isValidName = false;
                isValidNumber = false;
                break;
        }

        isDetailsValid =  isValidName && isValidNumber;

        if(isDetailsValid){
            myRequest.setPosterName(name);
            myRequest.setTelephone(number);
            NewRequestData.getInstance().setNewRequest(myRequest);
        }

    }

    private void saveMyDetailsToLocalStorage(String name, String number){
        // Stores into the "UserDetails" preferences, which apply writes in the background.
        // UserData is updated at once, so later reads through it, such as the edit-mode phone
        // comparison, get the new values.
        SharedPreferences sharedPref = mActivity.getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("userName", name);
        editor.putString("phoneWithoutCountryISO", number);
        editor.apply();

        UserData.getInstance().setName(name);
        UserData.getInstance().setPhoneToShow(number);

    }

    private void saveMyDetailsToServer(String name){
        // Only the name is passed here; the phone is kept locally.
        NewRequestData.getInstance().setNameToServer(name);
    }

    /* CONTACTS PICKER */
    private void openContactsPicker(){
        // Opens the system picker over phone entries rather than whole contacts, so the result
        // points at a single number.
        Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // The picker starts from the activity, so the PICK_CONTACT_ID result arrives in the
        // activity. This fragment's onActivityResult sees it only if the activity forwards it.
        mActivity.startActivityForResult(in, NewRequestActivity.PICK_CONTACT_ID);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if(data != null) {
            switch (reqCode) {
                case NewRequestActivity.PICK_CONTACT_ID:
                    Uri contactData = data.getData();
                    // Asks for the id, display name and number of the picked phone entry; only the
                    // first row is used.
                    String[] projection = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
                    Cursor c = mActivity.getBaseContext().getContentResolver().query(contactData, projection, null, null, null);

                    if (c.moveToFirst()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // The number is reformatted by FormatPhoneNumber before it is shown.
                        number = new FormatPhoneNumber().uiFormat(number);
                        someoneElse_nameET.setText(name);
                        someoneElse_numberET.setText(number);
                    }
                    c.close();
                    break;
                default:
                    super.onActivityResult(reqCode, resultCode, data);
            }
        }
    }

    private void initContactsPicker(){
        contactsPicker.setOnClickListener(v -> permissionsHandler());
    }

    private void permissionsHandler(){

        /* permission handler */
        handler = new Handler();
        runnable = ()-> {
        };

        /* Permissions */
        String[] PERMISSIONS = {
                READ_CONTACTS
        };

        /* Check For Permission */
        if (!UtilPermissions.hasPermissions(mActivity, PERMISSIONS)) {
            // The request goes through the fragment, so the answer comes to this fragment's
            // onRequestPermissionsResult, which opens the picker when access is granted.
            requestPermissions(PERMISSIONS, PERMISSION_ALL);
        }else{
            openContactsPicker();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        // Pairs each permission with the grant result at the same index.
        Map<String, Integer> perms = new HashMap<String, Integer>();
        int i=0;
        for(String permission:permissions){
            perms.put(permission, grantResults[i]);
            i++;
        }
        // A dismissed dialog delivers empty arrays, so the map has no entry: that counts as denied.
        if(( perms.get(READ_CONTACTS) == null || perms.get(READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ) ){
            Toast.makeText(mActivity, noPermission, Toast.LENGTH_LONG).show();
        }
        else{
            handler.postDelayed(runnable, 1500);
            openContactsPicker();
        }
    }

    /**
     * A null list is skipped. Otherwise each path is inserted as its own row in the local
     * database, which is opened before the loop and closed after it.
     */
    private void addImagesToLocalSQL(List<String> imagesPats){
        if (imagesPats != null) {
            DBManager db = new DBManager(mActivity);
            db.open();

            for (String imagePath : imagesPats) {
                db.insert(imagePath);
            }
            db.close();

        }
    }
}
