package com.igexin.sdk;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

/* Stand-in for the Getui push SDK (not served): its Flyme channel receiver is the Flyme push
   receiver (stand-in), which turns the Flyme push broadcasts into callbacks; Getui itself
   registers nothing and sends nothing. */
public class FlymePushReceiver extends MzPushMessageReceiver {
}
