/*
 * Declares a class whose only member is an empty companion object.
 */
package com.jalnetro.jalnetro.api

class ApiSupport {

    companion object {
    }

}
