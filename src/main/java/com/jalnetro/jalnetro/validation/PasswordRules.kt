/*
 * Accepts passwords of seven or more letters, digits or !@#$,_%-&* that contain at least one
 * letter and one digit.
 */
package com.jalnetro.jalnetro.validation

import java.util.regex.Pattern

class PasswordRules {
    companion object {
        private var PATTERN = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[a-zA-Z\\d!@#\$,_%\\-&*]{7,}\$")
        fun isValidPassword(password: String): Boolean {
            return PATTERN.matcher(password).matches()
        }
    }
}
