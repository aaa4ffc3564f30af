/*
 * Logs the calls that the game's Java classes make to their native methods, so tests can check
 * which callbacks fired with no native code behind them. Each nested class is a Robolectric shadow
 * whose methods take the place of one class's static native methods. Each of those methods passes
 * its own name and arguments to record, which appends a formatted string to the shared calls list.
 * Tests read the log through calls(), which hands back a copy, or ask received() whether a call
 * with a given name, and optionally exact arguments, has arrived. The list is static, so entries
 * outlive a test until a caller clears it.
 */
package com.bradaza.cywjavalib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native game (the C++ side, not rebuilt here): a Robolectric shadow of every class
 * that declares native methods, recording each call as it arrives, in order, as "name[arg, ...]".
 */
public class NativeGame {
    /**
     * Holds one string per call in arrival order. Nothing in this class removes entries, so tests
     * clear the list themselves, as PlayBillingTest does before each test. The methods here lock
     * on the list itself, so a call recorded off the test thread cannot interleave with a read.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Formats the arguments with List.toString: record("nativeTrackErrorMessage", "key", "v")
     * stores "nativeTrackErrorMessage[key, v]", and a call with no arguments stores
     * "nativeGameLoaded[]". Primitives arrive boxed through the varargs, so a boolean is written
     * as true and a double as 1.5.
     */
    static void record(String name, Object... args) {
        synchronized (calls) {
            calls.add(name + Arrays.asList(args));
        }
    }

    /** The recorded calls so far. */
    public static List<String> calls() {
        synchronized (calls) {
            // The copy lets callers loop over the log while further calls are recorded, without a
            // ConcurrentModificationException.
            return new ArrayList<>(calls);
        }
    }

    /** Whether a call of that name arrived (with these arguments, when any are given). */
    public static boolean received(String name, Object... args) {
        // Scans a snapshot of the log. With no expected arguments it matches the name plus the
        // opening bracket, so received("nativeProductsLoaded") does not match
        // "nativeProductsLoadedCallBack[]", while any argument list under the exact name does.
        // With arguments the whole string must be equal, so each argument is compared by its text:
        // received("nativeAnimationCompleted", "fx", "hud") matches only
        // "nativeAnimationCompleted[fx, hud]". Passing no arguments therefore cannot demand an
        // empty argument list.
        for (String call : calls())
            if (args.length == 0 ? call.startsWith(name + "[") : call.equals(name + Arrays.asList(args)))
                return true;
        // An empty log, as right after a clear, gives false for every name.
        return false;
    }

    @Implements(AmazonInAppBilling.class)
    public static class ShadowAmazonInAppBilling {
        @Implementation protected static void nativeProductsLoadedCallBack() { record("nativeProductsLoadedCallBack"); }
        @Implementation protected static void nativeProductsLoadFailedCallBack(String message) { record("nativeProductsLoadFailedCallBack", message); }
        @Implementation protected static void nativeProductPurchasedCallBack(String id) { record("nativeProductPurchasedCallBack", id); }
        @Implementation protected static void nativeProductPurchaseFailedCallBack(String message) { record("nativeProductPurchaseFailedCallBack", message); }
        @Implementation protected static void nativeProductPurchaseCancelledCallBack(String message) { record("nativeProductPurchaseCancelledCallBack", message); }
        /**
         * Logs the five strings in parameter order, so a received check on this callback must list
         * product, receipt, signature, request ID and user ID in that order.
         */
        @Implementation protected static void nativeProductReceiptAdapterCallBack(String product, String reciept, String signature, String requestID, String userID) { record("nativeProductReceiptAdapterCallBack", product, reciept, signature, requestID, userID); }
        @Implementation protected static void nativeProductRestoreFailedCallBack(String message) { record("nativeProductRestoreFailedCallBack", message); }
    }

