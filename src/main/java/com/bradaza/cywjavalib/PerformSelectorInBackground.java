/*
 * Downloads an image on a background thread and saves it as a PNG under the app's files directory,
 * in a "dictionary" folder. The first argument is the image URL and the second is the base file
 * name. doInBackground returns either the saved file's path or the literal "failed". onPostExecute
 * then hands a successful path to the listener registered through setOnResultsListener, so the
 * listener must be set before the task completes.
 */
package com.bradaza.cywjavalib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

class PerformSelectorInBackground extends AsyncTask<String, Void, String> {

    /**
     * Called only on success; if no listener is set by then, that call is made on null.
     */
    ResultListner listener;

    public void setOnResultsListener(ResultListner resultListener) {
        listener = resultListener;
    }

    @Override
    protected void onPostExecute(String strResult) {
        // Any failure in doInBackground comes back as "failed" (compared ignoring case), and in
        // that case the listener is not called at all.
        if (!strResult.equalsIgnoreCase("failed")) {
            listener.onResultsSucceeded(strResult);
        }
    }

    /**
     * urls[0] is the image URL and urls[1] the name without extension, so "cat" ends up at
     * files/dictionary/cat.png; any exception along the way returns "failed".
     */
    protected String doInBackground(String... urls) {
        File localDirectory = CYWUtil.GetInstance().GetContext().getFilesDir();
        File dictionary = new File(localDirectory.getAbsolutePath() + "/dictionary");
        if (!dictionary.exists()) {
            dictionary.mkdirs();
        }

        // Built before the download so the success result names exactly the file written below.
        String strOutputPath = localDirectory.getAbsolutePath() + "/dictionary/" + urls[1] + ".png";
        try {
            URL urlConnect = new URL(urls[0]);
            // A URL whose content is not a stream throws ClassCastException here, which the outer
            // catch turns into "failed".
            InputStream in = (InputStream)urlConnect.getContent();
            Bitmap bitmap;
            try {
                // decodeStream returns null for data it cannot decode; compress below then throws,
                // which also ends in "failed".
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }

            String strFilename = urls[1];
            strFilename = strFilename + ".png"; // Adding the file extension to be save at local storage

            // Writing downloaded image into the app's files directory
            File file = new File(dictionary, strFilename);
            FileOutputStream fOut = new FileOutputStream(file);

            try {
                // PNG is lossless, so the quality value 90 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            strOutputPath = "failed";
            return strOutputPath;
        }

        return strOutputPath;
    }
}
