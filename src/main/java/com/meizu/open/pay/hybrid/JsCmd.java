/*
 * Builds a javascript: URL that calls a function, optionally on a named object, with arguments
 * already written as JavaScript source, and loads it into a WebView. Setters return this so calls
 * can be chained, and the text is assembled only in toString.
 */
package com.meizu.open.pay.hybrid;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Js 命令
 *
 */
public class JsCmd {

    private String method;
    private String objectName;
    private ArrayList<String> args;

    private JsCmd(String objectName) {
        this.objectName = objectName;
    }

    public static JsCmd from(String objectName) {
        return new JsCmd(objectName);
    }

    public JsCmd setMethod(String method) {
        this.method = method;
        return this;
    }

    public JsCmd setBooleanArg(boolean value) {
        setArg(Boolean.toString(value));
        return this;
    }

    public JsCmd setIntArg(int value) {
        setArg(Integer.toString(value));
        return this;
    }

    public JsCmd setLongArg(long value) {
        setArg(Long.toString(value));
        return this;
    }

    public JsCmd setStringArg(String value) {
        // String.valueOf turns null into the text null, so a null argument reaches JavaScript as
        // the string "null", not as null. JSONObject.quote escapes quotes and backslashes.
        setArg(JSONObject.quote(String.valueOf(value)));
        return this;
    }

    public JsCmd setJsonArg(JSONObject value) {
        setArg(value.toString());
        return this;
    }

    /**
     * Appends the value as raw JavaScript with no quoting, so it must already be a valid
     * expression.
     */
    public JsCmd setArg(String value) {
        if (args == null)
            args = new ArrayList<String>();
        args.add(value);
        return this;
    }

    /**
     * Clears the arguments so the same command can be reused with new ones.
     */
    public JsCmd resetArgs() {
        this.args = null;
        return this;
    }

    public static void execute(WebView web, String script) {
        if (web != null) {
            web.loadUrl("javascript:" + script);
        }
    }

    public void execute(WebView web) throws IllegalArgumentException {
        // A null WebView is ignored before toString runs, so a missing method throws only when a
        // view is given.
        if (web != null)
            web.loadUrl(this.toString());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");

        if (!TextUtils.isEmpty(objectName))
            builder.append(objectName + ".");
        if (TextUtils.isEmpty(method))
            throw new IllegalArgumentException("js method required!");

        // For example, from("androidJs").setMethod("f").setIntArg(1).setStringArg("a") yields
        // javascript:androidJs.f(1,"a"), and with no arguments it yields f().
        builder.append(method + "(");
        if (args != null) {
            int args_count = args.size();
            for (int i = 0; i < args_count; i++) {
                builder.append(args.get(i));
                if (i < args_count - 1)
                    builder.append(",");
            }
        }
        builder.append(")");

        return builder.toString();
    }
}
