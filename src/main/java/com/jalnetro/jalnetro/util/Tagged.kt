package com.jalnetro.jalnetro.util

/**
 * Allows to set a code together with value
 */
class Tagged<T>(var value: T?, var code: Int?)
