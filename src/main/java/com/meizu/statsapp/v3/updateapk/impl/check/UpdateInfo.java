/*
 * Carries one update check result: whether an update exists and is required, download addresses,
 * sizes, version details, and digest and verify-mode values. The fields are public and
 * DefaultChecker writes them directly, while callers read them through the ICheckInfo getters. The
 * plain setters only assign; none of them check or derive anything.
 */
package com.meizu.statsapp.v3.updateapk.impl.check;

import com.meizu.statsapp.v3.updateapk.interfaces.check.ICheckInfo;

public class UpdateInfo implements ICheckInfo {

    /**
     * The only private field. Only setPackageName writes it, and DefaultChecker fills it after a
     * check.
     */
    private String packageName;

    /**
     * Read together with mExistsUpdate: DefaultChecker takes true here as a required update
     * (status 1) and false as optional (status 2).
     */
    public boolean mNeedUpdate;
    /**
     * May be cleared by DefaultChecker after the response arrives, when the user has skipped this
     * optional version, so it reflects the skip decision.
     */
    public boolean mExistsUpdate;
    public boolean mNoteNetWork;
    public String mUpdateUrl;
    /**
     * Size is kept both as text and as a byte count in mSizeByte. The setters set each one on its
     * own and never keep the two in step.
     */
    public String mSize;
    public long mSizeByte;

    public String mVersionName;
    public String mVersionDesc;
    public String mVersionDate;
    /**
     * A second download address, exposed separately through getUpdateUrl2.
     */
    public String mUpdateUrl2;

    /**
     * Passed along with mVerifyMode for whoever checks the download; nothing here reads or
     * compares them.
     */
    public String mDigest;
    public int mVerifyMode;

    @Override
    public boolean isNeedUpdate() {
        return mNeedUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.mNeedUpdate = needUpdate;
    }

    @Override
    public boolean isExistsUpdate() {
        return mExistsUpdate;
    }

    public void setExistsUpdate(boolean existsUpdate) {
        this.mExistsUpdate = existsUpdate;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.mUpdateUrl = updateUrl;
    }

    @Override
    public String getVersionDesc() {
        return mVersionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.mVersionDesc = versionDesc;
    }

    @Override
    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    @Override
    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    @Override
    public String getVersionDate() {
        return mVersionDate;
    }

    public void setVersionDate(String versionDate) {
        this.mVersionDate = versionDate;
    }

    @Override
    public String getDigest() {
        return mDigest;
    }

    public void setDigest(String digest) {
        this.mDigest = digest;
    }

    @Override
    public int getVerifyMode() {
        return mVerifyMode;
    }

    public void setVerifyMode(int verifyMode) {
        this.mVerifyMode = verifyMode;
    }

    @Override
    public long getSizeByte() {
        return mSizeByte;
    }

    public void setSizeByte(long mSizeByte) {
        this.mSizeByte = mSizeByte;
    }

    @Override
    public String getUpdateUrl2() {
        return mUpdateUrl2;
    }

    public void setUpdateUrl2(String updateUrl2) {
        this.mUpdateUrl2 = updateUrl2;
    }

    @Override
    public boolean isNoteNetWork() {
        return mNoteNetWork;
    }

    public void setNoteNetWork(boolean noteNet) {
        this.mNoteNetWork = noteNet;
    }
}
