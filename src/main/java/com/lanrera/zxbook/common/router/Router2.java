/*
 * Routes Uris to screens: handleIntent pulls a Uri out of an Intent and passes it to handleUri.
 * handleUri records one exposure event, drops web or website-style Uris that point outside the
 * allowed domains, and opens http(s) links in the in-app web view. Uris addressed to this app go
 * to dispatchUri, or first through a launch or splash screen when the main screen is not yet in
 * the activity stack. dispatchUri picks the RouteHandler whose path matches exactly, and anything
 * unmatched is offered to other apps through ACTION_VIEW. buildUri and buildUriWithHost create
 * lanrera Uris in the form handleUri treats as internal.
 */
package com.lanrera.zxbook.common.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.LaunchActivity;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.handler.AdTaskUriHandler;
import com.lanrera.zxbook.common.router.handler.BindAccountUriHandler;
import com.lanrera.zxbook.common.router.handler.BookDetailUriHandler;
import com.lanrera.zxbook.common.router.handler.BookListUriHandler;
import com.lanrera.zxbook.common.router.handler.BookshelfUriHandler;
import com.lanrera.zxbook.common.router.handler.BookStoreUriHandler;
import com.lanrera.zxbook.common.router.handler.CatalogUriHandler;
import com.lanrera.zxbook.common.router.handler.CategoryUriHandler;
import com.lanrera.zxbook.common.router.handler.CoinRechargeUriHandler;
import com.lanrera.zxbook.common.router.handler.ConditionQueryUriHandler;
import com.lanrera.zxbook.common.router.handler.DiscountListUriHandler;
import com.lanrera.zxbook.common.router.handler.DownloadUriHandler;
import com.lanrera.zxbook.common.router.handler.FeaturedUriHandler;
import com.lanrera.zxbook.common.router.handler.FeedbackChatUriHandler;
import com.lanrera.zxbook.common.router.handler.MainUriHandler;
import com.lanrera.zxbook.common.router.handler.MemoryDumpUriHandler;
import com.lanrera.zxbook.common.router.handler.OpenHistoryUriHandler;
import com.lanrera.zxbook.common.router.handler.ListPageUriHandler;
import com.lanrera.zxbook.common.router.handler.PartnerWebsiteUriHandler;
import com.lanrera.zxbook.common.router.handler.PagePayUriHandler;
import com.lanrera.zxbook.common.router.handler.RankListUriHandler;
import com.lanrera.zxbook.common.router.handler.ReaderUriHandler;
import com.lanrera.zxbook.common.router.handler.PrivacyUriHandler;
import com.lanrera.zxbook.common.router.handler.RewardVideoUriHandler;
import com.lanrera.zxbook.common.router.handler.SearchUriHandler;
import com.lanrera.zxbook.common.router.handler.TaskFreeListUriHandler;
import com.lanrera.zxbook.common.router.handler.UserCenterUriHandler;
import com.lanrera.zxbook.common.router.handler.WebsiteCallbackUriHandler;
import com.lanrera.zxbook.common.router.handler.WebsiteUriHandler;
import com.lanrera.zxbook.common.router.handler.WelfareUriHandler;
import com.lanrera.zxbook.reader.ReaderConfig;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.utils.ActivityStack;
import com.lanrera.zxbook.utils.DeviceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Router2 {

    /**
     * Filled once by the static block and only read afterwards. Because it is a HashSet, iteration
     * order is unspecified, so if two handlers returned the same path, which one dispatchUri picks
     * is not defined.
     */
    private static Set<RouteHandler> handlers = new HashSet<>();

    static {
        handlers.add(new MainUriHandler());
        handlers.add(new ReaderUriHandler());
        handlers.add(new CatalogUriHandler());
        handlers.add(new SearchUriHandler());
        handlers.add(new BookDetailUriHandler());
        handlers.add(new FeaturedUriHandler());
        handlers.add(new UserCenterUriHandler());
        handlers.add(new WebsiteUriHandler());
        handlers.add(new RankListUriHandler());
        handlers.add(new ConditionQueryUriHandler());
        handlers.add(new BookListUriHandler());
        handlers.add(new ListPageUriHandler());
        handlers.add(new BookStoreUriHandler());
        handlers.add(new DiscountListUriHandler());
        handlers.add(new TaskFreeListUriHandler());
        handlers.add(new OpenHistoryUriHandler());
        handlers.add(new BookshelfUriHandler());
        handlers.add(new WelfareUriHandler());
        handlers.add(new CoinRechargeUriHandler());
        handlers.add(new CategoryUriHandler());
        handlers.add(new PagePayUriHandler());
        handlers.add(new PrivacyUriHandler());
        handlers.add(new RewardVideoUriHandler());
        handlers.add(new BindAccountUriHandler());
        handlers.add(new FeedbackChatUriHandler());
        handlers.add(new DownloadUriHandler());
        handlers.add(new MemoryDumpUriHandler());
        handlers.add(new AdTaskUriHandler());
        handlers.add(new PartnerWebsiteUriHandler());
        handlers.add(new WebsiteCallbackUriHandler());
    }

    //true: handled
    //false: not handled
    public static boolean handleIntent(Context context, Intent intent){
        Logger.i("Router", "handleIntent: intent = " + intent);
        if (intent == null) {
            Logger.e("Router", "handleIntent: intent = null");
            return false;
        }
        // An explicit data Uri wins, and the "_URI_" string extra is parsed only when the Intent
        // carries no data. If both are absent, handleUri gets null and returns false.
        Uri data = intent.getData();
        if (data == null && intent.getStringExtra("_URI_") != null){
            data = Uri.parse(intent.getStringExtra("_URI_"));
        }
        return handleUri(context, data);
    }

    //true: handled
    //false: not handled
    public static boolean handleUri(Context context, Uri data) {
        Logger.i("Router", "handleUri: data = " + data);
        if (data == null) {
            Logger.e("Router", "handleIntent: data = null");
            return false;
        }

        // Read before the exposure flag is appended and before any authority rewrite, so these
        // values reflect the Uri as it was received.
        String source = data.getQueryParameter("source");
        String type = data.getQueryParameter("type");
        boolean hasExposed = data.getBooleanQueryParameter("_hasExpose", false);
        // The flag makes the exposure event fire once per Uri: appending _hasExpose=true means
        // that a later pass of this Uri through handleUri sees the flag and skips tracking.
        if (!hasExposed){
            String path = data.getPath();
            String host = data.getHost();
            StatTracker2.trackRouterExpose(path, source, type, context.getPackageName(), host);
            data = data.buildUpon().appendQueryParameter("_hasExpose", Boolean.TRUE.toString()).build();
        }

        // Off-domain Uris are reported and then swallowed: returning true tells callers the Uri
        // was handled even though nothing is opened.
        if (isOffDomainUri(data)) {
            reportError(data);
            return true;
        }

        String scheme = data.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            WebViewActivity.startWithTitle(context, data.toString(), null);
            return true;
        }

        if ("packageName".equals(data.getHost()) || context.getPackageName().equals(data.getHost())) {
            data = data.buildUpon().authority(context.getPackageName()).build();
            // If MainActivity is already in the stack, the Uri goes straight to its handler;
            // otherwise an entry screen receives the Uri first.
            final boolean mainActivityStarted = ActivityStack.getInstance().contains(MainActivity.class);
            Logger.d("Router", "MainActivity has " + (mainActivityStarted ? "" : "not ") + "started");
            if (mainActivityStarted) {
                return dispatchUri(context, data);
            } else {
                if (BuildFlags.USE_LAUNCH_ACTIVITY) {
                    if (DeviceUtil.shouldSkipLaunch()){
                        // The boolean from dispatchUri is ignored in this branch, and true is
                        // returned below regardless.
                        dispatchUri(context, data);
                    }else {
                        LaunchActivity.start(context, data);
                    }
                } else {
                    // SDK, free-read, reader_default or card-originated Uris bypass the splash
                    // screen. For example, type=sdk with no MainActivity in the stack is
                    // dispatched directly, and dispatchUri's result is returned.
                    if (isSdkOrCardSource(type, source)) {
                        ActivityStack.getInstance().setStartTime(0L);
                        return dispatchUri(context, data);
                    } else {
                        SplashActivity.start(context, data);
                    }
                }
            }
            return true;
        } else if (!ReaderConfig.shouldSkipExternalRoute(context)) {
            // When the launch screen is in use, an outgoing /reader Uri gets type=reader_default,
            // which is one of the types isSdkOrCardSource accepts as bypassing the splash screen.
            if (BuildFlags.USE_LAUNCH_ACTIVITY && "/reader".equals(data.getPath())) {
                data = data.buildUpon().appendQueryParameter("type", "reader_default").build();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(data);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.w("Router", "startActivity exception : " + e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the error event from the scheme, plus either the full Uri for http(s) or the url
     * query parameter for lanrera routes. The url parameter is null when it is absent.
     */
    private static void reportError(Uri data) {
        String scheme;
        HashMap<String, String> params = new HashMap<>();
        scheme = data.getScheme();
        params.put("scheme", scheme);
        if ("http".equals(scheme) || "https".equals(scheme)) {
            params.put("url", String.valueOf(data));
        } else {
            params.put("website_url", data.getQueryParameter("url"));
        }
        StatTracker2.trackEvent("router_handle_error", "router", params);
    }

    /**
     * Only three kinds of Uri are checked, and every other scheme or path counts as on-domain. The
     * host of lanrera Uris is not considered.
     */
    private static boolean isOffDomainUri(@NonNull Uri uri) {
        final String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return UrlChecker.isNotOwnDomain(uri.getHost());
        } else if ("lanrera".equals(scheme) && "/website".equals(uri.getPath())) {
            // A /website or /partner_website route is judged by the host inside its url parameter,
            // not by the Uri's own host. For /partner_website, a missing url gives a null host,
            // which isNotPartnerDomain treats as off-domain.
            return UrlChecker.isNotOwnDomain(extractUrlHost(uri));
        }else if ("lanrera".equals(scheme) && "/partner_website".equals(uri.getPath())) {
            return UrlChecker.isNotPartnerDomain(extractUrlHost(uri));
        }
        return false;
    }

    /**
     * 从 website 类路由的 url 参数中提取 Host 部分
     *
     * @param uri Website类Uri
     */
    private static String extractUrlHost(@NonNull Uri uri) {
        // Returns null when the parameter is missing. Uri.parse of a string without a scheme also
        // yields a null host.
        final String urlString = uri.getQueryParameter("url");
        if (urlString == null) {
            return null;
        }
        return Uri.parse(urlString).getHost();
    }

    /**
     * True when type is sdk, sdk_bill_free_read or reader_default, or when source is exactly card.
     * Null or empty values match nothing.
     */
    private static boolean isSdkOrCardSource(String type, String source) {
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("sdk") || type.equals("sdk_bill_free_read") || type.equals("reader_default")) {
                return true;
            }
        }

        if (TextUtils.equals(source, "card")) {
            return true;
        }
        return false;
    }

    /**
     * The host is not checked here. lanrera Uris are matched on path alone, by exact equality.
     * Anything unmatched is offered to other apps via ACTION_VIEW, and false is returned only when
     * that start throws.
     */
    private static boolean dispatchUri(Context context, Uri data){
        String path = data.getPath();
        String scheme = data.getScheme();
        boolean handled = false;
        if ("http".equals(scheme) || "https".equals(scheme) ) {
            WebViewActivity.startWithTitle(context, data.toString(), null);
            handled = true;
        } else if (TextUtils.equals("lanrera", scheme) && !TextUtils.isEmpty(path)){
            for (RouteHandler handler : handlers) {
                if (path.equals(handler.getPath())) {
                    handler.handle(context, data);
                    handled = true;
                    break;
                }
            }
        }
        // Also reached for lanrera Uris with no matching path, which are then offered to other
        // apps.
        if (!handled){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(data);
                context.startActivity(intent);
            }catch (Exception e){
                Logger.e("Router", "handleUri error: data = " + data);
                // Failure is reported only when the start throws; a handler that runs, or a
                // successful ACTION_VIEW, yields true.
                return false;
            }
        }
        return true;
    }

    public static Uri.Builder buildUri(String path) {
        return buildUriWithHost(path, AppUtils.getContext().getPackageName());
    }

    /**
     * Any host other than the package name or "packageName" makes handleUri treat the Uri as
     * external and hand it to ACTION_VIEW.
     */
    public static Uri.Builder buildUriWithHost(String path, String host) {
        return new Uri.Builder()
                .scheme("lanrera")
                .authority(host)
                .path(path);
    }
}
