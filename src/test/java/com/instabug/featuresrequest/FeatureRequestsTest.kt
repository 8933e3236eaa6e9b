/*
 * Robolectric tests of the feature-request list, the timeline fetch, the comments adapter and the
 * form presenter. Each test points NetworkManager.baseUrl at a stub server on a free local port
 * and builds a fresh FragmentActivity as the host. Results that arrive off the main thread are
 * awaited through Backend.until. Views are measured and laid out by hand so that lists create
 * their rows. tearDown stops the server and resets the feature cache and user data, which are
 * shared state.
 */
package com.instabug.featuresrequest

import android.os.Looper
import android.text.style.ClickableSpan
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.ListFragment
import androidx.viewpager.widget.ViewPager
import com.instabug.featuresrequest.factory.FeatureRequestsFragmentFactory
import com.instabug.featuresrequest.models.CommentItem
import com.instabug.featuresrequest.models.FeatureRequest
import com.instabug.featuresrequest.models.ListItem
import com.instabug.featuresrequest.models.StatusChangeItem
import com.instabug.featuresrequest.network.timeline.FeatureRequestCallback
import com.instabug.featuresrequest.network.timeline.FeatureRequestFetcher
import com.instabug.featuresrequest.ui.contract.FeatureRequestContract
import com.instabug.featuresrequest.ui.contract.FeatureRequestPresenter
import com.instabug.featuresrequest.ui.featuredetails.FeatureCommentsAdapter
import com.instabug.featuresrequest.ui.featureslist.FeatureRequestsPagerAdapter
import com.instabug.featuresrequest.ui.tabs.myposts.MyPostsCache
import com.instabug.featuresrequest.ui.tabs.topvoted.TopVotedCache
import com.instabug.library.Feature
import com.instabug.library.FeatureManager
import com.instabug.library.core.InstabugCore
import com.instabug.library.network.NetworkManager
import com.jalnetro.jalnetro.Backend
import android.app.Application
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.FeatureRequestServer

@RunWith(RobolectricTestRunner::class)
class FeatureRequestsTest {

