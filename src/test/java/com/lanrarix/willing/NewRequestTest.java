/*
 * Exercises the three-page new-request editor end to end against the backend: choosing a category
 * from a grid, filling the details page (description, place, urgency, expiry and radius seek bars,
 * images) and the contact page, then publishing. Publishing finishes the editor and starts a
 * service. The test builds that service from the started intent and runs it by hand, after which
 * the home screen shows a message bar and the user's requests can be fetched back. Other tests
 * cover the map location picker, editing a posted request, the seek bar scales, validation, and
 * picking a contact under the permission flow.
 */
package com.lanrarix.willing;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Activities.NewRequestActivity;
import com.lanrarix.willing.Activities.RequestDetailsActivity;
import com.lanrarix.willing.Activities.locationPickerActivity;
import com.lanrarix.willing.Data.DataManger.NewRequestData;
import com.lanrarix.willing.Data.DataManger.RegistryData;
import com.lanrarix.willing.Data.DataManger.RequestsData;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Enums.UrgencyType;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Data.Services.NewRequestService;
import com.lanrarix.willing.Fragments.NewRequest.FragmentNewRequest_contact;
import com.lanrarix.willing.Fragments.NewRequest.FragmentNewRequest_details;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.BackendServer;

/** Jobs 21–23 and 37: the three-step editor, the location picker and the service that posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RealFilter.class)
public class NewRequestTest {

    /**
     * The registered number in international form. The editor shows it in local form with a
     * leading 0.
     */
    private static final String PHONE = "+972541234567";
    /**
     * Millisecond units for the expiry checks: HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    /**
     * Rebuilt by startHome. open pauses it when it launches the editor from "+", and publish
     * resumes it.
     */
    private ActivityController<MainActivity> home;
    /**
     * The editor most recently built by open, which the page, grid and pager helpers read.
     */
    private NewRequestActivity editor;
    /**
     * Counts the images added so far, which keeps each picked image's URI and pixel distinct.
     */
    private int images;

    @Before
    public void setUp() throws Exception {
        AppRun.servers();
        AppRun.registered(PHONE, "Dana");
        // A stored place that the details page turns into a prefilled city, as asserted below.
        AppRun.at(32.0853, 34.7818);
        // Granted in advance so the home screen raises no location permission dialog.
        shadowOf(getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        // Robolectric starts no provider of the manifest; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class, BuildConfig.APPLICATION_ID + ".com.squareup.picasso");
        startHome();
    }

    @Test
    public void postsRequestsForMyselfAndForSomeoneElse() throws Exception {
        open(null);
        // All nine categories are laid out as children of the grid.
        assertEquals(9, grid().getChildCount());
        // A down, move and cancel sequence, as happens when a parent view takes over a swipe, must
        // not count as a tap, so the pager stays on the grid page.
        touch(1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL); // a swipe the parent took over
        assertEquals(0, pager().getCurrentItem());
        // Position 1 is posted as MEDICAL, as the assertions further down show.
        category(1);
        View details = page(FragmentNewRequest_details.class);
        assertEquals("Tel Aviv-Yafo", text(details, R.id.newRequest_locationPicker));
        type(details, R.id.newRequest_description, "Need a ride");
        next(details);
        // An 11-character description is refused, and the pager stays on the details page.
        assertEquals("Please describe your request", shown(details, R.id.newRequest_descriptionValidation));
        assertEquals(1, pager().getCurrentItem());
        type(details, R.id.newRequest_description, "Need a ride to the clinic on Sunday");
        set(details, R.id.newRequest_urgencyLevel, 3);
        set(details, R.id.newRequest_whenSeekBar, 20);
        set(details, R.id.newRequest_whereSeekBar, 18);
        // The urgency of 3, when step of 20 and where step of 18 set above are posted as CRITICAL,
        // 14 days and 10,000 m.
        next(details);
        View contact = page(FragmentNewRequest_contact.class);
        // The contact page is prefilled with the registered name and the phone number in local
        // form.
        assertEquals("Dana", text(contact, R.id.newRequestContact_myDetails_name));
        assertEquals("0541234567", text(contact, R.id.newRequestContact_myDetails_number));
        type(contact, R.id.newRequestContact_myDetails_name, "Dana Levi");
        // Taken just before publishing, so the 14-day expiry can be checked to within one minute.
        long posted = System.currentTimeMillis();
        publish(contact, true);
        assertEquals("Your request was published", bar());
        // A request posted for oneself brings up no follow-up dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // A second request, started from "+" again. Position 4 is posted as ITEM_NEEDED.
        open(null);
        category(4);
        details = page(FragmentNewRequest_details.class);
        type(details, R.id.newRequest_description, "Looking for a wheelchair for my neighbour");
        View addSlot = details.findViewById(R.id.newRequest_mainImage);
        // Four images reach the limit, and the add slot hides. The add slot is child 0 of the
        // container, so child 2 is the second image. Deleting it leaves three images plus the add
        // slot, which is four children.
        for (int i = 0; i < 4; i++) addImage(details);
        assertEquals(View.GONE, addSlot.getVisibility());
        LinearLayout thumbnails = details.findViewById(R.id.newRequest_imageContainer);
        thumbnails.getChildAt(2).findViewById(R.id.newRequest_imagePickerDeleteBtn).performClick();
        assertEquals(View.VISIBLE, addSlot.getVisibility());
        assertEquals(4, thumbnails.getChildCount());
        next(details);
        contact = page(FragmentNewRequest_contact.class);
        contact.findViewById(R.id.newRequestContact_someoneElseRadio).performClick();
        type(contact, R.id.newRequestContact_someoneElse_name, "Avi");
        type(contact, R.id.newRequestContact_someoneElse_number, "0547654321");
        publish(contact, true);
        assertEquals("Your request was published", bar());

        // The own requests come back newest first, so index 0 is the one posted for someone else.
        List<Request> mine = mine();
        assertEquals(2, mine.size());
        Request other = mine.get(0), own = mine.get(1);
        assertEquals(CategoryType.MEDICAL, own.getCategory().getKey());
        assertEquals("Need a ride to the clinic on Sunday", own.getDescription());
        assertEquals(UrgencyType.CRITICAL, own.getUrgencyType());
        assertEquals(posted + 14 * DAY, own.getExpireDate().getTime(), 60_000);
        assertEquals(10_000, own.getRadius());
        assertEquals("ChIJstub-tel-aviv-yafo", own.getCity().getPlaceId());
        assertEquals(32.0853, own.getLocation().getLatitude(), 1e-4);
        assertEquals("Dana Levi", own.getPosterName());
        assertEquals("0541234567", own.getTelephone());
        assertTrue(own.getAttachments().isEmpty());
        assertEquals(CategoryType.ITEM_NEEDED, other.getCategory().getKey());
        assertEquals(UrgencyType.MODERATE, other.getUrgencyType());
        assertEquals("Avi", other.getPosterName());
        assertEquals("0547654321", other.getTelephone());
        // The three remaining images are all posted, and each one answers HTTP 200.
        assertEquals(3, other.getAttachments().size());
        for (String url : other.getAttachments()) assertEquals(200, httpStatus(url));

        // Posting for someone else ends with a dialog offering to send the request to that person.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to send the request by WhatsApp to the person you posted it for?",
                text(offer.getWindow().getDecorView(), R.id.dialog_text));
        offer.findViewById(R.id.dialog_okButton).performClick();
        // The started intent's data is a send link that carries the description and a link ending
        // in the request's own id.
        String whatsApp = AppRun.nextStarted(home.get()).getDataString();
        assertTrue(whatsApp, whatsApp.matches("(?s)http://api\\.whatsapp\\.com/send\\?phone=.*text=.*Looking for a wheelchair for my neighbour"
                + ".*http://www\\.helper-app\\.example/requests/" + other.getId()));

        // The name reached the server: verifying the phone again brings it back.
        AppRun.until(() -> {
            // Retried until it passes: the name is cleared locally, then a fresh phone and code
            // verification reloads the user, which proves the edited name was stored on the
            // server.
            UserData.getInstance().setName("");
            RegistryData.getInstance().sendPhoneNumberRequest(PHONE);
            RegistryData.getInstance().sendDigitCodeRequest(BackendServer.lastSmsCode(PHONE));
            return UserData.getInstance().getName().equals("Dana Levi");
        });
    }

    @Test
    public void picksThePlaceOnTheMap() throws Exception {
        open(null);
        category(0);
        View details = page(FragmentNewRequest_details.class);
        // Tapping the place field starts the picker for a result. The test builds the picker from
        // that intent itself.
        details.findViewById(R.id.newRequest_locationPicker).performClick();
        Intent ask = shadowOf(editor).getNextStartedActivityForResult().intent;
        locationPickerActivity picker = Robolectric.buildActivity(locationPickerActivity.class, ask).setup().get();
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.locationPicker_map)).getMapAsync(m -> ready[0] = m);
        // The map arrives through the getMapAsync callback, so the test waits until it has been
        // delivered.
        AppRun.until(() -> ready[0] != null);
        GoogleMap map = ready[0];
        // The picker opens with one marker on the stored place.
        assertMarker(map, 32.0853, 34.7818);

        AutoCompleteTextView field = picker.findViewById(R.id.locationPicker_addressAutoComplete);
        field.setText("Jeru");
        // Suggestions load asynchronously after the text changes.
        AppRun.until(() -> field.getAdapter().getCount() > 0);
        assertEquals("Jerusalem, Israel", field.getAdapter().getItem(0));
        // Selecting the first suggestion moves the marker once that place's coordinates come back.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppRun.until(() -> map.getMarkers().get(0).getPosition().latitude == 31.7683);
        assertMarker(map, 31.7683, 35.2137);
        // The clear button empties the address field, and the idle lets its posted work run.
        picker.findViewById(R.id.locationPicker_clear).performClick();
        idle();
        assertEquals("", field.getText().toString());

        // A map tap moves the marker and fills the field with the city found for that point. The
        // trim allows for surrounding whitespace.
        map.performMapClick(new LatLng(32.80, 34.99));
        assertMarker(map, 32.80, 34.99);
        assertEquals("Haifa", field.getText().toString().trim());
        picker.findViewById(R.id.locationPicker_currentLocation).performClick();
        assertMarker(map, 32.0853, 34.7818);
        map.performMapClick(new LatLng(32.81, 35.00));
        // Done returns the last tapped point, not the city centre, together with the city's name
        // and place id.
        picker.findViewById(R.id.locationPicker_doneButton).performClick();
        assertTrue(picker.isFinishing());
        // The picker reports LOCATION_PICKER_CODE as its result code instead of RESULT_OK, and the
        // editor is given that same code below.
        assertEquals(NewRequestActivity.LOCATION_PICKER_CODE, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Haifa", result.getStringExtra("city"));
        assertEquals("ChIJstub-haifa", result.getStringExtra("cityId"));
        assertEquals(32.81, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(35.00, result.getDoubleExtra("lng", 0), 1e-9);

        shadowOf(editor).receiveResult(ask, NewRequestActivity.LOCATION_PICKER_CODE, result);
        assertEquals("Haifa", text(details, R.id.newRequest_locationPicker));
        type(details, R.id.newRequest_description, "Flat tyre near the port, need a jack");
        next(details);
        // Next writes the page into the shared draft, which now carries the picked city and point.
        Request request = NewRequestData.getInstance().getNewRequest();
        assertEquals("ChIJstub-haifa", request.getCity().getPlaceId());
        assertEquals(35.00, request.getLocation().getLongitude(), 1e-9);
    }

    @Test
    public void editsOwnRequest() throws Exception {
        open(null);
        category(2);
        View details = page(FragmentNewRequest_details.class);
        type(details, R.id.newRequest_description, "Need a lift to Haifa on Friday morning");
        set(details, R.id.newRequest_urgencyLevel, 2);
        set(details, R.id.newRequest_whenSeekBar, 15);
        set(details, R.id.newRequest_whereSeekBar, 3);
        // Urgency 2, when 15 and where 3 are set above. Two images are attached.
        addImage(details);
        addImage(details);
        next(details);
        publish(page(FragmentNewRequest_contact.class), true);
        // The only request this user has at this point.
        Request posted = mine().get(0);
        List<String> old = posted.getAttachments();
        assertEquals(2, old.size());

        // Later: the app starts again and the user opens the request from the list.
        home.pause().stop().destroy();
        // A new home screen is built after the old one is destroyed, as on a later start.
        startHome();
        // The details screen receives the posted request as an extra, along with the own-request
        // flag that the edit button depends on.
        Intent show = new Intent(home.get(), RequestDetailsActivity.class)
                .putExtra("isOwnRequest", true).putExtra("selectedRequest", posted);
        Activity shownRequest = Robolectric.buildActivity(RequestDetailsActivity.class, show).setup().get();
        shownRequest.findViewById(R.id.detailsRequest_editBTN).performClick();
        // The edit button starts the editor with an intent that carries the request, and open uses
        // that intent directly.
        open(AppRun.nextStarted(shownRequest));
        ImageView chosen = grid().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageTitle_Background);
        // The request's category, grid position 2, is shown with the selected background.
        assertEquals(R.drawable.shadow12_round10_bluberry, shadowOf(chosen.getDrawable()).getCreatedFromResId());
        // Position 7 replaces it, and the edited request comes back as SOCIAL.
        category(7);
        details = page(FragmentNewRequest_details.class);
        assertEquals("Need a lift to Haifa on Friday morning", text(details, R.id.newRequest_description));
        assertEquals("Tel Aviv-Yafo", text(details, R.id.newRequest_locationPicker));
        assertEquals(2, ((Spinner) details.findViewById(R.id.newRequest_urgencyLevel)).getSelectedItemPosition());
        assertEquals(15, ((SeekBar) details.findViewById(R.id.newRequest_whenSeekBar)).getProgress());
        assertEquals(3, ((SeekBar) details.findViewById(R.id.newRequest_whereSeekBar)).getProgress());
        LinearLayout thumbnails = details.findViewById(R.id.newRequest_imageContainer);
        // The two posted images plus the add slot at child 0.
        assertEquals(3, thumbnails.getChildCount());
        // Child 1 is the first posted image. One new image is added in its place.
        thumbnails.getChildAt(1).findViewById(R.id.newRequest_imagePickerDeleteBtn).performClick();
        addImage(details);
        type(details, R.id.newRequest_description, "Need a lift to Haifa on Friday, 8 am");
        next(details);
        View contact = page(FragmentNewRequest_contact.class);
        assertTrue(((RadioButton) contact.findViewById(R.id.newRequestContact_myDetailsRadio)).isChecked());
        // The editor was opened from the details screen without pausing home, so home is not
        // resumed here.
        publish(contact, false);

        // The update message appears on home, and the details screen finishes.
        assertEquals("Your request was updated", bar());
        assertTrue(shownRequest.isFinishing());
        List<Request> mine = mine();
        assertEquals(1, mine.size());
        Request edited = mine.get(0);
        assertEquals(CategoryType.SOCIAL, edited.getCategory().getKey());
        assertEquals("Need a lift to Haifa on Friday, 8 am", edited.getDescription());
        assertEquals(UrgencyType.SERIOUS, edited.getUrgencyType());
        // Where step 3 gives 400 m, in line with the 100 m steps in the table below.
        assertEquals(400, edited.getRadius());
        assertEquals(2, edited.getAttachments().size());
        assertTrue(edited.getAttachments().contains(old.get(1)));
        // The image removed by the edit now answers 404, while the kept one still answers 200.
        assertEquals(404, httpStatus(old.get(0)));
        assertEquals(200, httpStatus(old.get(1)));
    }

    @Test
    public void detailsPageCountsChecksAndSetsExpiryAndRadius() throws Exception {
        // A place at 0, 0 yields no city, so the place field starts empty.
        AppRun.at(0, 0);
        open(null);
        category(8);
        View details = page(FragmentNewRequest_details.class);
        TextView counter = details.findViewById(R.id.newRequest_descriptionCounter);
        assertEquals("0", counter.getText().toString());
        assertEquals("", text(details, R.id.newRequest_locationPicker));
        // This is 19 characters, and the counter turns dark coral. The 20-character text below
        // turns it grey and hides the description message.
        type(details, R.id.newRequest_description, "Lost my grey cat 19");
        assertEquals("19", counter.getText().toString());
        assertEquals(editor.getColor(R.color.darkCoral), counter.getCurrentTextColor());
        next(details);
        // With no place chosen, Next is refused with the location message.
        assertEquals("Please choose a location", shown(details, R.id.newRequest_locationValidation));
        type(details, R.id.newRequest_description, "Lost my grey cat 20!");
        assertEquals(editor.getColor(R.color.CoolGrey), counter.getCurrentTextColor());
        assertEquals(View.GONE, details.findViewById(R.id.newRequest_descriptionValidation).getVisibility());

        details.findViewById(R.id.newRequest_locationPicker).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, NewRequestActivity.LOCATION_PICKER_CODE,
                new Intent().putExtra("city", "Eilat").putExtra("cityId", "ChIJstub-eilat").putExtra("lat", 29.5577).putExtra("lng", 34.9519));
        SeekBar when = details.findViewById(R.id.newRequest_whenSeekBar), where = details.findViewById(R.id.newRequest_whereSeekBar);
        // The when scale has 23 steps (0 to 22) and the where scale has 64 (0 to 63). The defaults
        // read 1 day and 5 km.
        assertEquals(22, when.getMax());
        assertEquals("1 days", text(details, R.id.newRequest_whenText));
        assertEquals(63, where.getMax());
        assertEquals("5 km", text(details, R.id.newRequest_whereText));
        assertEquals(5, ((Spinner) details.findViewById(R.id.newRequest_urgencyLevel)).getCount());
        // Each row holds: when step, its label, expected expiry offset in ms, where step, its
        // label, expected radius in metres. When runs from 30 mins at 0 through hours up to 12 and
        // days by 18, then weeks from 19 to 21, and a month at 22. Where runs in 100 m steps to
        // 900 m at 8, is 1 km at 9, and at 63 is unlimited, stored as 999,999 m.
        Object[][] cases = {
                {0, "30 mins", HOUR / 2, 0, "100 m", 100},
                {1, "1 hours", HOUR, 8, "900 m", 900},
                {12, "12 hours", 12 * HOUR, 9, "1 km", 1000},
                {18, "6 days", 6 * DAY, 57, "49 km", 49_000},
                {19, "1 weeks", 7 * DAY, 58, "100 km", 100_000},
                {21, "3 weeks", 21 * DAY, 63, "Unlimited", 999_999},
                {22, "a month", 30 * DAY, 13, "5 km", 5000}};
        for (Object[] c : cases) {
            when.setProgress((int) c[0]);
            where.setProgress((int) c[3]);
            // The step number is the assertion message, so a failure names its row.
            assertEquals("" + c[0], c[1], text(details, R.id.newRequest_whenText));
            assertEquals("" + c[3], c[4], text(details, R.id.newRequest_whereText));
            long now = System.currentTimeMillis();
            next(details);
            // Every row must pass validation and reach the contact page.
            assertEquals(2, pager().getCurrentItem());
            Request request = NewRequestData.getInstance().getNewRequest();
            // The expiry must be within five seconds of the click time plus the row's offset.
            assertEquals(now + (long) c[2], request.getExpireDate().getTime(), 5000);
            assertEquals(c[5], request.getRadius());
            assertEquals("ChIJstub-eilat", request.getCity().getPlaceId());
            // Back returns to the details page for the next row.
            editor.onBackPressed();
        }

        // An image picked, then deleted after Next, is not posted.
        addImage(details);
        // After Next the draft holds the one image. Deleting it after going back and pressing Next
        // again must empty the draft's images.
        next(details);
        assertEquals(1, NewRequestData.getInstance().getNewRequest().getImages().size());
        editor.onBackPressed();
        ((LinearLayout) details.findViewById(R.id.newRequest_imageContainer)).getChildAt(1)
                .findViewById(R.id.newRequest_imagePickerDeleteBtn).performClick();
        next(details);
        assertTrue(NewRequestData.getInstance().getNewRequest().getImages().isEmpty());
    }

    @Test
    @Config(qualifiers = "+land")
    public void categoryGridFitsItsThreeRows() throws Exception {
        open(null);
        assertEquals(9, grid().getChildCount());
        // In landscape, the ninth item's bottom must lie inside the grid, so all three rows fit
        // without scrolling.
        assertTrue(grid().getChildAt(8).getBottom() <= grid().getHeight());
    }

    @Test
    public void contactPageChecksItsFieldsAndPicksAContact() throws Exception {
        open(null);
        category(6);
        View details = page(FragmentNewRequest_details.class);
        type(details, R.id.newRequest_description, "Found a set of keys by the park gate");
        next(details);
        View contact = page(FragmentNewRequest_contact.class);
        type(contact, R.id.newRequestContact_myDetails_name, "D");
        type(contact, R.id.newRequestContact_myDetails_number, "054-12");
        // A one-letter name and a partial number both fail validation.
        next(contact);
        assertEquals("Please enter a name", shown(contact, R.id.newRequestContact_myDetails_nameValidation));
        assertEquals("Please enter a valid phone number", shown(contact, R.id.newRequestContact_myDetails_numberValidation));
        assertFalse(editor.isFinishing());
        // Nothing is published: the editor stays open, no service starts, and the stored user is
        // unchanged.
        assertNull(shadowOf(getApplication()).getNextStartedService());
        assertEquals("Dana", UserData.getInstance().getName());
        assertEquals("0541234567", UserData.getInstance().getPhoneToShow());

        contact.findViewById(R.id.newRequestContact_someoneElseRadio).performClick();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.newRequestContact_someoneElseFields).getVisibility());
        next(contact);
        assertEquals("Please enter a name", shown(contact, R.id.newRequestContact_someoneElse_nameValidation));
        assertEquals("Please enter a valid phone number", shown(contact, R.id.newRequestContact_someoneElse_numberValidation));

        // A one-row cursor for contact 7, registered at that contact's phone URI, which the pick
        // result returns below.
        RoboCursor phones = new RoboCursor();
        phones.setColumnNames(Arrays.asList(Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER));
        phones.setResults(new Object[][]{{7, "Avi Cohen", "+972 54-765-4321"}});
        Uri avi = Uri.withAppendedPath(Phone.CONTENT_URI, "7");
        shadowOf(editor.getContentResolver()).setCursor(avi, phones);
        View picker = contact.findViewById(R.id.newRequestContact_contactsPicker);
        picker.performClick();
        answerPermission(PackageManager.PERMISSION_DENIED);
        // A denial produces a toast instead of the picker.
        assertEquals("Permission was not granted.", ShadowToast.getTextOfLatestToast());
        // Counted here so the next check can require exactly one more toast.
        int toasts = ShadowToast.shownToastCount();
        picker.performClick();
        // Dismissed: the system answers with no permission and no result.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        // A dismissed dialog comes back as RESULT_CANCELED with no extras, and it still produces
        // exactly one more denial toast.
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Permission was not granted.", ShadowToast.getTextOfLatestToast());
        picker.performClick();
        // Granted in the shadow first so the app's own permission check agrees with the answer.
        shadowOf(getApplication()).grantPermissions(READ_CONTACTS);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // With the permission granted, the editor opens the system picker over phone numbers.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(avi));
        assertEquals("Avi Cohen", text(contact, R.id.newRequestContact_someoneElse_name));
        // The international number arrives in local form, with a leading 0 and no spaces or
        // dashes.
        assertEquals("0547654321", text(contact, R.id.newRequestContact_someoneElse_number));

        // The server cannot serve: the post fails, and no WhatsApp offer follows.
        BackendServer.setDown(true);
        // With the backend down, publishing shows the failure message and brings up no offer
        // dialog.
        publish(contact, true);
        assertEquals("Sending failed, please try again", bar());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void startHome() throws InterruptedException {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the "+" button has a click listener, since it is attached asynchronously.
        AppRun.until(() -> home.get().findViewById(R.id.requests_newRequest).hasOnClickListeners());
    }

    /** Opens the editor from the home screen's "+" (intent null) or with the given intent. */
    private void open(Intent intent) throws InterruptedException {
        if (intent == null) {
            home.get().findViewById(R.id.requests_newRequest).performClick();
            intent = AppRun.nextStarted(home.get());
            // Home is paused, as it would be behind the editor, and publish resumes it later.
            home.pause();
        }
        // setup() runs create through resume, and the idle then runs whatever those steps posted.
        editor = Robolectric.buildActivity(NewRequestActivity.class, intent).setup().get();
        idle();
    }

    /** Taps a category in the grid as a finger does (down, then up). */
    private void category(int position) {
        // The events go straight to the item, so a DOWN then UP is what selects a category. Page 1
        // confirms the pager moved on.
        touch(position, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(1, pager().getCurrentItem());
    }

    private void touch(int position, int... actions) {
        View item = grid().findViewHolderForAdapterPosition(position).itemView;
        // Events share one down time and are spaced 40 ms apart.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++)
            item.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, actions[i], 10, 10, 0));
        idle();
    }

    /** Answers the image picker with a small PNG from the gallery. */
    private void addImage(View details) throws Exception {
        details.findViewById(R.id.newRequest_mainImage).findViewById(R.id.newRequest_imagePickerAddBtn).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 40 by 30 image with one red pixel at (n, n), where n is the count before this image,
        // so each PNG differs.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(images, images, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The pre-increment gives the first image id 1.
        Uri uri = Uri.parse("content://media/external/images/media/" + ++images);
        // The supplier makes a new stream on every open, so the app can read the image more than
        // once.
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Publishes: the editor closes, and the service it started posts the request. */
    private void publish(View contact, boolean backHome) {
        next(contact);
        assertTrue(editor.isFinishing());
        // Home is resumed only when it opened the editor, because only then did open pause it.
        if (backHome) home.resume();
        Intent sent = shadowOf(getApplication()).getNextStartedService();
        // The started IntentService is built and its handler runs synchronously on the test
        // thread. The idle then delivers whatever it posted to the main thread.
        Robolectric.buildIntentService(NewRequestService.class, sent).create().handleIntent();
        idle();
    }

    /** Answers the system's permission screen for READ_CONTACTS. */
    private void answerPermission(int grant) {
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        String[] names = {READ_CONTACTS};
        // The system request must name only READ_CONTACTS, and the reply copies the system
        // dialog's extras.
        assertArrayEquals(names, asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
        idle();
    }

    private List<Request> mine() {
        // Fetches the signed-in user's requests from the server with the filtered-requests call.
        return RequestsData.getInstance().getMyRequests(home.get(), HttpRequests.FILTERED_REQUESTS);
    }

    private String bar() {
        // Reads the message bar on the home window, where publish results are shown.
        return text(home.get().getWindow().getDecorView(), R.id.requestsMessageCallback_text);
    }

    /**
     * Returns the view of the first attached fragment of that type, and fails the test if there is
     * none.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment.getView();
        throw new AssertionError(type.getSimpleName());
    }

    private RecyclerView grid() {
        return editor.findViewById(R.id.newRequest_CategoriesRecyclerView);
    }

    private ViewPager pager() {
        return editor.findViewById(R.id.NonSwipeableViewPager);
    }

    private static void next(View page) {
        // Each page has its own green button, so searching within the page finds the right one.
        page.findViewById(R.id.greenButton).performClick();
        idle();
    }

    /** Moves a seek bar or picks a spinner entry. */
    private static void set(View page, int id, int position) {
        View view = page.findViewById(id);
        // Seek bar progress is the raw step, not its label. A spinner position is the index of the
        // entry.
        if (view instanceof SeekBar) ((SeekBar) view).setProgress(position);
        else ((Spinner) view).setSelection(position);
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
        // Idles so any work posted in reaction to the text runs before the next assertion.
        idle();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The text of a validation message, which must be showing. */
    private static String shown(View page, int id) {
        // Fails unless the message is visible, then returns its text.
        assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        return text(page, id);
    }

    private static void assertMarker(GoogleMap map, double lat, double lng) {
        // Exactly one marker must be on the map.
        assertEquals(1, map.getMarkers().size());
        assertEquals(lat, map.getMarkers().get(0).getPosition().latitude, 1e-5);
        assertEquals(lng, map.getMarkers().get(0).getPosition().longitude, 1e-5);
    }

    private static int httpStatus(String url) throws Exception {
        // Opens a plain connection and returns only the response code, so a 404 is returned
        // instead of thrown.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    private static void idle() {
        // Runs the tasks due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
