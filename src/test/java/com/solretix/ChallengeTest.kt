/*
 * Robolectric checks of the 3-D Secure challenge flow against a local ChallengeServer whose
 * address is set into CReqTask.serverUrl before each check. challenge() sends a first response
 * through ChallengeResultHandler; the activity that handler starts on the host is then built.
 * enter() types a code, submits it and reads the transaction_status the screen returns. A
 * CountDownTimer stored in ChallengeResultHandler.transactionTimer shows, through its private
 * mCancelled flag, whether the flow cancelled it.
 */
package com.solretix

import android.app.Activity
import android.os.CountDownTimer
import android.graphics.Color
import android.widget.TextView
import com.solretix.shared.config.UiHolder
import com.solretix.shared.userinterfaces.LabelStyle
import com.solretix.shared.userinterfaces.ViewStyle
import android.widget.EditText
import com.jalnetro.jalnetro.Backend
import com.solretix.cardinalmobilesdk.R
import com.solretix.challenge.ChallengeResultHandler
import com.solretix.shared.challenge.ChallengeParams
import com.solretix.shared.challenge.ChallengeRequest
import com.solretix.shared.challenge.ChallengeResponse
import com.solretix.shared.userinterfaces.ChallengeActivity
import com.solretix.shared.util.SdkConstants
import com.solretix.threeds.challenge.events.ChallengeError
import com.solretix.threeds.challenge.network.CReqTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ChallengeServer

@RunWith(RobolectricTestRunner::class)
class ChallengeTest {

    private val server = ChallengeServer()

    @Before
    fun start() {
        // server.start(0) returns the port the server listens on, which is then put into the URL.
        CReqTask.serverUrl = "http://127.0.0.1:${server.start(0)}/challenge"
    }

    @After
    fun stop() = server.stop()

    private fun timer(): CountDownTimer {
        // Ten minutes with one-second ticks, so the timer never finishes on its own during a
        // check; only cancellation changes it.
        val timer = object : CountDownTimer(600_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {}
        }.start()
        ChallengeResultHandler.transactionTimer = timer
        return timer
    }

    /**
     * CountDownTimer offers no public way to ask whether it was cancelled, so the private
     * mCancelled field is read by reflection.
     */
    private fun cancelled(timer: CountDownTimer) =
        CountDownTimer::class.java.getDeclaredField("mCancelled").apply { isAccessible = true }.getBoolean(timer)

    /** The host's challenge step, as the handler opens it after the first request. */
    private fun challenge(host: Activity): ChallengeActivity {
        val response = ChallengeResponse().apply { acsTransId = "acs-1"; threeDsServerTransId = "srv-1"; sdkTransId = "sdk-1"; messageVersion = "2.1.0" }
        ChallengeResultHandler.getInstance().send(host, ChallengeRequest(response, ChallengeParams()))
        // The handler starts the challenge screen only after its request answers, hence the wait
        // before reading the intent.
        Backend.until { shadowOf(host).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(ChallengeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun enter(challenge: ChallengeActivity, code: String): String? {
        challenge.findViewById<EditText>(R.id.challengeDataEntry).setText(code)
        Backend.tap(challenge.findViewById(R.id.challengeSubmitButton))
        Backend.until { challenge.isFinishing }
        // Null when the screen finished without a result intent or without a status extra.
        return shadowOf(challenge).resultIntent?.getStringExtra("transaction_status")
    }

    @Test
    fun theUsersEntryEndsTheChallengeNotAuthenticatedUnlessTheIssuerIsSetToAuthenticate() {
        // A label colour set on UiHolder before the screen is built has to appear on the info
        // label.
        UiHolder.setUserInterface(ViewStyle().apply { labelStyle = LabelStyle().apply { textColor = "#AA0000" } })
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val timer = timer()
        val step = challenge(host)
        assertEquals(Color.parseColor("#AA0000"), step.findViewById<TextView>(R.id.challengeInfoLabel).currentTextColor)
        assertEquals("N", enter(step, "1234"))
        // The server records each request; the last one must carry the entered code and the ACS
        // transaction id from the first response.
        assertEquals("1234", server.requests.last()["challengeDataEntry"].asString)
        assertEquals("acs-1", server.requests.last()["acsTransID"].asString)
        assertTrue(cancelled(timer))

        // With authenticate on, the same code returns "Y" instead of "N"; a new timer is stored
        // first because the previous one is already cancelled.
        server.authenticate = true
        timer()
        assertEquals("Y", enter(challenge(host), "1234"))
    }

    @Test
    fun aStepAnsweredEmptyIsReplacedByTheNextAndTheFinalStatusLeavesNoScreenOpen() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        timer()
        val first = challenge(host)
        // An empty answer finishes the step without a status, and the host then starts a further
        // challenge step.
        assertNull(enter(first, ""))
        Backend.until { shadowOf(host).peekNextStartedActivity() != null }
        val next = Robolectric.buildActivity(ChallengeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("N", enter(next, "1234"))
        // After the final status, both the first and the second step are finishing.
        assertTrue(first.isFinishing && next.isFinishing)
    }

    @Test
    fun aCancelTimeoutCancelsTheRequestSoNoChallengeOpens() {
        // an issuer that takes the request and never answers
        val silent = java.net.ServerSocket(0)
        CReqTask.serverUrl = "http://127.0.0.1:${silent.localPort}/challenge"
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val timer = timer()
        val response = ChallengeResponse().apply { acsTransId = "acs-2"; messageVersion = "2.1.0" }
        ChallengeResultHandler.getInstance().send(host, ChallengeRequest(response, ChallengeParams()))
        // The cancel-timeout event arrives while the request is still waiting, and it must cancel
        // the transaction timer.
        ChallengeResultHandler.getInstance().onEvent(SdkConstants.cancelTimeoutType, ChallengeError())
        assertTrue(cancelled(timer))
        silent.close()
        // Closing the socket ends the waiting request; the pause and the idle let any late
        // callback run before checking that no challenge screen was started.
        Thread.sleep(500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(host).peekNextStartedActivity())
    }
}
