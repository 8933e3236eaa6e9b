/*
 * Builds and opens the invocation prompt dialog, and acts on the user's pick from it. show
 * registers this helper as the dialog's callback and turns each available prompt option into a
 * dialog item. Options with order -1 become unordered items. It then starts the dialog activity
 * with a localized title and the given Uri. onClick reads the available options from the
 * invocation manager again and maps the clicked index back to one of them. Both calls therefore
 * rely on getting the same options in the same order.
 */
package com.instabug.library.ui.invocation;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.R;
import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.invocationdialog.InstabugDialogActivity;
import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;
import com.instabug.library.invocation.invocationdialog.InstabugDialogListener;
import com.instabug.library.invocation.invocationdialog.UnorderedDialogItem;
import com.instabug.library.util.LocaleUtils;
import com.instabug.library.util.PlaceHolderUtils;

import java.util.ArrayList;

public final class InvocationDialogHelper implements InstabugDialogListener.InstabugDialogCallbacks {

    /**
     * Created by getInstance on its first call, then reused.
     */
    private static InvocationDialogHelper instance;

    public static InvocationDialogHelper getInstance() {
        if (instance == null) {
            instance = new InvocationDialogHelper();
        }
        return instance;
    }

    public void show(Activity activity,Uri uri) {
        // Registers this helper so that clicks in the dialog come back to onClick below.
        InstabugDialogListener.getInstance().setListener(this);

        ArrayList<PluginPromptOption> promptOptions = InvocationManager.getInstance().getAvailablePromptOptions();
        ArrayList<InstabugDialogItem> instabugDialogItemList = new ArrayList<>();

        for (PluginPromptOption pluginPromptOption : promptOptions) {
            InstabugDialogItem instabugDialogItem;
            // An order of -1 marks the option kept apart from the ordered list; onClick reaches it
            // when which is -1.
            if (pluginPromptOption.getOrder() == -1) {
                instabugDialogItem = new UnorderedDialogItem();
            } else {
                instabugDialogItem = new InstabugDialogItem();
            }

            instabugDialogItem.setResDrawable(pluginPromptOption.getIcon());
            instabugDialogItem.setTitle(pluginPromptOption.getTitle());
            instabugDialogItem.setBadge(pluginPromptOption.getNotificationCount());
            instabugDialogItem.setInitialScreenshotRequired(pluginPromptOption.isInitialScreenshotRequired());
            instabugDialogItemList.add(instabugDialogItem);
        }
        activity.startActivity(
                InstabugDialogActivity.getIntent(
                        activity,
                        getDialogTitle(activity),
                        uri,
                        instabugDialogItemList,
                        false
                )
        );
    }

    private static String getDialogTitle(Context context) {
        // Passes the INVOCATION_HEADER key and the default title, resolved for the SDK's locale,
        // to the placeholder lookup.
        return PlaceHolderUtils.getPlaceHolder(
                InstabugCustomTextPlaceHolder.Key.INVOCATION_HEADER,
                LocaleUtils.getLocaleStringResource(
                        Instabug.getLocale(context),
                        R.string.instabug_str_invocation_dialog_title,
                        context
                )
        );
    }

    @Override
    public void onClick(int which, String params, Uri uri) {
        // Get prompt options
        ArrayList<PluginPromptOption> promptOptions = InvocationManager.getInstance().getAvailablePromptOptions();
        ArrayList<PluginPromptOption> displayedPromptOptions = new ArrayList<>();

        // A which of -1 selects the unordered option. Only the first option with order -1 is
        // invoked; if there is none, nothing happens.
        if (which == -1) {
            // Find the option with order == -1
            for (final PluginPromptOption promptOption : promptOptions) {
                if (promptOption.getOrder() == -1) {
                    promptOption.invoke();
                    return;
                }
            }
        } else {
            // Build displayed list (without order == -1)
            for (final PluginPromptOption promptOption : promptOptions) {
                // Indices count only ordered options, in list order. For options A (order 0), B
                // (order -1) and C (order 3), the displayed list is [A, C], so a which of 1
                // invokes C.
                if (promptOption.getOrder() != -1) {
                    displayedPromptOptions.add(promptOption);
                }
            }
            // Invoke the clicked one (which)
            if (uri != null) {
                // An option is invoked with the Uri when there is one, otherwise with no argument.
                // An index past the displayed list throws IndexOutOfBoundsException.
                displayedPromptOptions.get(which).invoke(uri);
            }
            else
                displayedPromptOptions.get(which).invoke();
        }
    }
}
