/*
 * Builds small zip archives in a temporary folder and unpacks them with UnzipUtility, checking
 * that nested content lands below the target and that an entry pointing outside the target is
 * skipped.
 */
package com.valnotix.adr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipUtilityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Takes name/text pairs; a null text writes an entry with no data, as used here for folder
     * names ending in /. The archive name is fixed and TemporaryFolder.newFile fails on an
     * existing file, so each test calls this only once.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File zip = folder.newFile("bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                if (namesAndTexts[i + 1] != null) {
                    out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unpacksFilesAndFoldersBelowTheTarget() throws Exception {
        File zip = zip("site/", null, "site/index.html", "<html>hi</html>", "site/css/a.css", "body{}");
        // The target does not exist yet, so unzip has to create it along with the nested site and
        // css folders.
        File dest = new File(folder.getRoot(), "bundle");

        new UnzipUtility().unzip(zip.getPath(), dest.getPath());

        assertEquals("<html>hi</html>", read(new File(dest, "site/index.html")));
        assertEquals("body{}", read(new File(dest, "site/css/a.css")));
    }

    @Test
    public void skipsEntriesThatLeaveTheTarget() throws Exception {
        // ../outside.txt would resolve to the temporary root beside bundle; it must not appear
        // there, and the later entry is still written, so a skipped entry does not stop
        // extraction.
        File zip = zip("../outside.txt", "x", "inside.txt", "y");
        File dest = new File(folder.getRoot(), "bundle");

        new UnzipUtility().unzip(zip.getPath(), dest.getPath());

        assertFalse(new File(folder.getRoot(), "outside.txt").exists());
        assertEquals("y", read(new File(dest, "inside.txt")));
    }
}
