/*
 * Declares an empty class whose only member is an empty companion object.
 */
package com.jalnetro.jalnetro.error

class ErrorTagger {

    companion object
}
