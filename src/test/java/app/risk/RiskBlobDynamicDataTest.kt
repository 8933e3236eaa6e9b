/*
 * Robolectric tests of the RiskBlobDynamicData singleton. Each test fakes device state through
 * shadows, collects data by numeric code and checks the JSON that toJson writes.
 */
package app.risk

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RiskBlobDynamicDataTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun collectedCodesAreWrittenWithTheExtraParametersAndCodesWithoutDataAreLeftOut() {
        // The granted permission, an enabled GPS provider and a last known fix give location
        // collection something to report; lat 55.7 is checked below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.7; longitude = 12.6; accuracy = 5f; time = 1000
        })
        // Roaming is set to true so the roaming key can be checked as true.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setIsNetworkRoaming(true)

        val data = RiskBlobDynamicData.getInstance()
        listOf(6, 16, 27, 28, 29, 42, 43, 87).forEach { data.collect(it, app) }
        // extraParams are set after collecting and still appear in the JSON, so toJson merges them
        // when it writes.
        data.extraParams = mapOf("app_guid" to "guid-1")
        val json = data.toJson()

        assertEquals(Locale.getDefault().country, json.getString("locale_country"))
        assertEquals(Locale.getDefault().language, json.getString("locale_lang"))
        assertEquals(55.7, json.getJSONObject("location").getDouble("lat"), 0.0)
        assertTrue(json.getLong("device_uptime") >= 0)
        // 36 is the length of a UUID string in its usual hyphenated form.
        assertEquals(36, json.getString("risk_comp_session_id").length)
        assertTrue(json.getBoolean("roaming"))
        assertTrue(json.getString("pl").startsWith("1"))
        assertTrue(json.getLong("timestamp") > 0)
        assertEquals("guid-1", json.getString("app_guid"))
        // cell_id has no data behind it here, so it is expected to be absent rather than written
        // empty.
        assertFalse(json.has("cell_id"))
    }

    @Test
    fun theRunCounterCountsRunsAndTheLinkerIdIsReadFromItsFile() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val data = RiskBlobDynamicData.getInstance()
        // The source version is set before code 82 is collected.
        RiskSettings.getInstance().params.sourceVersion = SourceApp.PAYPAL.version
        data.collect(82, app)
        data.collect(82, app)
        // Collecting code 82 twice gives the count 2, written as a string.
        assertEquals("2", data.toJson().getString("c"))

        // Storage read permission and a file at this path under external storage let code 25 read
        // the id back from that file.
        val directory = File(Environment.getExternalStorageDirectory(), "Android/data/com.example.lid")
        directory.mkdirs()
        File(directory, "fb.bin").writeText("linker-1")
        data.collect(25, app)
        assertEquals("linker-1", data.toJson().getString("linker_id"))
    }
}
