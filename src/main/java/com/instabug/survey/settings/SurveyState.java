/*
 * Holds mutable flags and host callbacks for the survey being shown, shared through the static
 * instance.
 */
package com.instabug.survey.settings;

import com.instabug.survey.OnDismissCallback;
import com.instabug.survey.OnShowCallback;

/**
 * Contains the state of the current showed survey.
 */
public final class SurveyState {
    public static SurveyState instance = new SurveyState();
    public boolean allowShow;
    public boolean showing;
    public OnDismissCallback onDismissCallback;
    public OnShowCallback onShowCallback;
    private StringBuilder builder;

    public SurveyState(){
        // A new state allows showing and starts out not showing.
        allowShow = true;
        showing = false;
        builder = new StringBuilder();
    }
}
