/*
 * Expands a four-character short hex color into full form by doubling each digit after stripping
 * "#". Any other length returns an empty string.
 */
package com.jalnetro.jalnetro.util

class ColorCodes {

    companion object {

        fun expandShortHex(shortColorCode: String): String {

            var fullColorCode = ""

            if (shortColorCode.length == 4) {
                val justValues = shortColorCode.replace("#", "")

                val characters = justValues.toCharArray()

                val characterList = StringBuilder()
                characterList.append("#")

                // For example, "#f0a" becomes "#ff00aa". A four-character input without "#", such
                // as "abcd", becomes "#aabbccdd".
                for (character in characters) {
                    characterList.append(character)
                    characterList.append(character)
                }

                fullColorCode = characterList.toString()
            }

            return fullColorCode
        }
    }
}
