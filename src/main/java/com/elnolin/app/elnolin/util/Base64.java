/*
 * Encodes bytes for the app through the platform's android.util.Base64 encoder.
 */
package com.elnolin.app.elnolin.util;

public class Base64 {
    /** Base64 on one line, no line breaks */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
