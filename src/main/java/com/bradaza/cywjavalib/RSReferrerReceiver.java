/*
 * Stores the "referrer" extra from each received broadcast in private shared preferences and
 * copies it into RSGenericUtils.installRefferer. GetReferralString reads the stored value back at
 * any later time.
 */
package com.bradaza.cywjavalib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class RSReferrerReceiver extends BroadcastReceiver{

    /**
     * Public, so other code can open the same preferences file.
     */
    public static String PREFS_FILE_NAME = "RSReferrerReceiverPreferences";
    private static String RS_REFERRER = "RSReferrer";

    public void onReceive(Context context, Intent intent) {
        String referrerString = intent.getStringExtra("referrer");
        Log.e("RSReferrerReceiver ", "rawReferrer" + referrerString);
        // Each broadcast overwrites the earlier value, and a missing extra clears it.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = prefs.edit();
        preferencesEditor.putString(RS_REFERRER, referrerString);
        // commit writes before returning, so the GetReferralString call just after reads the new
        // value; its success flag is not checked.
        preferencesEditor.commit();
        RSGenericUtils.installRefferer = GetReferralString(context);
    }

    /**
     * Returns "" when nothing has been stored, never null.
     */
    public static String GetReferralString(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String rawReferrerString = prefs.getString(RS_REFERRER, null);
        if (rawReferrerString == null)
            return "";

        return rawReferrerString;
    }
}
