// Stand-in for the text-engine core (not served): a kind of book file, told apart by its file.
package org.geometerplus.zlibrary.core.filetypes;

import java.util.List;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.MimeType;

public abstract class FileType {
    public final String Id;

    protected FileType(String id) {
        Id = id;
    }

    public abstract boolean acceptsFile(ZLFile file);

    public abstract List<MimeType> mimeTypes();

    public abstract MimeType mimeType(ZLFile file);

    public abstract String defaultExtension(MimeType mime);
}
