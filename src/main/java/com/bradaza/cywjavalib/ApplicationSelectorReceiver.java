package com.bradaza.cywjavalib;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The share chooser sends this broadcast when the user picks a target. The picked app's package
 * name is kept as the pending result; CYWActivity hands it to native when the chooser returns.
 * Nothing is kept when the chooser is dismissed, which CYWActivity reports as a cancel.
 */
public class ApplicationSelectorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (target != null) {
            RSGenericUtils.mPendingResult = target.getPackageName();
        }
    }
}
