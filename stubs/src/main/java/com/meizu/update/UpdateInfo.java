// Stand-in for the Meizu update SDK's UpdateInfo: the answer of an update check.
package com.meizu.update;

public class UpdateInfo {
    public boolean mExistsUpdate;
    public boolean mNeedUpdate;
    public String mVersionName;
    public String mVersionDesc;
}