    /**
     * Extends ShadowActivity because Robolectric binds one shadow to a class. That way the
     * activity keeps Robolectric's usual activity behaviour, and only the native location method
     * is replaced.
     */
    @Implements(CYWActivity.class)
    public static class ShadowCYWActivity extends org.robolectric.shadows.ShadowActivity {
        /**
         * The coordinates are logged as boxed doubles, so an expected value must print the same
         * way, such as 10.0 rather than 10.
         */
        @Implementation protected static void nativeUserLocationUpdated(double latitude, double longitude) { record("nativeUserLocationUpdated", latitude, longitude); }
    }

    /**
     * For the callbacks both billing classes share, the names logged here match those in
     * ShadowAmazonInAppBilling, so the log alone does not show which class made such a call. Only
     * the receipt callback differs, by its argument count.
     */
    @Implements(CYWInAppBilling.class)
    public static class ShadowCYWInAppBilling {
        @Implementation protected static void nativeProductsLoadedCallBack() { record("nativeProductsLoadedCallBack"); }
        @Implementation protected static void nativeProductsLoadFailedCallBack(String Message) { record("nativeProductsLoadFailedCallBack", Message); }
        /**
         * Takes four arguments here, against five in ShadowAmazonInAppBilling. PlayBillingTest
         * expects them as product ID, the purchase's original JSON, its signature, and a JSON
         * string with the receipt's currency and prices.
         */
        @Implementation protected static void nativeProductReceiptAdapterCallBack(String Id, String transactionId, String purchaseToken, String infoList) { record("nativeProductReceiptAdapterCallBack", Id, transactionId, purchaseToken, infoList); }
        @Implementation protected static void nativeProductPurchasedCallBack(String Id) { record("nativeProductPurchasedCallBack", Id); }
        /**
         * Only this billing shadow has a pending callback; PlayBillingTest expects it with the
         * product ID when the store answers a purchase as pending.
         */
        @Implementation protected static void nativeProductPurchasePendingCallBack(String Id) { record("nativeProductPurchasePendingCallBack", Id); }
        @Implementation protected static void nativeProductPurchaseFailedCallBack(String Message) { record("nativeProductPurchaseFailedCallBack", Message); }
        @Implementation protected static void nativeProductPurchaseCancelledCallBack(String Message) { record("nativeProductPurchaseCancelledCallBack", Message); }
        @Implementation protected static void nativeProductRestoreFailedCallBack(String Message) { record("nativeProductRestoreFailedCallBack", Message); }
    }

    @Implements(NativeUIController.class)
    public static class ShadowNativeUIController {
        /**
         * The button's tag is logged first and the view's name second, so a click on "spin" inside
         * "hud" appears as "nativeButtonClick[spin, hud]".
         */
        @Implementation protected static void nativeButtonClick(String btnName, String viewName) { record("nativeButtonClick", btnName, viewName); }
        /**
         * NativeUIControllerTest expects the first argument to be the item name for meter and
         * frame animations, such as "meter". For moves and scales it expects the animation ID,
         * prefixed by the item name when an item moves, such as "spin2".
         */
        @Implementation protected static void nativeAnimationCompleted(String animId, String viewName) { record("nativeAnimationCompleted", animId, viewName); }
    }

    @Implements(NativeWebGameScreen.class)
    public static class ShadowNativeWebGameScreen {
        @Implementation protected static void nativeHUDOrientationChanged() { record("nativeHUDOrientationChanged"); }
        /**
         * The orientation flag is logged as true or false.
         */
        @Implementation protected static void nativeOrientationChanged(boolean isPortraitOrientation) { record("nativeOrientationChanged", isPortraitOrientation); }
        @Implementation protected static void nativeLoungeJSCallBack(String jsResult) { record("nativeLoungeJSCallBack", jsResult); }
        @Implementation protected static void nativeJSCallBack(String jsResult) { record("nativeJSCallBack", jsResult); }
        @Implementation protected static void nativeLoyaltyMallJSCallBack(String jsResult) { record("nativeLoyaltyMallJSCallBack", jsResult); }
        @Implementation protected static void nativeGameLoaded() { record("nativeGameLoaded"); }
        @Implementation protected static void nativeLoungeLoaded() { record("nativeLoungeLoaded"); }
        @Implementation protected static void nativeHandleRenderProcessGone() { record("nativeHandleRenderProcessGone"); }
    }

