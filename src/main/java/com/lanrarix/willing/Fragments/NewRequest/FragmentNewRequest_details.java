/*
 * Second step of the new-request pager: collects a description, a city and coordinates, an
 * urgency, an expiry chosen on a seek bar, a radius and up to four images, then copies them into
 * the shared request held by NewRequestData. onCreateView binds views, loads strings and the
 * starting location, then wires each control. In edit mode the same controls are filled from a
 * Request passed in the activity's intent extras. Images are kept in two tag-keyed maps, new
 * bitmaps and existing attachment URLs, plus a list of attachment URLs the user removed. Next
 * validates, saves the fields and moves the pager to the contact step only when they are valid.
 */
package com.lanrarix.willing.Fragments.NewRequest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.lanrarix.willing.Activities.NewRequestActivity;
import com.lanrarix.willing.Activities.locationPickerActivity;
import com.lanrarix.willing.Data.ConvertDateToText;
import com.lanrarix.willing.Data.DataManger.NewRequestData;
import com.lanrarix.willing.Data.Models.City;
import com.lanrarix.willing.Data.Models.Enums.UrgencyType;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.Fragments.FragmentHandlers.NewRequestPagerHandler;
import com.lanrarix.willing.Fragments.initRadiusSeekBar;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.ImageHandlers.imageHandler;
import com.lanrarix.willing.Utils.Location.GoogleApiParser;
import com.lanrarix.willing.Utils.Location.MyLocation;
import com.lanrarix.willing.Utils.ValidationHelper;
import com.lanrarix.willing.Utils.hideSoftKeyboard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Next handler casts the host activity to NewRequestActivity, so this fragment expects to be
 * hosted there.
 */
public class FragmentNewRequest_details extends NewRequestPagerHandler implements MyFragment {

    /**
     * Set in onAttach, which runs before onCreateView, so every init method can read resources and
     * intent extras through it.
     */
    private Activity mActivity;

    private EditText descriptionET;
    private TextView descriptionCounterTV,
            descriptionValidationErrorTV,
            whenTextTV,
            whereTextTV, locationValidationErrorTV;
    private SeekBar whenSB, whereSB;
    private ProgressBar progressBar;
    private LinearLayout imagesContainer;
    private Spinner urgencySpinner;
    private Button locationPickerBTN, nextButtonBTN;
    private City city;
    private ActivityResultLauncher<Intent> startLocationPicker, startImagePicker;

    private Location location;
    private String[] urgencyLevels;
    /**
     * Unit labels appended to the when bar's numbers, plus the validation messages shown under
     * invalid fields; all loaded in initData.
     */
    private String seekBarHours, seekBarDays, seekBarWeeks, seekBarMonth, seekBarMins, descriptionError, locationError;

    /**
     * Cap on picked plus existing images; reaching it hides the main add-image tile.
     */
    private final int LIMIT_NUM_OF_IMAGES = 4;
    /**
     * Running counter for the view tags Image0, Image1 and so on; shared by new and existing
     * images so every tag is unique and can key both maps.
     */
    private int imageNumberTag = 0;
    /**
     * Tag to bitmap for images picked in this session; these are encoded on Next.
     */
    private Map<String, Bitmap> imagePicked;
    /**
     * Tag to URL for attachments loaded from an edited request.
     */
    private Map<String, String> imageAttachments;
    /**
     * URLs of removed attachments, handed to NewRequestData on Next; created by the first delete
     * listener that is set up.
     */
    private List<String> imagesToDelete;
    private ImageView mainImageIV;
    private View mainImagePicker;
    private ImageButton mainAddImageIB, mainDeleteImageIB;

