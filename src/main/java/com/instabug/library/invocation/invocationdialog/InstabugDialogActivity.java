/*
 * Shows the invocation prompt as its own activity. getIntent packs a title, an optional uri and
 * the serializable row list into extras, and onCreate reads them back to fill a title view and a
 * list whose rows show title, badge and icon. A row click finishes the activity first, then
 * reports the choice and the original uri through the shared InstabugDialogListener, so whoever
 * shows the prompt must set that listener beforehand.
 */
package com.instabug.library.invocation.invocationdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.instabug.library.R;

import java.util.ArrayList;

/**
 * The invocation prompt: a title over the options. A click closes it and tells the listener which option was
 * chosen: its place among the numbered rows, or -1 for an unnumbered row.
 */
public final class InstabugDialogActivity extends Activity {
    private static final String TITLE = "title", URI = "uri", ITEMS = "items";

    /** nested tells a prompt opened from another prompt; this screen shows both the same way. */
    public static Intent getIntent(Context context, String title, Uri uri, ArrayList<InstabugDialogItem> items, boolean nested) {
        return new Intent(context, InstabugDialogActivity.class)
                .putExtra(TITLE, title).putExtra(URI, uri).putExtra(ITEMS, items);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instabug_dialog_activity);
        // Unchecked cast that relies on the extra having been written by getIntent as an ArrayList
        // of InstabugDialogItem.
        final ArrayList<InstabugDialogItem> items = (ArrayList<InstabugDialogItem>) getIntent().getSerializableExtra(ITEMS);
        final Uri uri = getIntent().getParcelableExtra(URI);
        ((TextView) findViewById(R.id.instabug_dialog_title)).setText(getIntent().getStringExtra(TITLE));
        ListView list = findViewById(R.id.instabug_dialog_list);
        list.setAdapter(new ArrayAdapter<InstabugDialogItem>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                InstabugDialogItem item = getItem(position);
                // A positive badge is appended in brackets, so title "Chats" with badge 3 shows
                // "Chats (3)"; a badge of 0 or less shows the title alone.
                row.setText(item.getBadge() > 0 ? item.getTitle() + " (" + item.getBadge() + ")" : item.getTitle());
                // The icon goes at the start of the row, and a resource id of 0 shows no icon.
                row.setCompoundDrawablesWithIntrinsicBounds(item.getResDrawable(), 0, 0, 0);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            finish();
            InstabugDialogListener.InstabugDialogCallbacks listener = InstabugDialogListener.getInstance().getListener();
            if (listener != null) {
                // The reported index is the row's position in the whole list. It matches the row's
                // place among numbered rows only while all numbered rows come before unordered
                // ones. params is always null here.
                listener.onClick(items.get(position) instanceof UnorderedDialogItem ? -1 : position, null, uri);
            }
        });
    }
}