    private val server = FeatureRequestServer(pageSize = 2)
    private lateinit var host: FragmentActivity

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port; start returns the port it bound, and that port
        // goes into the base URL.
        NetworkManager.baseUrl = "http://127.0.0.1:${server.start(0)}/api/sdk/v3"
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop()
        FeatureManager.getInstance().flushCache(host)
        InstabugCore.setUserData(null, null)
    }

    /**
     * Keeps whichever callback arrives; both fields null means no answer has come yet.
     */
    private class Result<T> : FeatureRequestCallback<T> {
        var value: T? = null
        var error: Throwable? = null
        override fun onSuccess(result: T) { value = result }
        override fun onError(error: Throwable) { this.error = error }
    }

    private fun timeline(id: Long): Result<FeatureRequest> {
        val result = Result<FeatureRequest>()
        FeatureRequestFetcher.getInstance(host).fetchTimeline(id, result)
        // Returns only once one of the two callbacks has fired, so callers can check value or
        // error directly.
        Backend.until { result.value != null || result.error != null }
        return result
    }

    /**
     * Uses an exact width of 480 pixels and the given height; a ListView creates child views only
     * for the rows that fit that height.
     */
    private fun layOut(view: View, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, height)
    }

    /**
     * Reads only the rows that currently have child views, from top to bottom.
     */
    private fun texts(list: ListView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString()
    }

    @Test
    fun thePagerShowsTheTopVotedAndMyPostsTabsEachLoadedIntoItsCache() {
        InstabugCore.setUserData("ana@example.com", "Ana")
        // The fragment pager adapter needs its container to have a view id.
        val pager = ViewPager(host).apply { id = View.generateViewId() }
        host.setContentView(pager)
        val adapter = FeatureRequestsPagerAdapter(host.supportFragmentManager, FeatureRequestsFragmentFactory())
        pager.adapter = adapter
        assertEquals(listOf("Features", "My features"), (0 until adapter.count).map { adapter.getPageTitle(it) })
        layOut(pager, 800)
        // Evaluated again on each call, because the pager's fragments and their list views appear
        // only after layout.
        val lists = { host.supportFragmentManager.fragments.map { it.requireView().findViewById<ListView>(android.R.id.list) } }
        // Lays out again on every check, since new rows become children only after a layout pass;
        // a childCount above 1 on every list means each tab has bound rows.
        Backend.until {
            layOut(pager, 800)
            TopVotedCache.getInstance().count == 3 && MyPostsCache.getInstance().count == 2 && lists().all { it.childCount > 1 }
        }
        // The caches keep the server's order, and that order differs between the two tabs.
        assertEquals(listOf(1L, 3L, 2L), TopVotedCache.getInstance().requests.map { it.id })
        assertEquals(listOf(3L, 1L), MyPostsCache.getInstance().requests.map { it.id })
        layOut(pager, 800)
        assertEquals(listOf("Pay with Apple Pay", "Dark theme", "Schedule an order for tomorrow"), texts(lists()[0]))
        // The second line joins the vote count, comment count and status with middle dots.
        assertEquals("42 votes · 3 comments · Planned", lists()[0].getChildAt(0).findViewById<TextView>(android.R.id.text2).text.toString())
        assertEquals(listOf("Dark theme", "Pay with Apple Pay"), texts(lists()[1]))
    }

    @Test
    fun aFailedListLoadSaysSo() {
        // The server is stopped before the pager lays out, so the first list load fails.
        server.stop()
        val pager = ViewPager(host).apply { id = View.generateViewId() }
        host.setContentView(pager)
        pager.adapter = FeatureRequestsPagerAdapter(host.supportFragmentManager, FeatureRequestsFragmentFactory())
        layOut(pager, 800)
        val empty = { (host.supportFragmentManager.fragments[0] as ListFragment).listView.emptyView as TextView? }
        // Waits until the first fragment exists and its list has an empty view to read.
        Backend.until { host.supportFragmentManager.fragments.isNotEmpty() && empty() != null }
        assertEquals(host.getString(R.string.feature_request_str_error), empty()!!.text.toString())
    }

    @Test
    fun theTimelineComesBackParsedAndAServerErrorReachesOnError() {
        val request = timeline(1).value!!
        assertEquals(1L, request.id)
        assertEquals("Pay with Apple Pay", request.title)
        // The timeline keeps the server's order: two comments, a status change, then another
        // comment.
        assertEquals(listOf(CommentItem::class.java, CommentItem::class.java, StatusChangeItem::class.java, CommentItem::class.java), request.timeline.map { it.javaClass })
        val admin = request.timeline[1] as CommentItem
        assertTrue(admin.isAdmin)
        // The date is kept in milliseconds, exactly as the server sent it.
        assertEquals(1760500000000L, admin.date)
        assertEquals(FeatureRequest.Status.Planned, (request.timeline[2] as StatusChangeItem).status)

        val missing = timeline(99)
        // An id the stub does not serve ends in onError with no value.
        assertTrue(missing.value == null && missing.error != null)
        // The fetcher holds the application context, not the activity passed to getInstance.
        assertTrue(FeatureRequestFetcher.getInstance(host).context is Application)

        // A reply whose comment lacks its other fields is expected to fail parsing, and the
        // JSONException reaches onError.
        val http = Backend.answering("""{"title":"Dark mode","timeline":[{"type":"comment"}]}""")
        NetworkManager.baseUrl = "http://127.0.0.1:${http.address.port}/api/sdk/v3"
        val unreadable = timeline(2)
        // Stopped only after the fetch has returned, so it served that request.
        http.stop(0)
        assertTrue(unreadable.value == null && unreadable.error is JSONException)
    }

    @Test
    fun theCommentsListShowsEachRowKindWithAvatarDateAndExpandableBody() {
        val items = ArrayList<ListItem>(timeline(1).value!!.timeline)
        var toggled = 0
        val list = ListView(host)
        // The toggle callback counts its calls and refreshes the list so the expanded row binds
        // again.
        val adapter = FeatureCommentsAdapter(items) { toggled++; (list.adapter as FeatureCommentsAdapter).notifyDataSetChanged() }
        list.adapter = adapter
        host.setContentView(list)
        layOut(list, 2000)
        // Maps an adapter position to a child view, since children exist only for visible rows,
        // counted from firstVisiblePosition.
        val row = { position: Int -> list.getChildAt(position - list.firstVisiblePosition) }
        val user = items[0] as CommentItem

        assertEquals("Ana", row(0).findViewById<TextView>(R.id.instabug_feature_requests_comment_username).text.toString())
        assertFalse(row(0).findViewById<TextView>(R.id.instabug_feature_requests_comment_date).text.isEmpty())
        val body = row(0).findViewById<TextView>(R.id.instabug_feature_feature_details_comment)
        // A long body starts collapsed and ends in a clickable "more".
        assertTrue(body.text.endsWith("… more"))
        // the admin's panel is a light tint of the primary colour
        assertEquals(13, row(1).findViewById<View>(R.id.instabug_feature_request_admin_comment_layout).background.alpha)
        assertEquals(" Planned", row(2).findViewById<TextView>(R.id.instabug_feature_request_new_status).text.toString())
        // A comment with no user name shows the anonymous word.
        assertEquals(host.getString(R.string.feature_request_owner_anonymous_word),
            row(3).findViewById<TextView>(R.id.instabug_feature_requests_comment_username).text.toString())

        // The avatar becomes a local file some time after binding; the row is laid out again once
        // the file exists, so the image is shown.
        Backend.until { user.avatarLocalPath != null }
        assertTrue(java.io.File(user.avatarLocalPath!!).length() > 0)
        layOut(list, 2000)
        assertNotNull(row(0).findViewById<ImageView>(R.id.instabug_feature_requests_comment_avatar).drawable)

        val text = row(0).findViewById<TextView>(R.id.instabug_feature_feature_details_comment).text as Spanned
        // Calling the link span's onClick acts as a tap on "more".
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(body)
        layOut(list, 2000)
        assertEquals(1, toggled)
        assertTrue(user.isExpanded)
        // Once expanded, the body shows its ending followed by "less".
        assertTrue(row(0).findViewById<TextView>(R.id.instabug_feature_feature_details_comment).text.endsWith("often. less"))

        // At 120 pixels only a few rows fit. Scrolling one row at a time, with a layout after each
        // step, makes the list reuse row views, and the status row must still show its status
        // afterwards.
        layOut(list, 120)
        for (position in 1..2) {
            list.setSelection(position)
            layOut(list, 120)
        }
        assertEquals(" Planned", row(2).findViewById<TextView>(R.id.instabug_feature_request_new_status).text.toString())
    }

    @Test
    fun theFormPresenterReportsTheSettingsAndPassesTheOutcomeToItsView() {
        val calls = mutableListOf<String>()
        val form = Fragment()
        // commitNow attaches the fragment at once, so getViewContext returns a fragment that is
        // already added.
        host.supportFragmentManager.beginTransaction().add(form, "form").commitNow()
        val view = object : FeatureRequestContract.FeatureRequestView {
            override fun getViewContext() = form
            override fun showProgress() { calls.add("progress") }
            override fun showSuccess() { calls.add("success") }
            override fun hideProgress() { calls.add("hide") }
            override fun clearInputs() {}
            override fun showError() { calls.add("error") }
            override fun dismiss() {}
            override fun showUsernameError(error: String) {}
            override fun showEmailError(error: String) {}
            override fun setSubmitEnabled(e: Boolean) {}
            override fun getUsername() = ""
            override fun getEmail() = ""
        }
        val presenter = FeatureRequestPresenter(view)
        InstabugCore.setUserData("ana@example.com", "Ana")
        // The presenter's entered email and name come from the user data just set.
        assertEquals("ana@example.com", FeatureRequestPresenter.getEnteredEmail())
        assertEquals("Ana", FeatureRequestPresenter.getEnteredUsername())
        assertTrue(FeatureRequestPresenter.isEnabled())
        // Turning the feature off makes isEnabled return false.
        InstabugCore.setFeatureState(Feature.FEATURE_REQUESTS, Feature.State.DISABLED)
        assertFalse(FeatureRequestPresenter.isEnabled())

        presenter.onSuccess(Any())
        presenter.onError(RuntimeException())
        // Each outcome hides the progress first, then shows success or error.
        assertEquals(listOf("hide", "success", "hide", "error"), calls)
        // Drains the main looper so any posted work runs before tearDown.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
