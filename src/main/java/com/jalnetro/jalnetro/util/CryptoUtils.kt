/*
 * Encrypts and decrypts strings with AES in CBC mode under a key derived from a password by
 * PBKDF2. encrypt draws a fresh 32-byte salt and a block-sized IV from one SecureRandom, derives
 * the key, and joins the three Base64 parts with ']'. decrypt splits that text, derives the same
 * key from the stored salt and reverses the cipher. Checked security exceptions are rethrown as
 * RuntimeException.
 */
package com.jalnetro.jalnetro.util

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class CryptoUtils {
    companion object CryptoHelpers {
        private val secureRandom = SecureRandom()

        // Output format: base64(salt)]base64(iv)]base64(ciphertext)
        fun encrypt(plaintext: String, password: String): String {
            val saltBytes = ByteArray(32)
            secureRandom.nextBytes(saltBytes)
            val secretKey = deriveKey(password, saltBytes)
            try {
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                // For AES the block size is 16, so the IV is 16 bytes.
                val ivBytes = ByteArray(cipher.blockSize)
                secureRandom.nextBytes(ivBytes)
                val ivParams = IvParameterSpec(ivBytes)
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams)
                val encryptedBytes = cipher.doFinal(plaintext.toByteArray(Charset.forName("UTF-8")))

                // A 32-byte salt encodes to 44 characters and a 16-byte IV to 24; Base64 never
                // emits ']', so the separator cannot collide with the data.
                var encryptedText = String.format("%s%s%s%s%s",
                    encodeBase64(saltBytes),
                    "]",
                    encodeBase64(ivBytes),
                    "]",
                    encodeBase64(encryptedBytes))

                return encryptedText
            } catch (e: GeneralSecurityException) {
                throw RuntimeException(e)
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e)
            }
        }

        fun decrypt(ciphertext: String, password: String): String {
            // dropLastWhile drops trailing empty pieces, so a trailing ']' adds no part; any count
            // other than three is rejected.
            val parts = ciphertext.split("]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (parts.size != 3) {
                throw IllegalArgumentException("Invalid encypted text format")
            }
            val saltBytes = decodeBase64(parts[0])
            val ivBytes = decodeBase64(parts[1])
            val encryptedBytes = decodeBase64(parts[2])
            // Matches encrypt only if the password and the deriveKey parameters are unchanged.
            val cipherKey = deriveKey(password, saltBytes)
            try {
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                val ivParams = IvParameterSpec(ivBytes)
                cipher.init(Cipher.DECRYPT_MODE, cipherKey, ivParams)
                // A wrong password or altered text usually fails the padding check here and
                // surfaces as a wrapped BadPaddingException.
                val decryptedBytes = cipher.doFinal(encryptedBytes)

                return String(decryptedBytes, Charset.forName("UTF-8"))
            } catch (e: GeneralSecurityException) {
                throw RuntimeException(e)
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e)
            }
        }

        private fun deriveKey(password: String, salt: ByteArray): SecretKey {
            try {
                // 1000 iterations and a 256-bit output give an AES-256 key; changing either makes
                // previously stored text undecryptable.
                val keySpec = PBEKeySpec(password.toCharArray(), salt, 1000, 256)
                val keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")

                return SecretKeySpec(keyFactory.generateSecret(keySpec).encoded, "AES")
            } catch (e: GeneralSecurityException) {
                throw RuntimeException(e)
            }
        }

        private fun encodeBase64(bytes: ByteArray): String {
            // NO_WRAP keeps each part free of line breaks, so the joined string splits cleanly.
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }

        private fun decodeBase64(base64: String): ByteArray {
            // Invalid Base64 throws IllegalArgumentException, which is not wrapped.
            return Base64.decode(base64, Base64.NO_WRAP)
        }
    }
}
