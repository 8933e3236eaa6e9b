/*
 * Declares six callback methods with no default bodies, so every implementer must supply all of
 * them.
 */
package com.jalnetro.jalnetro.onboarding

interface OnboardingCallback {
    fun onNext()
    fun onSkip()
    fun onRetry()
    fun onLoadStarted()
    fun onItemSelected(position: Int)
    fun onLoadFinished()
}
