/*
 * Downloads one file on an AsyncTask background thread into the storage directory and reports
 * progress and completion to an optional delegate. The three string arguments are the URL, the
 * file name inside storage and the expected size in bytes. The body is streamed to disk in
 * 1024-byte reads with one progress update per read, and a .zip file is then unpacked into a
 * folder with the same base name. Short downloads are only logged, and any exception becomes a 100
 * percent, 0 byte update.
 */
package com.valnotix.adr.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile extends AsyncTask<String, Integer, String> {

    private static final String TAG = "com.valnotix.appdataroom";
    private final Context context;
    private final IDownloadFileDelegate delegate;

    @Override
    protected String doInBackground(String... sUrl) {
        int count;

        try {
            Log.i(TAG, "Entering DownloadFile doInBackground");
            URL url = new URL(sUrl[0]);
            String filename = sUrl[1];
            // A missing argument or a non-numeric size throws here, and the catch below turns it
            // into the 100/0 update.
            Integer fileSize = Integer.valueOf(sUrl[2]);

            File outputFile = new File(StorageHelper.getStorageDir(context), filename);
            // Canonical paths resolve .., so a name like ../x is rejected with an IOException
            // before anything is fetched.
            if (!isInsideDir(new File(StorageHelper.getStorageDir(context), "."), outputFile)) {
                throw new IOException("Download file name outside storage directory: " + filename);
            }


            Log.i(TAG, "LTY: downloading file path: " + StorageHelper.getStorageDir(context) + filename);
            Log.i(TAG, String.format("DownloadFile beginning download... File Size: %d, URL: %s", fileSize, sUrl[0]));
            // This connection supplies only the content length; the body is read through a second
            // one opened by url.openStream.
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();
            // getContentLength returns -1 when the server sends no length, and a mismatch is only
            // logged while the download goes on.
            if (fileLength < fileSize) {
                Log.i(TAG, String.format("DownloadFile detected a smaller download than expected, file length: %d, length expected: %d", fileLength, fileSize));
            }
            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = null;
            long total = 0;
            try {
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(new Integer[]{fileLength > 0 ? (int) (total * 100 / fileLength) : 0, count});
                    output.write(data, 0, count);
                }

                output.flush();
            } finally {
                // The nested finally blocks close the input even if closing the output throws.
                try {
                    if (output != null) {
                        output.close();
                    }
                } finally {
                    input.close();
                }
            }

            if (total < fileLength) {
                Log.i(TAG, String.format("DownloadFile detected an incomplete download, bytes downloade d: %d, bytes expected: %d for file %s", total, fileLength, outputFile.getName()));
            }

            Log.i(TAG, String.format("DownloadFile complete, total bytes: %d for file %s", total, outputFile.getName()));

            int dotposition = filename.lastIndexOf(".");
            String filename_Without_Ext = filename.substring(0, dotposition);
            // For report.zip the base name is report, so the archive unpacks into a report folder
            // in the storage directory.
            String ext = filename.substring(dotposition + 1, filename.length());
            if (ext.equals("zip")) {
                Log.i(TAG, String.format("Unzipping file %s", outputFile.getName()));
                Utility.UnzipFile(outputFile.getPath(), String.format("%s/%s", StorageHelper.getStorageDir(context), filename_Without_Ext));
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception downloading file", e);
            // Any failure reports 100 percent with 0 bytes; onPostExecute then ends the download.
            publishProgress(new Integer[]{100, 0});
        }
        return null;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator keeps a sibling such as storage2 from passing the prefix test
        // against storage.
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public DownloadFile(Context context, IDownloadFileDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Progress arrives on the UI thread, and a null delegate gets no updates.
        if (delegate != null) {
            delegate.ProgressUpdate(progress[0], progress[1]);
        }

    }

    /** A download ends once, whether it finished, failed or the server gave no length. */
    @Override
    protected void onPostExecute(String result) {
        if (delegate != null) {
            delegate.DownloadComplete();
        }
    }
}
