package cn.jpush.android.api;

import android.os.Bundle;

/* Stand-in for the JPush SDK (not served): registers nothing and sends nothing. */
public class CmdMessage {
    public int cmd;
    public Bundle extra;
}
