/*
 * Base page for one survey question shown inside SurveyActivity: it reads the survey from the host
 * and wires the dialog container, question text and close button to itself. It turns taps, drags
 * and flings into expand, dismiss or close actions. Each touch on the container goes first to
 * DragHelper, which resizes the dialog and may call back onExpand or onDismiss, and then to a
 * gesture detector built on first use, where an upward fling expands and a downward fling
 * dismisses. Expanding re-shows the survey through showQuestion, which sets the activity's
 * position from the survey's question types and swaps in a new page from QuestionFragmentFactory.
 * Subclasses supply getAnswer, and four of them count as compact.
 */
package com.instabug.survey.ui.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.instabug.library.core.ui.BaseFragment;
import com.instabug.library.util.OrientationUtils;
import com.instabug.library.util.ViewRotationUtils;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.SurveyPosition;
import com.instabug.survey.ui.question.mcq.survey.SurveyMcqFragment;
import com.instabug.survey.ui.question.nps.survey.NpsSurveyFragment;
import com.instabug.survey.ui.fragments.rating.compact.SurveyRatingFragment;
import com.instabug.survey.ui.fragments.text.compact.SurveyTextFragment;
import com.instabug.survey.ui.touch.DragHelper;
import com.instabug.survey.ui.touch.SwipeGestureListener;
import com.instabug.survey.utils.KeyboardUtils;
import com.instabug.survey.utils.ViewUtils;

public abstract class QuestionFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, DragHelper.DragCallback {
    protected Question question;
    /**
     * Set in onCreate only when the host is a SurveyActivity; otherwise it stays null, and
     * showQuestion then skips the position step.
     */
    public Survey survey;

