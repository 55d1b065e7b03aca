/*
 * Watches the SMS content provider and pulls a verification code out of a new message.
 * startObserverSms stores a VCodeConfig and registers the observer. On each change the observer
 * reads the newest inbox message from the configured sender numbers. If that message's body
 * matches the config's pattern, its read column is "0", and the time is within 120 seconds of the
 * config's last request time, the first capture group is posted to the handler under the given
 * message code. endObserverSms clears the config, so any later change callback returns at once.
 */
package com.meizu.open.pay.base;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoInputVcode {
    public static final String CENTER_URI = "content://com.meizu.cloud.provider.CenterNumberProvider/CenterNumber/";
    private static final String logTag = AutoInputVcode.class.getSimpleName();
    // 自定义变量
    private ContentObserver smsObserver; // 内容观察

    private VCodeConfig vcodeConfig;

    public String mVcode = "";
    // 上下文环境
    private Context context;
    private Handler handler;
    private int messageWhat;

    public AutoInputVcode(Context context, Handler handler, int what) {
        this.smsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (vcodeConfig == null) {
                    return;
                }

                String smsMatchRex = vcodeConfig.getSmsMatchRex();
                List<String> matches = new ArrayList<String>();
                String[] centerNums = vcodeConfig.getSmsCenterNum();

                for (String num : centerNums) {
                    matches.add(num);
                }
                // The selection has one "?" for each center number, bound to those same numbers,
                // and the rows are sorted newest first, so moveToFirst lands on the latest message
                // from those senders.
                Cursor cursor = AutoInputVcode.this.context.getContentResolver().query(
                        Uri.parse("content://sms/inbox"), new String[] {"_id", "address", "body", "read", "date"},
                        "address in (" + buildPlaceholders(centerNums.length) + ")", matches.toArray(new String[0]),
                        "cast(date as datetime) desc");
                if (null == cursor) {
                    return;
                }
                try {
                    if (cursor.moveToFirst()) { // 必须要有短信才能获取到 vcode
                        String senderNumber = cursor.getString(cursor.getColumnIndex("address"));
                        String content = cursor.getString(cursor.getColumnIndex("body"));
                        boolean isRead = cursor.getString(cursor.getColumnIndex("read")).equals("0") ? true : false;
                        Log.d(logTag, "receive sms from: " + senderNumber);
                        // All four conditions must hold; isRead is true only when the read column
                        // is "0".
                        if (null != senderNumber && matches.contains(senderNumber)
                                && isMatchMessage(content, smsMatchRex) && isRead) {
                            long time = System.currentTimeMillis();
                            // The gap is measured from the config's last request time to now, not
                            // to the message's own date.
                            if (isWithinValidInterval(time)) {
                                mVcode = extractVcode(content, smsMatchRex);
                                // mVcode keeps the last extracted value even when it is empty;
                                // only a non-empty code is posted, as the message object with both
                                // int arguments set to 0.
                                if (!TextUtils.isEmpty(mVcode)) {
                                    AutoInputVcode.this.handler.sendMessage(AutoInputVcode.this.handler
                                            .obtainMessage(AutoInputVcode.this.messageWhat, 0, 0, mVcode));
                                }
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        };
        this.context = context;
        this.handler = handler;
        this.messageWhat = what;
    }

    public void startObserverSms(VCodeConfig config) {
        if (config != null) {
            this.vcodeConfig = config;
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        } else {
            Log.e(logTag,"vcode config is null");
        }
    }

    public void endObserverSms() {
        this.vcodeConfig = null;
        try {
            context.getContentResolver().unregisterContentObserver(smsObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isWithinValidInterval(long time) {
        long matchRexTime = vcodeConfig.getLastRequestTime();
        // Integer division truncates to whole seconds. A gap of 119,999 ms gives 119 and passes,
        // 120,000 ms gives 120 and fails, and a gap under 1,000 ms gives 0 and fails too, as does
        // a request time in the future.
        long second = (time - matchRexTime) / 1000;
        boolean isValidInterval = second > 0 && second < 120;
        if (!isValidInterval) {
            Log.d(logTag, "isValidInterval = " + isValidInterval + ", getMatchRexTime = " + matchRexTime + ", currentTime = "
                    + time + ", second = " + second);
        }
        return isValidInterval;
    }

    private boolean isMatchMessage(String sms, String matchRex) {

        boolean isMatch = false;
        if (!TextUtils.isEmpty(matchRex)) {
            Pattern pattern = Pattern.compile(matchRex);
            Matcher matcher = pattern.matcher(sms);
            // Scans every match and returns true if any of them is non-empty; an empty or null
            // pattern gives false without any matching.
            while (matcher.find()) {
                if (!TextUtils.isEmpty(matcher.group())) {
                    isMatch = true;
                }
            }
        }
        Log.d(logTag, "isMatchMsg: " + matchRex + " isMatch: " + isMatch);
        return isMatch;
    }

    private String extractVcode(String sms, String matchRex) {

        String match = "";
        if (!TextUtils.isEmpty(matchRex)) {

            // Compiled case-insensitively, unlike in isMatchMessage. Returns group 1 of the first
            // match, or "" when nothing matches or the pattern has no group.
            Pattern pattern = Pattern.compile(matchRex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(sms);
            if (matcher.find()) {
                if (matcher.groupCount() >= 1) {
                    // 第一个分组捕获的才是 vcode
                    match = matcher.group(1);
                }
            }
        }
        return match;
    }

    private static String buildPlaceholders(int amount) {
        if (amount < 1) {
            Log.e(logTag, "No placeholders");
            return "10690000000000000";
        }
        // Joins "?" marks with commas, so 3 gives "?,?,?", and the capacity of 2n-1 fits that
        // exactly.
        StringBuilder builder = new StringBuilder(amount * 2 - 1);
        builder.append("?");
        for (int i = 1; i < amount; i++) {
            builder.append(",?");
        }
        return builder.toString();
    }

}
