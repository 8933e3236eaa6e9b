/*
 * Drives the invocation prompt under Robolectric. Plugin prompt options are registered with the
 * invocation manager, and the dialog helper launches the prompt activity from a host activity. The
 * test then reads the list rows and clicks them. The helpers must run in order: prompt builds the
 * activity from the intent the host started, rows renders every adapter item, and choose clicks
 * one and expects the prompt to finish. A second test starts the cache flush task and polls until
 * a disabled feature is enabled again.
 */
package com.instabug.library

import android.app.Activity
import android.net.Uri
import android.widget.ListView
import android.widget.TextView
import com.instabug.library.core.plugin.PluginPromptOption
import com.instabug.library.invocation.InvocationManager
import com.instabug.library.invocation.invocationdialog.InstabugDialogActivity
import com.instabug.library.network.worker.cache.CacheFlushTask
import com.instabug.library.ui.invocation.InvocationDialogHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InvocationTest {

    /**
     * Logs its title and the uri it was invoked with into the shared list. The fourth superclass
     * argument is 3 only for order 2, and the rows show it as "(3)" after that title.
     */
    private class Option(order: Int, title: String, val invoked: MutableList<String>) :
        PluginPromptOption(order, 0, title, if (order == 2) 3 else 0, false) {
        override fun invoke(uri: Uri?) {
            invoked.add("$title $uri")
        }
    }

    /** The prompt as InvocationDialogHelper opens it from the host's activity. */
    private fun prompt(uri: Uri?): InstabugDialogActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        InvocationDialogHelper.getInstance().show(host, uri)
        // The helper starts the prompt through the host instead of returning it. So the intent is
        // taken from the host's shadow and checked to target the prompt activity before that
        // activity is built.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(InstabugDialogActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(InstabugDialogActivity::class.java, intent).setup().get()
    }

    private fun rows(prompt: InstabugDialogActivity): List<String> {
        val list = prompt.findViewById<ListView>(R.id.instabug_dialog_list)
        // Each row's view is built straight from the adapter rather than read from list children,
        // so rows are counted even though the list is never laid out.
        return (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as TextView).text.toString() }
    }

    private fun choose(prompt: InstabugDialogActivity, position: Int) {
        val list = prompt.findViewById<ListView>(R.id.instabug_dialog_list)
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        assertTrue(prompt.isFinishing)
    }

    @Test
    fun thePromptListsTheOptionsInOrderAndInvokesTheChosenOneWithItsUri() {
        val invoked = mutableListOf<String>()
        InvocationManager.getInstance().registerPromptOption(Option(2, "Request a feature", invoked))
        InvocationManager.getInstance().registerPromptOption(Option(-1, "Chats", invoked))
        InvocationManager.getInstance().registerPromptOption(Option(1, "Report a bug", invoked))
        val uri = Uri.parse("content://screenshots/1")

        var prompt = prompt(uri)
        assertEquals("How can we help?", prompt.findViewById<TextView>(R.id.instabug_dialog_title).text.toString())
        // The options were registered as orders 2, -1 and 1, and the rows come out as 1, 2, then
        // -1: positive orders ascend and the negative one is placed last.
        assertEquals(listOf("Report a bug", "Request a feature (3)", "Chats"), rows(prompt))
        choose(prompt, 1)
        assertEquals(listOf("Request a feature $uri"), invoked)

        // A fresh prompt is needed for each choice because choosing finishes the activity. With a
        // null uri the log records "null".
        prompt = prompt(null)
        choose(prompt, 2)
        choose(prompt(null), 0)
        assertEquals(listOf("Request a feature $uri", "Chats null", "Report a bug null"), invoked)

        // Setting the invocation header placeholder replaces the default title on prompts opened
        // afterwards.
        Instabug.getCustomTextPlaceHolders().set(InstabugCustomTextPlaceHolder.Key.INVOCATION_HEADER, "Talk to the kitchen")
        assertEquals("Talk to the kitchen", prompt(null).findViewById<TextView>(R.id.instabug_dialog_title).text.toString())
    }

    @Test
    fun theCacheFlushTaskPutsEveryFeatureBackToItsDefault() {
        FeatureManager.getInstance().setState(Feature.REPRO_STEPS, Feature.State.DISABLED)
        CacheFlushTask.start(Robolectric.buildActivity(Activity::class.java).get().application)
        val until = System.currentTimeMillis() + 5000
        // The flush runs off the test thread, so the state is polled every 10 ms for up to 5 s.
        // The assertion after the loop reports a timeout.
        while (FeatureManager.getInstance().getState(Feature.REPRO_STEPS) != Feature.State.ENABLED && System.currentTimeMillis() < until) Thread.sleep(10)
        assertEquals(Feature.State.ENABLED, FeatureManager.getInstance().getState(Feature.REPRO_STEPS))
    }
}
