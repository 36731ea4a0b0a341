/*
 * Turns a string into Base64 of a random 16-byte IV followed by its AES/CBC ciphertext, and
 * decryptToken splits that back apart. Both directions get their key from getKey, so removing the
 * stored preference makes every earlier value undecryptable. getDeviceIdentifier separately
 * returns the platform's ANDROID_ID.
 */
package com.valnotix.adr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.valnotix.adr.AppDataRoom;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the tokens the app stores (AES, with a key made on first use and kept in the app's
 * private preferences, so stored values read back after a restart). Null stays null.
 */
public class EncryptionHelper {

    private final static String TAG = "com.valnotix.appdataroom";
    private final static String PREFERENCES_NAME = "EncryptionHelper";
    private final static String KEY_PREFERENCE = "tokenKey";
    private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final static int IV_LENGTH = 16;

    public static String encryptToken(String token) {
        if (token == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call makes the same token encrypt to a different string
            // each time, so stored values cannot be compared as ciphertext.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV followed by the ciphertext, which decryptToken splits at
            // IV_LENGTH. For example, a 5-byte token pads to one 16-byte block, giving 32 bytes
            // before Base64.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Unlike decryptToken, which returns null, encryption failures are thrown as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null for null, and for a value this helper did not produce.
     */
    public static String decryptToken(String encryptedToken) {
        if (encryptedToken == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encryptedToken, Base64.NO_WRAP);
            // A value no longer than the IV cannot hold even one ciphertext block.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Cannot decrypt a stored token", e);
            return null;
        }
    }

    public static String getDeviceIdentifier() {
        return Settings.Secure.getString(AppDataRoom.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Synchronized so that two concurrent first calls cannot each generate and store a different
     * key, which would leave one caller's ciphertext unreadable.
     */
    private static synchronized SecretKeySpec getKey() throws GeneralSecurityException {
        SharedPreferences preferences = AppDataRoom.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String key = preferences.getString(KEY_PREFERENCE, null);
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            key = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            // commit writes synchronously, so the key is persisted before any value encrypted with
            // it can be stored.
            preferences.edit().putString(KEY_PREFERENCE, key).commit();
        }
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }
}
