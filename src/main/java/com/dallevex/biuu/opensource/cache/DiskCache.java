/*
 * Keeps string values as files under one directory, each file named by the key's hashCode. Both
 * put overloads go through write, which stores a header line with an expiry time in epoch
 * milliseconds (0 for none) and then the value. getAsString reads the whole file back, splits it
 * at the first newline and checks the header against the clock, deleting the file once the time
 * has passed. Every call opens and closes its own stream, so an instance holds no state beyond the
 * directory.
 */
package com.dallevex.biuu.opensource.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * String values kept in files of one directory, one file per key. A value stored with a lifetime
 * reads as null once that lifetime is over, and its file is removed.
 */
public class DiskCache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
        // The mkdirs result is ignored; if the directory cannot be made, the failure only shows
        // later, when write logs an IOException.
        dir.mkdirs();
    }

    public static DiskCache get(Context context) {
        return get(new File(context.getCacheDir(), "DiskCache"));
    }

    public static DiskCache get(File dir) {
        return new DiskCache(dir);
    }

    public void put(String key, String value) {
        write(key, "0\n" + value);
    }

    public void put(String key, String value, int saveSeconds) {
        // The lifetime becomes an absolute deadline: at 1,000,000 ms now with saveSeconds 60 the
        // header is 1060000. The 1000L keeps the product in long arithmetic.
        write(key, (System.currentTimeMillis() + saveSeconds * 1000L) + "\n" + value);
    }

    /**
     * Null when the key was never stored or its lifetime is over.
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        String text = read(file);
        if (text == null) {
            return null;
        }
        int split = text.indexOf('\n');
        long expiry = Long.parseLong(text.substring(0, split));
        // A header of exactly 0 means no lifetime. Otherwise the value is still returned at the
        // deadline millisecond itself and expires only after it.
        if (expiry != 0 && System.currentTimeMillis() > expiry) {
            file.delete();
            return null;
        }
        return text.substring(split + 1);
    }

    private File fileOf(String key) {
        // The file name is the key's hashCode in decimal, possibly with a minus sign, so the key
        // itself is never stored.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private void write(String key, String text) {
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(text.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String read(File file) {
        // The buffer is sized from the file length up front. The loop keeps reading until the
        // buffer is full or the stream ends early, and only the bytes actually read are decoded.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
