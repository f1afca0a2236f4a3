package com.lanrarix.willing.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This class
 * <ul><li> The suggestions of an AutoCompleteTextView from the Places autocomplete, one row per
 * prediction showing its full text ("City, Country")</li></ul>
 * <ul><li> A picked row is fetched as a Place (id, name and location) and passed to the
 * {@link ClickListener}</li></ul>
 * <ul><li> Layout => android.R.layout.simple_dropdown_item_1line </li></ul>
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private PlacesClient placesClient;
    private TypeFilter typeFilter;
    private ClickListener clickListener;
    private Filter filter;

    // Same order as the rows of the adapter.
    private List<AutocompletePrediction> predictions = new ArrayList<>();

    public interface ClickListener {
        void click(Place place);
    }

    /**
     * A null typeFilter asks for every kind of place. The adapter sets its own item click listener
     * on the view.
     */
    public PlacesAutoCompleteAdapter(Context context, AutoCompleteTextView autoCompleteTextView, TypeFilter typeFilter) {

        super(context, android.R.layout.simple_dropdown_item_1line);
        this.typeFilter = typeFilter;
        placesClient = Places.createClient(context);
        filter = new PlacesFilter();

        // The view already holds the picked row's text when this runs.
        autoCompleteTextView.setOnItemClickListener((parent, view, position, id) ->
                fetchPlace(predictions.get(position)));

    }

    public void setClickListener(ClickListener clickListener) {

        this.clickListener = clickListener;

    }

    @NonNull
    @Override
    public Filter getFilter() {

        return filter;

    }

    /**
     * The listener is called only when the place arrives.
     */
    private void fetchPlace(AutocompletePrediction prediction) {

        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(prediction.getPlaceId(), fields);
        placesClient.fetchPlace(request).addOnSuccessListener(response ->
                clickListener.click(response.getPlace()));

    }

    private class PlacesFilter extends Filter {

        /**
         * Runs on the filter's worker thread, so it waits for the predictions there. A failed
         * request gives no rows.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            List<AutocompletePrediction> found = new ArrayList<>();

            // The view filters with null when its text gets shorter than the threshold: no rows.
            if (constraint == null) {
                results.values = found;
                return results;
            }

            FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                    .setQuery(constraint.toString());
            if (typeFilter != null)
                builder.setTypeFilter(typeFilter);

            try {
                found = Tasks.await(placesClient.findAutocompletePredictions(builder.build()))
                        .getAutocompletePredictions();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

            results.values = found;
            results.count = found.size();
            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            predictions = (List<AutocompletePrediction>) results.values;
            clear();
            for (AutocompletePrediction prediction : predictions)
                add(prediction.getFullText(null).toString());

        }
    }

}
