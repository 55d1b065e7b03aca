/*
 * Application class that adds nothing to the platform Application.
 */
package com.meizu.open.pay.base;

import android.app.Application;

public class OpenPayApplication extends Application {
}
