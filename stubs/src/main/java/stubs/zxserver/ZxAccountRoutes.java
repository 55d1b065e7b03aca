package stubs.zxserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the zx server stand-in, for the user screens. Account removal: the prepare step tells what
 * the account still holds (its coins); removal of an account that holds coins needs the user's
 * confirmation, then the account's coins are gone and it is signed out everywhere. The welfare
 * tab's sign-in page.
 */
final class ZxAccountRoutes {
    private final ZxStore store;

    ZxAccountRoutes(ZxStore store) {
        this.store = store;
    }

    void register(Map<String, ZxServer.Route> r) {
        r.put("/user/account/delete/prepare", this::prepare);
        r.put("/user/account/delete", this::delete);
        r.put("/h5/signin.html", this::signinPage);
    }

    /** The sign-in page of the user its link names: today's state, the link that signs in (sign=1), and the read task. */
    private Object signinPage(ZxServer.Request q) {
        long uid = q.getLong("uid", q.uid);
        String body;
        if (uid <= 0) {
            body = "<p>登录后即可签到</p>";
        } else {
            int days = "1".equals(q.get("sign")) ? store.signIn(uid) : 0;
            body = store.signedToday(uid)
                    ? "<p>今日已签到</p>" + (days > 0 ? "<p>已累计签到" + days + "天</p>" : "")
                    : "<p>今日未签到</p><a href=\"signin.html?uid=" + uid + "&sign=1\">签到</a>";
        }
        return ("<html><body><h3>任务</h3>" + store.readTaskLink() + "<h3>每日签到</h3>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static long user(ZxServer.Request q) {
        if (q.uid <= 0) {
            throw new ZxServer.ApiError(401, "requires user");
        }
        return q.uid;
    }

    private Object prepare(ZxServer.Request q) {
        JsonObject info = new JsonObject();
        info.addProperty("credits", store.balance(user(q)));
        info.addProperty("creditsGift", 0);
        return info;
    }

    private Object delete(ZxServer.Request q) {
        long uid = user(q);
        if (store.balance(uid) > 0 && !Boolean.parseBoolean(q.get("confirmProperty"))) {
            throw new ZxServer.ApiError(400, "账号内仍有书币，请先确认放弃");
        }
        store.removeAccount(uid);
        return true;
    }
}
