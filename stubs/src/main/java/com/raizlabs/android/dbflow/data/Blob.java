// Stand-in for DBFlow 4 (not served on Maven Central): a BLOB column value.
package com.raizlabs.android.dbflow.data;

public class Blob {
    private byte[] blob;

    public Blob() {
    }

    public Blob(byte[] blob) {
        this.blob = blob;
    }

    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
}
