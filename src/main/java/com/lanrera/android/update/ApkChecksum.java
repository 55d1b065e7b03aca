package com.lanrera.android.update;

import java.io.File;

/**
 * A downloaded package and the MD5 it must have.
 */
class ApkChecksum {
    final File file;
    final String md5;

    ApkChecksum(File file, String md5) {
        this.file = file;
        this.md5 = md5;
    }
}
