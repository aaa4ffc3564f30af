/*
 * Checks what CYWActivity does as it starts: it becomes CYWActivity._activity and the CYWUtil
 * context, hands a launch URI on to native code, gives CYWFileSaver the device user agent, and
 * reports the outcome of the share chooser. Launch strings live in static RSGenericUtils state,
 * which the last test clears before reading.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CYWActivityTest extends GameTest {

    @Test
    public void startSetsTheContextAndHandsOnLaunchDataAndShareResults() {
        assertSame(activity, CYWActivity._activity);
        assertSame(activity, CYWUtil.GetInstance().GetContext());

        // A deep link reaches the game with its URI kept for native to read.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cyw://open?bonus=5"));
        // A second activity is started with the deep link, and the share below goes through
        // whichever activity CYWActivity._activity then holds.
        Robolectric.buildActivity(CYWActivity.class, link).setup();
        idle();
        assertEquals("cyw://open?bonus=5", RSGenericUtils.GetLaunchOptionsEncodedString());
        assertTrue(NativeGame.received("nativeAppLaunchWithURLScheme"));

        // A share whose target was picked in the chooser reports that target; one without, a cancel.
        CYWActivity game = CYWActivity._activity;
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "Share";
        // Registers one text/plain ACTION_SEND target so the chooser has an app to offer.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        RSGenericUtils.ShowShareActionSheet("hi", "subject");
        // The chosen component is delivered to the receiver before the OK result arrives, and the
        // success callback names its package; the second share gets no chosen component and a
        // cancelled result, which is reported as a cancel.
        new ApplicationSelectorReceiver().onReceive(game, new Intent()
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.chat", "Share")));
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        RSGenericUtils.ShowShareActionSheet("hi", "subject");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(NativeGame.received("nativeActionSheetShareSuccess", "com.example.chat"));
        assertTrue(NativeGame.received("nativeActionSheetShareCancel"));
    }

    @Test
    public void startGivesTheDeviceUserAgent() {
        assertEquals(WebSettings.getDefaultUserAgent(activity), CYWFileSaver.getUserAgent());
    }

    @Test
    public void joingoLinkIsKeptApartFromOtherLaunchLinks() {
        // The launch string is static and may still hold an earlier test's link; clearing it lets
        // the empty result below show that this link went only to the separate getter.
        RSGenericUtils.ClearLaunchOptionsEncodedString();
        Robolectric.buildActivity(CYWActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.joingo.example/lobby?t=1"))).setup();
        idle();
        assertEquals("https://play.joingo.example/lobby?t=1", RSGenericUtils.GetJoingoLaunchOptionsEncodedString());
        assertEquals("", RSGenericUtils.GetLaunchOptionsEncodedString());
        assertTrue(NativeGame.received("nativeAppLaunchWithURLScheme"));
    }
}
