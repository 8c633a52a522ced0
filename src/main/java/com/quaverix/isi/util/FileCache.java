/*
 * Maps each image URL to one file in an images folder of the app cache, named by the hex SHA-1 of
 * the URL's UTF-8 bytes, so the same URL always finds the same file.
 */
package com.quaverix.isi.util;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded image files, one per URL, in the app's cache directory.
 */
public class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    File getFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as unsigned, and toString(16) drops leading zeros, so some
            // names are shorter than 40 digits.
            return new File(cacheDir, new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the folder is missing or can't be read.
        if (files == null) return;
        for (File f : files) f.delete();
    }
}
