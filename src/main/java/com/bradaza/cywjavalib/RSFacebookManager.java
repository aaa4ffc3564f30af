/*
 * Connects a native game layer to the Facebook Android SDK. Native code calls the static methods
 * to log in, request permissions, fetch the user and friends, publish stories, log app events and
 * open game-request dialogs. Most results come back through a private helper that moves to the UI
 * thread and then calls a matching native method. GetInstance must run first, because Initialize
 * creates the permission sets, caches, CallbackManager, invite dialog and token tracker that the
 * other methods read. The hosting activity must be a CYWActivity and must pass its activity
 * results to onActivityResultFB. Without that, no login, permission, share or dialog callback
 * fires.
 */
package com.bradaza.cywjavalib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.AttributionIdentifiers;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareButton;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton only for its instance methods: the permission requests (GetUserPermission,
 * RequestFBFor..., ForceFBRequestFor...) need the object from GetInstance. Every other member is
 * static, but those members still depend on the state Initialize sets up when the instance is
 * first created.
 */
@SuppressWarnings("rawtypes")
public class RSFacebookManager implements ResultListner
{
	/**
	 * RSFacebookManager singleton instance assessor
	 */
	private static RSFacebookManager instance = null;
	private static final String TAG = "RSFacebookManager";

	/**
	 * Raw friend JSONObjects from the /me/friends pages, appended in the order pages arrive. The
	 * getters wrap this list in a JSONArray and read it by index. DoFBLogOut clears it.
	 */
	public static ArrayList<Object> playingFriends;
	/**
	 * Raw JSONObjects from the /me/invitable_friends pages, appended as pages arrive.
	 * GetNonPlayingFriendsName, GetNonPlayingFriendsID and GetInvitableFriends all read from this
	 * list.
	 */
	public static ArrayList<Object> invitableFriends;
	/**
	 * The one dialog that the single-argument InviteFriends reuses. The gift and multi-argument
	 * invite methods create a new dialog on each call instead.
	 */
	public static GameRequestDialog inviteDialog;
	/**
	 * Built once in Initialize and registered again on inviteDialog before each show. Its three
	 * outcomes map onto two native reports.
	 */
	private static FacebookCallback<GameRequestDialog.Result> inviteCallback;
	/**
	 * Set once in Initialize if the SDK returns attribution identifiers, and left empty otherwise.
	 * If the SDK returns an identifier object with a null id, the field holds null, and
	 * GetAttributionId turns that into an empty string.
	 */
	public static String fbAttributionId = "";
	/**
	 * Set to true when paging stops for the playing-friends list. While true,
	 * PopulatePlayingFriendsDetails skips the network and reports the cached list again. Only
	 * DoFBLogOut (or a new Initialize) resets it.
	 */
	static boolean playingFriendsListComplete;
	/**
	 * Same role as the playing-friends flag, for the invitable list that
	 * PopulateNonPlayingFriendsDetails fills.
	 */
	static boolean invitableFriendsListComplete;

	/**
	 * The total limits are checked after a page is appended, so a list can pass its limit by up to
	 * one page. With a total of 150 and a page size of 100, the first page gives 100, which is
	 * below 150, so a second page is fetched and the list ends at 200.
	 */
	private static int playingFriendsTotalLimit = 500;
	private static int invitableFriendsTotalLimit = 500;
	/**
	 * Sent as the limit parameter of every page request. RSSetFriendListLimits can change it
	 * between fetches.
	 */
	private static int playingFriendsPageLimit = 100;
	private static int invitableFriendsPageLimit = 100;
	/**
	 * The after cursor of the last page received. An empty string means the next request starts
	 * from the first page, which is why DoFBLogOut resets both cursors.
	 */
	private static String playingFriendsNextPageString = "";
	private static String invitableFriendsNextPageString = "";
	/**
	 * Constructor which prevents instantiation out of the class
	 * You can perform your initialization in Initialize() function
	 */
	private RSFacebookManager() { }

	/**
	 * Access the RSFacebookManager singleton instance
	 * 
	 * @return RSFacebookManager singleton instance
	 */
	public static synchronized RSFacebookManager GetInstance()
	{
		// Initialize runs only when the first instance is created, inside the class lock. Two
		// threads making the first call at the same time therefore cannot build two sets of state.
		if(instance == null)
		{
			instance = new RSFacebookManager();
			Initialize();
		}
		return instance;
	}

	/**
	 * Every login, permission, share and game-request callback in this class is registered on this
	 * one manager. onActivityResultFB passes activity results to it, and that is how those
	 * callbacks get invoked.
	 */
	public static CallbackManager callbackManager;
	/**
	 * The permissions every login asks for. SetReadPermissions only adds to this set, and
	 * DoFBLogOut leaves it unchanged, so the next login after a logout asks for the same
	 * permissions.
	 */
	public static HashSet<String> readPermissions;
	/**
	 * A local record of granted permissions, built from the token after each login or permission
	 * result. HasGranted and every permission check in this class read this set instead of the
	 * live token.
	 */
	public static HashSet<String> acceptedPermissions;
	/**
	 * Permissions the SDK reported as declined, plus everything requested in a dialog the user
	 * cancelled. A permission can be in both sets if it is granted after being declined, and
	 * RSPublishOpenGraphStory checks for that case.
	 */
	public static HashSet<String> declinedPermissions;
	/**
	 * Every field of the last /me reply, stored as strings. The Get... getters read it and return
	 * an empty string for any missing key.
	 */
	public static HashMap<String, String> userInfo;
	private static ShareButton mShareButton;
	public static AccessTokenTracker accessTokenTracker;
	private static RelativeLayout.LayoutParams mShareLayoutParams;
	/**
	 * Set to true while a share button added by ShowShareButtonWithURL is on screen. This stops a
	 * second button from being added until HideShareButtonWithURL removes the first and clears the
	 * flag.
	 */
	private static boolean mShareButtonOnScreen;
	/**
	 * PopulateFriendsDetails sets this before it asks for user_friends. The token tracker reads it
	 * so that the token change from that grant is not reported as a login, and the tracker clears
	 * it afterwards. The login callback also clears it on cancel or error.
	 */
	private static boolean mAccessTokenChangeForPermissionRequest;
	/**
	 * The data array from the last GetAppRequests reply. It is null before any fetch and after a
	 * failed fetch, and GetAppRequestsData and GetAppRequestArraySize treat null as an empty list.
	 */
	private static JSONArray allAppRequest;

	private static RelativeLayout.LayoutParams likeViewLayout;
	private static RelativeLayout.LayoutParams layout;
	private static boolean likeViewLoaded = false;

