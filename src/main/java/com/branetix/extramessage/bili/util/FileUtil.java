/*
 * Stateless file helpers built on java.io. Text always goes in and out as UTF-8. Failures are
 * logged through Logger and reported as null or false, not thrown; only deleteFolderFile throws.
 * The deletions share one recursive walk, deleteTree.
 */
package com.branetix.extramessage.bili.util;

import com.branetix.extramessage.bili.base.EXmsgApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers: assets, reading, writing, copying and deleting.
 */
public class FileUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** An asset of the app, or null when it cannot be opened. */
    public static InputStream getAssetsInputStream(String name) {
        try {
            // Asset names are relative to the APK's assets folder.
            return EXmsgApp.getContext().getAssets().open(name);
        } catch (IOException e) {
            Logger.getInstance().error(e);
            return null;
        }
    }

    public static boolean isFileCanReadAndWrite(String path) {
        File file = new File(path);
        // This is false for a missing file.
        return file.exists() && file.canRead() && file.canWrite();
    }

    /** The path with a trailing separator. */
    public static String checkFileSeparator(String path) {
        // For example, "a/b" becomes "a/b/", while "a/b/" stays as it is.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static void writeToFile(String path, String text) {
        writeToFile(path, text.getBytes(UTF8));
    }

    /** Writes the bytes to the file, replacing it and creating missing directories. */
    public static void writeToFile(String path, byte[] data) {
        File file = new File(path);
        // The absolute form still yields a parent for a bare relative name such as "x.txt".
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If it fails, the FileOutputStream below throws
            // and the error is logged.
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            os = new FileOutputStream(file);
            os.write(data);
        } catch (IOException e) {
            // The error is only logged, so callers cannot tell that the write failed.
            Logger.getInstance().error(e);
        } finally {
            close(os);
        }
    }

    public static void writeJsonToSDCard(String json, File file) {
        writeToFile(file.getPath(), json);
    }

    /** The file's text, or null when it cannot be read. */
    public static String readJsonFromSDCard(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer is sized to the file's length as known at this moment.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked for, so the loop keeps reading until the
            // buffer is full or the stream ends.
            for (int n; off < data.length && (n = is.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            // Only the bytes actually read are decoded, which covers a file that shrank after it
            // was measured.
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            Logger.getInstance().error(e);
            return null;
        } finally {
            close(is);
        }
    }

    /** Copies src to dst, creating dst's directories; false when the copy fails. */
    public static boolean copyFile(String src, String dst) {
        InputStream is = null;
        OutputStream os = null;
        try {
            File out = new File(dst);
            // A bare file name has no parent, so there is nothing to create.
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            is = new FileInputStream(src);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            // This copies in blocks of 8 KB until read reports the end of the stream.
            for (int n; (n = is.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.getInstance().error(e);
            return false;
        } finally {
            // Both streams are closed whatever the outcome. A partial dst file is left behind when
            // the copy fails.
            close(is);
            close(os);
        }
    }

    public static void safelyDelete(File file) {
        // A failed delete is logged through Logger.ds and is not reported to the caller.
        if (file != null && file.exists() && !file.delete()) {
            Logger.ds("删除失败: " + file.getPath());
        }
    }

    /** Deletes the file, or the directory with everything in it. */
    public static void deleteFileSafely(String path) {
        deleteTree(new File(path), true);
    }

    /** Deletes the folder's contents, and the folder itself when deleteThisPath is set. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) throws IOException {
        File dir = new File(path);
        // When deleteThisPath is true, the folder itself is gone, so list() below returns null and
        // no exception is thrown.
        deleteTree(dir, deleteThisPath);
        String[] left = dir.list();
        // Anything left means some delete failed, which is the only case that throws.
        if (left != null && left.length > 0) {
            throw new IOException("could not empty " + path);
        }
    }

    private static void deleteTree(File file, boolean deleteSelf) {
        // For a plain file, or a path that cannot be listed, listFiles returns null, which ends
        // the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a directory can only be deleted once it is empty.
                deleteTree(child, true);
            }
        }
        if (deleteSelf) {
            safelyDelete(file);
        }
    }

    /**
     * Errors on close are ignored.
     */
    public static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
