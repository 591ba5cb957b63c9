package com.quavodor.ncert.application;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quavodor.ncert.application.gcm.controller.NcertGcmRegistrationIntentService;
import com.quavodor.ncert.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.ncert.application.model.manager.InternalTrackingManager;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.constants.SharedPreferenceConstant;
import com.quavodor.ncert.modules.solutions.model.data.AdConfig;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the app-wide state: the signed-in account and profile (read from the database on first
 * use, null when nobody is logged in), the class picked while logged out, the ad config, the one
 * database helper, the Volley queue and image loader, and the trackers.
 */
public class QuavodorApplication extends Application {

	/**
	 * When this system property is set (e.g. "http://127.0.0.1:8080"), every request goes to that
	 * server instead of the host in its URL; path and query are kept.
	 */
	public static final String SERVER_PROPERTY = "ncert.server";

	private static final String TRACKING_ID = "YOUR_GA_TRACKING_ID";

	private static QuavodorApplication instance;

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	private AccountData accountData;
	private UserProfileData userProfileData;
	private Grade loggedoutGrade;
	private AdConfig adconfig;
	private FrameworkORMDatabaseHelper helper;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private InternalTrackingManager internalTracker;
	private String mathJx;
	private long pageViewMark;

	public static QuavodorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		pageViewMark = System.currentTimeMillis();
		// The session cookie set at login is sent with later calls.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

		// Nothing else starts the first token registration.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				SharedPreferenceConstant.SENT_TOKEN_TO_SERVER, false)) {
			startService(new Intent(this, NcertGcmRegistrationIntentService.class));
		}
	}

	/**
	 * The cached account, or the first stored one when nothing is cached. Null when logged out.
	 */
	public AccountData getAccountData() {
		if (accountData == null) {
			try {
				List<AccountData> accountDataList = getHelper().getRegisterDao().queryForAll();
				if (accountDataList.size() > 0) {
					accountData = accountDataList.get(0);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return accountData;
	}

	/**
	 * Null drops the cached account, so the next get reads the database again.
	 */
	public void setAccountData(AccountData accountData) {
		this.accountData = accountData;
	}

	public UserProfileData getUserProfileData() {
		if (userProfileData == null) {
			userProfileData = new UserManager().getUserProfile();
		}
		return userProfileData;
	}

	public void setUserProfileData(UserProfileData userProfileData) {
		this.userProfileData = userProfileData;
	}

	public Grade getLoggedoutGrade() {
		return loggedoutGrade;
	}

	public void setLoggedoutGrade(Grade loggedoutGrade) {
		this.loggedoutGrade = loggedoutGrade;
	}

	public AdConfig getAdconfig() {
		return adconfig;
	}

	public void setAdconfig(AdConfig adconfig) {
		this.adconfig = adconfig;
	}

	/**
	 * Drops the stored user: both tables, both caches and the stored user id. It must not call
	 * UserManager.isLoggedIn(), which calls this.
	 */
	public void deleteUser() {
		UserManager userManager = new UserManager();
		userManager.deleteAccountData();
		userManager.deleteProfileData();
		setAccountData(null);
		setUserProfileData(null);
		SharedPrefUtils.putUserId(SharedPreferenceConstant.USER_NOT_LOGGED_IN_FLAG);
	}

	public synchronized FrameworkORMDatabaseHelper getHelper() {
		if (helper == null) {
			helper = new FrameworkORMDatabaseHelper(getApplicationContext());
		}
		return helper;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {

				@Override
				public String rewriteUrl(String originalUrl) {
					return rewriteToServer(originalUrl);
				}
			}));
		}
		return requestQueue;
	}

	/**
	 * E.g. with ncert.server=http://127.0.0.1:8080, "https://www.learnsite.example/userapi/users?x=1"
	 * becomes "http://127.0.0.1:8080/userapi/users?x=1". Without the property the URL is kept.
	 */
	private static String rewriteToServer(String originalUrl) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty()) {
			return originalUrl;
		}
		try {
			String file = new URL(originalUrl).getFile();
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			return server + (file.startsWith("/") ? file : "/" + file);
		} catch (MalformedURLException e) {
			return originalUrl;
		}
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public synchronized ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				// An eighth of the memory this process may use, counted in kilobytes.
				private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
						(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {

					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getByteCount() / 1024;
					}
				};

				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	public boolean getDebuggingStatus() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Milliseconds since the previous call (or since start); the mark then moves to now.
	 */
	public synchronized long getPageViewTimeSpent() {
		long now = System.currentTimeMillis();
		long timeSpent = now - pageViewMark;
		pageViewMark = now;
		return timeSpent;
	}

	/**
	 * The MathJax page template, asset index.html.
	 */
	public String getMathJx() {
		if (mathJx == null) {
			mathJx = Utils.readFileFromAssetFolder(this, "index.html");
		}
		return mathJx;
	}

	public synchronized InternalTrackingManager getInternalTracker() {
		if (internalTracker == null) {
			internalTracker = new InternalTrackingManager();
		}
		return internalTracker;
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
		}
		return trackers.get(trackerId);
	}
}
