/*
 * Lets the user pick a point on a Google map, starting from coordinates passed in the intent, and
 * returns the chosen city name, place id and coordinates to the caller. Every selection, whether
 * by map tap, autocomplete pick or the current-location button, goes through setMarker. setMarker
 * parses the point with GoogleApiParser, redraws the single marker, stores the city and
 * coordinates, and fills the search field. The map object is set only in onMapReady, so setMarker
 * depends on that asynchronous callback having run. The Done button packs the stored city and
 * location into the result intent and finishes.
 */
package com.lanrarix.willing.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.lanrarix.willing.Adapters.PlacesAutoCompleteAdapter;
import com.lanrarix.willing.Data.Models.City;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.Location.GoogleApiParser;
import com.lanrarix.willing.Utils.Location.MyLocation;
import com.lanrarix.willing.Utils.UtilPermissions;
import com.lanrarix.willing.Utils.hideSoftKeyboard;

import java.util.Locale;

public class locationPickerActivity extends FragmentActivity implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private ImageView currentLocationIV, clearIB;
    private Button doneBTN;
    private AutoCompleteTextView addressAutoComplete;

    //Location Data
    private Location location;
    /**
     * Last place chosen from the autocomplete list; it stays set after later map taps and is used
     * to fill city fields the parser left empty.
     */
    private Place place;
    /**
     * True until the first setMarker call, which comes from onMapReady, so the initial pre-marker
     * leaves the search field empty.
     */
    private boolean isFirstTime = true;
    /**
     * Rebuilt on every setMarker call; read by the Done button.
     */
    private City city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);

        // Views come first because initGoogleMaps and the listeners below use the fields set here.
        initView();         //Init views status
        initData();         //Get data from former intent
        initGoogleMaps();   //Init google maps setup
        initAddressAutoComplete();  //Handle address auto complete field
        initCurrentLocationButton();  //Handle the button which returns to current location
        initDoneButton();   //Init the done button

        UtilPermissions permissions= new UtilPermissions(this);
        permissions.checkLocationPermission();

    }

    private void initView(){
        mapFragment =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.locationPicker_map);

        doneBTN = (Button)findViewById(R.id.locationPicker_doneButton);
        currentLocationIV = (ImageView)findViewById(R.id.locationPicker_currentLocation);
        addressAutoComplete = (AutoCompleteTextView)findViewById(R.id.locationPicker_addressAutoComplete);
        clearIB = (ImageView)findViewById(R.id.locationPicker_clear);
    }

    /*
        initData
        initializes the location data and gets data from former activity
     */
    private void initData(){
        // Without extras, or without the lat and lng keys, the start point stays at latitude 0 and
        // longitude 0.
        location = new Location("dummyprovider");

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            double latitude = extras.getDouble("lat",0);
            double longitude = extras.getDouble("lng",0);

            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }

    }

    private void initGoogleMaps(){
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        //Setting Pre-Marker in request location
        setMarker(new LatLng(location.getLatitude(),location.getLongitude()),true);

        onMapClick(googleMap);
        onMarkerClick(googleMap);
    }

    private void initAddressAutoComplete(){

        PlacesAutoCompleteAdapter adapter = new PlacesAutoCompleteAdapter(this, addressAutoComplete, null);
        addressAutoComplete.setAdapter(adapter);
        // Choosing a suggestion stores the place, shows the clear button, hides the keyboard and
        // moves the marker to the place's coordinates.
        adapter.setClickListener(selectedPlace -> {
            place = selectedPlace;
            clearIB.setVisibility(View.VISIBLE);
            new hideSoftKeyboard(locationPickerActivity.this);
            setMarker(place.getLatLng(), true);
        });

        // Clearing only empties the text; the marker, city and location keep their last values.
        clearIB.setOnClickListener(v -> {
            addressAutoComplete.setText("");
            clearIB.setVisibility(View.INVISIBLE);
        });

    }

    private void saveSelectedLocationProperties(LatLng latLng, GoogleApiParser googleData){
        city = new City();
        //Set properties from google api parser
        city.setPlaceId(googleData.getCityId());
        city.setName(googleData.getCityName());

        //Set properties from places autocomplete - fills in whatever the parser left empty
        if(place!=null){
            // Example: if the parser gives an empty city name and the place has a name, the city
            // takes the place's name; a non-empty parser name is kept.
            if(place.getName() != null && city.getName().isEmpty())
                city.setName(place.getName());
            if(place.getId() !=null && city.getPlaceId().isEmpty())
                city.setPlaceId(place.getId());
        }
        // The returned coordinates are the marker position, not the place's, so a map tap after a
        // search returns the tapped point.
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
    }

    /**
     * The parser result feeds the marker title, the city fields and the search text, so it must be
     * built before the other steps.
     */
    private void setMarker(LatLng latLng, boolean animate){
        GoogleApiParser googleApiParser = initGoogleApiData(latLng);
        Bitmap icon = initMarkerIcon();
        initMarker(latLng, animate,googleApiParser, icon);
        saveSelectedLocationProperties(latLng,googleApiParser);
        initSearchField(googleApiParser.getFullAddress());

    }

    private void initSearchField(String fullAdress){
        //Init the address text view field
        if(isFirstTime){
            isFirstTime = false;
            clearIB.setVisibility(View.INVISIBLE);
        }
        else{
            if(fullAdress.equals("")){
                clearIB.setVisibility(View.INVISIBLE);
            }
            else{
                clearIB.setVisibility(View.VISIBLE);
                addressAutoComplete.setText(fullAdress);
            }
        }
    }


    private void initMarker(LatLng latLng, boolean animate, GoogleApiParser googleData, Bitmap icon){
        // Removing everything first keeps at most one marker on the map.
        mMap.clear();
        if(animate)
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.5f));
        //Setting new marker

        mMap.addMarker(new MarkerOptions().position(latLng)
                .title(googleData.getFullAddress())
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
        );
    }

    private Bitmap initMarkerIcon(){
        int width = 100;
        int height = 130;
        BitmapDrawable bitmapdraw = (BitmapDrawable) AppCompatResources.getDrawable(this, R.drawable.place_marker);
        Bitmap b = bitmapdraw.getBitmap();
        // Scales the drawable to 100 by 130 pixels without filtering, regardless of screen
        // density.
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
        return smallMarker;
    }

    /*
        initGoogleApiData
        Builds the parsed location data for the given coordinates in the current locale
        @param latlng(Latitude Longitude) cor that we want to get parsed data from
     */
    private GoogleApiParser initGoogleApiData(LatLng latLng){
        //Save latitude longitude in temporary location object
        Location tempLocation = new Location("dummyprovider");
        tempLocation.setLatitude(latLng.latitude);
        tempLocation.setLongitude(latLng.longitude);
        MyLocation myLocation = new MyLocation(this);
        Locale currentLocale = myLocation.getCurrentLocale();
        // The parser gets a throwaway Location holding the point plus the locale MyLocation
        // reports, so address names come back in that locale.
        GoogleApiParser googleData = new GoogleApiParser(tempLocation,currentLocale);

        return googleData;
    }

    private void initDoneButton(){
        doneBTN.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("city",city.getName());
            intent.putExtra("cityId",city.getPlaceId());
            intent.putExtra("lat",location.getLatitude());
            intent.putExtra("lng",location.getLongitude());
            // LOCATION_PICKER_CODE is sent as the result code, not a request code, so the caller
            // must compare resultCode against it.
            setResult(NewRequestActivity.LOCATION_PICKER_CODE,intent);
            finish();
        });
    }

    /*
    onMapClick
    set the marker on the map when click on any place on map
    @param googleMap object
    */
    private void onMapClick(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(latLng -> {
            setMarker(latLng, false);
        });
    }

    private void onMarkerClick(GoogleMap googleMap) {
        // Returning true consumes the click, so the map's default marker handling is skipped and
        // only the address info window opens.
        googleMap.setOnMarkerClickListener(marker -> {
            marker.showInfoWindow();
            return true;
        });
    }

    private void initCurrentLocationButton(){
        MyLocation myLocation = new MyLocation(this);
        // The last known location is read once, in onCreate; later button taps reuse that captured
        // point rather than a fresh fix.
        Location location = myLocation.getLastKnownLocation();
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        currentLocationIV.setOnClickListener((v) -> setMarker(currentLatLng, true));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Only the location request code is passed on to UtilPermissions.
            case UtilPermissions.LOCATION_REQUEST_CODE:
                UtilPermissions utilPermissions = new UtilPermissions(this);
                utilPermissions.onRequestPermissionsResult(permissions, grantResults);
                break;

        }
    }
}
