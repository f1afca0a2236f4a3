/*
 * Binds a list of Request objects to recycled item_request rows, filling in the category,
 * description, city, distance, age and an image marker, and opens RequestDetailsActivity when a
 * row is tapped. For each bound row, initItemData first stores in two adapter fields whether the
 * request belongs to the current user and whether it is closed. setRectangleTag then reads those
 * fields together with fragmentId: it shows a "mine" tag on the recent or location lists and a
 * "closed" tag on the user's own list. The constructor keeps the given list by reference, so clear
 * and addAll also change the caller's list.
 */
package com.lanrarix.willing.Adapters.RecyclerView;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarix.willing.Activities.RequestDetailsActivity;
import com.lanrarix.willing.Data.ConvertDateToText;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Fragments.initRadiusSeekBar;
import com.lanrarix.willing.R;

import java.util.List;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.ViewHolder> {

    // fragment ids passed to setFragmentId, they decide which tag is shown on an item
    public static final int RECENT_REQUESTS = 0;
    public static final int LOCATION_REQUESTS = 1;
    public static final int MY_REQUESTS = 2;

    /**
     * Per-row scratch state that initItemData overwrites on every bind and setRectangleTag reads
     * straight after, so those two calls must stay in that order within one bind.
     */
    private boolean isOwnPost = false;
    private boolean isClosedPost = false;

    /**
     * Localized texts loaded once by the constructor; statusClose is also compared with
     * Request.getStatus to decide whether a request is closed.
     */
    private String statusClose;
    private String mine;
    private List<Request> requests;
    private Activity mActivity;
    /**
     * The constructor never sets this, so it stays 0 (RECENT_REQUESTS) until setFragmentId is
     * called.
     */
    private int fragmentId;

    public RequestsAdapter(Activity activity, List<Request> requests) {
        this.mActivity = activity;
        this.requests = requests;
        this.initStrings();
    }

    private void initStrings() {
        statusClose = mActivity.getResources().getString(R.string.status_close);
        mine = mActivity.getResources().getString(R.string.mineTag);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        // Row data is filled before the click listener is attached, and the listener captures the
        // position i that was bound here.
        initItemData(holder, i);
        selectedItemListener(holder, i);
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    private void initItemData(ViewHolder holder, int position) {
        Request request = requests.get(position);
        isOwnPost = UserData.getInstance().getUserId() == request.getUserId();
        isClosedPost = request.getStatus().equals(statusClose);

        holder.categoryImage.setImageResource(request.getCategory().getIconID());
        holder.categoryTitle.setText(request.getCategory().getTitle());
        holder.description.setText(request.getDescription());
        holder.location.setText(request.getCity().getName());

        // distance
        holder.distance.setText(new initRadiusSeekBar(mActivity).checkDistanceUnit(request.getDistance()));

        // Time ago
        holder.createAt.setText(new ConvertDateToText(mActivity).getPastText(request.getCreateDate().getTime()));

        // The image marker and the tag are set in both the visible and hidden branches, because a
        // recycled holder keeps whatever visibility the previous row left on it.
        isImageExist(holder, request);
        setRectangleTag(holder); // "mine" or "closed" tag
    }

    private void setRectangleTag(ViewHolder holder) {
        // A fragmentId other than the three constants matches no case, so the tag keeps whatever
        // state the recycled view already had.
        switch (fragmentId) {
            case RECENT_REQUESTS:
            case LOCATION_REQUESTS: {
                if (isOwnPost) {
                    // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                    // setBackgroundDrawable with the same drawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        holder.rectangleTag.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.shape_rectangle_35_blueberry));
                    else
                        holder.rectangleTag.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_rectangle_35_blueberry));
                    holder.rectangleTag.setVisibility(View.VISIBLE);
                    holder.rectangleTag.setText(mine);
                } else {
                    holder.rectangleTag.setVisibility(View.GONE);
                }

                break;
            }
            case MY_REQUESTS: {
                if (isClosedPost) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        holder.rectangleTag.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.shape_rectangle_35_coolgrey));
                    else
                        holder.rectangleTag.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_rectangle_35_coolgrey));
                    holder.rectangleTag.setVisibility(View.VISIBLE);
                    holder.rectangleTag.setText(statusClose);
                } else {
                    holder.rectangleTag.setVisibility(View.GONE);
                }
                break;
            }

        }
    }

    private void isImageExist(ViewHolder holder, Request request) {
        // A null attachment list and an empty one both hide the image marker; only a list with one
        // or more attachments shows it.
        if (request.getAttachments() != null) {
            if (request.getAttachments().size() > 0)
                holder.postImage.setVisibility(View.VISIBLE);
            else
                holder.postImage.setVisibility(View.GONE);
        } else
            holder.postImage.setVisibility(View.GONE);
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    private void selectedItemListener(ViewHolder holder, int i) {
        holder.itemView.setOnClickListener(view -> {
            // Ownership is recomputed at click time from the entry at the captured position,
            // because by then the shared field holds the value for whichever row was bound last.
            isOwnPost = UserData.getInstance().getUserId() == requests.get(i).getUserId();
            Intent intent = new Intent(mActivity, RequestDetailsActivity.class);
            intent.putExtra("isOwnRequest", isOwnPost);
            intent.putExtra("selectedRequest", requests.get(i));
            mActivity.startActivity(intent);
        });
    }

    // Clean all elements of the recycler
    public void clear() {
        // Changes the list shared with the caller, then redraws every row through
        // notifyDataSetChanged.
        requests.clear();
        notifyDataSetChanged();
    }

    // Add a list of items
    public void addAll(List<Request> list) {
        // Appends to the shared list and refreshes all rows; positions captured by existing click
        // listeners keep pointing at the same indexes.
        requests.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Looks up each item view once per inflated row so that later binds reuse the references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView categoryImage, postImage;
        TextView categoryTitle, description, location, distance, createAt, rectangleTag;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryImage = itemView.findViewById(R.id.itemRequests_categoryImage);
            categoryTitle = itemView.findViewById(R.id.itemRequests_categoryTitle);
            description = itemView.findViewById(R.id.itemRequests_description);
            location = itemView.findViewById(R.id.itemRequests_location);
            distance = itemView.findViewById(R.id.itemRequests_distance);
            createAt = itemView.findViewById(R.id.itemRequests_createDate);
            postImage = itemView.findViewById(R.id.itemRequests_image);
            rectangleTag = itemView.findViewById(R.id.itemRequests_rectangle);
        }
    }
}
