package com.valnotix.adr.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives into a directory, keeping entry paths relative to it.
 */
public class UnzipUtility {

    private final static String TAG = "com.valnotix.appdataroom";
    
    /**
     * Size of the buffer to read/write data
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Extracts a zip file specified by the zipFilePath to a directory specified
     * by destDirectory (will be created if does not exists)
     *
     * @param zipFilePath
     * @param destDirectory
     * @throws IOException
     */
    public void unzip(String zipFilePath, String destDirectory) throws IOException {
        Log.i(TAG, String.format("Unzipping file %s to path %s", zipFilePath, destDirectory));

        File destDir = new File(destDirectory);

        if (!destDir.exists()) {
            Log.i(TAG, "Creating base directory");
            // mkdir creates only the last level, so the parent must already exist; the result is
            // not checked.
            destDir.mkdir();
        }
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry entry = zipIn.getNextEntry();

        // iterates over entries in the zip file
        while (entry != null) {

            //reappend path since zip file contains first directory
            String filePath = destDirectory + File.separator + entry.getName();

            // Resolves the entry against the canonical target path, so a name like "../x" that
            // points above destDir is rejected.
            if (!isInsideDirectory(destDir, filePath)) {

                // entries that would land outside the target directory are skipped
                Log.e(TAG, String.format("Skipping entry outside target directory %s", entry.getName()));

            } else if (!entry.isDirectory()) {

                Log.i(TAG, String.format("Extracting file %s", entry.getName()));
                // if the entry is a file, extracted it
                try{
                    // If one entry fails, the failure is logged and the loop continues; a partly
                    // written file may remain.
                    extractFile(zipIn, filePath);
                }
                catch (IOException ex){
                    Log.e(TAG, String.format("Failed to extract file %s", entry.getName()));
                }

            } else {

                Log.i(TAG, String.format("Creating directory %s", filePath));

                // if the entry is a directory, make the directory
                File dir = new File(filePath);
                // A single level is enough, because file entries create their own parents, so the
                // order of directory entries does not matter.
                dir.mkdir();
            }
            // Skips any unread data of the current entry, including entries that were skipped.
            zipIn.closeEntry();
            entry = zipIn.getNextEntry();
        }
        zipIn.close();
    }

    private boolean isInsideDirectory(File directory, String filePath) throws IOException {
        // The trailing separator stops a sibling such as "dest-old" from matching "dest". It also
        // means destDir itself counts as outside.
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return new File(filePath).getCanonicalPath().startsWith(directoryPath);
    }

    /**
     * Extracts a zip entry (file entry)
     *
     * @param zipIn
     * @param filePath
     * @throws IOException
     */
    private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        // filePath always contains a separator here, which createDirIfNotExists needs for its
        // substring.
        createDirIfNotExists(filePath);

        // Any existing file at this path is overwritten.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));

        byte[] bytesIn = new byte[BUFFER_SIZE];

        int read = 0;

        // -1 marks the end of the current entry, not the end of the archive.
        while ((read = zipIn.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }

        bos.close();
    }

    private boolean createDirIfNotExists(String path) {

        boolean ret = true;

        // With no separator in path, lastIndexOf is -1 and substring throws.
        String folderPath = path.substring(0, path.lastIndexOf(File.separator));

        File file = new File(folderPath);

        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(TAG, "Problem creating directory");
                ret = false;
            }
        }

        return ret;
    }
}