    /**
     * Both attribution callbacks take no arguments and appear as, for example,
     * "nativeAttributionUpdateCallback[]".
     */
    @Implements(RSAdjustManager.class)
    public static class ShadowRSAdjustManager {
        @Implementation protected static void nativeAttributionChangedCallback() { record("nativeAttributionChangedCallback"); }
        @Implementation protected static void nativeAttributionUpdateCallback() { record("nativeAttributionUpdateCallback"); }
    }

    /**
     * Most of these callbacks take no arguments and log only their name. The invite, send-gift and
     * request-gift callbacks log the list string exactly as passed, and nativeTrackFBErrorMessage
     * logs its message.
     */
    @Implements(RSFacebookManager.class)
    public static class ShadowRSFacebookManager {
        @Implementation protected static void nativeFBLikeButtonStatusChangedCallBack(boolean isLiked) { record("nativeFBLikeButtonStatusChangedCallBack", isLiked); }
        @Implementation protected static void nativeFBShareButtonClickedCallBack() { record("nativeFBShareButtonClickedCallBack"); }
        @Implementation protected static void nativeLogInSuccessCallBack() { record("nativeLogInSuccessCallBack"); }
        @Implementation protected static void nativeLogInFailCallBack() { record("nativeLogInFailCallBack"); }
        @Implementation protected static void nativeLogOutSuccessCallBack() { record("nativeLogOutSuccessCallBack"); }
        @Implementation protected static void nativeLogOutFailedCallBack() { record("nativeLogOutFailedCallBack"); }
        @Implementation protected static void nativeGetUserPermisionSuccessCallBack() { record("nativeGetUserPermisionSuccessCallBack"); }
        @Implementation protected static void nativeGetUserPermisionFailedCallBack() { record("nativeGetUserPermisionFailedCallBack"); }
        @Implementation protected static void nativeUserDetailsCallBack() { record("nativeUserDetailsCallBack"); }
        @Implementation protected static void nativeUserDetailsFetchFailedCallBack() { record("nativeUserDetailsFetchFailedCallBack"); }
        @Implementation protected static void nativeFriendsReceivedCallBack() { record("nativeFriendsReceivedCallBack"); }
        @Implementation protected static void nativeFriendsFailedCallBack() { record("nativeFriendsFailedCallBack"); }
        @Implementation protected static void nativeNonPlayingFriendsCallBack() { record("nativeNonPlayingFriendsCallBack"); }
        @Implementation protected static void nativeNonPlayingFriendsFailedCallBack() { record("nativeNonPlayingFriendsFailedCallBack"); }
        @Implementation protected static void nativePublishedCallBack() { record("nativePublishedCallBack"); }
        @Implementation protected static void nativePublishedFailedCallBack() { record("nativePublishedFailedCallBack"); }
        @Implementation protected static void nativeCustomGraphAPICallSuccessCallBack() { record("nativeCustomGraphAPICallSuccessCallBack"); }
        @Implementation protected static void nativeCustomGraphAPICallFailedCallBack() { record("nativeCustomGraphAPICallFailedCallBack"); }
        @Implementation protected static void nativeDeleteAppRequestCallBack() { record("nativeDeleteAppRequestCallBack"); }
        @Implementation protected static void nativeDeleteAppRequestFailedCallBack() { record("nativeDeleteAppRequestFailedCallBack"); }
        @Implementation protected static void nativeAppRequestCallBack() { record("nativeAppRequestCallBack"); }
        @Implementation protected static void nativeAppRequestFailedCallBack() { record("nativeAppRequestFailedCallBack"); }
        @Implementation protected static void nativeInvitedCallBack(String list) { record("nativeInvitedCallBack", list); }
        @Implementation protected static void nativeInviteFailedCallBack() { record("nativeInviteFailedCallBack"); }
        @Implementation protected static void nativeInviteCancelledCallBack() { record("nativeInviteCancelledCallBack"); }
        @Implementation protected static void nativeSendGiftCallBack(String list) { record("nativeSendGiftCallBack", list); }
        @Implementation protected static void nativeSendGiftFailedCallBack() { record("nativeSendGiftFailedCallBack"); }
        @Implementation protected static void nativeSendGiftCancelledCallBack() { record("nativeSendGiftCancelledCallBack"); }
        @Implementation protected static void nativeRequestGiftCallBack(String list) { record("nativeRequestGiftCallBack", list); }
        @Implementation protected static void nativeRequestGiftFailedCallBack() { record("nativeRequestGiftFailedCallBack"); }
        @Implementation protected static void nativeRequestGiftCancelledCallBack() { record("nativeRequestGiftCancelledCallBack"); }
        @Implementation protected static void nativeTrackFBErrorMessage(String exception) { record("nativeTrackFBErrorMessage", exception); }
        @Implementation protected static void nativeAppInviteCallBack() { record("nativeAppInviteCallBack"); }
        @Implementation protected static void nativeAppInviteFailedCallBack() { record("nativeAppInviteFailedCallBack"); }
    }

