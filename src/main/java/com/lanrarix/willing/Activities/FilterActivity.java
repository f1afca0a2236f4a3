/*
 * Lets the user build a request filter from a city, one category and a list of keywords, and
 * stores it in RequestsData when the green button is pressed. onCreate finds the views, loads
 * strings, wires each widget, then restores the previous selection from RequestsData so the screen
 * reopens as it was left. The chosen city, category and keywords live in fields that the widget
 * listeners update; the green button turns them into a query fragment with buildFilterURL and
 * saves both that fragment and the raw choices. The start button leaves without saving, and the
 * clear text resets the screen but saves nothing until the green button.
 */
package com.lanrarix.willing.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.adroitandroid.chipcloud.FlowLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.lanrarix.willing.Adapters.PlacesAutoCompleteAdapter;
import com.lanrarix.willing.Data.DataManger.CategoriesData;
import com.lanrarix.willing.Data.DataManger.RequestsData;
import com.lanrarix.willing.Data.Models.Category;
import com.lanrarix.willing.Data.Models.City;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.Location.MyLocation;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;
import com.lanrarix.willing.Utils.UtilPermissions;
import com.lanrarix.willing.Utils.hideSoftKeyboard;

import fisk.chipcloud.ChipCloudConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class FilterActivity extends AppCompatActivity {

    //UI
    private EditText keywordsET;
    private AutoCompleteTextView cityAutoComplete;
    private Button nextBTN;
    private ImageButton addToListBTN;
    /**
     * Keyword chips with a close icon; chip i always shows myKeywords entry i, which chipDeleted
     * relies on when it removes by index.
     */
    private fisk.chipcloud.ChipCloud keywordsChipsCloud;
    /**
     * Category chips in single-select mode; chip index i stands for the category key
     * getCategoryKeyById(i).
     */
    private ChipCloud categoryChipList;
    private FlexboxLayout keywordsCloudFlexbox;

    //Item
    private List<String> myKeywords;
    /**
     * Set only by picking a suggestion or restoring the saved filter, and cleared only by the
     * clear action, so it can differ from the text typed in the box.
     */
    private City selectedCity;
    private String screenTitle;
    private String clear;
    private String keywordsAppendError;
    private String emptyAppendError;
    private HashMap<CategoryType, Category> categories;
    /**
     * Null while no chip is selected; chipSelected and chipDeselected keep it in step with the
     * single-select chip list.
     */
    private CategoryType selectedCategory;

    /**
     * The order matters: views must be found before anything is wired, and initData must run
     * before setDataToUi because the top bar uses screenTitle and the clear label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initUIViews();
        initData();
        setDataToUi();
        new UtilPermissions(this).checkLocationPermission();
    }

    private void initData() {
        screenTitle = getResources().getString(R.string.filter_title);
        clear = getResources().getString(R.string.filter_clear);
        keywordsAppendError = getResources().getString(R.string.settingsNotification_keywordsAppendError);
        emptyAppendError = getResources().getString(R.string.settingsNotification_emptyAppendError);
    }

    private void initUIViews() {
        cityAutoComplete = findViewById(R.id.filter_location);
        nextBTN = findViewById(R.id.greenButton);
        categoryChipList = findViewById(R.id.filter_categoryChipList);
        keywordsCloudFlexbox = findViewById(R.id.filter_keywordsChips);
        keywordsET = findViewById(R.id.filter_keyword);
        addToListBTN = findViewById(R.id.filter_addKeyword);
    }

    private void setDataToUi() {
        initTopBar();
        initNextButton();
        initLocationAutoComplete();
        initCategoryList();
        initKeywordsChipList();
        initSavedProperties();
    }

    /**
     * Runs last in setDataToUi because the keyword chip cloud is only created by
     * initKeywordsChipList.
     */
    private void initSavedProperties() {

        //city
        selectedCity = RequestsData.getInstance().getFilter_selectedCity();
        if(selectedCity != null) cityAutoComplete.setText(selectedCity.getName());

        //category
        if(RequestsData.getInstance().getFilter_selectedCategory() != null) {
            CategoryType key = RequestsData.getInstance().getFilter_selectedCategory();
            // The category id is used as the chip index, which matches only while ids follow the
            // getCategoryKeyById order; requireNonNull throws if the saved key is no longer in the
            // map.
            int categoryID = Objects.requireNonNull(CategoriesData.getInstance().getCategories(this).get(key)).getId();
            categoryChipList.setSelectedChip(categoryID);
        }

        //keywords
        myKeywords = RequestsData.getInstance().getFilter_keywords();
        // When no keywords are saved, an empty list is used so later add, remove and size calls
        // need no null check. A saved list is copied, so edits reach RequestsData only on next.
        if(myKeywords != null) keywordsChipsCloud.addChips(myKeywords = new ArrayList<>(myKeywords));
        else myKeywords = new ArrayList<>();
    }

    /**
     * Builds chip labels in id order 0 to size minus one, each padded with a space on both sides,
     * and also refreshes the categories field. Example: titles "Food" and "Rides" under ids 0 and
     * 1 give " Food " and " Rides ". requireNonNull throws if an id in that range has no category.
     */
    private String[] categoryMapListToStringArray()
    {
        categories = CategoriesData.getInstance().getCategories(this);
        List<String> names = new ArrayList<>();
        for(int i=0;i<categories.size();i++)
        {
            CategoryType key = CategoriesData.getInstance().getCategoryKeyById(i);
            names.add(" "+ Objects.requireNonNull(categories.get(key)).getTitle() + " ");
        }
        String[] categoriesArray = new String[names.size()];
        categoriesArray = names.toArray(categoriesArray);
        return categoriesArray;
    }

    private void initCategoryList()
    {
        int deselectedColor = ContextCompat.getColor(getApplicationContext(), R.color.Cloud);
        int selectedColor = ContextCompat.getColor(getApplicationContext(), R.color.Blueberry);
        int fontColor = ContextCompat.getColor(getApplicationContext(), R.color.White);

        //Get Language For Chip Position
        MyLocation myLocation = new MyLocation(this);
        String language = myLocation.getCurrentLocale().getLanguage();

        // Chips are aligned right when the locale language is "iw", the code Java uses for Hebrew,
        // and left otherwise; SINGLE mode allows one selected category at a time.
        ChipCloud.Configure builder = new ChipCloud.Configure()
                .chipCloud(categoryChipList)
                .selectedColor(selectedColor)
                .selectedFontColor(fontColor)
                .deselectedColor(deselectedColor)
                .deselectedFontColor(fontColor)
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .labels(categoryMapListToStringArray())
                .mode(ChipCloud.Mode.SINGLE)
                .allCaps(false)
                .gravity(language.equals("iw") ? FlowLayout.Gravity.RIGHT : FlowLayout.Gravity.LEFT)
                .textSize(getResources().getDimensionPixelSize(R.dimen.filter_categoryTextSize))
                .verticalSpacing(14)
                .minHorizontalSpacing(14)
                .chipListener(new ChipListener() {

                    @Override
                    public void chipSelected(int index) {
                        selectedCategory = CategoriesData.getInstance().getCategoryKeyById(index);
                    }

                    @Override
                    public void chipDeselected(int index) {
                        selectedCategory = null;
                    }
                });
        builder.build();
    }

    private void initTopBar()
    {
        TopBarHandler topBarHandler = new TopBarHandler(this);
        topBarHandler.setCenterText(screenTitle);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.START);
        topBarHandler.setUnVisibleButton(TopBarHandler.Buttons.END);
        topBarHandler.setButtonImage(TopBarHandler.Buttons.START, R.drawable.ic_chevron_white_right,true);
        topBarHandler.setTopButtonsAction(new TopBarImageButtons() {
            // Leaves without saving, so edits made on this screen are dropped.
            @Override
            public void onStartButton() {finish();}

            @Override
            public void onEndButton() {}
        });
        topBarHandler.setEndText(clear);
        // Clears the choices on screen only; RequestsData still holds the old filter until the
        // green button saves. Category chips are rebuilt to drop the current selection.
        topBarHandler.setEndTextViewButton(() ->
        {
            cityAutoComplete.setText("");
            selectedCity = null;

            categoryChipList.removeAllViews();
            categoryChipList.addChips(categoryMapListToStringArray());
            selectedCategory = null;

            keywordsCloudFlexbox.removeAllViews();
            myKeywords = new ArrayList<>();
        });
    }

    private void initLocationAutoComplete()
    {
        PlacesAutoCompleteAdapter adapter =
                new PlacesAutoCompleteAdapter(this, cityAutoComplete, TypeFilter.CITIES);
        cityAutoComplete.setAdapter(adapter);
        // Only a picked suggestion sets the city; its place id is what the filter sends.
        adapter.setClickListener(place -> {
            selectedCity = new City();
            selectedCity.setPlaceId(place.getId());
            selectedCity.setName(place.getName());
        });
    }

    private void initNextButton()
    {
        // Hides the keyboard, saves the current choices to RequestsData and closes the screen.
        nextBTN.setOnClickListener(view ->
        {
            new hideSoftKeyboard(FilterActivity.this);
            getDataFromUi();
            finish();
        });
    }

    private void getDataFromUi()
    {
        String filter = buildFilterURL();
        saveFilteredParameters(filter,selectedCity,selectedCategory,myKeywords);
    }

    /**
     * Each parameter starts with "&" so the result can be appended to an existing query, and it is
     * empty when nothing is chosen. Example: place "p1", category X and keywords ["a b","c"] give
     * "&cityId=p1&categoryType=X&contents=a&nbsp;b,c".
     */
    private String buildFilterURL()
    {
        StringBuilder filter = new StringBuilder();

        //city place id
        if(!cityAutoComplete.getText().toString().equals("") && selectedCity != null)
        {
            filter.append("&");
            filter.append("cityId");
            filter.append("=");
            filter.append(selectedCity.getPlaceId());
        }

        //category
        if(selectedCategory != null)
        {
            filter.append("&");
            filter.append("categoryType");
            filter.append("=");
            filter.append(selectedCategory);
        }

        // Text still in the box counts as a keyword, so the user need not press add first; a
        // duplicate shows a toast and is not added again.
        if(!keywordsET.getText().toString().equals("")) addStringToList();
        if(myKeywords.size() > 0)
        {
            if(filter.toString().contains("contents")) filter.append(",");
            else
            {
                filter.append("&");
                filter.append("contents");
                filter.append("=");
            }

            for(String s:myKeywords)
            {
                // Spaces inside a keyword become "&nbsp;" because commas separate the keywords;
                // the rest is percent-encoded, so "&", "=" or "," stay inside the keyword.
                s = Uri.encode(s).replace("%20", "&nbsp;");
                filter.append(s);
                filter.append(",");
            }
            // Drops the comma after the last keyword; the size check above ensures at least one
            // was appended.
            filter.deleteCharAt(filter.length()-1);
        }
        return filter.toString();
    }

    private void saveFilteredParameters(String filter, City selectedCity, CategoryType selectedCategory, List<String> myKeywords)
    {
        // An empty fragment marks the filter as off. The list itself is stored, and
        // initSavedProperties copies it on the next visit.
        RequestsData.getInstance().setFiltered(!filter.isEmpty());
        RequestsData.getInstance().setFilterOptions(filter);
        RequestsData.getInstance().setFilter_selectedCategory(selectedCategory);
        RequestsData.getInstance().setFilter_selectedCity(selectedCity);
        RequestsData.getInstance().setFilter_keywords(myKeywords);
    }

    //OverrideMethods

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the location request started in onCreate is forwarded; other codes are ignored.
        if (requestCode == UtilPermissions.LOCATION_REQUEST_CODE)
        {
            new UtilPermissions(this).onRequestPermissionsResult(permissions,grantResults);
        }
    }

    private void initKeywordsChipList() {

        initKeywordsPicker();

        int textColor = ContextCompat.getColor(this, R.color.SlateGrey);
        int closeColor = ContextCompat.getColor(this, R.color.CoolGrey);

        ChipCloudConfig config = new ChipCloudConfig()
                .selectMode(fisk.chipcloud.ChipCloud.SelectMode.close)
                .uncheckedTextColor(textColor)
                .showClose(closeColor)
                .chipTextSize(16)
                .chipPadding(10, 10, 10, 10)
                .chipMargin(5, 5, 5, 5);

        keywordsChipsCloud = new fisk.chipcloud.ChipCloud(this, keywordsCloudFlexbox, config);
        keywordsChipsCloud.setListener(new fisk.chipcloud.ChipListener() {

            @Override
            public void chipCheckedChange(int index, String label, boolean checked, boolean userClick) {

            }

            @Override
            public void chipDeleted(int index, String label) {
                // Works because chips and myKeywords are added and cleared together, so their
                // indexes match. Example: with "a", "b", "c" closing the second chip removes "b".
                myKeywords.remove(index);
            }
        });
    }

    private void initKeywordsPicker() {
        //When the user presses done on the keyboard
        keywordsET.setOnEditorActionListener((v, actionId, event) -> {

            // Done on the keyboard adds the keyword and consumes the action; other actions fall
            // through to default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addStringToList();
                return true;
            }
            return false;

        });
        addToListBTN.setOnClickListener(view ->  {
            addStringToList();
        });
    }

    /**
     * Checks duplicates first, then emptiness. The match is exact and case-sensitive, so "Bike"
     * and "bike" are both accepted. The chip label gets padding spaces but the list keeps the raw
     * text, which is what the filter sends.
     */
    private void addStringToList()
    {
        String addition = keywordsET.getText().toString();
        if(checkIfExistInList(addition))
            Toast.makeText(this, keywordsAppendError, Toast.LENGTH_SHORT).show();
        else if(addition.isEmpty())Toast.makeText(this, emptyAppendError, Toast.LENGTH_SHORT).show();
        else
            {
            keywordsChipsCloud.addChip(" "+addition+" ", null);
            myKeywords.add(addition);
            keywordsET.setText("");
            new hideSoftKeyboard(FilterActivity.this);
        }
    }

    private boolean checkIfExistInList(String text)
    {
        // myKeywords is null until initSavedProperties runs, so this reports no match then.
        if(myKeywords != null)return myKeywords.contains(text);
        return false;
    }
}