	/**
	 * Function for initialization of your class or instance
	 * 
	 * @return void
	 */
	public static void Initialize()
	{
		// Each call builds new, empty collections. Calling Initialize again therefore drops cached
		// permissions, user details and friend lists, and callbacks registered on the previous
		// CallbackManager stop receiving results.
		readPermissions = new HashSet<String>();
		acceptedPermissions = new HashSet<String>();
		declinedPermissions = new HashSet<String>();
		userInfo = new HashMap<String, String>();
		playingFriends = new ArrayList<Object>();
		invitableFriends = new ArrayList<Object>();
		callbackManager = CallbackManager.Factory.create();
		
		// The context must be a CYWActivity, or the cast throws. The dialog is bound to that
		// activity for as long as the class is in use.
		inviteDialog = new GameRequestDialog((CYWActivity)CYWUtil.GetInstance().GetContext());
		invitableFriendsListComplete = false;
		playingFriendsListComplete = false;
		AttributionIdentifiers identifiers = AttributionIdentifiers.getAttributionIdentifiers(CYWUtil.GetInstance().GetContext());
		if (identifiers != null)
			fbAttributionId = identifiers.getAttributionId();
		// Runs on every token change the SDK reports. If the new token is null, a login starts
		// again with the stored read permissions. If the token is not null, the granted
		// permissions are merged in, and the branches below decide whether the change counts as a
		// login.
		accessTokenTracker = new AccessTokenTracker() 
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) 
			{
				Log.v(TAG, "AccessToken Changed");
				if(newAccessToken == null)
				{
					DoFBLoginWithPermissions(readPermissions.toArray(new String[readPermissions.size()]));
				}
				else
				{
					// The permissions are taken from the SDK's current token, not from
					// newAccessToken. They are only added, so a permission revoked elsewhere stays
					// in acceptedPermissions until DoFBLogOut clears the set.
					acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
					// A change in permission count between two non-null tokens means a permission
					// grant rather than a fresh login. While a friends-permission request is
					// pending, the flag keeps this from being reported to the native side as a
					// login success. The grant ends the request, so the flag is cleared.
					if((oldAccessToken != null) && (oldAccessToken.getPermissions().size() != newAccessToken.getPermissions().size()))
					{
						if(!mAccessTokenChangeForPermissionRequest)
						{
							LogInSuccessCallBack();
						}
						mAccessTokenChangeForPermissionRequest = false;
					}
					else
					{
						// When the permission count is the same but a friends request is pending,
						// the change is treated as the result of that request. It is therefore not
						// reported, and the flag is cleared.
						if(mAccessTokenChangeForPermissionRequest)
						{
							mAccessTokenChangeForPermissionRequest = false;
							return;
						}
						// A fresh login (no old token) is reported by the login callback.
						else if(oldAccessToken != null)
						{
							LogInSuccessCallBack();
						}
					}
				}
		    }
		};
		// Cancel and error both end in InviteFailedCallBack. Only the four-argument InviteFriends
		// has a separate cancelled report.
		inviteCallback = new FacebookCallback<GameRequestDialog.Result>() {
				public void onSuccess(GameRequestDialog.Result result) {
					// The recipient ids reach native code as one string in List.toString form. For
					// example, two recipients give "[111, 222]".
					InvitedCallBack(result.getRequestRecipients().toString());
				}
				public void onCancel() {
					InviteFailedCallBack();
				}
				public void onError(FacebookException error) {
					InviteFailedCallBack();
				}
		};
	}

	//Helper functions
	public static boolean IsLoggedIn() 
  {
		if (AccessToken.getCurrentAccessToken() != null) 
    {
			return true;
		} 
    else 
    {
			return false;
		}
	}
	
    /**
     * Merges into readPermissions instead of replacing it. Calling with {"user_likes"} and then
     * {"user_birthday"} leaves both in the set. The change takes effect at the next login.
     */
    public static void SetReadPermissions(String[] _permissions) 
    {
    	HashSet<String> permissions = new HashSet<String>();
    	for (int i = 0; i < _permissions.length; i++) 
    	{
    		permissions.add(_permissions[i]);
    	}
    	readPermissions.addAll(permissions);
    }

    /**
     * Both branches start the same login routine. The return value describes the state before the
     * call: false means no token existed and a login dialog is starting, and true means the
     * existing token is being refreshed.
     */
    public static boolean OpenSessionWithAllowLoginUI(boolean allowLoginUI) 
    {
    	if (AccessToken.getCurrentAccessToken() == null) 
    	{
    		DoFBLoginWithPermissions();
    		return false;
    	} 
    	else 
    	{
    		DoFBLoginWithPermissions();
    		return true;
    	}
    }

    /**
     * email and public_profile are always added, so an empty array still asks for those two. The
     * work is moved to the UI thread. If a token already exists, no dialog opens: the token is
     * only refreshed, and any resulting change goes to the tracker.
     */
    public static void DoFBLoginWithPermissions(String[] _permissions) 
    {
    	final HashSet<String> permissions = new HashSet<String>();
    	for (int i = 0; i < _permissions.length; i++) 
    	{
    		permissions.add(_permissions[i]);
    	}
    	permissions.add("email");
    	permissions.add("public_profile");
    	((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
    	{
      		@Override
      		public void run() 
      		{
    			CYWActivity activity = (CYWActivity) CYWUtil.GetInstance().GetContext();
    			if (AccessToken.getCurrentAccessToken() == null) 
    			{
    				// The callback is registered just before the login starts because the SDK
    				// delivers the result to the login callback registered most recently. Each
    				// caller in this class therefore registers its own callback right before
    				// logging in.
    				LoginManager.getInstance().registerCallback(callbackManager,
    						new FacebookCallback<LoginResult>() {
		            @Override
		            public void onSuccess(LoginResult loginResult) 
		            {
		            	// On success, both the granted and the declined lists are copied from the
		            	// new token, so HasDeclined works for permissions the user refused in this
		            	// dialog.
		            	acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
		          		declinedPermissions.addAll(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
		          		Log.v(TAG, "Login Successful");
		          		LogInSuccessCallBack();
					      }

					      @Override
					      public void onCancel() 
					      {
					      	Log.v(TAG, "Login Cancelled ");
					      	// Cancelling the login dialog and an SDK error both send the same
					      	// failure report to native code.
					      	LogInFailCallBack();
					      }

					      @Override
					      public void onError(FacebookException exception) 
					      {
					      	Log.v(TAG, "Login Failed with error: ");
					      	exception.printStackTrace();
					      	LogInFailCallBack();
					      }
    				});
    				LoginManager.getInstance().logInWithReadPermissions(
    					activity, permissions);
    			}
    			else
    			{
    				// Only a refresh. If the token changes, the tracker's non-null branch reports
    				// LogInSuccessCallBack because an old token exists.
    				AccessToken.refreshCurrentAccessTokenAsync();
    			}

      		}});
    }
    /**
     * Returns without doing anything if Initialize has not run, because readPermissions is still
     * null then. Otherwise it logs in with the stored read permissions.
     */
    public static void DoFBLoginWithPermissions() 
    {
    	if (readPermissions == null) 
    	{
    		return;
    	}
    	DoFBLoginWithPermissions(readPermissions.toArray(new String[readPermissions.size()]));
    }

    public static void CloseSession() 
    {
    	DoFBLogOut();
    }

    public static void DoFBLogOut() 
    {
      // With no token, nothing is cleared and LogOutFailCallBack is sent, so a second logout in a
      // row always reports failure.
      if (AccessToken.getCurrentAccessToken() != null) 
      {
        // The caches, complete flags and paging cursors are reset so the next populate calls
        // fetch everything again.
        acceptedPermissions.clear();
        declinedPermissions.clear();
        userInfo.clear();
        playingFriends.clear();
        invitableFriends.clear();
        playingFriendsListComplete = false;
        invitableFriendsListComplete = false;
        playingFriendsNextPageString = "";
        invitableFriendsNextPageString = "";
        // Tracking stops before logOut. If it stopped afterwards, the null token that logOut
        // produces would reach the tracker, and its null branch would start a new login
        // immediately.
        accessTokenTracker.stopTracking();
        LoginManager.getInstance().logOut();
        LogOutSuccessCallBack();
      } 
      else 
      {
    	  Log.v(TAG, "Do FB Login");
        LogOutFailCallBack();
      }
    }

    /**
     * Wraps one permission name in a set and sends it down the read or publish path, chosen by
     * isRead. The filtering and the callbacks are those of the two RequestFBFor... methods.
     */
    public void GetUserPermission(String permission, boolean isRead)
    {
    	HashSet<String> permissions = new HashSet<String>();
    	permissions.add(permission);
    	if(isRead)
    	{
    		RequestFBForReadPermission(permissions.toArray(new String[permissions.size()]));
    	}
    	else
    	{
    		RequestFBForPublishPermission(permissions.toArray(new String[permissions.size()]));
    	}
    }
    
    public void RequestFBForReadPermission(String[] _permissions) 
    {
    	// Copying into a HashSet removes duplicates, so {"a", "a"} is requested once.
    	final HashSet<String> permissions = new HashSet<String>();
    	for (int i = 0; i < _permissions.length; i++) {
    		permissions.add(_permissions[i]);
    	}
    	if (AccessToken.getCurrentAccessToken() != null) 
    	{
    		// Drops permissions that are already granted or already declined. A request for
    		// {email, user_likes} with email granted asks only for user_likes. A declined
    		// permission is never asked for again on this path; ForceFBRequestForReadPermission
    		// exists for that.
    		for (Iterator<String> iterator = permissions.iterator(); iterator.hasNext();) 
    		{
        		String permission = iterator.next();
        		if (acceptedPermissions.contains(permission) == true) 
        		{
        			iterator.remove();
        		} 
        		else if (declinedPermissions.contains(permission) == true) 
        		{
        			iterator.remove();
        		}
    		}
    		// When nothing is left to ask for, failure is reported, even if every requested
    		// permission was already granted.
    		if (permissions.isEmpty()) 
    		{
        		GetUserPermisionFailedCallBack();
        		return;
    		}
    		else
    		{
    			LoginManager.getInstance().registerCallback(callbackManager,
    					new FacebookCallback<LoginResult>() {
		            @Override
		            public void onSuccess(LoginResult loginResult) 
		            {
		            	acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
		            	declinedPermissions.addAll(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
		            	GetUserPermisionSuccessCallBack();
		            }
		            @Override
		            public void onCancel() 
		            {
		            	// On cancel, everything requested is marked as declined, so later calls to
		            	// the non-forcing request methods skip those permissions.
		            	declinedPermissions.addAll(permissions);
		            	GetUserPermisionFailedCallBack();
		            }
		            @Override
		            public void onError(FacebookException exception) 
		            {
		            	exception.printStackTrace();
		            	GetUserPermisionFailedCallBack();
		            }
    			});
    			LoginManager.getInstance().logInWithReadPermissions(
    			(CYWActivity) CYWUtil.GetInstance().GetContext(), permissions);
    		}
    	} 
    	else 
    	{
    		// With no token, nothing is shown and only the failure report is sent. Callers must
    		// log in first.
    		Log.v(TAG, "Do FB Login");
    		GetUserPermisionFailedCallBack();
    	}
    }

    /**
     * Same filtering and callbacks as RequestFBForReadPermission. The only difference is that the
     * SDK is asked for publish permissions.
     */
    public void RequestFBForPublishPermission(String[] _permissions) 
    {
    	final HashSet<String> permissions = new HashSet<String>();
    	for (int i = 0; i < _permissions.length; i++) {
    		permissions.add(_permissions[i]);
    	}
    	if (AccessToken.getCurrentAccessToken() != null) 
    	{
    		for (Iterator<String> iterator = permissions.iterator(); iterator.hasNext();) 
    		{
        		String permission = iterator.next();
        		if (acceptedPermissions.contains(permission) == true) 
        		{
        			iterator.remove();
        		} 
        		else if (declinedPermissions.contains(permission) == true) 
        		{
        			iterator.remove();
        		}
    		}
    		if (permissions.isEmpty()) 
    		{
        		GetUserPermisionFailedCallBack();
        		return;
    		}
    		else
    		{
    			LoginManager.getInstance().registerCallback(callbackManager,
    					new FacebookCallback<LoginResult>() {
		            @Override
		            public void onSuccess(LoginResult loginResult) 
		            {
		            	acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
		            	declinedPermissions.addAll(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
		            	GetUserPermisionSuccessCallBack();
		            }
		            @Override
		            public void onCancel() 
		            {
		            	declinedPermissions.addAll(permissions);
		            	GetUserPermisionFailedCallBack();
		            }
		            @Override
		            public void onError(FacebookException exception) 
		            {
		            	exception.printStackTrace();
		            	GetUserPermisionFailedCallBack();
		            }
    			});
    			LoginManager.getInstance().logInWithPublishPermissions(
    			(CYWActivity) CYWUtil.GetInstance().GetContext(), permissions);
    		}
    	}
    	else {
    	      Log.v(TAG, "Do FB Login");
    	      GetUserPermisionFailedCallBack();
    	    }
    }
    
    /**
   * Will force FB request to get read permission again
   * @param _permissions Permissions to request
   */
  public void ForceFBRequestForReadPermission(String[] _permissions) {
    // Unlike RequestFBForReadPermission, the filter below drops only granted permissions. A
    // permission the user declined before is therefore shown in the dialog again.
    final HashSet<String> permissions = new HashSet<String>();
    for (int i = 0; i < _permissions.length; i++) {
      permissions.add(_permissions[i]);
    }
    if (AccessToken.getCurrentAccessToken() != null) {
      for (Iterator<String> iterator = permissions.iterator(); iterator
          .hasNext();) {
        String permission = iterator.next();
        if (acceptedPermissions.contains(permission) == true) {
          iterator.remove();
        }
      }
      // An empty set here means every requested permission was already granted, yet failure is
      // still reported.
      if (permissions.isEmpty()) {
        GetUserPermisionFailedCallBack();
        return;
      } else {
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
              @Override
              public void onSuccess(LoginResult loginResult) {
                acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
                declinedPermissions.addAll(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
                GetUserPermisionSuccessCallBack();
              }

              @Override
              public void onCancel() {
                // Cancelling marks the permissions as declined again, but this method ignores that
                // mark, so the next forced call asks once more.
                declinedPermissions.addAll(permissions);
                GetUserPermisionFailedCallBack();
              }

              @Override
              public void onError(FacebookException exception) {
                exception.printStackTrace();
                GetUserPermisionFailedCallBack();
              }
            });

        CYWActivity activity = (CYWActivity) CYWUtil.GetInstance()
            .GetContext();
        LoginManager.getInstance().logInWithReadPermissions(activity,
            permissions);
      }
    } else {
      Log.v(TAG, "Do FB login");
      GetUserPermisionFailedCallBack();
    }

  }
    
  /**
   * Will force FB request to get publish permission again
   * @param _permissions Permissions to request
   */
  public void ForceFBRequestForPublishPermission(final String[] _permissions) {
    // The publish counterpart of ForceFBRequestForReadPermission. Declined permissions are asked
    // for again, and granted ones are skipped.
    final HashSet<String> permissions = new HashSet<String>();
    for (int i = 0; i < _permissions.length; i++) {
      permissions.add(_permissions[i]);
    }
    if (AccessToken.getCurrentAccessToken() != null) {
      for (Iterator<String> iterator = permissions.iterator(); iterator
          .hasNext();) {
        String permission = iterator.next();
        if (acceptedPermissions.contains(permission) == true) {
          iterator.remove();
        }
      }
      if (permissions.isEmpty()) {
        GetUserPermisionFailedCallBack();
        return;
      } else {
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
              @Override
              public void onSuccess(LoginResult loginResult) {
                acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
                declinedPermissions.addAll(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
                GetUserPermisionSuccessCallBack();
              }

              @Override
              public void onCancel() {
                declinedPermissions.addAll(permissions);
                GetUserPermisionFailedCallBack();
              }

              @Override
              public void onError(FacebookException exception) {
                exception.printStackTrace();
                GetUserPermisionFailedCallBack();
              }
            });

        CYWActivity activity = (CYWActivity) CYWUtil.GetInstance()
            .GetContext();
        LoginManager.getInstance().logInWithPublishPermissions(activity,
            permissions);
      }
    } else {
      Log.v(TAG, "Do FB login");
      GetUserPermisionFailedCallBack();
    }
  }
  
    /**
     * Asks the Graph "me" endpoint for id, name, first_name, last_name, gender and email, then
     * copies every key of the reply into userInfo as a string. Keys missing from the reply stay
     * missing from userInfo, so their getters return an empty string.
     */
    public static void PopulateUserDetails() 
    {
    	((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
    	{
      		@Override
      		public void run() 
      		{
    			if(AccessToken.getCurrentAccessToken() != null) 
    			{
    				Bundle params = new Bundle();
    				params.putString("fields", "id,name,first_name,last_name,gender,email");
    				
    				GraphRequest request = GraphRequest.newMeRequest(
    						AccessToken.getCurrentAccessToken(),
    						new GraphRequest.GraphJSONObjectCallback() 
			                {
			                    @Override
			                    public void onCompleted(JSONObject user, GraphResponse response) 
			                    {
			                        if (response.getError() == null) 
			                        {
			                        	// userInfo is not cleared first. Keys from an earlier
			                        	// fetch survive unless the new reply overwrites them.
			                        	Iterator<String> iter = user.keys();
			                        	while (iter.hasNext()) 
			                        	{
			                        	    String key = iter.next();
			                        	    String value = new String();
			                        	    try 
			                        	    {
			                        	        // getString turns numbers and booleans into text, so
			                        	        // every cached value is a string. If reading a key
			                        	        // fails, an empty string is stored for it.
			                        	        value = user.getString(key);
			                        	    } 
			                        	    catch (JSONException e) 
			                        	    {
			                        	        e.printStackTrace();
			                        	    }
			                        	    userInfo.put(key, value);
			                        	}
    			                        // Reported once, after all keys are stored, so native code
    			                        // can call the getters right away.
    			                        UserDetailsCallBack();
			                        }
			                        else
			                        {
			                        	UserDetailsFetchFailedCallBack();
			                        }
			                    }
    			                });
    			                request.setParameters(params);
    			                request.executeAsync();
    			               } 
    			               else 
    			               {
    							Log.v(TAG, "Do FB login");
    							// No token means no request: failure is reported straight away.
    							UserDetailsFetchFailedCallBack();
    			               }

      		}});
    }

    /**
     * Reads the cache that PopulateUserDetails fills. It returns an empty string until that fetch
     * completes and again after logout.
     */
    public static String GetUserName() 
    {
    	if (userInfo.get("name") != null) 
    	{
    		return userInfo.get("name");
    	}
    	return "";
    }

    /**
     * Taken from the token, not from userInfo, so it is available right after login, before
     * PopulateUserDetails has finished.
     */
    public static String GetSessionUserId() 
    {
    	if ((AccessToken.getCurrentAccessToken() != null)
    			&& (AccessToken.getCurrentAccessToken().getUserId() != null)) {
    		return AccessToken.getCurrentAccessToken().getUserId();
    	}
    	return "";
    }

    /**
     * Get Facebook User access token
     * @return The facebook user access token string
     */
    public static String GetFBAccessToken() 
    {
      // The raw token string, or an empty string when logged out.
      if (AccessToken.getCurrentAccessToken() != null) 
      {
        return AccessToken.getCurrentAccessToken().getToken();
      }
      return "";
    }

    /**
     * Any spaces in the cached id are removed. For example, "12 34" becomes "1234".
     */
    public static String GetUserID() 
    {
    	if (userInfo.get("id") != null) 
    	{
    		return userInfo.get("id").replaceAll(" ", "");
    	}
    	return "";
    }

    public static String GetEmail() 
    {
    	if (userInfo.get("email") != null) 
    	{
    		return userInfo.get("email");
    	}
    	return "";
    }

    public static String GetFirstName() 
    {
    	if (userInfo.get("first_name") != null) 
    	{
    		return userInfo.get("first_name");
    	}
    	return "";
    }

    public static String GetLastName() 
    {
    	if (userInfo.get("last_name") != null) 
    	{
    		return userInfo.get("last_name");
    	}
    	return "";
    }

    public static String GetGender() 
    {
    	if (userInfo.get("gender") != null) 
    	{
    		return userInfo.get("gender");
    	}
    	return "";
    }

    /**
     * Checks the local cache, not the live token. Before the first login and after logout it
     * returns false.
     */
    public static boolean HasGranted(String permission) 
    {
    	return acceptedPermissions.contains(permission);
    }

    public static boolean HasDeclined(String permission) 
    {
      return declinedPermissions.contains(permission);
    }

    /*
     * Populates details of user friends, asking for the user_friends permission first if allowed
     */
    public static void PopulateFriendsDetails(final boolean askPermission) 
    {
    	((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
    	{
    		// Records whether this run started a user_friends request. The final check uses it so
    		// that a pending request is not also reported as a failure.
    		boolean requestSent = false;

    		@Override
    		public void run() 
    		{
    	// Decision trace: if the permission is granted, both lists are fetched now. If it is
    	// declined, three failure reports are sent. If it is neither and askPermission is true, a
    	// dialog opens and the flow continues in its callback. If it is neither and askPermission
    	// is false, three failure reports are sent.
    	if (AccessToken.getCurrentAccessToken() != null) 
    	{
    		final HashSet<String> userFriendPermissions = new HashSet<String>();
    		userFriendPermissions.add("user_friends");
    		if ((acceptedPermissions.contains("user_friends") == false))
    		{
    			if(declinedPermissions.contains("user_friends") == false)
    			{
    				if(askPermission)
    				{
    					// The flag is set before the login call so that the token change caused by
    					// the grant is already marked when the tracker sees it.
    					requestSent = true;
    					mAccessTokenChangeForPermissionRequest = true;
    					
    					LoginManager.getInstance().registerCallback(callbackManager,
    							new FacebookCallback<LoginResult>() {
    								@Override
    								public void onSuccess(LoginResult loginResult) 
    								{
    									acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
    									declinedPermissions.addAll(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
    									GetUserPermisionSuccessCallBack();
    									// Runs the whole method again, now with user_friends in
    									// acceptedPermissions, so both list fetches start.
    									PopulateFriendsDetails(askPermission);
    								}
    								@Override
    								public void onCancel() 
    								{
    									// No token change follows, so the request ends here.
    									mAccessTokenChangeForPermissionRequest = false;
    									declinedPermissions.addAll(userFriendPermissions);
    									FriendsFailedCallBack();
    									NonPlayingFriendsFailedCallBack();
    									GetUserPermisionFailedCallBack();
    								}
    								@Override
    								public void onError(FacebookException exception) 
    								{
    									mAccessTokenChangeForPermissionRequest = false;
    									GetUserPermisionFailedCallBack();
    									FriendsFailedCallBack();
    									NonPlayingFriendsFailedCallBack();
    								}
    							});
    					CYWActivity activity = (CYWActivity) CYWUtil.GetInstance().GetContext();
    					LoginManager.getInstance().logInWithReadPermissions(activity, userFriendPermissions);
    				}
    			}
    		}
      
    		// Also covers the case where the user declined in the dialog but the SDK still
    		// returned success: the retry lands here and reports failure.
    		if(declinedPermissions.contains("user_friends") == true)
    		{
    			FriendsFailedCallBack();
    			NonPlayingFriendsFailedCallBack();
    			GetUserPermisionFailedCallBack();
    			return;
    		}
      
    		// Both fetches start together and report separately, so native code receives the
    		// playing and invitable results in whatever order the pages arrive.
    		if (acceptedPermissions.contains("user_friends") == true) 
    		{
    			PopulatePlayingFriendsDetails();
    			PopulateNonPlayingFriendsDetails();
    		}

    		// No permission and not allowed to ask for it
    		if (!requestSent && !askPermission && !acceptedPermissions.contains("user_friends"))
    		{
    			FriendsFailedCallBack();
    			NonPlayingFriendsFailedCallBack();
    			GetUserPermisionFailedCallBack();
    		}
    	} 
    	else 
    	{
    		// Without a token, only the two list failures are reported. No permission failure is
    		// sent, because no permission was asked for.
    		Log.v(TAG, "Login to FB");
    		FriendsFailedCallBack();
    		NonPlayingFriendsFailedCallBack();
    	}
    		}
    	});
    }
  
    /*
     * Fetches the friends who play the app, page by page, into playingFriends
     */
    public static void PopulatePlayingFriendsDetails() 
    {
    	// Callers check for a token before calling this. When the list is complete, no request is
    	// made and the cached list is reported again.
    	if (playingFriendsListComplete == false) 
    	{
    		final GraphRequest request = new GraphRequest(
    				AccessToken.getCurrentAccessToken(),
    				"/me/friends",
    				null,
    				HttpMethod.GET,
    				new GraphRequest.Callback() 
    				{
    					@Override
    					public void onCompleted(GraphResponse response) 
    					{
    						if(response.getError() == null) 
    						{
    							try 
    							{
    								Boolean moreFriendsAvailable = true;
    								// A reply without a "data" array throws here. That lands in
    								// the outer catch, which reports FriendsFailedCallBack and
    								// sends the error text to native code.
    								JSONArray friends = response.getJSONObject().getJSONArray("data");
    								for (int i = 0; i < friends.length(); i++) 
    								{
    									JSONObject friendObject = friends.getJSONObject(i);
    									playingFriends.add(friendObject);
    								}

    								JSONObject pagingObject = null;
    								try 
    								{
    									pagingObject = response.getJSONObject().getJSONObject("paging");
    									// A missing "paging" object or "next" link throws, and the
    									// catch below treats that as the last page.
    									String nextPage = pagingObject.getString("next");
    									if (nextPage.length() == 0) 
    									{
    										moreFriendsAvailable = false;
    									}
    								} 
    								catch (JSONException e) 
    								{
    									moreFriendsAvailable = false;
    								}
    								// With the default limits of 500 and 100, the fifth page
    								// brings the list to 500. That is no longer below the limit,
    								// so paging stops there even if a "next" link exists.
    								if ((playingFriends.size() < playingFriendsTotalLimit) && (moreFriendsAvailable)) 
    								{
    									if (pagingObject != null) 
    									{
    										// The cursor is saved before the recursive call,
    										// because the next request reads it to build its after
    										// parameter. A missing cursors object throws and ends
    										// paging with a failure report.
    										playingFriendsNextPageString = pagingObject.getJSONObject("cursors").getString("after");
    										PopulatePlayingFriendsDetails();
    									} 
    									else 
    									{
    										playingFriendsListComplete = true;
    									}
    								}
    								else
    								{
    									playingFriendsListComplete = true;
    								}
    								Log.v(TAG,
    										"playing friends list: " + playingFriends.toString());
    								// Runs after every page, including pages that are followed by
    								// another fetch. Native code may therefore hear about the list
    								// several times while it grows, and only the last report
    								// follows the complete list.
    								FriendsCallBack();
    							} 
    							catch (JSONException e) 
    							{
    								if(e != null)
    								{
    									TrackFBErrorMessage(e.toString());
    								}
    								FriendsFailedCallBack();
    							}
    						} 
    						else 
    						{
    							Log.v(TAG,
    									"playing friends failed"
    											+ response.getError().toString());
    							FriendsFailedCallBack();
    						}
    					}
    				});
    		Bundle params = new Bundle();
    		// An empty fields value is sent with every page request.
    		params.putString("fields", "");
    		// The first page of a fresh list is sent without an after parameter, because the
    		// cursor is empty until a page sets it.
    		if (playingFriendsNextPageString.length() > 0) 
    		{
    			// set after parameter
    			params.putString("after", playingFriendsNextPageString);
    		}

    		params.putString("limit",
    				Integer.toString(playingFriendsPageLimit));
    		request.setParameters(params);
    		request.executeAsync();
    	} 
    	else 
    	{
    		FriendsCallBack();
    	}
    }

    /*
     * Fetches the friends who can be invited, page by page, into invitableFriends
     */
    public static void PopulateNonPlayingFriendsDetails() 
    {
    	// The invitable-friends counterpart of PopulatePlayingFriendsDetails. It uses the same
    	// paging, limits and completion flag logic with its own fields.
    	if (invitableFriendsListComplete == false) 
    	{
    		final GraphRequest request = new GraphRequest(
    				AccessToken.getCurrentAccessToken(),
    				"/me/invitable_friends",
    				null,
    				HttpMethod.GET,
    				new GraphRequest.Callback() 
    				{
    					@Override
    					public void onCompleted(GraphResponse response) 
    					{
    						if(response.getError() == null) 
    						{
    							try 
    							{
    								Boolean moreFriendsAvailable = true;
    								Log.v(TAG, "INVITABLE RESPONSE :" + response);
    								JSONArray friends = response.getJSONObject().getJSONArray("data");
    								for (int i = 0; i < friends.length(); i++) 
    								{
    									// Each entry is read inside its own try, so a bad entry is
    									// skipped and the rest of the page is still added.
    									try 
    									{
    										JSONObject friendObject = friends.getJSONObject(i);
    										invitableFriends.add(friendObject);
    									} 
    									catch (JSONException e) 
    									{
    										e.printStackTrace();
    									}
    								}

    								JSONObject pagingObject = null;
    								try 
    								{
    									pagingObject = response.getJSONObject().getJSONObject("paging");
    									String nextPage = pagingObject.getString("next");
    									if (nextPage.length() == 0) 
    									{
    										moreFriendsAvailable = false;
    									}
    								} 
    								catch (JSONException e) 
    								{
    									moreFriendsAvailable = false;
    								}

    								// Same limit rule as for playing friends: the check runs after
    								// appending, so the list can pass invitableFriendsTotalLimit
    								// by up to one page.
    								if ((invitableFriends.size() < invitableFriendsTotalLimit) && (moreFriendsAvailable == true)) 
    								{
    									if (pagingObject != null) 
    									{
    										invitableFriendsNextPageString = pagingObject
    												.getJSONObject("cursors").getString("after");
    										PopulateNonPlayingFriendsDetails();
    									} 
    									else 
    									{
    										invitableFriendsListComplete = true;
    									}
    								}
    								else
    								{
    									invitableFriendsListComplete = true;
    								}
    								// Reported after each page, just like the playing list, so
    								// native code may receive several callbacks while the list
    								// grows.
    								NonPlayingFriendsCallBack();
    								Log.v(TAG, "invitable friends list: "
    										+ invitableFriends.toString());

    							} 
    							catch (JSONException e) 
    							{
    								if(e != null)
    								{
    									TrackFBErrorMessage(e.toString());
    								}
    								NonPlayingFriendsFailedCallBack();
    							}
    						} 
    						else 
    						{
    							Log.v(TAG,
    									"invitable friends failed"
    											+ response.getError().toString());
    							NonPlayingFriendsFailedCallBack();
    						}
    					}
    				});
    		Bundle params = new Bundle();
    		params.putString("fields", "");
    		params.putString("limit",
    				Integer.toString(invitableFriendsPageLimit));
    		if (invitableFriendsNextPageString.length() > 0) 
    		{
    			params.putString("after", invitableFriendsNextPageString);
    		}
    			request.setParameters(params);
    			request.executeAsync();
    	} 
    	else 
    	{
    		NonPlayingFriendsCallBack();
    	}
    }

    public static String[] GetFriendsData() 
    {
    	// The array has one slot per cached friend and lists ids in cache order. A friend without
    	// an id leaves a null slot, and the remaining slots are still filled.
    	String[] friendsData = new String[playingFriends.size()];

    	JSONArray friendsArray = new JSONArray(playingFriends);
    	for (int i = 0; i < playingFriends.size(); i++) 
    	{
    		try 
    		{
    			JSONObject friend = (JSONObject) friendsArray.get(i);
    			friendsData[i] = friend.getString("id");
    		} 
    		catch (JSONException e) 
    		{
    			e.printStackTrace();
    		}
    	}
    	return friendsData;
    }

    public static String[] GetFriendsName() 
    {
    	// The try covers the whole loop, so the first friend without a name ends it. That slot and
    	// every later slot stay null.
    	String[] friendsNames = new String[playingFriends.size()];

    	JSONArray friendsArray = new JSONArray(playingFriends);
    	try 
    	{
    		for (int i = 0; i < playingFriends.size(); i++) 
    		{
    			JSONObject friend = (JSONObject) friendsArray.get(i);
    			friendsNames[i] = friend.getString("name");
    		}

    	} 
    	catch (JSONException e) 
    	{
    		e.printStackTrace();
    	}
    	return friendsNames;
    }

    public static int GetFriendsCount() 
    {
    	// Counts the raw cached entries, including friends that GetPlayingFriendsList filters out.
    	return playingFriends.size();
    }
    
  /**
   * Method to reset the limits for number of friends to be fetched
   * @param totalPlayingLimit Total number of playing friends to be fetched
   * @param totalInvitableLimit Total number of invitable friends to be fetched
   * @param perPagePlayingLimit Total number of playing friends to be fetched per page
   * @param perPageInvitableLimit Total number of invitable friends to be fetched per page
   */
  public static void RSSetFriendListLimits(int totalPlayingLimit,int totalInvitableLimit,
      int perPagePlayingLimit,int perPageInvitableLimit){
	// The new limits apply to later page requests only. A list already marked complete is not
	// fetched again until DoFBLogOut resets the flags and cursors.
	playingFriendsTotalLimit = totalPlayingLimit;
	playingFriendsPageLimit = perPagePlayingLimit;
    invitableFriendsTotalLimit = totalInvitableLimit;
    invitableFriendsPageLimit = perPageInvitableLimit;
  }
  
  /**
   * Method to publish a story to feed without confirmation
   * 
   * Usage Example 
   * <code>
   * String[] parameterNames = {"story", "link", "picture"};
   * String[] parameterValue = {"Hello World", "https://www.example.example/", "https://cdn.example.example/logo.png"};
   * RSFacebookManager.PublishToFeed(parameterNames, parameterValue);
   * </code>
   * @param key Keys of the post parameters
   * @param value Values of the post parameters
   * @param forceRequest Ask for publish_actions again even if it was declined
   */
  public static void PublishToFeedInBackground(final String[] key, final String[] value, final boolean forceRequest ) {
    // Builds the POST body from paired arrays, so value must have at least as many entries as key.
    // A repeated key keeps its last value, and a null value leaves the key out.
    final JSONObject _postParameter = new JSONObject();
    for (int i = 0; i < key.length; i++) {
      try {
        _postParameter.put(key[i], value[i]);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if (AccessToken.getCurrentAccessToken() != null) {

      // With publish_actions already cached as granted, the post goes to me/feed on the UI thread,
      // and the reply is reduced to a success or failure report.
      if (acceptedPermissions.contains("publish_actions") == true) {
        // Permission already granted
          ((CYWActivity) CYWUtil.GetInstance().GetContext())
              .runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  GraphRequest.newPostRequest(
                      AccessToken.getCurrentAccessToken(), "me/feed",
                      _postParameter, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                          if (response.getError() == null) {
                            // Published Successfully
                            FBFeedPublishSuccessCallback();
                          } else {
                            // Publish Failed
                            FBFeedPublishFailedCallback();
                          }
                        }
                      }).executeAsync();
                }

              });
      } else if ((declinedPermissions.contains("publish_actions") == false)
          || (forceRequest)) {
        // Request for permission
        final HashSet<String> publishPermissionsList = new HashSet<String>();
        // Reached when publish_actions is not granted and either it was never declined or
        // forceRequest is set. If it is declined and forceRequest is false, the method returns
        // with no native callback at all.
        publishPermissionsList.add("publish_actions");
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
              @Override
              public void onSuccess(LoginResult loginResult) 
              {
                // The cache is refreshed before the retry, so the retry sees publish_actions as
                // granted and posts instead of asking again.
                acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
                declinedPermissions.addAll(AccessToken.getCurrentAccessToken().getDeclinedPermissions());

                GetUserPermisionSuccessCallBack();
                // Retry Now
                PublishToFeedInBackground(key, value, forceRequest);
              }

              @Override
              public void onCancel() {
                // Cancelling marks publish_actions as declined, so a later call without
                // forceRequest neither asks nor posts.
                declinedPermissions.addAll(publishPermissionsList);

                GetUserPermisionFailedCallBack();
              }

              @Override
              public void onError(FacebookException exception) 
              {
            	  exception.printStackTrace();

            	  GetUserPermisionFailedCallBack();
              }
        });

        CYWActivity activity = (CYWActivity) CYWUtil.GetInstance().GetContext();
        LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissionsList);
      }
    } else {
      Log.v(TAG, "Login to FB");
      // Without a token, the publish failure is reported so that native code is not left waiting.
      FBFeedPublishFailedCallback();
    }
  }
  
  /**
   * Method will be called when only one request is needed for publishing
   * 
   * @param key
   * @param value
   */
  public static void PublishToFeed(String[] key, String[] value) {
    // forceRequest is false here, so a permission declined earlier is not asked for again.
    PublishToFeedInBackground(key, value, false);
  }

 public static void RSPublishOpenGraphStory(final String productURL,final String actionPostFix,final String actionURL)
 {
	 // productURL is used as the Graph path, and actionPostFix is used as the parameter name that
	 // carries actionURL. For example, an actionPostFix of "object" sends object=actionURL.
	 Bundle params = new Bundle();
	 params.putString(actionPostFix, actionURL);
		
	 if(AccessToken.getCurrentAccessToken() != null)
	 {
		 // A declined permission, not granted since (the sets only grow), ends the call with no
		 // native callback. This method has no way to ask again.
		 if(declinedPermissions.contains("publish_actions") && !acceptedPermissions.contains("publish_actions"))
		 {
			 // permission denied
		 } 
		 else if(acceptedPermissions.contains("publish_actions") == true)
		 {
			 // Permission already granted
				 ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
				 {
				      @Override
				      public void run() 
				      {
				    	  // The request is built on the UI thread with the same params bundle, and
				    	  // its reply is reduced to a success or failure report.
				    	  new GraphRequest(
										  AccessToken.getCurrentAccessToken(),
										  productURL,
										  params,
										  HttpMethod.POST,
										  new GraphRequest.Callback() 
										  {
											  @Override
											  public void onCompleted(GraphResponse response) 
											  {
												  if(response.getError() == null) 
												  {
													 FBFeedPublishSuccessCallback();
												  } 
												  else 
												  {
													 FBFeedPublishFailedCallback();
												  }
											  }
										  }).executeAsync();
				      }
				});
		 }
		 else
	 	 {
			// Request for permission
			 
			HashSet<String> publishPermissions = new HashSet<String>();
			// Reached when publish_actions was neither granted nor declined. After a successful
			// grant, the method calls itself again and takes the posting branch.
			publishPermissions.add("publish_actions");
			
			LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) 
					{
						acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
						declinedPermissions.addAll(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
						GetUserPermisionSuccessCallBack();
						// Retry Now
						RSPublishOpenGraphStory(productURL, actionPostFix, actionURL);
					}
					@Override
					public void onCancel() 
					{
						declinedPermissions.addAll(publishPermissions);
						GetUserPermisionFailedCallBack();
					}
					@Override
					public void onError(FacebookException exception) 
					{
						exception.printStackTrace();
						GetUserPermisionFailedCallBack();
					}
			});
			
			LoginManager.getInstance().logInWithPublishPermissions(
					(CYWActivity) CYWUtil.GetInstance().GetContext(), publishPermissions);
	 	 }
	 } 
	 else 
	 {
		 // Without a token, only a log line is written. No native callback is sent.
		 Log.v(TAG, "Login to FB");
	 }
 }
 
 public static void RSPublishOpenGraphStoryExplicit(final String productURL,final String actionPostFix,final String actionURL,final String message,final boolean forceRequest)
 {
	 // Adds a message and the fb:explicitly_shared flag to the same POST that
	 // RSPublishOpenGraphStory sends.
	 Bundle params = new Bundle();
	 params.putString(actionPostFix, actionURL);
	 params.putString("message", message);
	 params.putBoolean("fb:explicitly_shared", true);
		
	 if(AccessToken.getCurrentAccessToken() != null)
	 {
		 // Unlike RSPublishOpenGraphStory, a cached grant wins here even if the same permission is
		 // also in the declined set.
		 if(acceptedPermissions.contains("publish_actions") == true)
		 {
			 // Permission already granted
				 ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
				 {
				      @Override
				      public void run() 
				      {
				    	  new GraphRequest(
										  AccessToken.getCurrentAccessToken(),
										  productURL,
										  params,
										  HttpMethod.POST,
										  new GraphRequest.Callback() 
										  {
											  @Override
											  public void onCompleted(GraphResponse response) 
											  {
												  if(response.getError() == null) 
												  {
													 FBFeedPublishSuccessCallback();
												  } 
												  else 
												  {
													 FBFeedPublishFailedCallback();
												  }
											  }
										  }).executeAsync();
				      }

				});
		 } 
		 else if((declinedPermissions.contains("publish_actions") == false) || (forceRequest == true))
		 {
			// Request for permission
			 
			HashSet<String> publishPermissions = new HashSet<String>();
			// Reached when publish_actions is not granted and either was never declined or
			// forceRequest is set. If it is declined and forceRequest is false, the method ends
			// without any native callback.
			publishPermissions.add("publish_actions");
			
			LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) 
					{
						acceptedPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
						declinedPermissions.addAll(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
						GetUserPermisionSuccessCallBack();
						// Retry Now
						RSPublishOpenGraphStoryExplicit(productURL, actionPostFix, actionURL, message,forceRequest);
					}
					@Override
					public void onCancel() 
					{
						declinedPermissions.addAll(publishPermissions);
						GetUserPermisionFailedCallBack();
					}
					@Override
					public void onError(FacebookException exception) 
					{
						exception.printStackTrace();
						GetUserPermisionFailedCallBack();
					}
			});
			
			LoginManager.getInstance().logInWithPublishPermissions(
					(CYWActivity) CYWUtil.GetInstance().GetContext(), publishPermissions);
	 	 }
	 } 
	 else 
	 {
		 // Without a token, only a log line is written. No publish report is sent.
		 Log.v(TAG, "Login to FB");
	 }
 }

  /**
   * Method to make custom graph api call without confirmation
   * 
   * Usage Example 
   * <code>
   * String apiCall = "{object-id}/comments";
   * String method = "GET";
   * String[] parameterNames = {"fields"};
   * String[] parameterValue = {"from,like_count,message"};
   * RSCustomGraphAPICall(apiCall, method, parameterNames, parameterValue);
   * </code>
   * @param key Keys of the request parameters
   * @param value Values of the request parameters
   */
  public static void RSCustomGraphAPICall(final String graphPath, final String httpMethod, String[] key, String[] value) 
  {
    // Unlike most calls here, this request is not moved to the UI thread. executeAsync sends it in
    // the background from whichever thread called the method.
    if (AccessToken.getCurrentAccessToken() != null) 
    {
    	HttpMethod method;
    	// The comparison ignores case. DELETE is sent only when asked for; any other value, for
    	// example "put", is sent as POST, the Graph API's method for updates.
    	String upperCaseMethod = httpMethod.toUpperCase();
    	if(upperCaseMethod.equals("POST") )
    	{
    		method = HttpMethod.POST;
    	} 
    	else if(upperCaseMethod.equals("GET") )
    	{
    		method = HttpMethod.GET;
    		Log.v("custom graph api call ", "GET");
    	}
    	else if(upperCaseMethod.equals("DELETE") )
    	{
    		method = HttpMethod.DELETE;
    	}
    	else
    	{
    		method = HttpMethod.POST;
    	}
    	// value must have at least key.length entries. A repeated key keeps the last value put in
    	// the bundle.
    	Bundle parameters = new Bundle();
      for (int i = 0; i < key.length; i++) 
      {
        parameters.putString(key[i], value[i]);
      }
      Log.v("custom graph api call ", "1");
      new GraphRequest(
	     AccessToken.getCurrentAccessToken(),
	     graphPath,
	     parameters,
	     method,
	     new GraphRequest.Callback() 
	     {
		    @Override
		    public void onCompleted(GraphResponse response) 
		    {
		    	// Only success or failure reaches native code. The response body is not passed on.
		    	if(response.getError() == null) 
		    	{
		    		CustomGraphAPISuccessCallBack();
		    	} 
		    	else 
		    	{
		    		CustomGraphAPIFailureCallBack();
		    	}
		    }
	  }).executeAsync();
    } 
    else 
    {
      // Without a token, only a log line is written, and neither the success nor the failure
      // callback fires.
      Log.v(TAG, "Login to FB");
    }
  }
  
  /**
   * Makes and opens InviteDialog on FB to send invites to friends
   * @param text Invite message to send to friend
   */
  public static void InviteFriends(final String text)
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
	  		@Override
	  	    public void run() 
	  	    {
	    		// The APP_NON_USERS filter limits the friend picker to people who do not use the
	    		// app yet.
	    		GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(text)
                    .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                    .build();
	    		
	    		// Every game-request dialog registers on the same request code, and the last one
	    		// registered takes the result, so the invite callback is registered before each show.
	    		inviteDialog.registerCallback(callbackManager, inviteCallback);
	    		inviteDialog.show(content);
	  	    }
	  });
  }

  /**
   * App invites are not shown; the call does nothing on the UI thread.
   * @param appLinkUrl URL of App Link meta tag
   * @param previewImageUrl URL for a promotional image for the invite
   */
  public static void SendAppInviteNativeUIWithAppLinkURL(final String appLinkUrl, final String previewImageUrl) 
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
		  }});

  }

  /**
   * Returns the playing friends whose names contain only latin letters, digits and spaces
   * @return Friends list as a JSON string
   */
  public static String GetPlayingFriendsList() 
  {
	 // Keeps only friends whose name has nothing but ASCII letters, digits and spaces. Everything
	 // else is dropped from the returned JSON text, but stays in the cache.
	 JSONArray arrayCopy = new JSONArray(playingFriends);
	 JSONArray filteredFriends = new JSONArray();
	 for (int i = 0; i < playingFriends.size(); i++) 
	 {
		 try 
		 {
			 JSONObject friend = (JSONObject) arrayCopy.get(i);
			 // Removes every allowed character and checks what is left. "Ana Li 2" leaves "", so
			 // the friend is kept. "José" leaves "é", so the friend is dropped. A friend with no
			 // name throws and is skipped.
			 String disallowedChars = friend.getString("name").replaceAll("[abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 ]", "");
			 if(disallowedChars.length() == 0)
			 {
				 filteredFriends.put(friend) ;
			 }
		 } 
		 catch (JSONException e) 
		 {
			 e.printStackTrace();
		 }
	 }

	 Log.v("FriendsList", filteredFriends.toString());
	 return filteredFriends.toString();
  }

  /**
   * Returns the name of an invitable friend
   * @return Name of the friend at the given index, or an empty string
   */
  public static String GetNonPlayingFriendsName(int i) 
  {
	  // An index outside the cached list makes JSONArray.get throw a JSONException, so
	  // out-of-range and negative indexes return an empty string.
	  String name = "";
	  JSONArray list = new JSONArray(invitableFriends);
	  try 
	  {
		  JSONObject friend = (JSONObject) list.get(i);
		  name = friend.getString("name");
	  } 
	  catch (JSONException e) 
	  {
		  e.printStackTrace();
	  }
	  return name;
  }
  
  public static String GetNonPlayingFriendsID(int i) 
  {
	  String id = "";
	  // Same lookup as GetNonPlayingFriendsName but for the id. An invalid index or a missing id
	  // gives an empty string.
	  JSONArray list = new JSONArray(invitableFriends);
	  try 
	  {
		  JSONObject friend = (JSONObject) list.get(i);
		  id = friend.getString("id");
	  } 
	  catch (JSONException e) 
	  {
		  e.printStackTrace();
	  }
	  return id;
  }

  public static int GetNonPlayingFriendsCount() 
  {
	  return invitableFriends.size();
  }

  /**
   * @return has read permission for user_friends 
   */
  public static boolean HadFriendsPermissionGranted() 
  {
	  // Checks only the local cache of granted permissions. It returns false until a login or
	  // permission result has filled that cache.
	  return acceptedPermissions.contains("user_friends");
  }

  public static void ShowFBLikeButton(final String url, final int posX, final int posY, final int offset)
  {
	  ((Activity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
   	      @Override
   	      public void run() 
   	      {
   	    	  
   	      }
	  });
  }
	  
  public static void HideFBLikeButton()
  {
	  ((Activity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
   	      @Override
   	      public void run() 
   	      {
   	    	  
   	      }
	  });
  }

  public static void FbLogPurchase(final double purchaseAmount,final String currency,final String parameters)
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
   		   @Override
		   public void run() 
		   {
			   // A new logger is created for each call. Each call is moved to the UI thread, so
			   // calls from several threads are logged one at a time, in the order they reach the
			   // UI thread.
			   AppEventsLogger logger = AppEventsLogger.newLogger(CYWUtil.GetInstance().GetContext());
			   Bundle parametersBundle = new Bundle();
			   // DECIMAL64 keeps 16 significant digits, so the binary double 0.99 is logged as
			   // 0.9900000000000000 instead of its full binary expansion.
			   BigDecimal decimal = new BigDecimal(purchaseAmount, MathContext.DECIMAL64);
		
			   parametersBundle.putString("pack", parameters);
		       // currency must be an ISO 4217 code such as "USD". Currency.getInstance throws
		       // IllegalArgumentException for anything else, and that happens on the UI thread.
		       // The parameters string is sent under the single key "pack".
		       logger.logPurchase(decimal, Currency.getInstance(currency), parametersBundle);
		   }
	  });
  }
  
  public static void FbLogEvent(final String[] key, final String[] value,final String appEventName,final double valueToSum)
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
   		   @Override
		   public void run()
		   {
			   AppEventsLogger logger = AppEventsLogger.newLogger(CYWUtil.GetInstance().GetContext());
			   Bundle parametersBundle = new Bundle();
		
			   // value must have at least as many entries as key. A repeated key keeps its last
			   // value in the bundle.
			   for(int i=0;i<key.length;i++)
			   {
				     parametersBundle.putString(key[i], value[i]);
			   }
			   
		       // valueToSum is always sent, so events that have no natural amount are logged with
		       // whatever number the caller passes, for example 0.
		       logger.logEvent(appEventName,valueToSum,parametersBundle);
		   }
	  });
  }
  
  @Override
  public void onResultsSucceeded(String result) 
  {
  }

  /* JNI call functions */
  private static void LogInSuccessCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  // Like each private callback helper in this class, this one goes through runOnUiThread
		  // before entering native code. Native callbacks therefore run on the UI thread,
		  // whichever thread the SDK result arrived on.
		  @Override
		  public void run() 
		  {
              nativeLogInSuccessCallBack();
		  }});	
  }
  
  private static void LogInFailCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  nativeLogInFailCallBack();
		  }});	
  }

  private static void LogOutSuccessCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  nativeLogOutSuccessCallBack();
		  }});	
  }

  private static void LogOutFailCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
    		  @Override
    		  public void run() 
    		  {
    			  nativeLogOutFailedCallBack();
    		  }});	
  }

  private static void GetUserPermisionSuccessCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeGetUserPermisionSuccessCallBack();
		  }});	
  }

  private static void GetUserPermisionFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeGetUserPermisionFailedCallBack();
          }});	
  }
  
  private static void UserDetailsCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeUserDetailsCallBack();
		  }});	
  }
  
  private static void UserDetailsFetchFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeUserDetailsFetchFailedCallBack();
		  }});	
  }
  
  private static void FriendsCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeFriendsReceivedCallBack();
	  	  }});	
  }

  private static void FriendsFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeFriendsFailedCallBack();
		  }});	
  }

  private static void NonPlayingFriendsCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  nativeNonPlayingFriendsCallBack();
		  }});	
  }

  private static void NonPlayingFriendsFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  nativeNonPlayingFriendsFailedCallBack();
		  }});	
  }

  private static void FBFeedPublishSuccessCallback()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  nativePublishedCallBack();
		  }});	
  }

  private static void FBFeedPublishFailedCallback()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  nativePublishedFailedCallBack();
		  }});	
  }

  private static void CustomGraphAPISuccessCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeCustomGraphAPICallSuccessCallBack();
		  }});	
  }

  private static void CustomGraphAPIFailureCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeCustomGraphAPICallFailedCallBack();
		  }});	
  }

  private static void InvitedCallBack(final String list)
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeInvitedCallBack(list);
              // The log line is written after the native call returns, so it records only invites
              // that native code has already received.
              Log.v("Rsfacebookmanager", "FaceBook::invited" + list);
		  }});	
  }
  
  private static void InviteFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeInviteFailedCallBack();
		  }});	
  }
  
  private static void InviteCancelledCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeInviteCancelledCallBack();
		  }});	
  }
  
  private static void SendGiftCallBack(final String list)
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeSendGiftCallBack(list);
              Log.v("Rsfacebookmanager", "FaceBook::send gift" + list);
		  }});	
  }
  
  private static void SendGiftFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeSendGiftFailedCallBack();
		  }});	
  }
  
  private static void SendGiftCancelledCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeSendGiftCancelledCallBack();
		  }});	
  }

  private static void RequestGiftCallBack(final String list)
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeRequestGiftCallBack(list);
              Log.v("Rsfacebookmanager", "FaceBook::request gift" + list);
		  }});	
  }
  
  private static void RequestGiftFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeRequestGiftFailedCallBack();
		  }});	
  }
  
  private static void RequestGiftCancelledCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeRequestGiftCancelledCallBack();
		  }});	
  }
  
  private static void AppInviteCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeAppInviteCallBack();
		  }});	
  }
  
  private static void AppInviteFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeAppInviteFailedCallBack();
		  }});	
  }
  
  private static void AppRequestSuccessCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeAppRequestCallBack();
		  }});	
  }

  private static void AppRequestFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeAppRequestFailedCallBack();
		  }});	
  }
  
  private static void DeleteAppRequestCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeDeleteAppRequestCallBack();
		  }});	
  }

  private static void DeleteAppRequestFailedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              nativeDeleteAppRequestFailedCallBack();
		  }});	
  }
  
  public static void SharePhotoContentInFB(String imagePath, String caption)
  {
      // decodeFile loads the image at full size and returns null if the file cannot be decoded.
      File photoFile = new File(imagePath);
   	  BitmapFactory.Options options = new BitmapFactory.Options();
      Bitmap imgBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);

      SharePhoto photo = new SharePhoto.Builder()
              .setBitmap(imgBitmap)
              .setCaption(caption)
              .build();
      
      SharePhotoContent content = new SharePhotoContent.Builder()
              .addPhoto(photo)
              .build();

      // Outcomes are only logged. Native code receives no share report, and a cancel is completely
      // silent.
      ShareApi.share(content, new FacebookCallback<Sharer.Result>() 
      {
		  @Override
		  public void onCancel() 
		  {
		  }

		  @Override
		  public void onError(FacebookException error) 
		  {
			  Log.v("FacebookImg", "error:" + error.toString());
		  }

		  @Override
		  public void onSuccess(Sharer.Result result) 
		  {
			Log.v("FacebookImg", "Works");
		    
		  }
      });
  }
 
 
  private static void FBLikeButtonStatusChangedCallBack(final boolean isLiked)
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  nativeFBLikeButtonStatusChangedCallBack(isLiked);
		  }});	
  }
  public static native void nativeFBLikeButtonStatusChangedCallBack(boolean isLiked);
 
  private static void FBShareButtonClickedCallBack()
  {
	  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  nativeFBShareButtonClickedCallBack();
		  }});
  }
  public static native void nativeFBShareButtonClickedCallBack();
  
