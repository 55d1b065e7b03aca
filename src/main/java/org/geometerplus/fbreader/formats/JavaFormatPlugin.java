package org.geometerplus.fbreader.formats;

/**
 * Text-engine core: a format read by Java code of the program.
 */
public abstract class JavaFormatPlugin extends FormatPlugin {
    protected JavaFormatPlugin(String fileType) {
        super(fileType);
    }
}
