package cn.jpush.android.service;

import android.app.Activity;

/* Stand-in for the JPush SDK (not served): registers nothing and sends nothing. */
public class DActivity extends Activity {
}
