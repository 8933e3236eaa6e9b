/*
 * Keeps one process-wide, append-only log of user steps as a JSON array. getInstance creates it
 * lazily under the class lock, and record and toString lock the instance, so concurrent calls
 * never interleave.
 */
package com.instabug.library.visualusersteps;

import com.instabug.library.model.UserStep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The repro steps: each gesture with the screen it happened on and what it was done to. */
public final class VisualUserSteps {
    private static VisualUserSteps instance;
    private final JSONArray steps = new JSONArray();

    public static synchronized VisualUserSteps getInstance() {
        if (instance == null) {
            instance = new VisualUserSteps();
        }
        return instance;
    }

    public synchronized void record(UserStep.GestureType type, String screenName, String title) {
        try {
            // record(type, "Home", "Save") appends {"type": type.name(), "screen": "Home",
            // "title": "Save"}; a null screen or title leaves that key out, since org.json's put
            // removes a key given null.
            steps.put(new JSONObject().put("type", type.name()).put("screen", screenName).put("title", title));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The steps as a JSON array, in the order they happened. */
    @Override
    public synchronized String toString() {
        return steps.toString();
    }
}
