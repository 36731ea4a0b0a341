/*
 * Hashes the bytes with SHA-1 and writes each digest byte as two lowercase hex digits, giving a
 * 40-character string.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Identifiers made from data. */
public final class DigestUtils {

    private DigestUtils() {
    }

    /** The SHA-1 of the data, as lowercase hex. */
    @NonNull
    public static String digest(@NonNull byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            // %02x on a byte formats its unsigned value, so -1 becomes "ff"; every byte gives
            // exactly two digits.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so the checked exception is rethrown as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
