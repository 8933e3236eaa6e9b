/*
 * The positions the presenter can store; PARTIAL is its starting value.
 */
package com.instabug.survey.ui;

/** Where the survey sits over the host: a partial strip, the primary (expanded) or the secondary position. */
public enum SurveyPosition {
    PRIMARY, SECONDARY, PARTIAL
}
