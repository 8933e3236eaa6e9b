/*
 * Returns the color string unchanged unless it is exactly four characters long, in which case
 * ColorCodes.expandShortHex expands it.
 */
package com.jalnetro.jalnetro.util

class ColorNormalizer {

    companion object {

        fun normalizeColor(colorCode: String): String {
            var resultCode = colorCode

            if (colorCode.isNotEmpty() && colorCode.length == 4) {
                resultCode = ColorCodes.expandShortHex(colorCode)
            }

            return resultCode
        }
    }
}
