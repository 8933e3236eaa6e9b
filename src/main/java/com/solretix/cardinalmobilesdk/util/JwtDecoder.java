/*
 * Splits a JWT on dots and Base64url-decodes the second segment into UTF-8 text.
 */
package com.solretix.cardinalmobilesdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import com.solretix.shared.exception.SdkException;
import com.solretix.shared.util.CardinalLogger;

/**
 * Decodes the payload segment of a JWT.
 */
public final class JwtDecoder {

    private static CardinalLogger logger;

    static {
        logger = CardinalLogger.getInstance();
    }

    public static String decodePayload(String jwt) throws UnsupportedEncodingException {
        byte[] decodedBytes = null;
        // A token without a dot has no second segment, so split[1] throws
        // ArrayIndexOutOfBoundsException; the header and signature segments are not read.
        String[] split = jwt.split("\\.");

        String payloadPart = split[1];

        decodedBytes = Base64.decode(payloadPart, Base64.URL_SAFE);

        if (null == decodedBytes) {
            Throwable exception = new Throwable("Null decodedBytes");
            throw new SdkException("InvalidInputException", exception);
        }
        return new String(decodedBytes, "UTF-8");
    }
}
