package com.lanvelor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** File helpers of the update download. The md5 expected for a file is kept beside it in "<path>.md5". */
public class FileUtils {

    static File md5File(String filePath) {
        return new File(filePath + ".md5");
    }

    /** The md5 saved with a download, or "" when none was saved. */
    public static String getSavedMd5(String filePath) {
        try {
            return new String(Files.readAllBytes(md5File(filePath).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /** Lower-case hex md5 of the file, or "" when it cannot be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) digest.update(buf, 0, n);
            return hex(digest);
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** Lower-case hex md5 of the bytes. */
    public static String md5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            return hex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(MessageDigest digest) {
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    /** Deletes the file and the md5 saved with it. */
    public static void delete(String filePath) {
        if (filePath == null) return;
        new File(filePath).delete();
        md5File(filePath).delete();
    }

    public static void deleteFile(String filePath) {
        delete(filePath);
    }
}
