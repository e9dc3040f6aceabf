/*
 * Feeds a list view with a user's reading history, one row per Data item. Each row shows a date
 * and a time, both derived from the reading time through CommonUtils, plus the reading value and
 * food status. Rows are recycled through a ViewHolder kept in each view's tag, and the context
 * must be an Activity because getView inflates through it.
 */
package brametor.com.controld.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import brametor.com.controld.R;
import brametor.com.controld.custom.controls.CustomTextView;
import brametor.com.controld.utilities.CommonUtils;
import brametor.com.controld.webservices.get_history.Data;

import java.util.ArrayList;

/**
 * Class to show reading history
 * of the user
 * to display date, time, readings, reading status
 *
 * @Tag HistoryListAdapter
 */

public class HistoryListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so the one-argument constructor gives an adapter with no rows.
     */
    private ArrayList<Data> mHistoryArrayList = new ArrayList<>();

    public HistoryListAdapter(Context context) {
        this.context = context;
    }

    public HistoryListAdapter(Context context, ArrayList<Data> mHistoryArrayList) {
        this.context = context;
        // Keeps the caller's list itself, not a copy; a null list is allowed and makes getCount
        // report zero.
        this.mHistoryArrayList = mHistoryArrayList;
    }

    @Override
    public int getCount() {
        return mHistoryArrayList == null ? 0 : mHistoryArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return mHistoryArrayList != null ? mHistoryArrayList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes if the list shifts.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        HistoryListAdapter.ViewHolder holder;
        // A new row is inflated and its four text views are looked up once; a recycled row gets
        // them back from its tag.
        if (view == null) {
            holder = new HistoryListAdapter.ViewHolder();
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.history_list_item, viewGroup, false);
            holder.dateTXT = (CustomTextView) view.findViewById(R.id.dateTXT);
            holder.timeTXT = (CustomTextView) view.findViewById(R.id.timeTXT);
            holder.readingTXT = (CustomTextView) view.findViewById(R.id.readingTXT);
            holder.readingTypeTXT = (CustomTextView) view.findViewById(R.id.readingTypeTXT);
            view.setTag(holder);
        } else {
            holder = (HistoryListAdapter.ViewHolder) view.getTag();
        }
        //set font styles
        holder.dateTXT.setTextColor(context, R.color.white);
        holder.timeTXT.setTextColor(context, R.color.white);
        holder.readingTXT.setTextColor(context, R.color.black);
        holder.readingTypeTXT.setTextColor(context, R.color.black);
        holder.dateTXT.setBold();
        holder.timeTXT.setBold();
        holder.readingTXT.setBold();
        holder.readingTypeTXT.setBold();


        // Date and time are both formatted from the same reading time value.
        holder.dateTXT.setText(CommonUtils.getDate(mHistoryArrayList.get(position).getReading_time()));
        holder.timeTXT.setText(CommonUtils.getTime(mHistoryArrayList.get(position).getReading_time()));

        holder.readingTXT.setText(mHistoryArrayList.get(position).getReading_value());
        holder.readingTypeTXT.setText(mHistoryArrayList.get(position).getFood_status());

        return view;
    }

    static class ViewHolder {
        CustomTextView dateTXT, timeTXT, readingTXT, readingTypeTXT;


    }
}
