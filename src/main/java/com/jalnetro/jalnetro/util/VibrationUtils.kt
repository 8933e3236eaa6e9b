/*
 * Runs one 50 ms vibration, through VibrationEffect on API 26 and later and the duration-only call
 * on older versions.
 */
package com.jalnetro.jalnetro.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibrationUtils {
    companion object VibrationHelpers {
        @SuppressLint("MissingPermission")
        fun vibrate(context: Context) {
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            if (Build.VERSION.SDK_INT >= 26) {
                // DEFAULT_AMPLITUDE leaves the strength to the device; only the duration is set.
                v!!.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                v!!.vibrate(50)
            }
        }
    }
}
