/*
 * Recognises chapter files with the "mzb" extension. acceptsFile compares the extension ignoring
 * case, so "MZB" also matches. Every MIME lookup returns null, and the default extension is "mzb"
 * whatever MIME type is passed.
 */
package org.geometerplus.zlibrary.core.filetypes;

import java.util.List;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.MimeType;

public class FileTypeMZNovel extends FileType {
    protected FileTypeMZNovel() {
        super("mzb");
    }

    @Override
    public boolean acceptsFile(ZLFile file) {
        final String ext = file.getExtension();
        // Calling equalsIgnoreCase on the literal returns false for a null extension instead of
        // throwing.
        return "mzb".equalsIgnoreCase(ext);
    }

    @Override
    public List<MimeType> mimeTypes() {
        return null;
    }

    @Override
    public MimeType mimeType(ZLFile file) {
        return null;
    }

    @Override
    public String defaultExtension(MimeType mime) {
        return "mzb";
    }

    public MimeType mimeType() {
        return null;
    }
}
