/*
 * Holds the current account authentication and two string maps of request properties, one for
 * device facts and one for credentials, and republishes them as sticky EventBus events whenever
 * they change. The constructor loads the reading preference. init() then fills the device entries,
 * copies the authentication into the uid and token entries, and posts the authentication object.
 * flymeAuthenticate builds authentication from the system account's content provider row, while
 * flymeUpdateUserInfoAsync asks the server on a background thread. Readers get copies of both
 * maps, so later changes reach subscribers only through the next posted event.
 */
package com.meizu.media.ebook.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.entity.UserPreferenceItem;
import com.meizu.media.ebook.event.Authentication;
import com.meizu.media.ebook.event.AuthorityDeviceProperties;
import com.meizu.media.ebook.event.AuthorityUserProperties;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.UserPreferenceUtils;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthorityManager {
    private static final String TAG = AuthorityManager.class.getSimpleName();
    /**
     * Sentinel uid for an anonymous user: getUid and getUidLong return Long.MAX_VALUE in that
     * case, whereas syncAuthProperties writes "0" into the property maps.
     */
    public static final String DEFAULT_USER_ID_STR = String.valueOf(Long.MAX_VALUE);

    /**
     * Keys shared by deviceProperties and credentialProperties; subscribers of the posted property
     * events look values up by these strings.
     */
    public static final String PROPERTY_USER_ID = "uid";
    public static final String PROPERTY_ACCESS_TOKEN = "access_token";
    public static final String PROPERTY_USER_TYPE = "user_type";
    public static final String PROPERTY_USER_SEX = "user_sex";
    public static final String PROPERTY_DEVICE_MODEL = "device_model";
    public static final String PROPERTY_FLYME_DETAIL_VERSION = "firmware";
    public static final String PROPERTY_FLYME_VERSION = "mzos";
    public static final String PROPERTY_ANDROID_VERSION = "os";
    public static final String PROPERTY_CLIENT_VERSION="vc";
    public static final String PROPERTY_CLIENT_DETAIL_VERSION ="v";
    public static final String PROPERTY_INTERNET_TYPE = "net";
    public static final String PROPERTY_SCREEN_SIZE = "screen_size";
    public static final String PROPERTY_IMEI = "imei";
    public static final String PROPERTY_SN = "sn";
    public static final String PROPERTY_SYSTEM_LANGUAGE = "language";
    public static final String PROPERTY_LOCALE = "locale";
    public static final String PROPERTY_PUSH_ID = "push_id";
    public static final String PROPERTY_READ_PREFERENCE = "read_preference";
    public static final String PROPERTY_READ_CHOICE = "read_choice";
    public static final int USER_SEX_MALE = 1;
    public static final int USER_SEX_FEMALE = 2;
    public static final int READ_CHOICE_NONE = 0;
    public static final int READ_CHOICE_BOTH = 1;
    public static final int READ_CHOICE_NET_PUBLISH = 2;
    public static final int READ_CHOICE_NET_ARTICLE = 3;
    /**
     * Both start unauthenticated with user id 0 and no token or user info. DEFAULT_AUTHENTICATION
     * is the initial value, so isFlymeAuthenticated is false until flymeAuthenticate or the async
     * update succeeds. Failed lookups and invalidateFlyme assign EMPTY_AUTHENTICATION.
     */
    public static final FlymeAuthentication EMPTY_AUTHENTICATION = new FlymeAuthentication(false, 0);
    public static final FlymeAuthentication DEFAULT_AUTHENTICATION = new FlymeAuthentication(false, 0);

    private String pushId;
    /**
     * JSON array text of the checked preference ids, such as "[3,7]"; it stays "" while no
     * preference items are stored.
     */
    private String readPreference = "";
    private SharedPreferences preferences;
    /**
     * True only while flymeAuthenticate runs; its finally block resets it.
     */
    private boolean flymeAuthenticating;
    /**
     * Concurrent maps because syncAuthProperties can write them from the thread started by
     * updateFlymeInfo while other threads copy them.
     */
    private Map<String, String> deviceProperties = new ConcurrentHashMap();
    private Map<String, String> credentialProperties = new ConcurrentHashMap();
    /**
     * Volatile so that a replacement assigned on a worker thread is seen by readers such as
     * getUid. The object is replaced as a whole, except that updateFlymeInfo swaps its user info
     * in place.
     */
    private volatile FlymeAuthentication flymeAuthentication = DEFAULT_AUTHENTICATION;
    private Context context;
    /**
     * Lazy, so the HTTP client manager is created only when fetchFlymeUserInfo first asks for the
     * sync client.
     */
    @Inject
    Lazy<HttpClientManager> httpClientManager;
    /**
     * Set by member injection after the constructor, so it is still null during
     * initUserPreference; initDeviceProperties checks for that.
     */
    @Inject
    NetworkManager networkManager;

    @Inject
    public AuthorityManager(Context context) {
        this.context = Preconditions.checkNotNull(context);

        // Same preference file from which BaseDownloadManager reads the mobile download reminder
        // switch.
        preferences = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        initUserPreference();
    }


    /**
     * Rebuilds readPreference from the stored items, keeping only the checked ones. For example,
     * items 3 (checked) and 5 (unchecked) give "[3]". The value goes under read_preference and a
     * new sticky device-properties event is posted.
     */
    public void initUserPreference() {
        List<UserPreferenceItem> items = UserPreferenceUtils.getUserPreferenceItems(preferences);
        JsonArray array = new JsonArray();
        if (items != null && items.size() > 0) {
            for (UserPreferenceItem i : items) {
                if (i.isChecked) {

                    array.add(i.id);
                }
            }
            // Assigned only when items exist. A null or empty list keeps the previous value, and a
            // list with every item unchecked gives "[]" rather than "".
            readPreference = array.toString();
        }
        deviceProperties.put(AuthorityManager.PROPERTY_READ_PREFERENCE, readPreference);
        EventBus.getDefault().postSticky(new AuthorityDeviceProperties(deviceProperties));
    }

    public String getReadPreference() {
        return readPreference;
    }

    /**
     * Device entries are filled first. syncAuthProperties then adds uid to both maps, and
     * flymeDispatchAuthentication syncs again and posts the authentication, so after init both
     * property events and the authentication are sticky.
     */
    public void init() {
        initDeviceProperties(context);
        initUserProperties();
        flymeDispatchAuthentication();
    }

    /**
     * Snapshot of one account's profile; both places in this class that build it pass 0 for the
     * two deposits.
     */
    public static class FlymeUserInfo {
        private long userId;
        private String flyme;
        private String nickname;
        private String icon;

        private double accountDeposit;
        private double accountHandselDeposit;
        private String phone;

        public long getUserId() {
            return userId;
        }

        public String getFlyme() {
            return flyme;
        }

        public String getNickname() {
            return nickname;
        }

        public String getIcon() {
            return icon;
        }

        public double getAccountDeposit() {
            return accountDeposit;
        }

        public double getAccountHandselDeposit() {
            return accountHandselDeposit;
        }

        public String getPhone() {
            return phone;
        }

        public FlymeUserInfo(long id, String flyme, String nickname, String icon,
                             double accountDeposit, double accountHandselDeposit, String phone) {
            this.userId = id;
            this.flyme = flyme;
            this.nickname = nickname;
            this.icon = icon;
            this.accountDeposit = accountDeposit;
            this.accountHandselDeposit = accountHandselDeposit;
            this.phone = phone;
        }
    }

    /**
     * Adds a token and profile to the base authentication. AuthorityManager sets both fields
     * directly after construction, so an instance made by the constructor alone has null for both.
     */
    public static class FlymeAuthentication extends Authentication {
        private String accessToken;
        private FlymeUserInfo flymeUserInfo;

        public FlymeAuthentication(boolean authenticated, long userId) {
            super(authenticated, userId);
        }

        public FlymeUserInfo getFlymeUserInfo() {
            return flymeUserInfo;
        }

        public String getAccessToken() {
            return accessToken;
        }



    }

    /**
     * Text form of the authenticated user id, or DEFAULT_USER_ID_STR when unauthenticated.
     */
    public String getUid() {
        boolean isFlymeAuthenticated = flymeAuthentication != null && flymeAuthentication.isAuthenticated();
        return isFlymeAuthenticated ? String.valueOf(flymeAuthentication.getUserId())
                : DEFAULT_USER_ID_STR;
    }

    public long getUidLong() {
        boolean isFlymeAuthenticated = flymeAuthentication != null && flymeAuthentication.isAuthenticated();
        return isFlymeAuthenticated ? flymeAuthentication.getUserId()
                : Long.MAX_VALUE;
    }

    public String getUidSync(){
        return String.valueOf(getUidLongSync());
    }

    /**
     * Queries the account provider on every call, so it reflects the current system account even
     * before flymeAuthenticate. With no row it falls back to getUidLong, which gives
     * Long.MAX_VALUE when unauthenticated.
     */
    public long getUidLongSync(){
        FlymeUserInfo info = getFlymeInfoByFlymeNameFromDB();
        return info == null ? getUidLong() : info.getUserId();
    }

    /**
     * Null unless the authentication is authenticated and carries a profile.
     */
    public String getFlymeNickName() {
        return flymeAuthentication != null && flymeAuthentication.getFlymeUserInfo() != null
                && flymeAuthentication.isAuthenticated() ?
                flymeAuthentication.getFlymeUserInfo().getNickname() : null;
    }

    public boolean isFlymeAuthenticated() {
        return flymeAuthentication.isAuthenticated();
    }

    public boolean isFlymeAuthenticating() {
        return flymeAuthenticating;
    }

    /**
     * Drops the token and profile, then republishes: both maps get uid "0", the token entry
     * becomes "", and the sticky authentication reports unauthenticated.
     */
    public void invalidateFlyme() {
        flymeAuthentication = EMPTY_AUTHENTICATION;
        flymeDispatchAuthentication();
    }

    @Nullable
    private ServerApi.FlymeUserInfo.Value fetchFlymeUserInfo(final String accessToken) {
        Log.d(TAG, "flymeGetUserInfo");
        HttpResult<ServerApi.FlymeUserInfo.Value> response = new HttpRequestHelper<HttpResult<ServerApi.FlymeUserInfo.Value>>(ServerApi.FlymeUserInfo.METHOD, true) {
            @Override
            public String getUrl() {
                return ServerApi.FlymeUserInfo.getUrl();
            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.get().getSyncClient();
            }

            @Override
            public void getParams(RequestParams params) {
                params.put(PROPERTY_ACCESS_TOKEN, accessToken);
            }

            @Override
            public Gson getGson() {
                return EBookUtils.getIdentityGson();
            }
        }.doRequest();

        if (response != null) {
            return response.value;
        }

        return null;
    }

    /**
     * Maps the server value to FlymeUserInfo with zero deposits; a null value passes through, and
     * callers treat it as a failure.
     */
    private FlymeUserInfo getFlymeUserInfoByToken(final String accessToken){
        ServerApi.FlymeUserInfo.Value userInfoValue = fetchFlymeUserInfo(accessToken);
        return userInfoValue==null?null:new FlymeUserInfo(
                userInfoValue.userId,
                userInfoValue.flyme,
                userInfoValue.nickname,
                userInfoValue.icon,
                0,
                0,
                userInfoValue.phone);
    }

    /**
     * Does nothing without a token. Otherwise it fetches the profile on a new thread and, under
     * the instance lock, keeps the result only if the token is still the one sent. If
     * flymeAuthenticate, which holds the same lock, changed the token meanwhile, the response is
     * dropped. A failed fetch clears the authentication. The new state is not dispatched, so the
     * maps and sticky events keep older values until the next dispatch.
     */
    public void flymeUpdateUserInfoAsync() {
        if (flymeAuthentication.accessToken != null) {
            final String accessToken = flymeAuthentication.accessToken;
            new Thread() {
                @Override
                public void run() {
                    FlymeUserInfo flymuUserInfo = getFlymeUserInfoByToken(accessToken);

                    synchronized (AuthorityManager.this) {
                        if (!TextUtils.equals(flymeAuthentication.accessToken, accessToken)) {
                            return;
                        }
                        if (flymuUserInfo == null) {
                            flymeAuthentication = EMPTY_AUTHENTICATION;
                        } else {
                            FlymeAuthentication authentication = new FlymeAuthentication(true, flymuUserInfo.getUserId());
                            authentication.accessToken = accessToken;
                            authentication.flymeUserInfo = flymuUserInfo;
                            flymeAuthentication = authentication;
                        }
                    }
                }
            }.start();

        }
    }

    /**
     * When authenticated, a new thread rereads the provider row into the current authentication
     * and republishes it. If the row is gone, the profile becomes null and the maps get uid "0".
     */
    public void updateFlymeInfo() {
        if (isFlymeAuthenticated()) {
            new Thread() {
                @Override
                public void run() {
                    flymeAuthentication.flymeUserInfo = getFlymeInfoByFlymeNameFromDB();
                    flymeDispatchAuthentication();
                }
            }.start();

        }
    }




    /**
     * Synchronized, so authentications run one at a time and cannot overlap the token check in
     * flymeUpdateUserInfoAsync. Unless forced, an existing authentication returns true at once
     * without dispatching. Otherwise the id and profile come from the local account provider row
     * and the given token is stored as is; no row means unauthenticated. Returns the resulting
     * state after dispatching it.
     */
    public synchronized boolean flymeAuthenticate(final String accessToken, boolean forceAuthenticate) {
        Log.d(TAG, "begin flyme authenticate");
        flymeAuthenticating = true;
        try {
            if (!forceAuthenticate && isFlymeAuthenticated()) {
                return true;
            }

            FlymeUserInfo info = getFlymeInfoByFlymeNameFromDB();
            if(info!= null){
                Log.d(TAG, "user info has value: true");
                FlymeAuthentication authentication = new FlymeAuthentication(true, info.getUserId());
                authentication.accessToken = accessToken;
                authentication.flymeUserInfo = info;
                flymeAuthentication = authentication;
            }else{
                Log.d(TAG, "user info has value: false");
                flymeAuthentication = EMPTY_AUTHENTICATION;
            }

            flymeDispatchAuthentication();
            Log.d(TAG, "end flyme authenticate");

            return flymeAuthentication.isAuthenticated();
        } finally {
            // Cleared on every exit, including the early return and exceptions thrown during
            // dispatch.
            flymeAuthenticating = false;
        }
    }

    /**
     * The maps are synced and their events posted before the authentication event, so a subscriber
     * reacting to the authentication already finds matching property events.
     */
    public void flymeDispatchAuthentication() {
        syncAuthProperties();
        EventBus.getDefault().postSticky(flymeAuthentication);
    }

    /**
     * Takes the uid from the profile, not from the authentication's own id. With a profile, that
     * id goes into both maps and to EBookUtils.setUserId; without one, both maps get "0". A null
     * or empty token becomes "". Copies of both maps are posted as sticky events.
     */
    private void syncAuthProperties() {
        if (flymeAuthentication != null && flymeAuthentication.flymeUserInfo != null) {
            String uid = String.valueOf(flymeAuthentication.flymeUserInfo.getUserId());
            EBookUtils.setUserId(flymeAuthentication.flymeUserInfo.getUserId());
            credentialProperties.put(PROPERTY_USER_ID, uid);
            deviceProperties.put(PROPERTY_USER_ID, uid);
        } else {
            credentialProperties.put(PROPERTY_USER_ID, "0");
            deviceProperties.put(PROPERTY_USER_ID, "0");
        }

        String accessToken = flymeAuthentication != null && !TextUtils.isEmpty(flymeAuthentication.accessToken) ?
                flymeAuthentication.accessToken : "";
        credentialProperties.put(PROPERTY_ACCESS_TOKEN, accessToken);

        EventBus.getDefault().postSticky(new AuthorityUserProperties(getCredentialProperties()));
        EventBus.getDefault().postSticky(new AuthorityDeviceProperties(getDeviceProperties()));
    }

    /**
     * True when at least one system account of this type exists, whatever the authentication state
     * held here.
     */
    public boolean isLogin() {
        Account[] account = AccountManager.get(context).getAccountsByType("com.meizu.account");
        return account != null && account.length > 0;
    }

    /**
     * Null when no token was stored, as with EMPTY_AUTHENTICATION.
     */
    public String getAssessToken() {

        return flymeAuthentication != null ? flymeAuthentication.getAccessToken() : null;
    }

    /**
     * Name of the first account of this type; getFlymeInfoByFlymeNameFromDB uses it as the userId
     * selection argument.
     */
    public String getFlymeName() {
        Account[] account = AccountManager.get(context).getAccountsByType("com.meizu.account");
        return account != null && account.length > 0 ? account[0].name : null;
    }

    /**
     * Looks up the provider row whose userId equals the account name. No account, no cursor, no
     * rows or any exception gives null, and the cursor is closed in every case.
     */
    public FlymeUserInfo getFlymeInfoByFlymeNameFromDB() {

        String flymeName = getFlymeName();
        if (flymeName != null) {
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.meizu.account/account"), null, "userId=?", new String[]{flymeName}, null);
            try {
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    long userId;
                    int index = cursor.getColumnIndex("userId");
                    if (index == -1) {
                        // Without a userId column, the account name itself is the id. A
                        // non-numeric name throws here, and the catch below turns that into null.
                        userId = Long.parseLong(flymeName);
                    } else {
                        userId = cursor.getLong(index);
                    }
                    String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    String flyme = cursor.getString(cursor.getColumnIndex("flyme"));
                    String icon = cursor.getString(cursor.getColumnIndex("icon"));
                    String phone;
                    index = cursor.getColumnIndex("phone");
                    // A missing phone column gives "" rather than failing.
                    if (index == -1) {
                        phone = "";
                    } else {
                        phone = cursor.getString(index);
                    }

                    return new FlymeUserInfo(userId, flyme, nickName, icon, 0.0d, 0.0d, phone);
                }
            } catch (Exception e) {
                LogUtils.e(String.valueOf(e));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Only syncs; authentication itself is unchanged.
     */
    public void initUserProperties() {
        syncAuthProperties();
    }

    /**
     * Fills deviceProperties with device facts and posts a copy as one sticky event. Existing
     * entries such as uid are kept and the others are overwritten, so calling it again refreshes
     * values in place.
     */
    public void initDeviceProperties(Context context) {
        String osVersion = Build.VERSION.RELEASE;
        // networkManager is null when this runs before member injection; the network type entry is
        // then left out.
        if (networkManager != null) {
            String networkType = "" + networkManager.getNetworkType();
            deviceProperties.put(PROPERTY_INTERNET_TYPE, networkType);
        }
        deviceProperties.put(PROPERTY_ANDROID_VERSION, osVersion);
        String deviceModel = Build.MODEL;
        if (deviceModel != null) {
            deviceProperties.put(PROPERTY_DEVICE_MODEL, deviceModel);
        }
        String flymeVersion = Build.DISPLAY;

        Pattern pattern = Pattern.compile("Flyme[\\s_](OS[\\s_])?([\\S\\s]+)");
        Matcher matcher = pattern.matcher(flymeVersion);
        if(matcher.find()&&matcher.groupCount()==2&&matcher.group(2)!=null){
            flymeVersion = matcher.group(2);
        }else {
            Log.d(TAG, "flyme version not found");
        }
        deviceProperties.put(PROPERTY_FLYME_VERSION, flymeVersion);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width first, in pixels, for the current orientation, such as "1080*1920".
        String screenInfo = displayMetrics.widthPixels+"*"+displayMetrics.heightPixels;
        deviceProperties.put(PROPERTY_SCREEN_SIZE, screenInfo);
        // Full locale text such as "zh_CN" goes under locale, and only its language code "zh"
        // under language.
        Locale currentLocale = context.getResources().getConfiguration().locale;
        if(currentLocale != null) {
            deviceProperties.put(PROPERTY_LOCALE, currentLocale.toString());
            String country = currentLocale.getLanguage();
            if(country != null) {
                deviceProperties.put(PROPERTY_SYSTEM_LANGUAGE, country);
            }
        }
        String imeiInfo = EBookUtils.getIMEI(context);
        String sn = Build.SERIAL;

        // A null IMEI is treated like an empty one, so the imei key falls back to ANDROID_ID and
        // is filled either way.
        if (imeiInfo == null) imeiInfo = "";
        if (!TextUtils.isEmpty(imeiInfo)) {
            deviceProperties.put(PROPERTY_IMEI, imeiInfo);
        }else{
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceProperties.put(PROPERTY_IMEI, deviceId);
        }


        deviceProperties.put(PROPERTY_SN, sn);

        // The version name goes under "v" and the numeric version code under "vc". A
        // NameNotFoundException only prints its trace and leaves that key unset.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            deviceProperties.put(PROPERTY_CLIENT_DETAIL_VERSION, Preconditions.checkNotNull(info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            deviceProperties.put(PROPERTY_CLIENT_VERSION, String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Written again so the map carries the read preference even if initUserPreference ran
        // before anything else was stored.
        deviceProperties.put(PROPERTY_READ_PREFERENCE, readPreference);

        // Kept in the field; the push_id entry is added only when the id is non-empty.
        pushId = PushManager.getPushId(this.context);
        if (!TextUtils.isEmpty(pushId)) {
            deviceProperties.put(PROPERTY_PUSH_ID, pushId);
        }

        EventBus.getDefault().postSticky(new AuthorityDeviceProperties(getDeviceProperties()));
    }

    /**
     * Returns a LinkedHashMap copy, so callers cannot change the shared map and do not see later
     * updates.
     */
    public Map<String,String> getDeviceProperties(){
        return Maps.newLinkedHashMap(deviceProperties);
    }

    /**
     * Copy, for the same reason as getDeviceProperties.
     */
    public Map<String, String> getCredentialProperties() {
        return new LinkedHashMap<>(credentialProperties);
    }



}