public static void onActivityResultFB(int requestCode, int resultCode, Intent data) 
{
	// Must be called from the activity's onActivityResult. Every login, permission, share and
	// game-request callback in this class is invoked only through this forwarding.
	callbackManager.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK && data != null) 
    {
        // Some sort of action was taken on the like button
        // see if it was a like
        if (data.hasExtra("com.facebook.platform.protocol.RESULT_ARGS")) 
        {
            Bundle extras = data.getExtras();
            Bundle results = extras.getBundle("com.facebook.platform.protocol.RESULT_ARGS");
            // Only a result that carries object_is_liked produces a like report. Other OK results,
            // such as logins, pass through unchanged.
            if (results != null && results.containsKey("object_is_liked")) 
            {
                boolean isLiked = results.getBoolean("object_is_liked");
                if (isLiked) 
                {
                	FBLikeButtonStatusChangedCallBack(true);
                } 
                else
                {
                	FBLikeButtonStatusChangedCallBack(false);
                }
            }
        }
   }
}

	public static String GetAttributionId() 
	{
    // Maps the null case to an empty string, so native code always receives a string.
    if (fbAttributionId == null) 
    {
      return "";
    }
    return fbAttributionId;
	}
  
	public static void SetUserId(final String userID) 
	{
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Runs on the UI thread. The id is attached to the app events that AppEventsLogger
				// sends later.
				AppEventsLogger.setUserID(userID);
			}
        });
	}

	/**
	 * Show a share button in-app with a custom link 
	 */
	public static void ShowShareButtonWithURL(final String url, final int posX,final int posY, final int offset)
	{
	    ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
	    {
	        @Override
	        public void run() 
	        {
	      	   // While a button is already shown, the call does nothing, even if url or the
	      	   // position differ. HideShareButtonWithURL must run first to change them.
	      	   if(!mShareButtonOnScreen)
	      	   {
	      		    // First make a share link content
	                ShareLinkContent linkContent = new ShareLinkContent.Builder()
	                       .setContentUrl(Uri.parse(url))
	                       .build();
	                
	                
	                // Now set up the share button
	                
	                mShareButtonOnScreen = true;
	                    // The button is created from the current context and added to the
	                    // activity's content view with wrap-content size. setX and setY then place
	                    // it in pixels.
	                    mShareButton = new ShareButton(CYWUtil.GetInstance().GetContext());
	                    mShareButton.setShareContent(linkContent);
	                    
	                    Display display = ((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindowManager()
	                            .getDefaultDisplay();
	                    Point sizeScreen = new Point();
	                    display.getSize(sizeScreen);
	                    
	                    // posY is measured from the bottom of the screen. With a screen 1080 high,
	                    // posY 200 and offset 50, y = 1080 - 250 - 30 = 800.
	                    int x = posX - 70;
	                    int y = sizeScreen.y - (posY+offset) -30;
	                    mShareLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	                    mShareButton.setY(y);
	                    mShareButton.setX(x);
	                    
	                    ((Activity)CYWUtil.GetInstance().GetContext()).addContentView(mShareButton, mShareLayoutParams);
	                    
	                    // Both success and error report a click to native code. Cancel reports
	                    // nothing.
	                    mShareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() 
	                    {
	                        @Override
	                        public void onSuccess(Sharer.Result result) 
	                        {
	                      	  	FBShareButtonClickedCallBack();
	                        }

	                        @Override
	                        public void onCancel() {
	                        }

	                        @Override
	                        public void onError(FacebookException e) 
	                        {
	                      	  	FBShareButtonClickedCallBack();
	                        }
	                    });
	      	   }
	      	   
	        }});
	 }
	 
	 public static void HideShareButtonWithURL() 
	 {
		     ((Activity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		     {
			        @Override
			        public void run() 
			        {
			      	   // Removes the view only if it still has a parent, then clears both fields,
			      	   // so a later ShowShareButtonWithURL builds a fresh button.
			      	   if(mShareButtonOnScreen)
			      	   {
			      		    if(mShareButton != null)
			      		    {
			      		     ViewGroup parentView = (ViewGroup)mShareButton.getParent();
			      		     if (parentView != null)
			      		    	 parentView.removeView(mShareButton);
			      		    }
			      		   mShareButton = null;
			      		   mShareButtonOnScreen = false;
			      	   }
			        }
		     });
	 }
	 
	 
	 /**
	  * Sends an error text, such as the message of a JSONException from friend paging, to native
	  * code on the UI thread.
	  */
	 private static void TrackFBErrorMessage(final String message)
	 {
		  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		  {
			  @Override
			  public void run() 
			  {
		          nativeTrackFBErrorMessage(message);
			  }});	
	 }
	 
	 /**
	  * Implemented in native code and bound through JNI. The native library must be loaded before
	  * any helper fires, or the call throws UnsatisfiedLinkError.
	  */
	 public static native void nativeLogInSuccessCallBack();
	 public static native void nativeLogInFailCallBack();
	 public static native void nativeLogOutSuccessCallBack();
	 public static native void nativeLogOutFailedCallBack();
	 public static native void nativeGetUserPermisionSuccessCallBack();
	 public static native void nativeGetUserPermisionFailedCallBack();
	 public static native void nativeUserDetailsCallBack();
	 public static native void nativeUserDetailsFetchFailedCallBack();
	 public static native void nativeFriendsReceivedCallBack();
	 public static native void nativeFriendsFailedCallBack();
	 public static native void nativeNonPlayingFriendsCallBack();
	 public static native void nativeNonPlayingFriendsFailedCallBack();
	 public static native void nativePublishedCallBack();
	 public static native void nativePublishedFailedCallBack();
	 public static native void nativeCustomGraphAPICallSuccessCallBack();
	 public static native void nativeCustomGraphAPICallFailedCallBack();
	 public static native void nativeDeleteAppRequestCallBack();
	 public static native void nativeDeleteAppRequestFailedCallBack();
	 public static native void nativeAppRequestCallBack();
	 public static native void nativeAppRequestFailedCallBack();
	 public static native void nativeInvitedCallBack(String list);
	 public static native void nativeInviteFailedCallBack();
	 public static native void nativeInviteCancelledCallBack();
	 public static native void nativeSendGiftCallBack(String list);
	 public static native void nativeSendGiftFailedCallBack();
	 public static native void nativeSendGiftCancelledCallBack();
	 public static native void nativeRequestGiftCallBack(String list);
	 public static native void nativeRequestGiftFailedCallBack();
	 public static native void nativeRequestGiftCancelledCallBack();
	 public static native void nativeTrackFBErrorMessage(String message);
	 public static native void nativeAppInviteCallBack();
	 public static native void nativeAppInviteFailedCallBack();
  
	 /*------------Gift Related methods-------------*/
	 
	public static void SendGift(final String data, final String title,final String message,final String objectId,final String[] friendsList)
		{
		 
		  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		  {
			  @Override
			  public void run() 
			  {
		    		// Arrays.asList makes a fixed-size list backed by friendsList. It is only read
		    		// here, as the preselected recipients.
		    		List friendsArray = Arrays.asList(friendsList);
		    		// The SEND action type and objectId mark the request as sending that object to
		    		// the recipients.
		    		GameRequestContent content = new GameRequestContent.Builder()
		                    .setMessage(message)
		                    .setTitle(title)
		                    .setRecipients(friendsArray)
		                    .setData(data)
		                    .setActionType(GameRequestContent.ActionType.SEND)
		                    .setObjectId(objectId)
		                    .build();
		    		
		    		// A new dialog is created for each call and its callback is registered just
		    		// before show, so this request's result reaches this callback.
		    		GameRequestDialog requestDialog = new GameRequestDialog((CYWActivity)CYWUtil.GetInstance().GetContext());
		    		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() 
		    		{
		    			public void onSuccess(GameRequestDialog.Result result) 
		    			{
		    				SendGiftCallBack(result.getRequestRecipients().toString());
		    			}
		    			public void onCancel() 
		    			{
		    				SendGiftCancelledCallBack();
		    			}
		    			public void onError(FacebookException error) 
		    			{
		    				SendGiftFailedCallBack();
		    			}
		    		});
		    		
		    		requestDialog.show(content);
			  	   }
		  });
		}
	
	public static void RequestGift(final String data, final String title,final String message,final String objectId,final String[] friendsList)
	{
	 
		  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		  {
			  @Override
			  public void run() 
			  {
		    		List friendsArray = Arrays.asList(friendsList);
		    		// ASKFOR with objectId makes this a request for that object. The rest of the
		    		// content is built the same way as in SendGift.
		    		GameRequestContent content = new GameRequestContent.Builder()
		                    .setMessage(message)
		                    .setTitle(title)
		                    .setRecipients(friendsArray)
		                    .setData(data)
		                    .setActionType(GameRequestContent.ActionType.ASKFOR)
		                    .setObjectId(objectId)
		                    .build();
		    		
		    		GameRequestDialog requestDialog = new GameRequestDialog((CYWActivity)CYWUtil.GetInstance().GetContext());
		    		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() 
		    		{
		    			public void onSuccess(GameRequestDialog.Result result) 
		    			{
		    				RequestGiftCallBack(result.getRequestRecipients().toString());
		    			}
		    			public void onCancel() 
		    			{
		    				RequestGiftCancelledCallBack();
		    			}
		    			public void onError(FacebookException error) 
		    			{
		    				RequestGiftFailedCallBack();
		    			}
		    		});
		    		
		    		requestDialog.show(content);
			  	   }
		  });
	}
	
	public static void InviteFriends(final String data, final String title,final String message,final String[] friendsList)
	{
	 
		  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		  {
			  @Override
			  public void run() 
			  {
		    		List friendsArray = Arrays.asList(friendsList);
		    		// No action type or object id is set, so this is a plain request. Unlike the
		    		// single-argument InviteFriends, a cancel gets its own native report.
		    		GameRequestContent content = new GameRequestContent.Builder()
		                    .setMessage(message)
		                    .setTitle(title)
		                    .setRecipients(friendsArray)
		                    .setData(data)
		                    .build();
		    		
		    		GameRequestDialog requestDialog = new GameRequestDialog((CYWActivity)CYWUtil.GetInstance().GetContext());
		    		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() 
		    		{
		    			public void onSuccess(GameRequestDialog.Result result) 
		    			{
		    				
		    				InvitedCallBack(result.getRequestRecipients().toString());
		    			}
		    			public void onCancel() 
		    			{
		    				InviteCancelledCallBack();
		    			}
		    			public void onError(FacebookException error) 
		    			{
		    				InviteFailedCallBack();
		    			}
		    		});
		    		
		    		requestDialog.show(content);
			  	   }
		  });
	}
	public static void SendOrRequestGift(final String type, final String data, final String title,final String message,final String[] friendsList)
	{
	 // The check is case-sensitive: "send_life" takes the send branch, while "Send" or "ask" take
	 // the request branch. Neither branch sets an action type or object id; type only chooses
	 // which native callbacks receive the outcome.
	 if(type.contains("send"))
	 {

  		  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		  {
			  @Override
			  public void run() 
			  {
		    		List friendsArray = Arrays.asList(friendsList);
		    		GameRequestContent content = new GameRequestContent.Builder()
		                    .setMessage(message)
		                    .setTitle(title)
		                    .setRecipients(friendsArray)
		                    .setData(data)
		                    .build();
		    		
		    		GameRequestDialog requestDialog = new GameRequestDialog((CYWActivity)CYWUtil.GetInstance().GetContext());
		    		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() 
		    		{
		    			public void onSuccess(GameRequestDialog.Result result) 
		    			{
		    				SendGiftCallBack(result.getRequestRecipients().toString());
		    			}
		    			public void onCancel() 
		    			{
		    				SendGiftCancelledCallBack();
		    			}
		    			public void onError(FacebookException error) 
		    			{
		    				SendGiftFailedCallBack();
		    			}
		    		});
		    		
		    		requestDialog.show(content);
			  	   }
		  });
		}
		else
		{
 		  ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		  {
			  @Override
			  public void run() 
			  {
		    		List friendsArray = Arrays.asList(friendsList);
		    		GameRequestContent content = new GameRequestContent.Builder()
		                    .setMessage(message)
		                    .setTitle(title)
		                    .setRecipients(friendsArray)
		                    .setData(data)
		                    .build();
		    		
		    		GameRequestDialog requestDialog = new GameRequestDialog((CYWActivity)CYWUtil.GetInstance().GetContext());
		    		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() 
		    		{
		    			public void onSuccess(GameRequestDialog.Result result) 
		    			{
		    				RequestGiftCallBack(result.getRequestRecipients().toString());
		    			}
		    			public void onCancel() 
		    			{
		    				RequestGiftCancelledCallBack();
		    			}
		    			public void onError(FacebookException error) 
		    			{
		    				RequestGiftFailedCallBack();
		    			}
		    		});
		    		
		    		requestDialog.show(content);
			  	   }
		  });
		}
	}
	
	/*------------App Request Related methods-------------*/
	public static void GetAppRequests()
	{
		 ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		 {
			 @Override
			 public void run() 
			 {
				 Bundle parameters = new Bundle();
				 // Only one page of at most 50 requests is fetched, and further pages are not
				 // followed. The call does not check for a token first.
				 parameters.putString("limit", Integer.toString(50));
				 GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
						 
						 "/me/apprequests",
						 parameters,
						 HttpMethod.GET,
				    	 new GraphRequest.Callback() 
				    	 {
				    		 public void onCompleted(GraphResponse response)
				    		 {
				    		       try 
				    		       {
					    		       // Get facebook data from the JSON object
					    		       Log.d(TAG,"GetAppRequests");
					    		       // A missing JSON body clears the stored list and reports
					    		       // failure, the same as a reply without data.
					    		       if(response.getJSONObject() != null)
					    		       {
					    		    	   // When "data" is absent, or the response has no JSON,
					    		    	   // the stored list is cleared and the fetch is reported
					    		    	   // as failed. A JSONException is reported the same way.
					    		    	   if((!response.getJSONObject().has("data")) || (response.getJSONObject().get("data") == null))
					    		    	   {
					    		    		   allAppRequest  = null;
					    		    		   AppRequestFailedCallBack();
					    		    	   }
					    		    	   else
					    		    	   {
					    		    		   // Replaces the stored list completely, so
					    		    		   // GetAppRequestsData indexes refer to this reply
					    		    		   // only.
					    		    		   allAppRequest = response.getJSONObject().getJSONArray("data");
					    		    		   AppRequestSuccessCallBack();
					    		    		   Log.v("appRequests", String.valueOf(allAppRequest));
					    		    	   }
					    		       }
					    		       else
					    		       {
				    		    		   allAppRequest  = null;
				    		    		   AppRequestFailedCallBack();
					    		       }
				    		       } 
				    		       catch (JSONException e) 
				    		       {
			    		    	   e.printStackTrace();
			    		    	   AppRequestFailedCallBack();
				    		       }
			    		       }
				   });
					request.executeAsync();
		  	   }
		});
	}
		
	public static void DeleteAppRequest(final String requestId)
	{
		 ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		 {
		      @Override
		      public void run() 
		      {
		    	  // requestId is used directly as the Graph path of a DELETE request. The stored
		    	  // allAppRequest list is not updated afterwards.
		    	  GraphRequest request = new GraphRequest(
						  AccessToken.getCurrentAccessToken(),
						  requestId,
						  null,
						  HttpMethod.DELETE,
					      new GraphRequest.Callback() 
					      {
					    	  @Override
					    	  public void onCompleted(GraphResponse response) 
					    	  {
					    		  if(response.getError() == null) 
					    		  {
					    			 // app request deleted  successfully
					    			  Log.v("Facebook", "app request deleted");
					    			  DeleteAppRequestCallBack();

					    		  } 
					    		  else
					    		  {
					    			// app request deleted failed
					    			  DeleteAppRequestFailedCallBack();
					    		  }
					    	  }
					    });
		    	
		    	request.executeAsync();
		      }
	});	 				
	}
		
	public static String GetAppRequestsData(int requestNumber, String key) throws JSONException
	{
		// Before any successful GetAppRequests, or after a failed one, every lookup returns an
		// empty string.
		if(allAppRequest == null)
		{
				return "";
		}
	    // An index at or past the end returns an empty string, for example index 3 when 3 requests
	    // are stored. A negative index or a missing key throws inside the try and also returns an
	    // empty string.
	    if (allAppRequest.length() <= requestNumber) return "";
	    String keyString = "";
	    try 
	    {
	    	 keyString  = allAppRequest.getJSONObject(requestNumber).getString(key);
	    } 
	    catch (JSONException e) 
	    {
	    }
	    return keyString;	
	}

	public static int GetAppRequestArraySize()
	{
		// A null list counts as empty, so this can be used to guard GetAppRequestsData loops.
		if(allAppRequest == null)
		{
			return 0;
		}
	    return allAppRequest.length();
	}
	
	
	public static String GetInvitableFriends()
	{
		// ArrayList.toString prints each JSONObject as JSON, joined by ", " inside brackets, which
		// reads as a JSON array. Unlike GetPlayingFriendsList, no names are filtered.
		return invitableFriends.toString();		
	}
}
