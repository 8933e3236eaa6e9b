/*
 * Tests the survey screen from the outside. Each test opens the survey activity with a survey of
 * multiple-choice or NPS questions in its intent. It then clicks, drags and reads views to check
 * which question page shows, what answer is recorded and when the screen finishes. A survey opens
 * on a compact page. With more than one question, a click or an upward drag expands it into full
 * question pages, while a single-question compact page submits on its first answer. Drag handling,
 * the question pager, survey preferences, the powered-by banner and keyboard hiding are also
 * covered.
 */
package com.instabug.survey

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.instabug.library.Instabug
import com.instabug.survey.models.Question
import com.instabug.survey.models.Survey
import com.instabug.survey.settings.SurveyPreferences
import com.instabug.survey.settings.SurveyState
import com.instabug.survey.ui.SurveyActivity
import com.instabug.survey.ui.custom.NpsView
import com.instabug.survey.ui.fragments.QuestionFragmentFactory
import com.instabug.survey.ui.touch.DragHelper
import com.instabug.survey.ui.question.mcq.McqAdapter
import com.instabug.survey.ui.question.mcq.McqFragment
import com.instabug.survey.ui.question.mcq.survey.SurveyMcqFragment
import com.instabug.survey.ui.question.nps.NpsFragment
import com.instabug.survey.ui.question.nps.survey.NpsSurveyFragment
import com.instabug.survey.ui.question.pager.QuestionPagerAdapter
import com.instabug.survey.utils.PoweredByBinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SurveyTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun mcq() = Question(Question.Type.MCQ, "Tea or coffee?").apply { options = listOf("Tea", "Coffee") }
    private fun nps() = Question(Question.Type.NPS, "Would you recommend us?")

    /** The survey screen as a host opens it. */
    private fun screen(vararg questions: Question): SurveyActivity {
        val intent = Intent(app, SurveyActivity::class.java).putExtra("survey", Survey(questions.toList()))
        val screen = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get()
        // Idling lets the fragment transactions posted during setup commit before the page is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /**
     * The page is whatever fragment currently fills the container, so it changes as questions
     * advance or the page expands.
     */
    private fun page(screen: SurveyActivity) = screen.supportFragmentManager.findFragmentById(R.id.instabug_fragment_container)

    private fun expand(screen: SurveyActivity) {
        screen.findViewById<View>(R.id.instabug_survey_dialog_container).performClick()
        // Idling commits the fragment swap that the click triggers.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun layOut(view: View) {
        // The grid creates its option rows only once laid out, so tests lay the window out at
        // 480×800 before reaching into its children.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }

    @Test
    fun aMultipleChoiceQuestionShowsItsOptionsRecordsTheChoiceAndAsksForOneWhenNoneIsChosen() {
        val screen = screen(mcq(), nps())
        // Two questions open on the compact multiple-choice page, and expanding swaps in the full
        // one.
        assertTrue(page(screen) is SurveyMcqFragment)
        expand(screen)
        val question = page(screen) as McqFragment
        assertEquals("Tea or coffee?", screen.findViewById<TextView>(R.id.instabug_text_view_question).text.toString())
        assertNull(question.answer)
        // No option has been chosen yet, and by this point the latest toast is the error asking
        // for an answer.
        assertEquals(screen.getString(R.string.instabug_str_error_survey_without_answer), ShadowToast.getTextOfLatestToast())

        val grid = screen.findViewById<GridView>(R.id.instabug_survey_mcq_grid_view)
        layOut(screen.window.decorView)
        assertEquals(2, grid.adapter.count)
        // An adapter over a question whose options are null reports 0 rows instead of failing.
        assertEquals(0, McqAdapter(screen, Question(Question.Type.MCQ, "Tea?").apply { options = null }, null).count)
        // the options read in the theme's colours, on a background of their own
        val option = grid.getChildAt(0).findViewById<TextView>(R.id.survey_optional_answer_textview)
        assertEquals("Tea", option.text.toString())
        assertEquals(0xFF212121.toInt(), option.currentTextColor)
        grid.getChildAt(1).findViewById<View>(R.id.survey_optional_answer_textview).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Choosing an option stores its text as the answer and moves on to the second question,
        // the NPS one.
        assertEquals("Coffee", screen.survey.questions[0].answer)
        assertTrue(page(screen) is NpsFragment)
    }

    @Test
    fun anNpsScoreIsRecordedAndSubmitsAndASavedAnswerShowsAgain() {
        var dismissed = false
        SurveyState.instance.onDismissCallback = OnDismissCallback { dismissed = true }
        val screen = screen(nps(), nps())
        expand(screen)
        // The scale has 11 children, one per score from 0 to 10, so child 9 is the score 9.
        assertEquals(11, screen.findViewById<NpsView>(R.id.instabug_survey_nps_layout).childCount)
        screen.findViewById<NpsView>(R.id.instabug_survey_nps_layout).getChildAt(9).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("9", screen.survey.questions[0].answer)
        // Rebuilding the page from the survey with the factory shows the saved score again: child
        // 9 is painted in the primary colour.
        screen.supportFragmentManager.beginTransaction()
            .replace(R.id.instabug_fragment_container, QuestionFragmentFactory.create(screen.survey, true)).commitNow()
        val scale = screen.findViewById<NpsView>(R.id.instabug_survey_nps_layout)
        assertEquals(Instabug.getPrimaryColor(), (scale.getChildAt(9).background as ColorDrawable).color)
        // Picking another score replaces the saved answer.
        scale.getChildAt(8).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("8", screen.survey.questions[0].answer)
        // A further score ends the survey: the screen finishes, the dismiss callback runs and the
        // last survey time is stored.
        screen.findViewById<NpsView>(R.id.instabug_survey_nps_layout).getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        assertTrue(dismissed)
        assertTrue(SurveyPreferences(app).preferences.getLong("last_survey_time", 0) > 0)
    }

    @Test
    fun theCompactPageSubmitsTheSurveyOnAnAnswer() {
        var shown = false
        SurveyState.instance.onShowCallback = OnShowCallback { shown = true }
        val screen = screen(nps())
        // A single question opens on the compact NPS page, which runs the show callback and shows
        // the header.
        assertTrue(page(screen) is NpsSurveyFragment)
        assertTrue(shown)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.survey_header).visibility)
        // No idling is needed: the compact page records the score and finishes the screen within
        // the click itself.
        screen.findViewById<NpsView>(R.id.instabug_survey_nps_layout).getChildAt(10).performClick()
        assertEquals("10", screen.survey.questions[0].answer)
        assertTrue(screen.isFinishing)

        // The same holds for a compact multiple-choice page once it is laid out.
        val choice = screen(mcq())
        layOut(choice.window.decorView)
        choice.findViewById<GridView>(R.id.instabug_survey_mcq_grid_view).getChildAt(0).findViewById<View>(R.id.survey_optional_answer_textview).performClick()
        assertEquals("Tea", choice.survey.questions[0].answer)
        assertTrue(choice.isFinishing)
    }

    private fun drag(screen: SurveyActivity, fromY: Float, toY: Float) {
        val container = screen.findViewById<View>(R.id.instabug_survey_dialog_container)
        val time = SystemClock.uptimeMillis()
        // Down, move and up share the down time and are 500 ms apart, making a slow drag from
        // fromY to toY on the dialog container.
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, fromY, 0))
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, 10f, toY, 0))
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 10f, toY, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun draggingUpExpandsDraggingDownDismissesAndCloseAsksThePresenter() {
        val screen = screen(nps(), nps())
        // Dragging up 550 px expands the page into the full NPS fragment rather than its compact
        // subclass.
        drag(screen, 600f, 50f)
        assertTrue(page(screen) is NpsFragment && page(screen) !is NpsSurveyFragment)

        val compact = screen(nps())
        // Dragging a single-question survey down 300 px dismisses it.
        drag(compact, 100f, 400f)
        assertTrue(compact.isFinishing)

        val closing = screen(mcq())
        // The close button on the compact page finishes the screen.
        closing.findViewById<View>(R.id.survey_partial_close_btn).performClick()
        assertTrue(closing.isFinishing)
    }

    @Test
    fun aLongDragUpExpandsOnce() {
        val parent = FrameLayout(app).apply { layoutParams = ViewGroup.LayoutParams(480, 200) }
        val container = View(app)
        parent.addView(container)
        var expanded = 0
        val callback = object : DragHelper.DragCallback {
            override fun onExpand() { expanded++ }
            override fun onDismiss() {}
        }
        // Drag state is static, so it is reset here so that an earlier gesture cannot carry over.
        DragHelper.reset()
        val time = SystemClock.uptimeMillis()
        // The second move goes further up than the first, yet expand is counted once, so one drag
        // expands at most once.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            DragHelper.handle(container, MotionEvent.obtain(time, time, action, 10f, y, 0), true, false, callback)
        }
        assertEquals(1, expanded)
    }

    @Test
    fun thePagerPagesPreferencesKeepCountsPoweredByHidesAndTheKeyboardHides() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = ViewPager(host).apply { id = View.generateViewId() }
        host.setContentView(pager)
        val pages = listOf<com.instabug.survey.ui.fragments.QuestionFragment>(McqFragment.newInstance(mcq(), null), NpsFragment.newInstance(nps(), null))
        // The adapter pages the given fragments. Moving to page 1 adds its fragment once the
        // looper idles.
        pager.adapter = QuestionPagerAdapter(host.supportFragmentManager, pages)
        shadowOf(Looper.getMainLooper()).idle()
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.adapter!!.count)
        assertTrue(pages[1].isAdded)

        val preferences = SurveyPreferences(app)
        // 4 is the value read when nothing has been stored.
        assertEquals(4, preferences.reshowAfterSessionCount)
        // A value written under the days key through the editor shows up in the getter, so the
        // getter reads that key.
        preferences.editor.putInt("survey_reshow_after_days_count", 2).apply()
        assertEquals(2, preferences.reshowAfterDaysCount)

        val screen = screen(mcq())
        val root = screen.findViewById<View>(android.R.id.content)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.instabug_pbi_container).visibility)
        // Hiding the powered-by banner from the content root turns its container from visible to
        // gone.
        PoweredByBinder.hide(root)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.instabug_pbi_container).visibility)

        val manager = screen.getSystemService(android.view.inputmethod.InputMethodManager::class.java)
        manager.showSoftInput(screen.window.decorView, 0)
        val imm = shadowOf(manager)
        assertTrue(imm.isSoftInputVisible)
        // A drag with no movement on the container still hides the soft keyboard.
        drag(screen, 300f, 300f)
        assertFalse(imm.isSoftInputVisible)
    }
}