    protected RelativeLayout container;
    protected TextView questionText;
    protected ImageView closeButton;
    protected View shadow;
    /**
     * Built on the first touch and reused for every later touch on this page.
     */
    private GestureDetector gestureDetector;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getActivity() instanceof SurveyActivity) {
            this.survey = ((SurveyActivity) getActivity()).survey;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(View view, Bundle b) {
        if (getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).setActive(false);
        }
        this.shadow = findViewById(R.id.survey_shadow);
        this.closeButton = (ImageView) findViewById(R.id.survey_partial_close_btn);
        this.questionText = (TextView) view.findViewById(R.id.instabug_text_view_question);
        this.container = (RelativeLayout) findViewById(R.id.instabug_survey_dialog_container);
        this.headerView = findViewById(R.id.survey_header);
        this.footerView = findViewById(R.id.survey_footer);
        // Touches on the container feed the drag and fling handling in onTouch.
        container.setOnTouchListener(this);
        container.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        // Only full-layout pages are turned upside down when ViewRotationUtils asks for it;
        // compact pages keep their orientation.
        if (!usesCompactLayout() && ViewRotationUtils.shouldRotate(getContext())) {
            view.setRotation(180);
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Compact pages pass true so DragHelper resizes the container's direct parent, and others
        // pass false so it resizes the view four levels up. isSecondary is always false from here,
        // so DragHelper's secondary branch is never taken by this class.
        KeyboardUtils.hideKeyboard(getActivity());
        DragHelper.handle(view, event, usesCompactLayout(), false, this);
        // Only vertical flings act here: up expands and down dismisses, while horizontal flings
        // and single taps do nothing.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(new SwipeGestureListener.SwipeListener() {
                @Override
                public void onSwipeRight() {

                }

                @Override
                public void onSwipeLeft() {

                }

                @Override
                public void onSwipeUp() {
                    onExpand();
                }

                @Override
                public void onSwipeDown() {
                    onDismiss();
                }

                @Override
                public void onSingleTap() {

                }
            }));
        }
        gestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the later move and up events reach
        // DragHelper and the detector too.
        return true;
    }

    /**
     * Set through setQuestionListener, or in onAttach from a host that implements QuestionListener
     * when none was set.
     */
    protected QuestionListener listener;
    protected View headerView;
    protected View footerView;

    public final void setQuestionListener(QuestionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // A page made without a listener reports to its host.
        if (listener == null && context instanceof QuestionListener) {
            listener = (QuestionListener) context;
        }
    }

    /** Hands the answered survey to the host screen, which submits it. */
    protected final void submitSurvey(Survey survey, boolean isEdit) {
        ((SurveyActivity) getActivity()).submitSurvey(survey);
    }

    /**
     * Each concrete question page reports its answer as a string.
     */
    public abstract String getAnswer();

    /**
     * Compactness depends on the concrete class alone: these four page types are compact and every
     * other subclass uses the full layout. The choice controls rotation in initViews and which
     * parent DragHelper resizes.
     */
    public final boolean usesCompactLayout() {
        return this instanceof SurveyRatingFragment || this instanceof SurveyMcqFragment ||
                this instanceof SurveyTextFragment || this instanceof NpsSurveyFragment;
    }


    /**
     * Lines are capped only in landscape; in portrait, or before initViews has set questionText,
     * the existing line limit is kept.
     */
    protected final void limitQuestionLines() {
        if (questionText != null) {
            if (OrientationUtils.isInLandscape(getActivity())) {
                questionText.setMaxLines(3);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The close button hands the survey to the presenter, while taps on the container or
        // question text re-show the survey.
        int id = v.getId();
        if (id == R.id.survey_partial_close_btn) {
            ((SurveyActivity) getActivity()).presenter.onCloseClicked(survey);
        } else if (id == R.id.instabug_survey_dialog_container || id == R.id.instabug_text_view_question) {
            // Taps are ignored in the secondary position.
            if (((SurveyActivity) getActivity()).presenter.position != SurveyPosition.SECONDARY) {
                showQuestion(survey, false);
            }
        }
    }

    /**
     * Sets the activity's position from the type of the survey's first question and shows the survey
     *
     * @param survey Survey to show
     */
    public final void showQuestion(Survey survey, boolean isEdit) {
        // With a null survey or a null or empty question list, the position is left unchanged, but
        // the page is still replaced with the factory's result.
        if (survey != null && survey.getQuestions() != null && survey.getQuestions().size() > 0) {
            // For example, a first question of type NPS gives PRIMARY, and any type other than NPS
            // or STAR_RATE gives SECONDARY. STAR_RATE gives PRIMARY, then switches to SECONDARY
            // unless every question is STAR_RATE.
            if (survey.getQuestions().get(0).type == Question.Type.NPS) {
                ((SurveyActivity) getActivity()).setPosition(SurveyPosition.PRIMARY, true);
            } else if (survey.getQuestions().get(0).type == Question.Type.STAR_RATE) {
                ((SurveyActivity) getActivity()).setPosition(SurveyPosition.PRIMARY, true);
                // True only when every question is STAR_RATE; the loop stops at the first question
                // of another type.
                boolean isAllBespoke = true;
                for (Question question : survey.getQuestions()) {
                    if (question.type != Question.Type.STAR_RATE) {
                        isAllBespoke = false;
                        break;
                    }
                }
                // A survey made only of star ratings keeps PRIMARY and replaces the page here,
                // returning early so the replace below does not run a second time.
                if (isAllBespoke) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(0, 0).replace(R.id.instabug_fragment_container, QuestionFragmentFactory.create(survey, isEdit)).commit();
                    return;
                }
                ((SurveyActivity) getActivity()).setPosition(SurveyPosition.SECONDARY, true);
            } else {
                ((SurveyActivity) getActivity()).setPosition(SurveyPosition.SECONDARY, true);
            }
        }
        // Zero animation ids make the page swap instantly.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(0, 0).replace(R.id.instabug_fragment_container, QuestionFragmentFactory.create(survey, isEdit)).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rating pages set PARTIAL on every resume, passing false where showQuestion passes true.
        if (this instanceof SurveyRatingFragment) {
            ((SurveyActivity) getActivity()).setPosition(SurveyPosition.PARTIAL, false);
        }
        ViewUtils.applyTextStyle(questionText);
        // Clears DragHelper's shared static state so the next drag captures its start height from
        // this page's view and not from an earlier one.
        DragHelper.reset();
    }

    @Override
    public final void onExpand() {
        showQuestion(survey, false);
    }

    @Override
    public final void onDismiss() {
        ((SurveyActivity) getActivity()).dismissSurvey(survey);
    }
}
