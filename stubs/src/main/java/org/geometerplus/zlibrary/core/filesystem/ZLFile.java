// Stand-in for the text-engine core (not served): a book file (a file on disk or a program's virtual file).
package org.geometerplus.zlibrary.core.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public abstract class ZLFile {
    private String myExtension = "";
    private String myShortName = "";
    private boolean myIsCached;

    /**
     * In this stub every non-null path becomes a file on disk, and a new object is made on each
     * call. The library's createFileByPath hands back cached file objects, makes resource files of
     * paths not starting with '/', and makes archive entries of paths with an inner ':'.
     */
    public static ZLFile createFileByPath(String path) {
        if (path == null) {
            return null;
        }
        return new ZLPhysicalFile(new java.io.File(path));
    }

    protected void setExtension(String extension) {
        myExtension = extension != null ? extension : "";
    }

    protected void setMyShortName(String shortName) {
        myShortName = shortName;
    }

    protected void init() {
        String name = getLongName();
        int slash = name.lastIndexOf('/');
        myShortName = slash >= 0 ? name.substring(slash + 1) : name;
        int dot = myShortName.lastIndexOf('.');
        myExtension = dot > 0 ? myShortName.substring(dot + 1).toLowerCase() : "";
    }

    public abstract boolean exists();

    public abstract boolean isDirectory();

    public abstract String getPath();

    public abstract ZLFile getParent();

    public abstract ZLPhysicalFile getPhysicalFile();

    public abstract InputStream getInputStream() throws IOException;

    public abstract String getLongName();

    public abstract long size();

    public String getExtension() {
        return myExtension;
    }

    public String getShortName() {
        return myShortName;
    }

    public boolean isArchive() {
        return false;
    }

    public List<ZLFile> children() {
        return Collections.emptyList();
    }

    public boolean isCached() {
        return myIsCached;
    }

    public void setCached(boolean cached) {
        myIsCached = cached;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLFile && getPath() != null && getPath().equals(((ZLFile) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath() != null ? getPath().hashCode() : 0;
    }
}
