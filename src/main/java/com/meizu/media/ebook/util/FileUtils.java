/*
 * Copies an InputStream byte for byte into a file, creating missing parent directories first. The
 * method returns true only if the whole copy finishes. Any IOException is printed and gives false.
 * Both streams are closed in every case.
 */
package com.meizu.media.ebook.util;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileUtils {

    /**
     * The copy buffer holds 10240 bytes.
     */
    public final static int MAX_LENGTH = 1024 * 10;

    /**
     * The bytes are written unchanged, with no character decoding. The file must have a parent
     * path.
     */
    public static boolean writeStringToFile(InputStream inputStream,File file){
        DataInputStream dis = null;
        FileOutputStream fos = null;
        boolean state = false;
        try {
            File parent = file.getParentFile();
            // The result of mkdirs is ignored. If the directory still can't be made,
            // FileOutputStream throws FileNotFoundException and the method returns false.
            if (!parent.exists()||!parent.isDirectory()){
             //创建父目录文件
                parent.mkdirs();
            }
            fos = new FileOutputStream(file);
            dis = new DataInputStream(inputStream);
            byte[] buffer = new byte[MAX_LENGTH];
            int length = dis.read(buffer);
            // DataInputStream.read returns -1 at the end of the stream, which ends the loop. Each
            // chunk is flushed as it is written.
            while(length>0) {
                fos.write(buffer, 0, length);
                fos.flush();
                length = dis.read(buffer);
            }
            state = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing the wrapper also closes the caller's inputStream, so the caller can't read
            // it afterwards.
            closeQuietly(dis);
            closeQuietly(fos);
        }
        return state;
    }

    /**
     * Closes a stream that may be null, printing rather than throwing any IOException. This lets
     * cleanup in a finally block continue to the next stream.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
