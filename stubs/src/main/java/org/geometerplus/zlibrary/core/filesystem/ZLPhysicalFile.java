// Stand-in for the text-engine core (not served): a file on disk.
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ZLPhysicalFile extends ZLFile {
    private final File myFile;

    public ZLPhysicalFile(File file) {
        myFile = file;
        init();
    }

    public File javaFile() {
        return myFile;
    }

    @Override
    public boolean exists() {
        return myFile.exists();
    }

    @Override
    public boolean isDirectory() {
        return myFile.isDirectory();
    }

    @Override
    public String getPath() {
        return myFile.getPath();
    }

    @Override
    public ZLFile getParent() {
        File parent = myFile.getParentFile();
        return parent != null ? new ZLPhysicalFile(parent) : null;
    }

    @Override
    public ZLPhysicalFile getPhysicalFile() {
        return this;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(myFile);
    }

    @Override
    public String getLongName() {
        return myFile.getPath();
    }

    @Override
    public long size() {
        return myFile.length();
    }

    /**
     * Only a directory's files are listed here, and isArchive() stays false, so a zip on disk has
     * no children in this stub. The library's file reports such an archive as one and lists its
     * entries as children.
     */
    @Override
    public List<ZLFile> children() {
        List<ZLFile> children = new ArrayList<ZLFile>();
        File[] files = myFile.listFiles();
        if (files != null) {
            for (File f : files) {
                children.add(new ZLPhysicalFile(f));
            }
        }
        return children;
    }
}
