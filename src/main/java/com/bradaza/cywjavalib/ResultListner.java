package com.bradaza.cywjavalib;

/**
 * Told the saved file path when PerformSelectorInBackground finishes a download. It is not called
 * when the download fails.
 */
public interface ResultListner {
    void onResultsSucceeded(String result);
}
