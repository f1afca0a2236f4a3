/*
 * Lists FAQ entries, one row per Faq, each showing its question as the title and its answer as the
 * body text of item_title_text. The list passed in is read by position on every bind and is never
 * copied, so changes to it appear only after the adapter is notified.
 */
package com.lanrarix.willing.Adapters.RecyclerView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarix.willing.Data.Models.Faq;
import com.lanrarix.willing.R;

import java.util.List;

/**
 * This class
 * <ul><li> The RecyclerView of the FAQ questions and answers</li></ul>
 * <ul><li> Layout => {@link R.layout.item_title_text} </li></ul>
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {

    private Activity mActivity;
    private List<Faq> questions;

    public FaqAdapter(Activity mActivity, List<Faq> questions) {

        this.mActivity = mActivity;
        this.questions = questions;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        View mView = mInflater.inflate(R.layout.item_title_text, parent, false);
        return new ViewHolder(mView);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        initItemData(holder, position);

    }

    @Override
    public int getItemCount() {

        // The row count follows the list; an empty list shows no rows.
        return questions.size();

    }

    private void initItemData(ViewHolder holder, int position) {

        // The position indexes straight into the list, so the rows keep the list's order.
        holder.questionTV.setText(questions.get(position).getQuestion());
        holder.answerTV.setText(questions.get(position).getAnswer());

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Title and body views from item_title_text, holding the question and the answer.
         */
        TextView questionTV, answerTV;

        ViewHolder(View itemView) {

            super(itemView);

            questionTV = itemView.findViewById(R.id.titleText_title);
            answerTV = itemView.findViewById(R.id.titleText_text);

        }
    }

}