    /**
     * nativeTrackErrorMessage logs its key and then its value; the other methods here log their
     * name and at most one string.
     */
    @Implements(RSGenericUtils.class)
    public static class ShadowRSGenericUtils {
        @Implementation protected static void nativeFBAppLaunchWithURLScheme() { record("nativeFBAppLaunchWithURLScheme"); }
        @Implementation protected static void nativeAppLaunchWithURLScheme() { record("nativeAppLaunchWithURLScheme"); }
        @Implementation protected static void nativeAppLaunchWithPushNotification() { record("nativeAppLaunchWithPushNotification"); }
        @Implementation protected static void nativeActionSheetShareSuccess(String strMessage) { record("nativeActionSheetShareSuccess", strMessage); }
        @Implementation protected static void nativeActionSheetShareCancel() { record("nativeActionSheetShareCancel"); }
        @Implementation protected static void nativeAdvertisingIDUpdated() { record("nativeAdvertisingIDUpdated"); }
        @Implementation protected static void nativeYoutubeVideoPlayerState(String state) { record("nativeYoutubeVideoPlayerState", state); }
        @Implementation protected static void nativeLoyaltyMallClaim(String event) { record("nativeLoyaltyMallClaim", event); }
        @Implementation protected static void nativeLoyaltyMallExitted() { record("nativeLoyaltyMallExitted"); }
        @Implementation protected static void nativeXPbarUpdatedToNewLevel() { record("nativeXPbarUpdatedToNewLevel"); }
        @Implementation protected static void nativeTrackErrorMessage(String key, String value) { record("nativeTrackErrorMessage", key, value); }
    }

    @Implements(RSNativeTransitionAdapter.class)
    public static class ShadowRSNativeTransitionAdapter {
        /**
         * The in and out completions carry no arguments, so a test can only tell them apart by
         * name.
         */
        @Implementation protected static void nativeInTransitionCompleted() { record("nativeInTransitionCompleted"); }
        @Implementation protected static void nativeOutTransitionCompleted() { record("nativeOutTransitionCompleted"); }
    }

    /**
     * Each login result logs only its name, so a test can tell success from failure but sees no
     * user detail.
     */
    @Implements(RSSocialLoginManager.class)
    public static class ShadowRSSocialLoginManager {
        @Implementation protected static void nativeGoogleLoginSuccessCallback() { record("nativeGoogleLoginSuccessCallback"); }
        @Implementation protected static void nativeGoogleLoginFailedCallback() { record("nativeGoogleLoginFailedCallback"); }
        @Implementation protected static void nativeGoogleLoginWithOneTapSuccessCallback() { record("nativeGoogleLoginWithOneTapSuccessCallback"); }
        @Implementation protected static void nativeGoogleLoginWithOneTapFailedCallback() { record("nativeGoogleLoginWithOneTapFailedCallback"); }
        @Implementation protected static void nativeAppleLoginSuccessCallback() { record("nativeAppleLoginSuccessCallback"); }
        @Implementation protected static void nativeAppleLoginFailedCallback() { record("nativeAppleLoginFailedCallback"); }
    }
}
