/*
 * Checks EncryptionHelper's token round trip and its null handling, and how StorageHelper picks
 * the content folder from the storage preference and from whether the external folder is reported
 * as removable. The storage test changes the saved preference step by step, so its assertions
 * depend on running in this order.
 */
package com.valnotix.adr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnotix.adr.AppDataRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageAndEncryptionTest {

    @Test
    public void tokensReadBackAndNullStaysNull() {
        // The stored form differs from the input but decrypts back to it; null maps to null both
        // ways, and text that is not a stored token decrypts to null.
        String stored = EncryptionHelper.encryptToken("secret-token");

        assertNotEquals("secret-token", stored);
        assertEquals("secret-token", EncryptionHelper.decryptToken(stored));
        assertNull(EncryptionHelper.encryptToken(null));
        assertNull(EncryptionHelper.decryptToken(null));
        assertNull(EncryptionHelper.decryptToken("not a stored token"));
    }

    @Test
    public void contentGoesInternalUnlessAnSdCardIsChosenAndPresent() {
        AppDataRoom context = AppDataRoom.getInstance();
        assertEquals(context.getFilesDir(), StorageHelper.getStorageDir(context));
        assertTrue(StorageHelper.isMediaInternal(context));

        // chosen, but there is no card
        PreferencesHelper.SaveIntegerPreference(PreferencesHelper.PREFERENCES_STORAGE, PreferencesHelper.PREFERENCES_STORAGE_EXTERNAL);
        assertEquals(context.getFilesDir(), StorageHelper.getStorageDir(context));

        // the app's external folder lies on a removable card
        File sdDir = context.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(sdDir, true);
        assertEquals(new File(sdDir, "files"), StorageHelper.getStorageDir(context));
        // The external root is the part of the path before Android/, e.g. /x/Android/data/app
        // gives /x/.
        assertEquals(sdDir.getPath().substring(0, sdDir.getPath().indexOf("Android/")), StorageHelper.getExtStoragePath());

        PreferencesHelper.SaveIntegerPreference(PreferencesHelper.PREFERENCES_STORAGE, PreferencesHelper.PREFERENCES_STORAGE_INTERNAL);
        assertEquals(context.getFilesDir(), StorageHelper.getStorageDir(context));
    }
}
