/*
 * Static entry points to the Leanplum SDK. Initialize sets the app ID with either the development
 * or the production key and then starts the SDK with the application context. Most other methods
 * put one or a few named values into a new map and pass it to Leanplum.setUserAttributes. Event
 * methods forward to Leanplum.track. The inbox methods read, mark read or remove inbox messages,
 * and GetInboxMessages serializes every message to a JSON array string.
 */
package com.bradaza.cywjavalib;

import android.content.Context;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInbox;
import com.leanplum.LeanplumInboxMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSLeanplumManager {


    /**
     * Only the key that matches isProd is used; the other is ignored. The app ID is set before
     * start, which uses it.
     */
    public static void Initialize(final boolean isProd, final String leanplumAppID, final String devKey, final String prodKey) {

        if (isProd) {
            Leanplum.setAppIdForProductionMode(leanplumAppID, prodKey);
        } else {
            Leanplum.setAppIdForDevelopmentMode(leanplumAppID, devKey);
        }
        Context ctx = CYWUtil.GetInstance().GetContext().getApplicationContext();
        Leanplum.start(ctx);
    }

    public static void SetUserIdentifier(final String userID) {
        Leanplum.setUserId(userID);
    }

    public static void LogCustomEvent(final String eventName) {
        Leanplum.track(eventName);
    }

    /**
     * params is a raw HashMap, so the types of its keys and values are not checked at compile
     * time; it is passed to track as the event's parameters.
     */
    public static void LogCustomEventWithParams(final String eventName, HashMap params) {
        Leanplum.track(eventName, params);
    }

    public static void SetUserAttributesCoinAndXP(final long coins, final long xp, final long level) {
        // Double-brace initialization makes an anonymous HashMap subclass that fills itself from
        // the captured finals; the three longs are boxed to Long.
        Map<String, Object> attributes = new HashMap() {{
            put("coins", coins);
            put("xp", xp);
            put("level", level);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetUserAttributeEnergy(final long energy) {
        Map<String, Object> attributes = new HashMap() {{
            put("energy", energy);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetUserAttributes(final boolean isMonetizingUser, final boolean isWhaleUser, final int vipTier) {
        Map<String, Object> attributes = new HashMap() {{
            put("isMonetizingUser", isMonetizingUser);
            put("isWhaleUser", isWhaleUser);
            // vipTier is boxed as Integer, while the counters above are sent as Long.
            put("vipTier", vipTier);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetUserFirstName(final String userName) {
        Map<String, Object> attributes = new HashMap() {{
            put("firstname", userName);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetUserEmail(final String userEmail) {
        Map<String, Object> attributes = new HashMap() {{
            put("email", userEmail);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * jd is in seconds since the Unix epoch and becomes milliseconds for Date; the day uses the
     * device's default time zone, so jd 86400 gives "1970-01-02" in UTC. Locale.US keeps the
     * digits ASCII.
     */
    public static void SetUserJoiningDate(final long jd) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String joiningDate = formatter.format(new Date(jd * 1000L));
        Map<String, Object> attributes = new HashMap() {{
            put("joiningDate", joiningDate);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * Uses the same seconds-to-day conversion as SetUserJoiningDate.
     */
    public static void SetUserLastLoginDate(final long lastLoginDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String lastLogin = formatter.format(new Date(lastLoginDate * 1000L));
        Map<String, Object> attributes = new HashMap() {{
            put("lastLogin", lastLogin);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetFacebookID(final String fbId) {
        Map<String, Object> attributes = new HashMap() {{
            put("facebookId", fbId);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetUserAttributeLowOnCoins(final boolean isLowOnCoins) {
        Map<String, Object> attributes = new HashMap() {{
            put("isLowOnCoins", isLowOnCoins);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetUserAttributeLowOnEnergy(final boolean isLowOnEnergy) {
        Map<String, Object> attributes = new HashMap() {{
            put("isLowOnEnergy", isLowOnEnergy);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * spend is boxed as Float.
     */
    public static void SetUserAttributeSpend(final float spend) {
        Map<String, Object> attributes = new HashMap() {{
            put("spend", spend);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetIsPushPermissionRequested(final boolean isPushRequested) {
        Map<String, Object> attributes = new HashMap() {{
            put("isPushPermissionRequested", isPushRequested);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetNPSBought(final boolean isNPSBought) {
        Map<String, Object> attributes = new HashMap() {{
            put("isNPSBought", isNPSBought);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetNPSActive(final boolean isNPSActive) {
        Map<String, Object> attributes = new HashMap() {{
            put("isNPSActive", isNPSActive);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * Writes the key "lastPlayedGame", the same key SetLastPlayedGame writes, so whichever of the
     * two runs last sets the value.
     */
    public static void SetLastGamePlayed(final String lastGamePlayed) {
        Map<String, Object> attributes = new HashMap() {{
            put("lastPlayedGame", lastGamePlayed);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetHourlyBonusReady(final boolean isHourlyBonus) {
        Map<String, Object> attributes = new HashMap() {{
            put("hourlyBonusReady", isHourlyBonus);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetIsPlayingLatestVersion(final boolean isLatestVersion) {
        Map<String, Object> attributes = new HashMap() {{
            put("isPlayingLatestVersion", isLatestVersion);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetLastSlotUnlocked(final String lastSlotUnlocked){
        Map<String, Object> attributes = new HashMap() {{
            put("lastSlotUnlocked", lastSlotUnlocked);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetNextSlotToBeUnlocked(final String nextSlotToBeUnlocked){
        Map<String, Object> attributes = new HashMap() {{
            put("nextSlotToBeUnlocked", nextSlotToBeUnlocked);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetMostPlayedGame(final String mostPlayedGame){
        Map<String, Object> attributes = new HashMap() {{
            put("mostPlayedGame", mostPlayedGame);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetGameWithLastBigWin(final String gameWithLastBigWin){
        Map<String, Object> attributes = new HashMap() {{
            put("gameWithLastBigWin", gameWithLastBigWin);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetLastRoomUnlocked(final String lastRoomUnlocked) {
        Map<String, Object> attributes = new HashMap() {{
            put("lastRoomUnlocked", lastRoomUnlocked);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetNextQuestRoomToBeUnlocked(final String nextQuestRoomToBeUnlocked) {
        Map<String, Object> attributes = new HashMap() {{
            put("nextQuestRoomToBeUnlocked", nextQuestRoomToBeUnlocked);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetNextLvlRoomToBeUnlocked(final String nextLvlRoomToBeUnlocked) {
        Map<String, Object> attributes = new HashMap() {{
            put("nextLvlRoomToBeUnlocked", nextLvlRoomToBeUnlocked);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * The rank is sent as a Long.
     */
    public static void SetUserAttributeLeaderboardRank(final long leaderboardRank){
        Map<String, Object> attributes = new HashMap() {{
            put("leaderboardRank", leaderboardRank);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * keyName comes straight from the caller, so it can name the same key as one of the fixed
     * setters and replace that value.
     */
    public static void SetCustomBoolAttribute(final String keyName, final boolean value) {
        Map<String, Object> attributes = new HashMap() {{
            put(keyName, value);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * Same as SetCustomBoolAttribute but sends a String value.
     */
    public static void SetCustomStringAttribute(final String keyName, final String value) {
        Map<String, Object> attributes = new HashMap() {{
            put(keyName, value);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * Returns the unread count from Leanplum's inbox.
     */
    public static int GetUnreadMessageCount() {
        return Leanplum.getInbox().unreadCount();
    }

    public static void ReadMessage(final String msgID) {
        Leanplum.getInbox().messageForId(msgID).read();
    }

    /**
     * Each element holds messageId, title, subtitle, imageFilePath and isRead, plus expiryDatetime
     * (epoch seconds) and expiryDate when the message data has an expiry date. A message that
     * throws JSONException is left out entirely. An unparsable date keeps the message but without
     * the expiry fields.
     */
    public static String GetInboxMessages() {
        JSONArray jsonArray = new JSONArray();
        LeanplumInbox inbox = Leanplum.getInbox();
        List<String> messageIdsList = inbox.messagesIds();
        for (String msgID: messageIdsList) {
            LeanplumInboxMessage message = inbox.messageForId(msgID);
            try {
                JSONObject messageObject = new JSONObject();
                messageObject.put("messageId", message.getMessageId());
                messageObject.put("title", message.getTitle());
                messageObject.put("subtitle", message.getSubtitle());
                messageObject.put("imageFilePath", message.getImageFilePath());
                messageObject.put("isRead", message.isRead());

                JSONObject jsonObj = message.getData();
                if(jsonObj != null && jsonObj.length() > 0 && jsonObj.has("expiryDate")) {
                    String dateString = jsonObj.getString("expiryDate");
                    // The expiry string is read as "yyyy-MM-dd HH:mm:ss" in the device's default
                    // time zone.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    formatter.setTimeZone(TimeZone.getDefault());
                    Date date = null;
                    try {
                        date = formatter.parse(dateString);
                        long date_epoch;
                        Calendar calendarDate = Calendar.getInstance();
                        calendarDate.setTime(date);
                        // Milliseconds divided by 1000 give whole epoch seconds, the same unit
                        // SetUserJoiningDate takes.
                        date_epoch = calendarDate.getTimeInMillis() / 1000L;

                        messageObject.put("expiryDatetime", date_epoch);
                        // The raw string is kept alongside the parsed seconds.
                        messageObject.put("expiryDate", dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when no JSONException was thrown for this message.
                jsonArray.put(messageObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    public static void RemoveInboxMessage(final String msgID) {
        // Removes the message with this ID from the inbox.
        Leanplum.getInbox().messageForId(msgID).remove();
    }

    /**
     * Asks Leanplum to fetch fresh content from its server.
     */
    public static void ForceContentUpdate() {
        Leanplum.forceContentUpdate();
    }

    /**
     * Stored under the key "userIdGroup".
     */
    public static void SetUserGroup(final String userGroup) {
        Map<String, Object> attributes = new HashMap() {{
            put("userIdGroup", userGroup);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetUserAttributePowerUp(final long powerUp) {
        Map<String, Object> attributes = new HashMap() {{
            put("powerUp", powerUp);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    public static void SetLastPurchaseAmount(final float lastPurchaseAmount) {
        Map<String, Object> attributes = new HashMap() {{
            put("lastPurchaseAmount", lastPurchaseAmount);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * Both values go in one setUserAttributes call; the amount is boxed as Float.
     */
    public static void SetLastCancelledPurchaseInfo(final String lastCancelledInAppPack, final float lastCancelledDollarAmount){
        Map<String, Object> attributes = new HashMap() {{
            put("lastCancelledInAppPack", lastCancelledInAppPack);
            put("lastCancelledDollarAmount", lastCancelledDollarAmount);
        }};
        Leanplum.setUserAttributes(attributes);

    }

    /**
     * Writes the same "lastPlayedGame" key as SetLastGamePlayed.
     */
    public static void SetLastPlayedGame(final String lastPlayedGame) {
        Map<String, Object> attributes = new HashMap() {{
            put("lastPlayedGame", lastPlayedGame);
        }};
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * Stored under the key "playsTournament".
     */
    public static void SetTournamentPlayedStatus(final boolean playsTournament){
        Map<String, Object> attributes = new HashMap() {{
            put("playsTournament", playsTournament);
        }};
        Leanplum.setUserAttributes(attributes);
    }
}
