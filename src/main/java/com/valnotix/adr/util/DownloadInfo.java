/*
 * Holds a file's name, source URL and expected size for one download.
 */
package com.valnotix.adr.util;

public class DownloadInfo {
    public String fileName;
    public String fileURL;
    public Integer fileSize;
}
