/*
 * Tests RSFacebookManager against Facebook SDK classes the test scripts: LoginManager is told
 * which account a login grants, GraphRequest is given answers or errors per method and path and
 * logs each executed request, and AppEventsLogger keeps what was logged. A typical step calls a
 * manager method, answers the screen the SDK started for a result with answer(), then compares the
 * ordered native callback names from NativeGame. The manager keeps login, paging, permission and
 * friend state in static fields, which the reset before each test clears.
 */
package com.bradaza.cywjavalib;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.AttributionIdentifiers;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class FacebookTest extends GameTest {

    /**
     * The paging cursors and the permission-request flag are private statics and so are set by
     * reflection; the wide friend limits are narrowed only where a test needs them.
     */
    @Before
    public void resetFacebook() throws Exception {
        LoginManager.resetAll();
        RSFacebookManager.Initialize();
        RSFacebookManager.RSSetFriendListLimits(500, 500, 100, 100);
        setField("playingFriendsNextPageString", "");
        setField("invitableFriendsNextPageString", "");
        setField("mAccessTokenChangeForPermissionRequest", false);
    }

    /**
     * The device attribution id is global, so the one set in the last test is cleared to keep it
     * out of other tests' Initialize.
     */
    @After
    public void noAttributionId() {
        AttributionIdentifiers.setDeviceAttributionId(null);
    }

    /**
     * The fields are static, so the receiver passed to set is null.
     */
    private static void setField(String name, Object value) throws Exception {
        Field field = RSFacebookManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Answers the screen the SDK started for a result; returns the Intent it was started with. */
    private Intent answer(int resultCode, Intent data) {
        // Robolectric gives null when nothing was started for a result, so calling answer() when
        // no screen opened fails here; tests check for no screen with assertNull instead.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        idle();
        return started;
    }

    /**
     * The account grants a wide permission set so later requests for any of these can succeed, and
     * the login's callbacks are cleared so each test sees only the calls it makes afterwards.
     */
    private void logIn(String... permissions) {
        LoginManager.setLoginAccount("42", "tok", Arrays.asList("email", "public_profile", "user_friends",
                "user_birthday", "user_likes", "publish_actions"), null);
        RSFacebookManager.DoFBLoginWithPermissions(permissions);
        idle();
        answer(RESULT_OK, new Intent());
        NativeGame.calls.clear();
    }

    /**
     * Keeps call order, so one family of callbacks can be compared while others interleave.
     */
    private static List<String> heard(String prefix) {
        return NativeGame.calls().stream().filter(c -> c.startsWith(prefix)).collect(Collectors.toList());
    }

    private static List<String> list(String... calls) {
        return Arrays.asList(calls);
    }

    /**
     * The next page is reached through cursors.after, which is why a second page is registered
     * under the path with "?after=" and that cursor; org.json accepts the unquoted keys and single
     * quotes.
     */
    private static JSONObject page(String data, String after) throws Exception {
        return new JSONObject("{data:" + data + ",paging:{next:'https://graph/next',cursors:{after:'" + after + "'}}}");
    }

    /**
     * The last matching request wins, the path must match exactly as the manager sent it, leading
     * slash included, and null means no such request.
     */
    private static Bundle lastRequest(String path) {
        Bundle found = null;
        for (GraphRequest request : GraphRequest.executedRequests)
            if (request.getGraphPath().equals(path))
                found = request.getParameters();
        return found;
    }

    @Test
    public void logInReportsSuccessTheTrackerFollowsTheTokenAndFailuresAreReported() {
        LoginManager.setLoginAccount("42", "tok", Arrays.asList("email", "public_profile", "user_friends"), null);
        RSFacebookManager.SetReadPermissions(new String[] {"user_friends"});
        // With no token a login screen has to open, and the call returns false.
        assertFalse(RSFacebookManager.OpenSessionWithAllowLoginUI(true));
        idle();
        Intent login = answer(RESULT_OK, new Intent());
        // Compared as sets since the order in the extra is not fixed here; email and
        // public_profile are added to the requested user_friends.
        assertEquals(new HashSet<>(list("user_friends", "email", "public_profile")),
                new HashSet<>(login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS)));
        assertTrue(NativeGame.received("nativeLogInSuccessCallBack"));
        assertTrue(RSFacebookManager.IsLoggedIn() && RSFacebookManager.HasGranted("user_friends"));

        // With a token no screen opens: the token is refreshed and the tracker reports.
        NativeGame.calls.clear();
        assertTrue(RSFacebookManager.OpenSessionWithAllowLoginUI(true));
        idle();
        assertEquals(list("nativeLogInSuccessCallBack[]"), NativeGame.calls());

        // A token the SDK drops brings the login screen back; here it is cancelled, then fails.
        AccessToken.setCurrentAccessToken(null);
        idle();
        // Cancelling reports a failure, and so does an OK result after clearLoginAccount, when no
        // account is granted.
        answer(RESULT_CANCELED, null);
        LoginManager.clearLoginAccount();
        RSFacebookManager.DoFBLoginWithPermissions();
        idle();
        answer(RESULT_OK, new Intent());
        assertEquals(list("nativeLogInSuccessCallBack[]", "nativeLogInFailCallBack[]", "nativeLogInFailCallBack[]"),
                NativeGame.calls());
        assertFalse(RSFacebookManager.IsLoggedIn());
    }

    @Test
    public void logOutEndsTheSessionOrFailsWithoutOne() {
        logIn("user_friends");
        // Logging out drops both the session and the granted permissions and opens no screen;
        // CloseSession with no session left reports the logout failure.
        RSFacebookManager.DoFBLogOut();
        idle();
        assertFalse(RSFacebookManager.IsLoggedIn() || RSFacebookManager.HasGranted("user_friends"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        RSFacebookManager.CloseSession();
        idle();
        assertEquals(list("nativeLogOutSuccessCallBack[]", "nativeLogOutFailedCallBack[]"), NativeGame.calls());
    }

    @Test
    public void morePermissionsAreAskedForPlainOrForced() {
        RSFacebookManager fb = RSFacebookManager.GetInstance();
        // Without a login the request fails. The second argument picks the kind: false asks for
        // publish permission and true for read permission, as the EXTRA_PUBLISH checks show.
        fb.GetUserPermission("user_birthday", true);
        idle();
        assertEquals(list("nativeGetUserPermisionFailedCallBack[]"), NativeGame.calls());

        logIn();
        fb.GetUserPermission("publish_actions", false);
        // Cancelling marks the permission declined; a plain request for it then opens no screen,
        // while the Force call asks again.
        assertTrue(answer(RESULT_CANCELED, null).getBooleanExtra(LoginManager.EXTRA_PUBLISH, false));
        assertTrue(RSFacebookManager.HasDeclined("publish_actions"));
        fb.GetUserPermission("publish_actions", false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        fb.ForceFBRequestForPublishPermission(new String[] {"publish_actions"});
        assertTrue(answer(RESULT_OK, new Intent()).getBooleanExtra(LoginManager.EXTRA_PUBLISH, false));
        fb.GetUserPermission("user_birthday", true);
        assertFalse(answer(RESULT_OK, new Intent()).getBooleanExtra(LoginManager.EXTRA_PUBLISH, true));
        fb.ForceFBRequestForReadPermission(new String[] {"user_birthday", "user_likes"});
        // user_birthday is already granted, so only user_likes is requested.
        assertEquals(list("user_likes"), answer(RESULT_OK, new Intent()).getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));

        assertTrue(RSFacebookManager.HasGranted("publish_actions") && RSFacebookManager.HasGranted("user_birthday")
                && RSFacebookManager.HasGranted("user_likes"));
        // Only two failures are heard, though the declined permission was asked for twice after
        // login.
        assertEquals(list("nativeGetUserPermisionFailedCallBack[]", "nativeGetUserPermisionFailedCallBack[]",
                "nativeGetUserPermisionSuccessCallBack[]", "nativeGetUserPermisionSuccessCallBack[]",
                "nativeGetUserPermisionSuccessCallBack[]"), heard("nativeGetUserPermision"));
    }

    @Test
    public void userProfileFillsTheGetters() throws Exception {
        RSFacebookManager.PopulateUserDetails();
        idle();
        assertEquals(list("nativeUserDetailsFetchFailedCallBack[]"), NativeGame.calls());
        logIn();
        // With no answer registered for "me" yet, this fetch fails and gives the first callback in
        // the list checked below; the earlier failure was cleared by logIn().
        RSFacebookManager.PopulateUserDetails();
        idle();
        GraphRequest.putResponse(HttpMethod.GET, "me", new JSONObject(
                "{id:'4 2',name:'Ann Lee',first_name:'Ann',last_name:'Lee',gender:'female',email:'ann@example.example'}"));
        RSFacebookManager.PopulateUserDetails();
        idle();
        assertEquals("id,name,first_name,last_name,gender,email", lastRequest("me").getString("fields"));
        assertEquals(list("nativeUserDetailsFetchFailedCallBack[]", "nativeUserDetailsCallBack[]"), NativeGame.calls());
        // GetUserID gives "42", the login account's id, not the answer's id field "4 2"; the
        // session id and token also come from the login account.
        assertEquals(list("42", "Ann Lee", "Ann", "Lee", "female", "ann@example.example", "42", "tok"),
                list(RSFacebookManager.GetUserID(), RSFacebookManager.GetUserName(), RSFacebookManager.GetFirstName(),
                        RSFacebookManager.GetLastName(), RSFacebookManager.GetGender(), RSFacebookManager.GetEmail(),
                        RSFacebookManager.GetSessionUserId(), RSFacebookManager.GetFBAccessToken()));
    }

    @Test
    public void friendsArriveOverPagesWithinTheLimits() throws Exception {
        logIn();
        // With limits (3, 500, 2, 100) the third value is sent as limit=2, and the playing friends
        // list is expected to hold three entries though all four friends from both pages reach
        // GetFriendsData.
        RSFacebookManager.RSSetFriendListLimits(3, 500, 2, 100);
        GraphRequest.putResponse(HttpMethod.GET, "me/friends", page("[{id:'1',name:'Ann'},{id:'2',name:'Zoë'}]", "p2"));
        GraphRequest.putResponse(HttpMethod.GET, "me/friends?after=p2", page("[{id:'3',name:'Bo 2'},{id:'4',name:'Cy'}]", "p3"));
        GraphRequest.putResponse(HttpMethod.GET, "me/invitable_friends", new JSONObject("{data:[{id:'9',name:'Di'}]}"));
        RSFacebookManager.PopulateFriendsDetails(true);
        // Logged in without user_friends, the fetch first opens a permission screen asking for
        // that permission alone.
        assertEquals(list("user_friends"), answer(RESULT_OK, new Intent()).getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));

        assertEquals("2", lastRequest("/me/friends").getString("limit"));
        assertEquals(list("nativeGetUserPermisionSuccessCallBack[]", "nativeFriendsReceivedCallBack[]",
                "nativeNonPlayingFriendsCallBack[]", "nativeFriendsReceivedCallBack[]"), NativeGame.calls());
        // The grant was no login, but a later login that refreshes the token is.
        RSFacebookManager.DoFBLoginWithPermissions();
        idle();
        assertEquals("nativeLogInSuccessCallBack[]", NativeGame.calls().get(4));
        // Both pages merge in order: ids 1 and 2 from the first, 3 and 4 from the page reached
        // through cursor p2.
        assertEquals(list("1", "2", "3", "4"), list(RSFacebookManager.GetFriendsData()));
        assertEquals(list("Ann", "Zoë", "Bo 2", "Cy"), list(RSFacebookManager.GetFriendsName()));
        assertEquals(3, new JSONArray(RSFacebookManager.GetPlayingFriendsList()).length());
        // The invitable friend fills the non-playing getters; index 1 is past its single entry and
        // gives an empty string, hence the two spaces before the count of 1.
        assertEquals("Di 9  1", RSFacebookManager.GetNonPlayingFriendsName(0) + " " + RSFacebookManager.GetNonPlayingFriendsID(0)
                + " " + RSFacebookManager.GetNonPlayingFriendsID(1) + " " + RSFacebookManager.GetNonPlayingFriendsCount());
        assertTrue(RSFacebookManager.GetInvitableFriends().contains("\"Di\""));

        // A complete list is reported again without fetching; after logout it is fetched anew.
        int fetched = GraphRequest.executedRequests.size();
        RSFacebookManager.PopulateFriendsDetails(false);
        idle();
        assertEquals(fetched, GraphRequest.executedRequests.size());
        // After logout and a new login the list is fetched again and the same callbacks as the
        // first fetch are heard, without the permission grant.
        RSFacebookManager.DoFBLogOut();
        logIn();
        RSFacebookManager.PopulateFriendsDetails(false);
        idle();
        assertEquals(4, RSFacebookManager.GetFriendsCount());
        assertEquals(list("nativeFriendsReceivedCallBack[]", "nativeNonPlayingFriendsCallBack[]", "nativeFriendsReceivedCallBack[]"),
                NativeGame.calls());
    }

    @Test
    public void friendsFailWithoutTokenPermissionOrAGoodAnswer() throws Exception {
        List<String> allFail = list("nativeFriendsFailedCallBack[]", "nativeNonPlayingFriendsFailedCallBack[]",
                "nativeGetUserPermisionFailedCallBack[]");
        // With no token both friend lists fail, with no permission callback.
        RSFacebookManager.PopulateFriendsDetails(true);
        idle();
        assertEquals(allFail.subList(0, 2), NativeGame.calls());
        logIn();
        // With false and no user_friends granted, all three failures follow.
        RSFacebookManager.PopulateFriendsDetails(false);
        idle();
        assertEquals(allFail, NativeGame.calls());
        NativeGame.calls.clear();
        RSFacebookManager.PopulateFriendsDetails(true);
        // A cancelled grant gives the three failures, and a second request then opens no screen
        // for the declined permission and fails the same way, six calls in all.
        answer(RESULT_CANCELED, null);
        RSFacebookManager.PopulateFriendsDetails(true);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(6, NativeGame.calls().size());
        assertEquals(allFail, NativeGame.calls().subList(0, 3));
        assertEquals(allFail, NativeGame.calls().subList(3, 6));

        RSFacebookManager.DoFBLogOut();
        logIn("user_friends");
        // Error code 190 on the friends path and an invitable answer with no data both fail, and
        // the error is also passed on through nativeTrackFBErrorMessage.
        GraphRequest.putError(HttpMethod.GET, "me/friends", 190, "expired");
        GraphRequest.putResponse(HttpMethod.GET, "me/invitable_friends", new JSONObject("{paging:{}}"));
        RSFacebookManager.PopulateFriendsDetails(false);
        idle();
        assertEquals(3, NativeGame.calls().size());
        assertTrue(NativeGame.received("nativeFriendsFailedCallBack") && NativeGame.received("nativeNonPlayingFriendsFailedCallBack")
                && NativeGame.received("nativeTrackFBErrorMessage"));
    }

    @Test
    public void feedStoriesAndCustomGraphCallsArePosted() throws Exception {
        // Without a login the post fails.
        RSFacebookManager.PublishToFeed(new String[] {"message"}, new String[] {"hi"});
        idle();
        assertEquals(list("nativePublishedFailedCallBack[]"), NativeGame.calls());

        logIn();
        GraphRequest.putResponse(HttpMethod.POST, "me/feed", new JSONObject("{id:'f1'}"));
        GraphRequest.putResponse(HttpMethod.POST, "me/game:beat", new JSONObject("{id:'s1'}"));
        GraphRequest.putResponse(HttpMethod.POST, "123/comments", new JSONObject("{id:'c1'}"));
        RSFacebookManager.PublishToFeed(new String[] {"message"}, new String[] {"hi"});
        // The post needs publish permission: the first try opens a screen that is cancelled, and
        // the second opens none for the declined permission.
        answer(RESULT_CANCELED, null);
        RSFacebookManager.PublishToFeed(new String[] {"message"}, new String[] {"hi"});
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // With true a permission screen still opens, and its OK answer grants the permission; keys
        // and values pair up by index into the request parameters.
        RSFacebookManager.PublishToFeedInBackground(new String[] {"message", "link"}, new String[] {"hi", "https://example.example/"}, true);
        answer(RESULT_OK, new Intent());
        assertEquals("hi https://example.example/", lastRequest("me/feed").getString("message") + " " + lastRequest("me/feed").getString("link"));
        RSFacebookManager.RSPublishOpenGraphStory("me/game:beat", "level", "https://example.example/level/1");
        // The explicit variant adds the message and sets fb:explicitly_shared to true.
        RSFacebookManager.RSPublishOpenGraphStoryExplicit("me/game:lose", "level", "https://example.example/level/2", "So close", false);
        idle();
        assertEquals("https://example.example/level/1", lastRequest("me/game:beat").getString("level"));
        Bundle explicit = lastRequest("me/game:lose");
        assertTrue(explicit.getString("message").equals("So close") && explicit.getBoolean("fb:explicitly_shared"));
        assertEquals(list("nativeGetUserPermisionFailedCallBack[]", "nativeGetUserPermisionSuccessCallBack[]"), heard("nativeGetUserPermision"));
        assertEquals(list("nativePublishedCallBack[]", "nativePublishedCallBack[]", "nativePublishedFailedCallBack[]"), heard("nativePublished"));

        NativeGame.calls.clear();
        // Method names map to HttpMethod: "post" to POST, "delete" to DELETE, and "put" is sent as
        // POST. Empty key and value arrays are accepted, and the delete on "123", which has no
        // registered answer, fails.
        RSFacebookManager.RSCustomGraphAPICall("123/comments", "post", new String[] {"message"}, new String[] {"gg"});
        RSFacebookManager.RSCustomGraphAPICall("123", "delete", new String[0], new String[0]);
        idle();
        assertEquals("gg", lastRequest("123/comments").getString("message"));
        assertEquals(HttpMethod.DELETE, GraphRequest.executedRequests.get(GraphRequest.executedRequests.size() - 1).getHttpMethod());
        RSFacebookManager.RSCustomGraphAPICall("123/comments", "put", new String[] {"message"}, new String[] {"gg!"});
        idle();
        assertEquals(HttpMethod.POST, GraphRequest.executedRequests.get(GraphRequest.executedRequests.size() - 1).getHttpMethod());
        assertEquals(list("nativeCustomGraphAPICallSuccessCallBack[]", "nativeCustomGraphAPICallFailedCallBack[]",
                "nativeCustomGraphAPICallSuccessCallBack[]"), NativeGame.calls());
    }

    @Test
    public void invitesGiftsAndAppRequests() throws Exception {
        // Game requests need no login here. The dialog gets action_type SEND, the object id, the
        // recipients under "to" and the request data, and the success callback carries the
        // recipients returned in the result.
        RSFacebookManager.SendGift("d1", "Gift", "Take it", "obj1", new String[] {"111"});
        idle();
        Intent gift = answer(RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_RECIPIENTS, new String[] {"111"}));
        assertEquals("SEND obj1 [111] d1", gift.getStringExtra("action_type") + " " + gift.getStringExtra("object_id")
                + " " + gift.getStringArrayListExtra("to") + " " + gift.getStringExtra("data"));
        RSFacebookManager.InviteFriends("Join us");
        idle();
        Intent invite = answer(RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_RECIPIENTS, new String[] {"111", "222"}));
        // The one-argument invite filters to APP_NON_USERS.
        assertEquals("Join us APP_NON_USERS", invite.getStringExtra("message") + " " + invite.getStringExtra("filters"));
        RSFacebookManager.RequestGift("d2", "Help", "Send lives", "obj2", new String[] {"222"});
        idle();
        assertEquals("ASKFOR", answer(RESULT_CANCELED, null).getStringExtra("action_type"));
        RSFacebookManager.SendOrRequestGift("send", "d3", "Gift", "More", new String[] {"333"});
        idle();
        // An OK result carrying EXTRA_ERROR counts as a failure, reported as a send failure for
        // the "send" type.
        answer(RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_ERROR, "boom"));
        RSFacebookManager.InviteFriends("d4", "Play", "Join", new String[] {"444"});
        idle();
        // A cancelled invite is reported as cancelled by this four-argument overload, but as
        // failed by the one-argument overload below.
        answer(RESULT_CANCELED, null);
        RSFacebookManager.InviteFriends("Join us");
        idle();
        answer(RESULT_CANCELED, null);
        assertEquals(list("nativeSendGiftCallBack[[111]]", "nativeInvitedCallBack[[111, 222]]", "nativeRequestGiftCancelledCallBack[]",
                "nativeSendGiftFailedCallBack[]", "nativeInviteCancelledCallBack[]", "nativeInviteFailedCallBack[]"), NativeGame.calls());

        logIn();
        GraphRequest.putResponse(HttpMethod.GET, "me/apprequests", new JSONObject("{data:[{id:'r1',message:'Lives!'}]}"));
        GraphRequest.putResponse(HttpMethod.DELETE, "r1", null);
        RSFacebookManager.GetAppRequests();
        idle();
        // App requests are fetched fifty at a time.
        assertEquals("50", lastRequest("/me/apprequests").getString("limit"));
        assertEquals(1, RSFacebookManager.GetAppRequestArraySize());
        // Index 1 is past the one request and gives an empty string.
        assertEquals("Lives! r1 ", RSFacebookManager.GetAppRequestsData(0, "message") + " " + RSFacebookManager.GetAppRequestsData(0, "id")
                + " " + RSFacebookManager.GetAppRequestsData(1, "id"));
        // r1 has a registered empty answer and is deleted; r2 has none and fails.
        RSFacebookManager.DeleteAppRequest("r1");
        RSFacebookManager.DeleteAppRequest("r2");
        GraphRequest.putError(HttpMethod.GET, "me/apprequests", 190, "expired");
        RSFacebookManager.GetAppRequests();
        idle();
        assertEquals(list("nativeAppRequestCallBack[]", "nativeDeleteAppRequestCallBack[]", "nativeDeleteAppRequestFailedCallBack[]",
                "nativeAppRequestFailedCallBack[]"), NativeGame.calls());
    }

    @Test
    public void photoShareShareButtonAndAppEvents() throws Exception {
        logIn();
        File photo = new File(activity.getFilesDir(), "win.png");
        // The photo is copied out of the app assets so the share reads a real file path.
        try (InputStream in = activity.getAssets().open("spin_00.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GraphRequest.putResponse(HttpMethod.POST, "me/photos", new JSONObject("{id:'ph1'}"));
        RSFacebookManager.SharePhotoContentInFB(photo.getPath(), "Big win");
        idle();
        Bundle shared = lastRequest("me/photos");
        assertEquals("Big win", shared.getString("caption"));
        // The post carries the caption and the image as a parcelable "picture" parameter.
        assertNotNull(shared.getParcelable("picture"));

        RSFacebookManager.ShowShareButtonWithURL("https://example.example/win", 200, 100, 50);
        // A second show while a button is present is ignored, so one child stays, with the first
        // URL and position.
        RSFacebookManager.ShowShareButtonWithURL("https://example.example/other", 0, 0, 0);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        ShareButton button = (ShareButton) content.getChildAt(0);
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // For the arguments 200, 100 and 50, x is expected at 130 and y 180 above the bottom of
        // the screen.
        assertEquals(Arrays.asList(130f, screen.y - 180f), Arrays.asList(button.getX(), button.getY()));
        button.performClick();
        assertEquals("https://example.example/win", answer(RESULT_OK, new Intent()).getStringExtra(ShareButton.EXTRA_CONTENT_URL));
        assertEquals(list("nativeFBShareButtonClickedCallBack[]"), NativeGame.calls());
        RSFacebookManager.HideShareButtonWithURL();
        idle();
        assertEquals(0, content.getChildCount());

        RSFacebookManager.FbLogPurchase(0.99, "USD", "coins_100");
        RSFacebookManager.FbLogEvent(new String[] {"level"}, new String[] {"3"}, "level_up", 5);
        RSFacebookManager.SetUserId("u42");
        idle();
        AppEventsLogger.Purchase purchase = AppEventsLogger.purchases.get(0);
        // The purchase keeps the product id under the "pack" parameter, and the amount prints with
        // sixteen decimals.
        assertEquals("0.9900000000000000 USD coins_100", purchase.amount + " " + purchase.currency + " " + purchase.parameters.getString("pack"));
        AppEventsLogger.Event event = AppEventsLogger.events.get(0);
        // Event parameters pair keys with values by index, and the integer value 5 is kept as
        // valueToSum 5.0.
        assertEquals("level_up 5.0 3", event.name + " " + event.valueToSum + " " + event.parameters.getString("level"));
        assertEquals("u42", AppEventsLogger.getUserID());
        AttributionIdentifiers.setDeviceAttributionId("attr-1");
        RSFacebookManager.Initialize();
        assertEquals("attr-1", RSFacebookManager.GetAttributionId());
    }
}
