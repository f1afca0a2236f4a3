/*
 * Shows exactly one row from item_empty_message, used when a list has no data to display. If a
 * message was passed in, the row shows it at a larger size; otherwise the layout's own text is
 * left as it is.
 */
package com.lanrarix.willing.Adapters.RecyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarix.willing.R;

/**
 * This class
 * <ul><li> A RecyclerView with a single item showing an empty data message</li></ul>
 * <ul><li> Layout => {@link R.layout.item_empty_message} </li></ul>
 */
public class EmptyRecyclerViewAdapter extends RecyclerView.Adapter<EmptyRecyclerViewAdapter.ViewHolder> {

    private Context context;
    /**
     * Stays null with the one-argument constructor, which leaves the row's text untouched.
     */
    private String message;

    public EmptyRecyclerViewAdapter(Context mContext) {

        this.context = mContext;

    }

    public EmptyRecyclerViewAdapter(Context mContext, String message) {

        this.context = mContext;
        this.message = message;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mView = mInflater.inflate(R.layout.item_empty_message, parent, false);
        return new ViewHolder(mView);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (message != null){

            // setTextSize(float) takes scaled pixels, so the message is 22sp and follows the
            // user's font scale.
            holder.messageTV.setTextSize(22);
            holder.messageTV.setText(message);

        }

    }

    @Override
    public int getItemCount() {

        // Always one row, whatever position the RecyclerView asks about, so onBindViewHolder never
        // reads the position.
        return 1;

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView messageTV;

        ViewHolder(View itemView) {

            super(itemView);

            messageTV = itemView.findViewById(R.id.emptyDataMessage);

        }
    }
}
