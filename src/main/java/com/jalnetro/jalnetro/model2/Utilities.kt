/*
 * Declares Utilities, an empty class with no members or state.
 */
package com.jalnetro.jalnetro.model2

class Utilities
