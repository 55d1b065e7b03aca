// Stand-in for the Flyme ActiveView OnEventListener: a tap on an active view.
package com.meizu.flyme.activeview.listener;

public interface OnEventListener {
    boolean onClick(String clickAreaName, String urlString, String trackUrl);
}
