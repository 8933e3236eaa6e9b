/*
 * Lists the device and app data attached to the current bug report, one row per field. initViews
 * reads the State of the report held by BugReportManager, builds a DisclaimerItem for each field,
 * and keeps only those that DisclaimerUtils.addIfValid accepts, which also formats their keys.
 * Tapping a multiline row forwards the item to the hosting activity through Callbacks, which is
 * set only when that activity is a BugReportingActivity. The activity title is switched to the
 * report-data string while the list is shown and restored in onDestroy.
 */
package com.instabug.bug.view.disclaimer;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.instabug.bug.BugReportManager;
import com.instabug.bug.model.BugReport;
import com.instabug.bug.view.BugReportingActivity;
import com.instabug.library.Feature;
import com.instabug.library.R;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.BaseFragment;
import com.instabug.library.model.State;
import com.instabug.library.util.SystemServiceUtils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public final class DisclaimerFragment extends BaseFragment {

    /**
     * Activity title captured in initViews and put back in onDestroy.
     */
    CharSequence previousTitle;
    DisclaimerAdapter adapter;
    ListView listView;
    /**
     * Set in onAttach only for a BugReportingActivity host and cleared in onDetach; while null,
     * multiline taps do nothing.
     */
    private Callbacks callbacks;
    /**
     * Takes no arguments; all data is read from BugReportManager when the views are built.
     */
    public static DisclaimerFragment newInstance(){
        return new DisclaimerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts of other types get no callbacks, so their rows stay inert; a BugReportingActivity
        // that does not implement Callbacks fails here with a message naming the context.
        if (getActivity() instanceof BugReportingActivity) {
            try {
                callbacks = (Callbacks) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement DisclaimerFragment.Callbacks");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, letting this screen clear the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing before the super call removes any items the activity added, leaving this screen
        // without menu actions.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so later clicks find no callback and do nothing.
        callbacks = null;
    }

    @Override
    public int getLayout() {
        return R.layout.instabug_lyt_disclaimer;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        // Hides the soft keyboard on entering this screen.
        SystemServiceUtils.hideInputMethod(getActivity());

        final Context context = getContext();
        ArrayList<DisclaimerItem> items =new ArrayList<>();
        // Without a report or its State, the list stays empty but the list view is still set up.
        BugReport bug = BugReportManager.getInstance().bugReport;

        if (bug != null && bug.getState()!=null) {
            final State state = bug.getState();
            DisclaimerItem disclaimerItem;

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "bundle_id";
            disclaimerItem.value = state.getAppPackageName();

            // Keys are written lowercase with underscores; addIfValid turns them into display
            // form, e.g. "bundle_id" becomes "BUNDLE ID", and drops null or empty values.
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "app_version";
            disclaimerItem.value = state.getAppVersion();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "BATTERY";
            // Built by concatenation, so this value is never null or empty and the row is always
            // added, e.g. level 80 and state S give "80%, S".
            disclaimerItem.value = state.getBatteryLevel() + "%" + ", " + state.getBatteryState();
            DisclaimerUtils.addIfValid(disclaimerItem,items);


            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "carrier";
            disclaimerItem.value = state.getCarrier();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            // Console log is listed only when that feature is enabled, and getConsoleLog is called
            // only in that case.
            if (InstabugCore.getFeatureState(Feature.CONSOLE_LOGS) == Feature.State.ENABLED) {
                disclaimerItem = new DisclaimerItem();
                disclaimerItem.key = "console_log";
                disclaimerItem.value = state.getConsoleLog().toString();
                // Multiline rows show just the key and hand the full text to Callbacks when
                // tapped.
                disclaimerItem.multiline = true;
                DisclaimerUtils.addIfValid(disclaimerItem,items);

            }

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "current_view";
            disclaimerItem.value = state.getCurrentView();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "density";
            disclaimerItem.value = state.getScreenDensity();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "device";
            disclaimerItem.value = state.getDevice();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "device_rooted";
            disclaimerItem.value = String.valueOf(state.isDeviceRooted());
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "duration";
            disclaimerItem.value = String.valueOf(state.getDuration());
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "email";
            disclaimerItem.value = state.getUserEmail();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "instabug_log";
            disclaimerItem.value = state.getInstabugLog();
            disclaimerItem.multiline = true;
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "locale";
            disclaimerItem.value = state.getLocale();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "MEMORY";
            // Values are divided by 1000 as floats, e.g. used 1500 and total 4000 give "1.5/4.0
            // GB"; the string is never empty, so the row is always added.
            disclaimerItem.value = (state.getUsedMemory() / 1000f) + "/" + state.getTotalMemory() / 1000f + " GB";
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "network_log";
            disclaimerItem.value = state.getNetworkLogs();
            disclaimerItem.multiline = true;
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "orientation";
            disclaimerItem.value = state.getScreenOrientation();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "os";
            disclaimerItem.value = state.getOS();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "reported_at";
            disclaimerItem.value = String.valueOf(state.getReportedAt());
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "screen_size";
            disclaimerItem.value = state.getScreenSize();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "sdk_version";
            disclaimerItem.value = state.getSdkVersion();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "STORAGE";
            // Same formatting as memory: used 2000 and total 32000 give "2.0/32.0 GB".
            disclaimerItem.value = (state.getUsedStorage() / 1000f) + "/" + state.getTotalStorage() / 1000f + " GB";
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "user_attributes";
            // User attributes and user data are dropped when their text is "{}" or "[]", which
            // addIfValid rejects.
            disclaimerItem.value = state.getUserAttributes();
            disclaimerItem.multiline = true;
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "user_data";
            disclaimerItem.value = state.getUserData();
            disclaimerItem.multiline = true;
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            // User steps and visual repro steps are each listed only when their own feature is
            // enabled.
            if (InstabugCore.getFeatureState(Feature.TRACK_USER_STEPS) == Feature.State.ENABLED) {
                disclaimerItem = new DisclaimerItem();
                disclaimerItem.key = "user_steps";
                disclaimerItem.value = state.getUserSteps().toString();
                disclaimerItem.multiline = true;
                DisclaimerUtils.addIfValid(disclaimerItem,items);
            }

            if (InstabugCore.getFeatureState(Feature.REPRO_STEPS) == Feature.State.ENABLED) {
                disclaimerItem = new DisclaimerItem();
                disclaimerItem.key = "user_repro_steps";
                disclaimerItem.value = state.getVisualUserSteps();
                disclaimerItem.multiline = true;
                DisclaimerUtils.addIfValid(disclaimerItem,items);
            }

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "wifi_ssid";
            disclaimerItem.value = state.getWifiSSID();
            DisclaimerUtils.addIfValid(disclaimerItem,items);

            disclaimerItem = new DisclaimerItem();
            disclaimerItem.key = "wifi_state";
            disclaimerItem.value = String.valueOf(state.isWifiEnable());
            DisclaimerUtils.addIfValid(disclaimerItem,items);
        }


        // Rows appear in the order they were added above, since the adapter indexes the list
        // directly.
        adapter = new DisclaimerAdapter(context, items);
        listView = (ListView) findViewById(R.id.instabug_disclaimer_list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DisclaimerItem item = adapter.getItemAt(position);
                // Only multiline rows react to taps; single-line rows already show their full
                // value.
                if (item.multiline) {
                    if (callbacks != null) {
                        callbacks.onItemSelected(item);
                    }
                }
            }
        });

        // Saved before setting the report-data title so onDestroy can restore it.
        previousTitle = getActivity().getTitle();

        if (getActivity() != null)
            getActivity().setTitle(R.string.ib_str_report_data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Restores the title saved in initViews while the activity is still attached.
        if (getActivity() != null)
            getActivity().setTitle(previousTitle);
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(DisclaimerItem item);
    }
}
