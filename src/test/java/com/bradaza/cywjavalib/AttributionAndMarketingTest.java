/*
 * Drives the RSAdjustManager and RSLeanplumManager bridges, checking what reaches the Adjust and
 * Leanplum SDK classes and which native callbacks NativeGame records. A reset runs before each
 * test because the SDK classes and RSAdjustManager keep static state. The Adjust test walks one
 * session in order: an event before start, a start with an attribution already present, an
 * attribution change, revenue and plain events, then a restart. The Leanplum test starts in both
 * modes, logs events, builds up user attributes through many setters, then reads, marks and
 * removes inbox messages.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumInbox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class AttributionAndMarketingTest extends GameTest {

    @Before
    public void reset() {
        Adjust.reset();
        Leanplum.reset();
        // RSAdjustManager keeps its session flag and attribution in static fields, and the first
        // test expects an event sent before any session to be dropped, so a flag left set by
        // another test must not carry over.
        RSAdjustManager.isSessionStarted = false;
        RSAdjustManager.attributionData = null;
    }

    /**
     * Only the network varies, so a move from one attribution to another shows up in a single
     * field while campaign, adgroup, creative and click label stay fixed.
     */
    private static AdjustAttribution attribution(String network) {
        AdjustAttribution a = new AdjustAttribution();
        a.network = network;
        a.campaign = "spring";
        a.adgroup = "ag";
        a.creative = "banner";
        a.clickLabel = "cl";
        return a;
    }

    /**
     * Reads codes 0 through 6 in order; with the values from attribution("ads"), codes 1 to 5 are
     * expected to give network, campaign, adgroup, creative and click label, and codes 0 and 6
     * empty strings.
     */
    private static List<String> attributionParameters() {
        List<String> values = new ArrayList<>();
        for (int code = 0; code <= 6; code++) values.add(RSAdjustManager.GetAtributionParameter(code));
        return values;
    }

    @Test
    public void adjustSessionReportsAttributionAndTracksRevenueAndEvents() {
        // This event is absent from the tracked list checked below, so an event sent before
        // StartSession must be dropped.
        RSAdjustManager.TrackEvent("too-early");
        Adjust.setAttribution(attribution("organic"));
        // The second argument picks the environment, 1 giving production here and 0 giving sandbox
        // at the restart below, and the five trailing numbers become the appSecret array in the
        // same order.
        RSAdjustManager.StartSession("app-token", 1, 7, 11, 22, 33, 44);
        idle();
        assertEquals("production", Adjust.config().environment);
        assertEquals("app-token", Adjust.config().appToken);
        assertArrayEquals(new long[] {7, 11, 22, 33, 44}, Adjust.config().appSecret);
        assertEquals(1, Adjust.resumeCount());
        // An attribution known before the session starts comes through the update callback, while
        // a later one comes through the changed callback.
        assertTrue(NativeGame.received("nativeAttributionUpdateCallback"));
        assertEquals("organic", RSAdjustManager.GetAtributionParameter(1));

        Adjust.setAttribution(attribution("ads"));
        idle();
        assertTrue(NativeGame.received("nativeAttributionChangedCallback"));
        assertEquals(List.of("", "ads", "spring", "ag", "banner", "cl", ""), attributionParameters());

        // Revenue events carry USD, and the second argument of TrackRevenueWithEvent becomes the
        // order id, giving "buy 4.5 USD GPA.1234"; TrackEvent leaves revenue, currency and order
        // id null.
        RSAdjustManager.TrackRevenue(2f, "rev");
        RSAdjustManager.TrackRevenueWithEvent(4.5f, "GPA.1234", "buy");
        RSAdjustManager.TrackEvent("level-up");
        List<String> tracked = new ArrayList<>();
        for (AdjustEvent e : Adjust.trackedEvents())
            tracked.add(e.eventToken + " " + e.revenue + " " + e.currency + " " + e.orderId);
        assertEquals(List.of("rev 2.0 USD null", "buy 4.5 USD GPA.1234", "level-up null null null"), tracked);

        // A second StartSession replaces the config, so the environment switches to sandbox.
        RSAdjustManager.StartSession("app-token", 0, 7, 11, 22, 33, 44);
        assertEquals("sandbox", Adjust.config().environment);
    }

    @Test
    public void leanplumStartsTracksMergesAttributesAndServesTheInbox() throws Exception {
        // The first argument selects production: false starts in development mode with the
        // development key, and a second Initialize with true swaps in the production key and
        // leaves development mode.
        RSLeanplumManager.Initialize(false, "lp-app", "dev-key", "prod-key");
        assertTrue(Leanplum.hasStarted());
        assertTrue(Leanplum.isDevelopmentMode());
        assertEquals("dev-key", Leanplum.accessKey());
        RSLeanplumManager.Initialize(true, "lp-app", "dev-key", "prod-key");
        assertEquals("prod-key", Leanplum.accessKey());
        assertFalse(Leanplum.isDevelopmentMode());
        RSLeanplumManager.SetUserIdentifier("user-1");
        assertEquals("user-1", Leanplum.userId());

        HashMap<String, Object> params = new HashMap<>();
        params.put("bet", 5);
        RSLeanplumManager.LogCustomEvent("spin");
        RSLeanplumManager.LogCustomEventWithParams("win", params);
        // Events are kept in call order, and the one logged without parameters is stored with null
        // parameters.
        assertEquals("[Pair{spin null}, Pair{win {bet=5}}]", Leanplum.trackedEvents().toString());

        // Each setter merges into one attribute map instead of replacing it, and some write
        // several keys: this call gives coins=100, xp=20 and level=3, and SetUserAttributes(true,
        // false, 2) gives isMonetizingUser, isWhaleUser and vipTier.
        RSLeanplumManager.SetUserAttributesCoinAndXP(100, 20, 3);
        RSLeanplumManager.SetUserAttributeEnergy(7);
        RSLeanplumManager.SetUserAttributes(true, false, 2);
        RSLeanplumManager.SetUserFirstName("Ann");
        RSLeanplumManager.SetUserEmail("ann@mail");
        // Epoch seconds are stored as date-only strings under joiningDate and lastLogin.
        RSLeanplumManager.SetUserJoiningDate(1699963200L);
        RSLeanplumManager.SetUserLastLoginDate(1700136000L);
        RSLeanplumManager.SetFacebookID("fb-9");
        RSLeanplumManager.SetUserAttributeLowOnCoins(true);
        RSLeanplumManager.SetUserAttributeLowOnEnergy(false);
        RSLeanplumManager.SetUserAttributeSpend(9.5f);
        RSLeanplumManager.SetIsPushPermissionRequested(true);
        RSLeanplumManager.SetNPSBought(false);
        RSLeanplumManager.SetNPSActive(true);
        // SetLastGamePlayed and SetLastPlayedGame both write lastPlayedGame, so the later value g2
        // is the one expected.
        RSLeanplumManager.SetLastGamePlayed("g1");
        RSLeanplumManager.SetHourlyBonusReady(true);
        RSLeanplumManager.SetIsPlayingLatestVersion(false);
        RSLeanplumManager.SetLastSlotUnlocked("s1");
        RSLeanplumManager.SetNextSlotToBeUnlocked("s2");
        RSLeanplumManager.SetMostPlayedGame("g3");
        RSLeanplumManager.SetGameWithLastBigWin("g4");
        RSLeanplumManager.SetLastRoomUnlocked("r1");
        RSLeanplumManager.SetNextQuestRoomToBeUnlocked("r2");
        RSLeanplumManager.SetNextLvlRoomToBeUnlocked("r3");
        RSLeanplumManager.SetUserAttributeLeaderboardRank(12);
        RSLeanplumManager.SetCustomBoolAttribute("vip", true);
        RSLeanplumManager.SetCustomStringAttribute("team", "red");
        RSLeanplumManager.SetUserGroup("B");
        RSLeanplumManager.SetUserAttributePowerUp(4);
        RSLeanplumManager.SetLastPurchaseAmount(1.5f);
        RSLeanplumManager.SetLastCancelledPurchaseInfo("pack-5", 2.5f);
        RSLeanplumManager.SetLastPlayedGame("g2");
        RSLeanplumManager.SetTournamentPlayedStatus(true);
        // Copying into a TreeMap sorts the keys, so the comparison does not depend on the hash
        // order of the attribute map.
        assertEquals("{coins=100, email=ann@mail, energy=7, facebookId=fb-9, firstname=Ann, gameWithLastBigWin=g4, "
                + "hourlyBonusReady=true, isLowOnCoins=true, isLowOnEnergy=false, isMonetizingUser=true, isNPSActive=true, "
                + "isNPSBought=false, isPlayingLatestVersion=false, isPushPermissionRequested=true, isWhaleUser=false, "
                + "joiningDate=2023-11-14, lastCancelledDollarAmount=2.5, lastCancelledInAppPack=pack-5, lastLogin=2023-11-16, "
                + "lastPlayedGame=g2, lastPurchaseAmount=1.5, lastRoomUnlocked=r1, lastSlotUnlocked=s1, leaderboardRank=12, "
                + "level=3, mostPlayedGame=g3, nextLvlRoomToBeUnlocked=r3, nextQuestRoomToBeUnlocked=r2, "
                + "nextSlotToBeUnlocked=s2, playsTournament=true, powerUp=4, spend=9.5, team=red, userIdGroup=B, vip=true, "
                + "vipTier=2, xp=20}", new TreeMap<>(Leanplum.userAttributes()).toString());

        LeanplumInbox.addMessage("m1", "Bonus", "Claim it", "bonus.png", new JSONObject().put("expiryDate", "2030-01-02 03:04:05"));
        LeanplumInbox.addMessage("m2", "News", "Read", "news.png", new JSONObject().put("expiryDate", "soon"));
        assertEquals(2, RSLeanplumManager.GetUnreadMessageCount());
        RSLeanplumManager.ReadMessage("m1");
        assertEquals(1, RSLeanplumManager.GetUnreadMessageCount());
        // The expiry is expected as the epoch seconds of expiryDate read as local time in the
        // system default zone, so it is computed here and holds in any zone.
        long expiry = LocalDateTime.parse("2030-01-02T03:04:05").atZone(ZoneId.systemDefault()).toEpochSecond();
        // An unreadable expiry date leaves both expiry keys out.
        assertEquals("[{\"messageId\":\"m1\",\"title\":\"Bonus\",\"subtitle\":\"Claim it\",\"imageFilePath\":\"bonus.png\","
                + "\"isRead\":true,\"expiryDatetime\":" + expiry + ",\"expiryDate\":\"2030-01-02 03:04:05\"},"
                + "{\"messageId\":\"m2\",\"title\":\"News\",\"subtitle\":\"Read\",\"imageFilePath\":\"news.png\",\"isRead\":false}]",
                RSLeanplumManager.GetInboxMessages());
        // m2 was the only unread message, so removing it leaves m1 alone and the unread count at
        // zero.
        RSLeanplumManager.RemoveInboxMessage("m2");
        assertEquals(Collections.singletonList("m1"), Leanplum.getInbox().messagesIds());
        assertEquals(0, RSLeanplumManager.GetUnreadMessageCount());

        RSLeanplumManager.ForceContentUpdate();
        assertEquals(1, Leanplum.forceContentUpdateCount());
    }
}
