/*
 * Filters and formats disclaimer rows.
 */
package com.instabug.bug.view.disclaimer;

import java.util.ArrayList;

public final class DisclaimerUtils {

    static void addIfValid(DisclaimerItem disclaimerItem, ArrayList<DisclaimerItem> array) {
        // Rejects null, empty, "{}" and "[]" values; accepted keys are uppercased in place with
        // underscores as spaces, e.g. "app_version" to "APP VERSION".
        if (disclaimerItem.value != null && !disclaimerItem.value.isEmpty() && !disclaimerItem.value.equals("{}") && !disclaimerItem.value.equals("[]")) {
            disclaimerItem.key=disclaimerItem.key.toUpperCase().replace('_', ' ');
            array.add(disclaimerItem);
        }
    }

}
