/*
 * Plain-text file type with the "txt" extension. A file is accepted when its extension equals
 * "txt" in any case. Every MIME query returns null, and no default extension is given.
 */
package org.geometerplus.zlibrary.core.filetypes;

import java.util.List;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.MimeType;

public class FileTypeTxt extends FileType {
    protected FileTypeTxt() {
        super("txt");
    }

    @Override
    public boolean acceptsFile(ZLFile file) {
        final String ext = file.getExtension().toLowerCase();
        return "txt".equalsIgnoreCase(ext);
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
        // Returns null for any MIME type.
        return null;
    }

}
