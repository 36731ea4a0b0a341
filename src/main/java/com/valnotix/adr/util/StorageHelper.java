package com.valnotix.adr.util;

import android.content.Context;
import android.os.Environment;

import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.R;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Where the app keeps downloaded content: internal storage (getFilesDir) or the app's folder on
 * a removable SD card, as the "preferencesStorage" preference says (0 SD, 1 internal).
 */
public class StorageHelper {

    private final static String TAG = "com.valnotix.appdataroom";

    /** On the SD card: the card's root, then R.string.sdcardDir, then "files/", where the moves write. */
    public static File getStorageDir(Context context) {
        if (getStorageType() == PreferencesHelper.PREFERENCES_STORAGE_EXTERNAL && isSDCardAvailable()) {
            return new File(getExtStoragePath() + context.getString(R.string.sdcardDir) + "files/");
        }
        return context.getFilesDir();
    }

    public static int getStorageType() {
        return PreferencesHelper.GetIntegerPreference(PreferencesHelper.PREFERENCES_STORAGE, PreferencesHelper.PREFERENCES_STORAGE_INTERNAL);
    }

    /**
     * The app's files folder on a removable volume, or null when there is none.
     */
    private static File getSDCardFilesDir(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                return dir;
            }
        }
        return null;
    }

    /**
     * Root of the removable volume, ending in "/", or null when there is none.
     */
    public static String getExtStoragePath() {
        File dir = getSDCardFilesDir(AppDataRoom.getInstance());
        if (dir == null) {
            return null;
        }
        String path = dir.getAbsolutePath();
        int appFolder = path.indexOf("/Android/");
        return appFolder < 0 ? path + "/" : path.substring(0, appFolder + 1);
    }

    public static boolean isSDCardAvailable() {
        return getExtStoragePath() != null;
    }

    /**
     * True when internal storage is the only place content can go.
     */
    public static boolean isMediaInternal(Context context) {
        return getSDCardFilesDir(context) == null;
    }

    public static long getAvailableSizeOfSD() {
        return isSDCardAvailable() ? new File(getExtStoragePath()).getFreeSpace() : 0;
    }

    public static long getAvailableSizeOfInternal() {
        return Environment.getDataDirectory().getFreeSpace();
    }

    public static long getUsedSizeOfPath(File path) {
        return path.exists() ? FileUtils.sizeOf(path) : 0;
    }

    public static long getUsedSizeOfPath(String path) {
        return getUsedSizeOfPath(new File(path));
    }

    public static String getTotalSDCardSize() {
        return Utility.HumanReadableByteCount(isSDCardAvailable() ? new File(getExtStoragePath()).getTotalSpace() : 0, false);
    }

    public static String getAvailableSDCardSize() {
        return Utility.HumanReadableByteCount(getAvailableSizeOfSD(), false);
    }

    public static String getTotalInternalStorageSize() {
        return Utility.HumanReadableByteCount(Environment.getDataDirectory().getTotalSpace(), false);
    }

    public static String getAvailableInternalStorageSize() {
        return Utility.HumanReadableByteCount(getAvailableSizeOfInternal(), false);
    }
}
