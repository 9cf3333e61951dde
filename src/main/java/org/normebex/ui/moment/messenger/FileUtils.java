/*
 * Writes, reads and copies files, and keeps an apk cache folder. saveBytesToFile, readFileBytes
 * and fastCopyFile print any failure instead of throwing, and the first two then return null.
 * copyFile and writeStream stream data into a destination file and pass IOException to the caller.
 * getCacheFile creates CACHE_DIR when needed, and clearCache empties it.
 */
package org.normebex.ui.moment.messenger;

import android.annotation.SuppressLint;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;


import org.normebex.messenger.ApplicationLoader;

public class FileUtils {
    /**
     * This is computed when the class loads, so ApplicationLoader.applicationContext must be set
     * and an external cache directory must exist before any FileUtils method runs.
     */
    private static String CACHE_DIR = new StringBuilder()
            .append(ApplicationLoader.applicationContext.getExternalCacheDir().getAbsolutePath()).append(File.separator).append("apk").toString();

    /**
     * Creates or truncates the file at path, writes all of data through a buffer and returns the
     * File. On any exception it prints the trace, closes whichever streams were opened and returns
     * null.
     */
    public static File saveBytesToFile(byte[] data, final String path) {
        File file = new File(path);

        OutputStream output = null;
        OutputStream bos = null;
        Exception failure;
        try {
            output = new FileOutputStream(file);
            bos =  new BufferedOutputStream(output);
            bos.write(data);

            // Closing bos first pushes its buffered bytes into output, which must still be open to
            // take them.
            bos.close();
            output.close();
            return file;
        } catch (Exception e) {
            failure = e;
        }
        // This is reached only after the catch, because a successful try returns, so failure is
        // always set here.
        failure.printStackTrace();
        if (bos != null) {
            try {
                bos.close();
            } catch (Exception e) {
                failure.printStackTrace();
            }
        }
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                failure.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Deletes the entries directly inside CACHE_DIR but keeps the folder itself. A subfolder that
     * is not empty survives, because File.delete does not recurse.
     */
    public static void clearCache() {
        File cacheDir = new File(CACHE_DIR);
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Copies src over dst with transferFrom, starting at position 0 and using src's current size.
     * Errors are printed, not thrown, and finally closes each channel that was opened.
     */
    public static void fastCopyFile(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public static void copyFile(File srcFile, File destFile) throws IOException {
        // Use try-with-resources to manage the streams
        try (InputStream src = new FileInputStream(srcFile) )  {
            writeStream(src, destFile);
        }
    }

    /**
     * Replaces destFile with the rest of src, copied in 4 KB chunks. The output is flushed, synced
     * and closed even if reading fails. src is left open for its caller to close.
     */
    public static void writeStream(InputStream src, File destFile) throws IOException {
        if(destFile.exists()) {
            destFile.delete();
        }

        FileOutputStream outputStream = new FileOutputStream(destFile);
        try {

            byte[] buffer = new byte[4096];  // Buffer size of 4k

            // Copy bytes from source to destination (local file)
            int bytesRead = 0;
            while (true) {
                bytesRead = src.read(buffer);
                if (bytesRead < 0)
                    break;
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {

            // Ensure that everything is really written out and close
            outputStream.flush();
            try  {
                outputStream.getFD().sync();
            } catch (IOException e) {
                // A failed sync is ignored
            }

            //Close the stream
            outputStream.close();
        }
    }

    /**
     * Loads the whole file at path into memory 1 KB at a time and returns its bytes. If opening or
     * reading fails, it prints the trace and returns null.
     */
    public static byte[] readFileBytes(String path) {
        File file = new File(path);

        FileInputStream input = null;
        ByteArrayOutputStream bos = null;
        Exception failure;
        try {
            input = new FileInputStream(file);
            bos =  new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = input.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            input.close();
            return bos.toByteArray();
        } catch (Exception e) {
            failure = e;
        }
        failure.printStackTrace();
        try {
            if (bos != null) {
                bos.close();
            }
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            failure.printStackTrace();
        }
        return  null;
    }

    /**
     * Returns the File for name inside CACHE_DIR, making the folder first if it is missing. The
     * file itself is not created.
     */
    public static File getCacheFile(String name) {
        File f = null;
        File dir = new File(CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        f = new File(dir, name);
        return f;
    }
}
