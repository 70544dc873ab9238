/*
 * Shows a list of application records in a RecyclerView, one row per ApplyItem. onCreateViewHolder
 * inflates a row, and its holder looks up the five text views once. onBindViewHolder then fills
 * them from the item at that position. The status string maps to a localized label inserted into a
 * shared status template. refresh replaces the contents of the list in place, then redraws every
 * row.
 */
package app.im.ui.view;

import app.im.IdResourceIds;
import app.im.LayoutResourceIds;
import app.im.StringResourceIds;
import ak.im.module.ApplyItem;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ApplyInfoAdapter extends RecyclerView.Adapter<ApplyInfoAdapter.ApplyInfoViewHolder> {

    private LayoutInflater inflater;
    /**
     * Holds the same list object the caller passed in, not a copy, so refresh also changes the
     * caller's list.
     */
    private ArrayList<ApplyItem> items;
    private Context context;
    private String TAG ="ApplyInfoAdapter";

    public ApplyInfoAdapter(Context context, ArrayList<ApplyItem> items){
        this.context =context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument is ignored and the current rows stay. An empty list clears every row.
     */
    public void refresh(@Nullable ArrayList<ApplyItem> applyItems){
        if(applyItems == null){
            return;
        }

        items.clear();
        items.addAll(applyItems);
        // The whole list may have changed, so every row is rebound rather than updated by
        // position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Guards against a null list so the adapter reports zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ApplyInfoAdapter.ApplyInfoViewHolder applyInfoViewHolder, int i) {
        ApplyItem applyItem = items.get(i);
        applyInfoViewHolder.timeView.setText(TimeUtils.getHM(applyItem.getRequestTimestamp()));
        applyInfoViewHolder.dateView.setText(TimeUtils.getDay(applyItem.getRequestTimestamp()));
        // The literal comes first in each comparison, so a null status falls through to the blank
        // case rather than throwing.
        if("applying".equals(applyItem.getStatus())){
            applyInfoViewHolder.statusView.setText(String.format(StringUtils.getStrByResId(StringResourceIds.apply_status_x),
                    StringUtils.getStrByResId(StringResourceIds.applying)));
        }else if("passed".equals(applyItem.getStatus())){
            applyInfoViewHolder.statusView.setText(String.format(StringUtils.getStrByResId(StringResourceIds.apply_status_x),
                    StringUtils.getStrByResId(StringResourceIds.assed)));
        }else if("rejected".equals(applyItem.getStatus())){
            applyInfoViewHolder.statusView.setText(String.format(StringUtils.getStrByResId(StringResourceIds.apply_status_x),
                    StringUtils.getStrByResId(StringResourceIds.ejected)));
        }else{
            // Clearing is needed here because a recycled holder would otherwise still show the
            // status of the row it last displayed.
            applyInfoViewHolder.statusView.setText("");
        }
        applyInfoViewHolder.applicantView.setText(String.format(StringUtils.getStrByResId(StringResourceIds.applicant_x),
                applyItem.getName()));
        applyInfoViewHolder.reasonView.setText(String.format(StringUtils.getStrByResId(StringResourceIds.failure_reason_x),
                applyItem.getSuggest()));
    }

    @NonNull
    @Override
    public ApplyInfoAdapter.ApplyInfoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        int id = LayoutResourceIds.apply_info_item;
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ApplyInfoAdapter.ApplyInfoViewHolder(inflater.inflate(id,viewGroup, false));
    }

    public static class ApplyInfoViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView timeView;
        TextView dateView;
        TextView statusView;
        TextView applicantView;
        TextView reasonView;
        /**
         * Each view is found once per holder, so binding a recycled row needs no further lookups.
         */
        public ApplyInfoViewHolder(View rootView){
            super(rootView);
            this.rootView = rootView;
            timeView = rootView.findViewById(IdResourceIds.tv_time);
            dateView = rootView.findViewById(IdResourceIds.tv_date);
            statusView = rootView.findViewById(IdResourceIds.tv_status);
            applicantView = rootView.findViewById(IdResourceIds.tv_applicant);
            reasonView = rootView.findViewById(IdResourceIds.tv_des);
        }
    }

}
