/*
 * Paths are passed as strings. Every write goes through saveFileForInputStream, which creates
 * parent directories and copies in 8 KB chunks. Every read of a whole stream goes through
 * readBytes, and text is always UTF-8. Deletion walks directory trees recursively through
 * deleteFile and deleteDir. The serialize pair writes Java serialisation to bytes or to a file,
 * and unSerialize reads it back from a stream.
 */
package com.core.sdk.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * File helpers: directories, names, text and bytes in files, Java serialisation.
 */
public final class IOUtil {

    private IOUtil() {
    }

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean mkDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists. A plain file at the path makes both checks false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean fileExist(String path) {
        // A null path gives false instead of an exception.
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        // Directories go through deleteDir, which calls back here for each child, so nested trees
        // are emptied depth-first.
        if (file.isDirectory()) {
            return deleteDir(file);
        }
        return file.delete();
    }

    public static boolean deleteDir(File dir) {
        // listFiles gives null when the directory cannot be listed; only the final delete is tried
        // then.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Failures on children are not reported directly. They show up as the final delete
                // returning false, because a directory that is not empty stays.
                deleteFile(child);
            }
        }
        return dir.delete();
    }

    /**
     * Removes a directory tree with the shell's rm, which is quicker for large trees.
     */
    public static void deleteDirByCMD(String path) throws IOException, InterruptedException {
        // The arguments are passed as an array, so no shell parses the path and spaces in it are
        // kept. The exit code is not checked.
        Process p = Runtime.getRuntime().exec(new String[]{"rm", "-rf", path});
        // waitFor blocks until rm finishes; destroy then releases the process.
        try { p.waitFor(); } finally { p.destroy(); }
    }

    public static boolean rename(String from, String to) {
        // Returns false when the move fails, which File.renameTo can do across file systems.
        return new File(from).renameTo(new File(to));
    }

    /**
     * Copies the file at from to the path to (note the order); false when that fails.
     */
    public static boolean copyFile(String to, String from) {
        // The destination comes first; swapping the arguments would overwrite the source.
        try {
            InputStream in = new FileInputStream(from);
            try {
                // An existing destination is overwritten.
                saveFileForInputStream(to, in);
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Failures are printed and reported only as false.
            return false;
        }
    }

    public static Long getFileSize(String path) {
        // A missing file gives 0, returned boxed.
        return new File(path).length();
    }

    /**
     * The free space, in KB, of the storage that holds the path; -1 when the path is not there.
     */
    public static float getAvailCountForSDCard(String path) {
        if (path == null || !new File(path).exists()) {
            // -1 marks a null or missing path, as distinct from a full disk.
            return -1;
        }
        StatFs stat = new StatFs(path);
        // For example, 2,097,152 free bytes give 2048.0.
        return stat.getAvailableBytes() / 1024f;
    }

    public static String getExternalStoragePath() {
        // The trailing separator lets callers append file names directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static String getFileName(File file) {
        return file.getName();
    }

    public static String getFileNameNoSuffix(File file) {
        return getFileNameNoSuffix(file.getName());
    }

    /**
     * The last path segment without its extension: "a/b/c.txt" gives "c"; null for null.
     */
    public static String getFileNameNoSuffix(String path) {
        if (path == null) {
            return null;
        }
        // Only '/' is treated as a separator; with none, the whole string is the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".bashrc" whole; "a.b.c" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without the dot: "a/b/c.txt" gives "txt"; "" when there is none, null for null.
     */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Here a leading dot does count, so ".bashrc" gives "bashrc", and "c." gives "".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getFileForText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            // The whole file is read into memory before decoding.
            return new String(readBytes(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    public static void saveFileForText(String path, String text) throws IOException {
        saveFileForBytes(path, text.getBytes("UTF-8"));
    }

    public static void saveFileForBytes(String path, byte[] bytes) throws IOException {
        saveFileForInputStream(path, new ByteArrayInputStream(bytes));
    }

    public static void saveFileForInputStream(String path, InputStream in) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is ignored; if the directories cannot be made, opening the
            // stream below throws.
            file.getParentFile().mkdirs();
        }
        // An existing file is truncated.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The input is read to its end but not closed; the caller owns it.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream's buffered data. Without it, toByteArray could return
        // an incomplete result.
        out.close();
        return bytes.toByteArray();
    }

    public static void serialize(Object object, String path) throws IOException {
        saveFileForBytes(path, serialize(object));
    }

    public static Object unSerialize(InputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream objectIn = new ObjectInputStream(in);
        try {
            return objectIn.readObject();
        } finally {
            // Closing the object stream also closes the stream passed in.
            objectIn.close();
        }
    }

    /**
     * Package-private so HttpUtil can share it. It reads until the end and leaves closing to the
     * caller.
     */
    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
