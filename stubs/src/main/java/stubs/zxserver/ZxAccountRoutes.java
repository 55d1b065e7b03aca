package stubs.zxserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the zx server stand-in, for the user screens. Account removal: the prepare step tells what
 * the account still holds (its coins); removal of an account that holds coins needs the user's
 * confirmation, then the account's coins are gone and it is signed out everywhere. The welfare
 * tab's sign-in page, the coupons page and the data set's plain pages (about, FAQ, credit rules,
 * cloud sync terms) that the program's Config names.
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
        r.put("/h5/coupons.html", this::couponsPage);
        for (Map.Entry<String, JsonElement> page : store.webPages().entrySet()) {
            r.put("/h5/" + page.getKey() + ".html", q -> webPage(page.getValue().getAsJsonObject()));
        }
    }

    private static byte[] html(String title, String head, String body) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title>" + head + "</head><body><h3>" + title
                + "</h3>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A page of the data set: its title and its paragraphs. */
    private static Object webPage(JsonObject page) {
        StringBuilder body = new StringBuilder();
        for (JsonElement text : page.getAsJsonArray("text")) {
            body.append("<p>").append(text.getAsString()).append("</p>");
        }
        return html(page.get("title").getAsString(), "", body.toString());
    }

    /**
     * The coupons of the user its link names (uid), or of the uid header: each coupon's amount, the chapters it
     * buys, its dates and whether the user used it. A link without the user asks the program's bridge for the
     * signed-in user (CommonHeaderInfoHandler.getHeaderInfo) and opens the page again with its uid.
     */
    private Object couponsPage(ZxServer.Request q) {
        long uid = q.getLong("uid", q.uid);
        if (q.get("uid") == null && uid <= 0) {
            return html("我的优惠券", "<script>function onHeader(h){location.replace(location.href+(location.search?'&':'?')"
                    + "+'uid='+encodeURIComponent(h.uid));}</script>", "<p>正在读取账号</p><script>location.href="
                    + "'hybrid://com.lanrera.zxbook.common.hybrid.handler.CommonHeaderInfoHandler/getHeaderInfo?callback=onHeader';</script>");
        }
        if (uid <= 0) {
            return html("我的优惠券", "", "<p>登录后查看优惠券</p>");
        }
        StringBuilder body = new StringBuilder();
        for (JsonObject coupon : store.coupons(uid)) {
            long end = coupon.get("end").getAsLong();
            body.append("<li>").append(coupon.get("amount").getAsLong()).append("书币 · 购买").append(coupon.get("chapters").getAsLong())
                    .append("章可用 · ").append(end == 0 ? "长期有效" : "有效期至" + java.time.Instant.ofEpochMilli(end)
                            .atZone(java.time.ZoneId.systemDefault()).toLocalDate())
                    .append(" · ").append(coupon.get("used").getAsBoolean() ? "已使用" : "未使用").append("</li>");
        }
        return html("我的优惠券", "", body.length() == 0 ? "<p>暂无优惠券</p>" : "<ul>" + body + "</ul>");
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
