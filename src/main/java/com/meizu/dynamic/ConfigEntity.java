/*
 * Value object for one config record, holding a version name, a version code and an exception
 * flag. Equality and hashing cover all three fields, so records can be compared or kept in hashed
 * collections; a null version name equals only another null.
 */
package com.meizu.dynamic;

/**
 * Config entity
 */
public class ConfigEntity {

    private String mVersionName;
    private int mVersionCode;
    private boolean mException;

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public boolean isException() {
        return mException;
    }

    public void setException(boolean exception) {
        mException = exception;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigEntity entity = (ConfigEntity) o;

        if (mVersionCode != entity.mVersionCode) return false;
        if (mException != entity.mException) return false;
        return mVersionName != null ? mVersionName.equals(entity.mVersionName) : entity.mVersionName == null;
    }

    @Override
    public int hashCode() {
        int result = mVersionName != null ? mVersionName.hashCode() : 0;
        // Fields fold in with the usual multiplier 31: a null name, code 5 and exception true give
        // (0*31+5)*31+1 = 156.
        result = 31 * result + mVersionCode;
        result = 31 * result + (mException ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigEntity{" +
                "mVersionName='" + mVersionName + '\'' +
                ", mVersionCode=" + mVersionCode +
                ", mException=" + mException +
                '}';
    }
}
