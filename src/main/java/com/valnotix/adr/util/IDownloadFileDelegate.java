package com.valnotix.adr.util;

/** Provides an interface for delegate classes to implement as part of the download process */
public interface IDownloadFileDelegate {
    /**
     * DownloadFile passes a percent and the byte count of the latest chunk, not a running total.
     */
    void ProgressUpdate(Integer progress, Integer totalRead);
    void DownloadComplete();
}
