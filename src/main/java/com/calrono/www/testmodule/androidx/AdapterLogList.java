/*
 * Shows a list of log strings in a RecyclerView, one TextView per entry. The list is held by
 * reference, so entries added by its owner appear after notifyDataSetChanged, and clearData
 * empties that same list. getAllDataByJson returns the current entries as a JSONArray.
 */
package com.calrono.www.testmodule.androidx;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrono.www.R;

import java.util.List;

import org.json.JSONArray;

public class AdapterLogList extends RecyclerView.Adapter {

    private static final String TAG = "AdapterLogList";

    private Context context;
    private List<String> list;

    public AdapterLogList(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRecyclerViewListener() {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ll_loglist_item, parent, false);
        // Each row fills the width and wraps its text height.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PersonViewHolder vh = ((PersonViewHolder) holder);
        // The holder remembers the adapter position it was last bound to.
        vh.position = position;
        String text = list.get(position);
        // Only entries containing "<font" are parsed as HTML. Any other text, markup included, is
        // shown literally.
        if (text.contains("<font")) {
            vh.tv_log_text.setText(Html.fromHtml(text));
        } else {
            vh.tv_log_text.setText(text);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clearData(){
        // A null list is skipped, but the adapter is notified in either case.
        if(list!=null){
            list.clear();
        }
        notifyDataSetChanged();
    }

    public JSONArray getAllDataByJson(){
        // Builds a JSONArray from the list's current entries, one string per log line.
        return new JSONArray(list);
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    class PersonViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public TextView tv_log_text;

        public PersonViewHolder(View view) {
            super(view);
            tv_log_text = view.findViewById(R.id.tv_log_text);
        }
    }

}
