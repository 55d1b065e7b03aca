/*
 * Hands out char blocks for a text model and holds each one through a SoftReference, so memory
 * pressure may drop it. Blocks still being filled are also held strongly in myUnfrozen and cannot
 * be dropped. freezeLastBlock writes the newest block to index.extension as UTF-16LE and then
 * releases that strong hold. After that, block() rereads the file if the soft reference has been
 * cleared. Without a directory nothing is written, and every block stays strongly held.
 */
package org.geometerplus.zlibrary.text.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Text-engine core: char blocks of at least bufferSizeLimit chars; a frozen block is written to a
 * file in the cache directory (when there is one) and read back if memory dropped it.
 */
public class BaseCachedCharStorage implements CharStorage {
    /**
     * One entry per block, in creation order; a block's list index is also its file number.
     */
    protected final ArrayList<SoftReference<char[]>> myArray = new ArrayList<SoftReference<char[]>>();
    /**
     * Strong references that keep blocks alive until they have been written to a file.
     */
    private final ArrayList<char[]> myUnfrozen = new ArrayList<char[]>();
    private final String myDirectoryName;
    private final String myFileExtension;
    private final int myBlockSize;

    public BaseCachedCharStorage(String directoryName, String fileExtension, int blockSize) {
        myDirectoryName = directoryName;
        myFileExtension = fileExtension;
        myBlockSize = blockSize;
        // mkdirs also creates missing parent folders; its result is not checked.
        if (directoryName != null) {
            new File(directoryName).mkdirs();
        }
    }

    private File fileOf(int index) {
        return new File(myDirectoryName, index + "." + myFileExtension);
    }

    @Override
    public int size() {
        return myArray.size();
    }

    @Override
    public synchronized char[] block(int index) {
        char[] block = myArray.get(index).get();
        if (block == null) {
            block = readBlock(index);
            myArray.set(index, new SoftReference<char[]>(block));
        }
        return block;
    }

    private char[] readBlock(int index) {
        File file = fileOf(index);
        // UTF-16LE takes two bytes per char, so a file of 8192 bytes gives a block of 4096 chars.
        char[] block = new char[(int) (file.length() / 2)];
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-16LE")) {
            int read = 0;
            int n;
            // Loops because a single read may return fewer chars than were asked for.
            while (read < block.length && (n = reader.read(block, read, block.length - read)) > 0) {
                read += n;
            }
        } catch (IOException e) {
            // A dropped block whose file cannot be read cannot be rebuilt, so the failure surfaces
            // as an unchecked exception.
            throw new IllegalStateException("text block " + index + " is lost", e);
        }
        return block;
    }

    @Override
    public synchronized char[] createNewBlock(int minimumLength) {
        // An entry longer than the block size gets a block of its own length: with a block size of
        // 65536 and minimumLength 70000, the block holds 70000 chars.
        char[] block = new char[Math.max(minimumLength, myBlockSize)];
        myArray.add(new SoftReference<char[]>(block));
        myUnfrozen.add(block);
        return block;
    }

    @Override
    public synchronized void freezeLastBlock() {
        if (myDirectoryName == null || myArray.isEmpty()) {
            return;
        }
        int index = myArray.size() - 1;
        char[] block = myArray.get(index).get();
        // Only a block that was already written and released can be gone here; it is left as it
        // is.
        if (block == null) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileOf(index)), "UTF-16LE")) {
            writer.write(block);
            writer.flush();
            // Released only after a successful write, so when writing fails the block stays held
            // in memory.
            myUnfrozen.remove(block);
        } catch (IOException e) {
            // the block stays in memory
        }
    }
}
