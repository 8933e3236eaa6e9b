/*
 * Runs the SDK's helpers under Robolectric in three groups: decoding a token-wrapped payload into
 * ValidateResponse, recording location, settings and permissions, and styling widgets along with
 * StringUtils checks. In the second group each helper is built only after its input is seeded,
 * because the checks read what construction recorded in LocationStore and the shared
 * PermissionFlags.
 */
package com.solretix

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.solretix.cardinalmobilesdk.model.response.ValidateResponse
import com.solretix.cardinalmobilesdk.util.PermissionChecker
import com.solretix.cardinalmobilesdk.util.PermissionFlags
import com.solretix.shared.location.LocationTracker
import com.solretix.shared.location.model.LocationStore
import com.solretix.shared.location.model.SettingsJsonBuilder
import com.solretix.shared.userinterfaces.ButtonStyle
import com.solretix.shared.userinterfaces.InputStyle
import com.solretix.shared.userinterfaces.TextStyle
import com.solretix.shared.userinterfaces.ViewStyle
import com.solretix.shared.util.StringUtils
import com.solretix.shared.util.UiStyler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceDataTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Puts the payload, base64url-encoded on one line, between two dots so that only the middle
     * part carries data; for example "{}" becomes "h.e30=.s".
     */
    private fun jwt(payload: String) =
        "h." + Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) + ".s"

    @Test
    fun aSignedResultIsDecodedIntoPaymentCardAndActionCodeAndAMalformedOneFails() {
        val payload = """{"Validated":true,"ActionCode":"SUCCESS","Payment":"{\"Type\":\"CCA\",\"ProcessorTransactionId\":\"p-1\"}"}"""
        // JSONObject.quote turns the payload into an escaped string, so Payload, and Payment
        // inside it, are JSON text nested in JSON that must be parsed twice to reach p-1.
        val response = ValidateResponse(jwt("""{"ConsumerSessionId":"s-1","Payload":${org.json.JSONObject.quote(payload)}}"""))
        assertTrue(response.validated)
        assertEquals("s-1", response.consumerSessionId)
        assertEquals("p-1", response.payment.processorTransactionId)
        // Compared through toString, so any action-code type whose string form is SUCCESS passes.
        assertEquals("SUCCESS", response.actionCode.toString())
        // A middle part that is not JSON must make construction throw JSONException rather than
        // yield an unvalidated response.
        assertTrue(runCatching { ValidateResponse(jwt("not json")) }.exceptionOrNull() is org.json.JSONException)
    }

    @Test
    fun theNewestLastKnownFixSettingsAndGrantedPermissionsAreRecorded() {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // The network fix has time 200 against the GPS fix's 100, so the newer one, 3.0/4.0, is
        // the expected result, not the GPS provider's.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.0; longitude = 2.0; time = 100 })
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 3.0; longitude = 4.0; time = 200 })
        val store = LocationStore()
        // Built only for its effect on the store, and only after both fixes are set.
        LocationTracker(store, app)
        assertEquals("""{"Latitude":"3.0","Longitude":"4.0"}""", store.location.toJson().toString())

        assertTrue(SettingsJsonBuilder(app).buildJson().getJSONObject("SettingsData").has("AirplaneMode"))

        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS)
        // Built after the grant; the flags are static and are read after construction.
        PermissionChecker(app)
        assertTrue(PermissionFlags.readSms)
        assertFalse(PermissionFlags.readContacts)
    }

    @Test
    fun stylesAreAppliedAndStringsChecked() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = Button(activity)
        // The font file does not exist; the colour assertion expects the rest of the style to be
        // applied anyway.
        UiStyler.applyButtonStyle(button, ButtonStyle().apply { textColor = "#112233"; textFontSize = 20; textFontName = "missing.ttf" }, activity)
        assertEquals(Color.parseColor("#112233"), button.currentTextColor)
        // One style carries both parts; the distinct colours show that applyTextStyle takes
        // textStyle and applyEditTextStyle takes inputStyle.
        val style = ViewStyle().apply {
            textStyle = TextStyle().apply { textColor = "#445566" }
            inputStyle = InputStyle().apply { textColor = "#778899"; borderWidth = 2; borderColor = "#000000" }
        }
        val text = TextView(activity)
        UiStyler.applyTextStyle(text, style, activity)
        assertEquals(Color.parseColor("#445566"), text.currentTextColor)
        val input = EditText(activity)
        UiStyler.applyEditTextStyle(input, style, activity)
        assertEquals(Color.parseColor("#778899"), input.currentTextColor)

        // Matching ignores case but not length: "y" matches "Y", while "YES" matches neither.
        assertTrue(StringUtils.isOneOf("y", arrayOf("Y", "N")))
        assertFalse(StringUtils.isOneOf("YES", arrayOf("Y", "N")))
        assertTrue(StringUtils.isUuid("123e4567-e89b-12d3-a456-426614174000"))
        assertFalse(StringUtils.isValidText("CARDINAL_DEFAULT_TEXT"))
        // The default marker fails isValidText yet passes a length limit of 3 that it exceeds.
        assertTrue(StringUtils.isDefaultOrWithinLength("CARDINAL_DEFAULT_TEXT", 3))
    }
}