    /**
     * Result of the last validation, read by the Next click handler right after getDataFromUi.
     */
    private boolean isDetailsValid = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_request_details, container, false);
        // Views must be bound first, because initData writes the city name into the location
        // button.
        initUIViews(view);

        // mActivity is already set here because onAttach precedes onCreateView.
        super.setActivity(mActivity);
        super.outEditTextFocusListener(view.findViewById(R.id.newRequestDetails));

        // initData must run before setDataToUi, because the urgency adapter and the when-bar
        // labels use the strings it loads.
        initData();
        setDataToUi();
        super.setNewRequestStepNumber(view, NewRequestSteps.DETAILS);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public void initData() {
        initLocation();
        initTimeUnits();
        initStrings();
    }

    private void initStrings() {
        urgencyLevels = mActivity.getResources().getStringArray(R.array.urgentLevel);
        descriptionError = mActivity.getResources().getString(R.string.validation_description);
        locationError = mActivity.getResources().getString(R.string.validation_location);
    }

    private void initTimeUnits() {
        seekBarMins = mActivity.getResources().getString(R.string.time_minsAgo);
        seekBarHours = mActivity.getResources().getString(R.string.time_hoursAgo);
        seekBarDays = mActivity.getResources().getString(R.string.time_daysAgo);
        seekBarWeeks = mActivity.getResources().getString(R.string.time_weeksAgo);
        seekBarMonth = mActivity.getResources().getString(R.string.time_oneMonthAgo);
    }

    /**
     * Registers the location result handler first. For a new request only, it then starts from the
     * device's last known position and resolves its city name and place id. In edit mode, location
     * and city come from the request in inEditMode instead.
     */
    private void initLocation() {
        initLocationPicker();

        if (!isEditMode()) {
            MyLocation myLocation = new MyLocation(mActivity);
            location = myLocation.getLastKnownLocation();

            GoogleApiParser apiParser = new GoogleApiParser(location, myLocation.getCurrentLocale());
            city = new City();
            city.setName(apiParser.getCityName());
            city.setPlaceId(apiParser.getCityId());
            locationPickerBTN.setText(city.getName());
        }
    }


    @Override
    public void initUIViews(View view) {
        descriptionET = view.findViewById(R.id.newRequest_description);
        descriptionCounterTV = view.findViewById(R.id.newRequest_descriptionCounter);
        descriptionValidationErrorTV = view.findViewById(R.id.newRequest_descriptionValidation);
        locationValidationErrorTV = view.findViewById(R.id.newRequest_locationValidation);

        locationPickerBTN = view.findViewById(R.id.newRequest_locationPicker);

        urgencySpinner = view.findViewById(R.id.newRequest_urgencyLevel);

        whenTextTV = view.findViewById(R.id.newRequest_whenText);
        whenSB = view.findViewById(R.id.newRequest_whenSeekBar);

        whereTextTV = view.findViewById(R.id.newRequest_whereText);
        whereSB = view.findViewById(R.id.newRequest_whereSeekBar);

        nextButtonBTN = view.findViewById(R.id.greenButton);
        imagesContainer = view.findViewById(R.id.newRequest_imageContainer);

        mainImagePicker = view.findViewById(R.id.newRequest_mainImage);
        mainImageIV = mainImagePicker.findViewById(R.id.newRequest_imagePicker);
        mainAddImageIB = mainImagePicker.findViewById(R.id.newRequest_imagePickerAddBtn);
        mainDeleteImageIB = mainImagePicker.findViewById(R.id.newRequest_imagePickerDeleteBtn);
        progressBar = mainImagePicker.findViewById(R.id.newRequest_imageProgressBar);
    }

    @Override
    public void setDataToUi() {
        // initImagePicker must run before inEditMode, because initImageIfExist reads imagePicked's
        // size, so both maps must already exist. Both activity-result launchers are registered
        // during view creation, before the fragment starts.
        initNextButton();
        initUrgencyLevelSpinner();
        initLocationPickerButton();
        initWhenSeekBar();
        // Sets up the radius bar and its label. The same helper later converts between bar
        // positions and radius values.
        initRadiusSeekBar initRadius = new initRadiusSeekBar(mActivity, whereSB, whereTextTV);
        initTextCharCounter(descriptionCounterTV, descriptionET);
        initImagePicker();
        inEditMode();
    }

    /**
     * Refills each control from the Request parcel under editMode_Request, only when the mode
     * extra says editMode. The spinner and both bars are positioned by reverse lookups of urgency,
     * radius and expiry.
     */
    private void inEditMode() {
        Bundle bundle = mActivity.getIntent().getExtras();
        if (bundle != null) {
            Request request = bundle.getParcelable("editMode_Request");
            if (isEditMode()) {
                if (request != null) {
                    descriptionET.setText(request.getDescription());
                    location = request.getLocation();
                    city = request.getCity();
                    locationPickerBTN.setText(request.getCity().getName());
                    // The spinner position is the enum ordinal, the inverse of getUrgencyType.
                    urgencySpinner.setSelection(request.getUrgencyType().ordinal());
                    whereSB.setProgress(new initRadiusSeekBar(mActivity).getRadiusBarPositionByValue(request.getRadius()));
                    whenSB.setProgress(getWhenBarPosition(request.getExpireDate()));
                    initImageIfExist(request);
                }
            }
        }
    }

    /**
     * A missing bundle or mode extra yields an empty string, so only an explicit editMode value
     * returns true.
     */
    private boolean isEditMode() {
        Bundle bundle = mActivity.getIntent().getExtras();
        String mode = "";
        if (bundle != null) {
            mode = bundle.getString("mode", "");
        }
        return mode.equals("editMode");
    }

    private int getWhenBarPosition(Date date) {

        return new ConvertDateToText(mActivity).getPositionInTimeList(date);

    }

    private void initNextButton() {
        // getDataFromUi refreshes isDetailsValid before the check, so an invalid form stays on
        // this step with its errors shown.
        nextButtonBTN.setOnClickListener(view -> {
            getDataFromUi();
            if (isDetailsValid) {
                ((NewRequestActivity) mActivity).setCurrentItem(NewRequestSteps.CONTACT);
            }
        });
    }

    private void initUrgencyLevelSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, urgencyLevels);
        urgencySpinner.setAdapter(adapter);
        // Position 1 is the default urgency for a new request; edit mode overrides it later in
        // setDataToUi.
        urgencySpinner.setSelection(1);
    }

    private void initLocationPickerButton() {
        locationPickerBTN.setOnClickListener(view -> {
            // Opens the picker at the current coordinates, so location must already be set by
            // initLocation or by edit mode.
            Intent intent = new Intent(mActivity, locationPickerActivity.class)
                    .putExtra("lat", location.getLatitude())
                    .putExtra("lng", location.getLongitude());
            startLocationPicker.launch(intent);
        });
    }

    /**
     * The bar has one position per entry of getWhenOptionList, 23 positions with a max of 22. It
     * starts at position 13, the first day entry, showing 1 followed by the days label.
     */
    private void initWhenSeekBar() {
        List<Integer> whenOption = getWhenOptionList();
        String initText = whenOption.get(13) + " " + seekBarDays;

        whenSB.setMax(whenOption.size() - 1);
        whenSB.setProgress(13);
        whenTextTV.setText(initText);
        whenSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The ranges mirror getExpireDate: 0 is minutes, 1-12 hours, 13-18 days, 19 up to
                // the second to last weeks, and the last shows the month label alone, so its
                // placeholder number is never displayed. Example: progress 20 shows 2 with the
                // weeks label.
                String message = progress == 0 ? whenOption.get(progress) + " " + seekBarMins
                        : progress < 13 ? whenOption.get(progress) + " " + seekBarHours
                        : progress < 19 ? whenOption.get(progress) + " " + seekBarDays
                        : progress < whenOption.size() - 1 ? whenOption.get(progress) + " " + seekBarWeeks
                        : seekBarMonth;
                whenTextTV.setText(message);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Validates, then writes every field into the singleton's request and stores it back; nothing
     * is written when validation fails.
     */
    private void getDataFromUi() {
        if (isDetailsValid()) {
            Request newRequest = NewRequestData.getInstance().getNewRequest();

            newRequest.setDescription(descriptionET.getText().toString());
            newRequest.setCity(city);
            newRequest.setLocation(location);
            newRequest.setUrgencyType(getUrgencyType(urgencySpinner.getSelectedItemPosition()));
            newRequest.setExpireDate(getExpireDate(whenSB.getProgress()));
            int barBProgress = whereSB.getProgress();
            // Converts the bar position to a radius value through the same helper that positions
            // the bar in edit mode.
            newRequest.setRadius(new initRadiusSeekBar(mActivity).getRadiusValueByBarPosition(barBProgress));

            // Image lists are written even when empty, so images deleted after an earlier Next are
            // dropped from the shared request too.
            if (imagePicked != null) {
                newRequest.setImages(getEncoded64ImageStringFromBitmap(imagePicked));
            }
            if (imageAttachments != null) {
                newRequest.setAttachments(mapToList(imageAttachments));
            }

            // The delete list is handed over only when something was removed.
            if (imagesToDelete != null && !imagesToDelete.isEmpty()) {
                NewRequestData.getInstance().setImageToDelete(imagesToDelete);
            }

            NewRequestData.getInstance().setNewRequest(newRequest);
        }
    }

    /**
     * Relies on the urgentLevel string array listing its levels in the same order as UrgencyType.
     */
    private UrgencyType getUrgencyType(int selectedItemPosition) {
        return UrgencyType.values()[selectedItemPosition];
    }

    private List<String> mapToList(Map<String, String> map) {
        return new ArrayList<>(map.values());
    }

    /**
     * The description is checked against 20 characters and the location against 2, through
     * ValidationHelper. The location is measured on the button text, which shows the city name.
     * Both fields get their error styling before the combined result is stored and returned.
     */
    private boolean isDetailsValid() {

        String description = descriptionET.getText().toString();
        String location = locationPickerBTN.getText().toString();

        boolean isDescriptionOk = ValidationHelper.isValidValueByNumOfChars(20, description);
        boolean isLocationOk = ValidationHelper.isValidValueByNumOfChars(2, location);

        new setErrorMessage(isLocationOk, locationPickerBTN, locationValidationErrorTV, locationError);
        new setErrorMessage(isDescriptionOk, descriptionET, descriptionValidationErrorTV, descriptionError);

        isDetailsValid = isLocationOk && isDescriptionOk;

        return isLocationOk && isDescriptionOk;
    }

    /**
     * Shows the live character count, in coral below 20 and in grey from 20 on. It also hides the
     * description error once 20 is reached, so the message clears without pressing Next again.
     */
    private void initTextCharCounter(TextView counter, EditText text) {
        final int COLOR_DARK_CORAL = ContextCompat.getColor(mActivity, R.color.darkCoral);
        final int COLOR_COOL_GREY = ContextCompat.getColor(mActivity, R.color.CoolGrey);

        counter.setTextColor(COLOR_DARK_CORAL);
        counter.setText("0");
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int numOfchars = editable.length();
                String count = numOfchars + "";
                counter.setText(count);
                if (numOfchars < 20) {
                    counter.setTextColor(COLOR_DARK_CORAL);
                } else {
                    counter.setTextColor(COLOR_COOL_GREY);
                }
                if (numOfchars >= 20)
                    descriptionValidationErrorTV.setVisibility(View.GONE);
            }
        });
    }

    // Bar positions: 30 minutes, 1-12 hours, 1-6 days, 1-3 weeks, then one month
    private List<Integer> getWhenOptionList() {
        List<Integer> whenOption = new ArrayList<>();
        whenOption.add(30);
        for (int i = 1; i <= 12; i++) {
            whenOption.add(i);
        }
        for (int i = 1; i < 7; i++) {
            whenOption.add(i);
        }
        for (int i = 1; i < 4; i++) {
            whenOption.add(i);
        }
        // This entry only fills the final position. Both the label and getExpireDate handle that
        // position separately and ignore its value.
        whenOption.add(999999);
        return whenOption;
    }

    /**
     * Adds the bar's duration to the current time. Example: position 5 gives 5 hours, 5 x
     * 3,600,000 = 18,000,000 ms, and position 15 gives 3 days.
     */
    private Date getExpireDate(int position) {
        long currentDate = System.currentTimeMillis();
        long expireDateAfter;
        List<Integer> whenOptionList = getWhenOptionList();

        if (position == 0) {
            expireDateAfter = whenOptionList.get(position) * (60 * 1000L);
        } else if (position < 13) {
            expireDateAfter = whenOptionList.get(position) * (60 * 60 * 1000L);
        } else if (position < 19) {
            expireDateAfter = whenOptionList.get(position) * (24 * 60 * 60 * 1000L);
        } else if (position < whenOptionList.size() - 1) {
            expireDateAfter = whenOptionList.get(position) * (7 * 24 * 60 * 60 * 1000L);
        } else {
            // The last position always adds 30 days. The 1000L operand makes the product long,
            // since 2,592,000,000 ms exceeds the int range.
            expireDateAfter = 30 * 24 * 60 * 60 * 1000L;

        }
        return new Date(currentDate + expireDateAfter);
    }

    /**
     * Handler for the location picker. It overwrites lat, lng, city name and place id in place on
     * the existing location and city objects, which therefore must be non-null, and shows the new
     * name on the button. Missing lat or lng extras read as 0.
     */
    private void initLocationPicker() {
        startLocationPicker = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The location picker returns this result code on a chosen place
                    if (result.getResultCode() == NewRequestActivity.LOCATION_PICKER_CODE) {
                        Intent data = result.getData();
                        new hideSoftKeyboard(mActivity);
                        double lat = data.getDoubleExtra("lat", 0);
                        double lng = data.getDoubleExtra("lng", 0);
                        String cityName = data.getStringExtra("city");
                        String cityId = data.getStringExtra("cityId");
                        location.setLatitude(lat);
                        location.setLongitude(lng);
                        city.setName(cityName);
                        city.setPlaceId(cityId);
                        locationPickerBTN.setText(cityName);
                    }
                });
    }

    /**
     * Registers the handler for a picked image. Each result gets a new tagged tile whose bitmap
     * goes into imagePicked, a delete listener, and a place in the container. When picked plus
     * existing images reach 4, the main add tile is hidden.
     */
    private void startImagePicker() {
        startImagePicker = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        View newImageView = LayoutInflater.from(getActivity()).inflate(R.layout.include_add_image, null);
                        newImageView.setTag("Image" + imageNumberTag++);
                        ImageView imageIV = newImageView.findViewById(R.id.newRequest_imagePicker);
                        ImageButton addImageIB = newImageView.findViewById(R.id.newRequest_imagePickerAddBtn);
                        ImageButton deleteImageIB = newImageView.findViewById(R.id.newRequest_imagePickerDeleteBtn);

                        String Tag = newImageView.getTag().toString();

                        setImageToNewView(data, Tag, imageIV);
                        initOnClickDeleteImage(newImageView, Tag, deleteImageIB, imagesContainer);
                        addNewViewToImageContainer(newImageView, imageIV, addImageIB, deleteImageIB, imagesContainer);

                        if (imagePicked.size() + imageAttachments.size() >= LIMIT_NUM_OF_IMAGES) {
                            hideAndShowMainImagePicker(View.GONE);
                        }
                    }
                });
    }

    /**
     * Removing a tile drops its tag from both maps. An existing attachment's URL is queued in
     * imagesToDelete so NewRequestData can remove it. The main add tile reappears once imagePicked
     * holds fewer than 4 bitmaps.
     */
    private void initOnClickDeleteImage(View newView, String tag, ImageButton deleteImageIB, LinearLayout container) {
        if (imagesToDelete == null) imagesToDelete = new ArrayList<>();
        deleteImageIB.setOnClickListener(view -> {
            container.removeView(newView);
            imagePicked.remove(tag);
            if (imageAttachments.containsKey(tag)) {
                imagesToDelete.add(imageAttachments.get(tag));
                imageAttachments.remove(tag);
            }
            if (imagePicked.size() < LIMIT_NUM_OF_IMAGES) {
                hideAndShowMainImagePicker(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the full bitmap from the returned content URI; after an IOException the tile shows no
     * image.
     */
    private void setImageToNewView(Intent data, String TAG, ImageView imageIV) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), data.getData());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An image that could not be read is not kept, so Next has no null to encode.
        if (bitmap != null) imagePicked.put(TAG, bitmap);
        imageIV.setImageBitmap(bitmap);
    }

    /**
     * Existing attachments are loaded from the URL by imageHandler, using the main tile's progress
     * bar. They are recorded by URL rather than as a bitmap, so they are never re-encoded.
     */
    private void setImageToNewView(String url, String TAG, ImageView imageIV) {
        imageHandler handler = new imageHandler(url, imageIV, progressBar, ImageView.ScaleType.CENTER_CROP);
        imageAttachments.put(TAG, url);
    }

    /**
     * Compresses each bitmap to JPEG at quality 70 and Base64-encodes it with NO_WRAP, giving one
     * line-free string per image. HashMap iteration order applies, so the list order need not
     * match pick order. An empty map gives an empty list.
     */
    private List<String> getEncoded64ImageStringFromBitmap(Map<String, Bitmap> bitmap) {
        List<String> list = new ArrayList<>();
        if (bitmap != null) {
            for (Bitmap bitmapItem : bitmap.values()) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmapItem.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                list.add(Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
            }
        }
        return list;
    }

    /**
     * Registers the image launcher and creates the empty maps, then shows only the add button on
     * the main tile.
     */
    private void initImagePicker() {
        startImagePicker();
        imagePicked = new HashMap<>();
        imageAttachments = new HashMap<>();

        mainDeleteImageIB.setVisibility(View.GONE);
        mainImageIV.setVisibility(View.GONE);
        mainAddImageIB.setVisibility(View.VISIBLE);
        initOnClickAddImage();
    }

    private void initOnClickAddImage() {
        // The crop, compress(1024) and 1080 by 1080 limits are passed to the ImagePicker library.
        // Its intent goes through startImagePicker so that the result reaches that handler.
        mainAddImageIB.setOnClickListener(view -> ImagePicker.with(mActivity)
                .crop()
                .compress(1024)
                .maxResultSize(1080, 1080)
                .createIntent(intent -> {
                    startImagePicker.launch(intent);
                    return null;
                }));
    }

    /**
     * Rebuilds imageAttachments from the request's URLs, with one tile each in the same layout as
     * picked images. The tags continue imageNumberTag, and the cap check after each tile hides the
     * main add tile at 4.
     */
    private void initImageIfExist(Request request) {
        imageAttachments = new HashMap<>();
        if (request.getAttachments() != null) {
            if (request.getAttachments().size() > 0) {
                for (String url : request.getAttachments()) {

                    View newImageView = LayoutInflater.from(getActivity()).inflate(R.layout.include_add_image, null);
                    newImageView.setTag("Image" + imageNumberTag++);
                    ImageView imageIV = newImageView.findViewById(R.id.newRequest_imagePicker);
                    ImageButton addImageIB = newImageView.findViewById(R.id.newRequest_imagePickerAddBtn);
                    ImageButton deleteImageIB = newImageView.findViewById(R.id.newRequest_imagePickerDeleteBtn);

                    String Tag = newImageView.getTag().toString();

                    setImageToNewView(url, Tag, imageIV);
                    initOnClickDeleteImage(newImageView, Tag, deleteImageIB, imagesContainer);
                    addNewViewToImageContainer(newImageView, imageIV, addImageIB, deleteImageIB, imagesContainer);

                    if (imagePicked.size() + imageAttachments.size() >= LIMIT_NUM_OF_IMAGES) {
                        hideAndShowMainImagePicker(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Converts using the system display density and truncates the result. Example: 90 dp at
     * density 2.75 gives 247 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void hideAndShowMainImagePicker(int visibility) {
        mainImagePicker.setVisibility(visibility);
    }

    /**
     * Turns an inflated picker tile into a shown image: 90 dp wide and full height, with the add
     * button hidden and the delete button and image shown.
     */
    private void addNewViewToImageContainer(View newImageView, ImageView imageIV, ImageButton addImageIB, ImageButton deleteImageIB, LinearLayout layout) {
        newImageView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(90), LinearLayout.LayoutParams.MATCH_PARENT));

        addImageIB.setVisibility(View.GONE);
        deleteImageIB.setVisibility(View.VISIBLE);
        imageIV.setVisibility(View.VISIBLE);

        layout.addView(newImageView);
    }
}
