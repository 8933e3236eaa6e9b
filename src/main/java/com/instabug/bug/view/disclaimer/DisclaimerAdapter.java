/*
 * Binds a list of disclaimer items to a two-column row layout for a ListView, showing each item's
 * key and value. Rows are inflated once and then recycled: a ViewHolder stored as the row's tag
 * caches its two text views, so later binds skip the view lookups. Items marked multiline show
 * only an underlined key and an empty value.
 */
package com.instabug.bug.view.disclaimer;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.instabug.library.R;

import java.util.ArrayList;

public final class DisclaimerAdapter extends BaseAdapter {
    private ArrayList<DisclaimerItem> items;
    private Context context;

    public DisclaimerAdapter(Context context, ArrayList<DisclaimerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public DisclaimerItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since items carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        DisclaimerItem item = getItemAt(position);
        // A null convertView means no recycled row is available; the holder tag set here is what
        // the else branch reads back on later calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.instabug_lyt_item_disclaimer, parent, false);
            holder.keyView = convertView.findViewById(R.id.tvKey);
            holder.valueView = convertView.findViewById(R.id.tvValue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CharSequence key;
        String value;

        if (item.multiline) {
            key = item.key;
            SpannableString content = new SpannableString(key);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            key = content;
            value = "";
        } else {
            key = item.key;
            // String.valueOf turns a null value into the text "null" rather than failing.
            value = String.valueOf(item.value);
        }

        holder.keyView.setText(key);
        holder.valueView.setText(value);

        return convertView;
    }


    static final class ViewHolder {
        TextView keyView;
        TextView valueView;
    }
}
