/*
 * Helpers for zip and gzip data. ZIP unpacks an archive file into a chosen folder, or an asset
 * archive into the app's files folder, and both routes check each entry with isInside so nothing
 * is written outside the target folder. GZIP turns a string into Base64 text of its gzip bytes,
 * and base64ToJsonObject reverses that by decoding, unzipping as UTF-8 and joining the lines. In
 * ZIP, failures are printed and become a false result or a partial list, while GZIP passes
 * IOException on to the caller.
 */
package com.dalvevo.android.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class CompressUtil {
    /**
     * Returns the app's files folder as an absolute path. getDefaultFolderPath gives the same path
     * with a trailing separator, ready for a file name to be appended.
     */
    public static String getDefaultFolder(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getDefaultFolderPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static final class ZIP {
        /**
         * True when the file lies inside the folder, so an entry named like "../x" is kept out.
         */
        private static boolean isInside(File file, File folder) throws IOException {
            // The separator is appended so a sibling folder such as "out2" does not pass as inside
            // "out". An entry "../x" under "out" resolves to the parent of "out" and fails the
            // test.
            return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        }

        /**
         * Returns true once the loop ends, including when the archive is empty or some entries
         * were skipped. Any exception ends the loop and returns false, and files written so far
         * stay in place.
         */
        public static boolean decompress(String zipFile, String location){
            try (ZipFile zf = new ZipFile(zipFile)) {
                Enumeration<? extends ZipEntry> e = zf.entries();
                while (e.hasMoreElements()) {
                    ZipEntry ze = e.nextElement();
                    // Entry names may hold subfolders, so the target can sit several levels below
                    // location.
                    File file = new File(location, ze.getName());
                    // skip entries that would end up outside the target folder
                    if (!isInside(file, new File(location))) {
                        continue;
                    }
                    // Parents are made for each entry. A directory entry such as "a/b/" only gets
                    // "a" here, and its own folder appears when a file beneath it creates its
                    // parents.
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    if (!ze.isDirectory()) {
                        // file
                        try (BufferedInputStream is = new BufferedInputStream(zf.getInputStream(ze));
                             BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                            byte[] buffer = new byte[4096];
                            int read;
                            while ((read = is.read(buffer)) != -1) { // Writing
                                // A write failure returns false from inside the try-with-resources
                                // block, which still closes both streams and the archive.
                                try {
                                    out.write(buffer, 0, read);
                                } catch (Exception ioe) {
                                    ioe.printStackTrace();

                                    return false;
                                }
                            }
                            out.flush();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A missing or unreadable archive, or a file that can't be written, is a failure.
                return false;
            }
            return true;
        }

        /**
         * Unzips an asset into the app's files folder and returns the path of each entry, in
         * archive order; entries that would end up outside the folder are skipped.
         */
        public static List<String> extractFromAsset(@NonNull Context context, String assetName) {
            List<String> filePaths = new ArrayList<>();
            InputStream inputStream;
            try {
                AssetManager assetManager = context.getAssets();
                String path = context.getFilesDir().getAbsolutePath();
                File dirs = new File(path);

                // dirs is also the folder that isInside tests each entry against.
                if (!dirs.exists()) {
                    dirs.mkdir();
                }

                inputStream = new BufferedInputStream(assetManager.open(assetName));
                try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {

                    ZipEntry entry = zipInputStream.getNextEntry();
                    while (entry != null) {
                        int readSize = 0;
                        String name = entry.getName();
                        // The path is built by joining strings, and the same text goes into the
                        // returned list.
                        File file = new File(path + File.separator + name);
                        // skip entries that would end up outside the files folder
                        if (!isInside(file, dirs)) {
                            entry = zipInputStream.getNextEntry();
                            continue;
                        }

                        // Names ending in "/" mark directory entries: the folder is made and
                        // nothing is written, yet its path is still added to the list below.
                        if (name.endsWith("/")) {
                            file.mkdirs();
                        } else {
                            File fileDirs = file.getParentFile();
                            if (fileDirs != null) {
                                fileDirs.mkdirs();
                            }

                            // Each entry is written at its own path, in the subfolders it names.
                            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                                byte[] bytes = new byte[4096];

                                // read returns -1 at the end of the current entry, not the end of
                                // the stream, so each loop copies exactly one entry.
                                while ((readSize = zipInputStream.read(bytes)) > 0) {
                                    outputStream.write(bytes, 0, readSize);
                                    outputStream.flush();
                                }
                            }
                        }

                        // The next entry is fetched before the path is added, but name still holds
                        // the current entry's name, so the list stays in archive order.
                        entry = zipInputStream.getNextEntry();
                        filePaths.add(path + File.separator + name);
                    }

                    zipInputStream.closeEntry();
                }
            } catch (Exception e) {
                // On an exception the list holds only the entries finished before it. The entry
                // being written at that moment is not added.
                e.printStackTrace();
            }
            return filePaths;
        }
    }

    public static final class GZIP {

        /**
         * The string is encoded with the platform's default charset, gzipped in memory and
         * returned as Base64 text. Base64.DEFAULT breaks long output into lines, which decoding
         * with the same flag accepts.
         */
        public static String compress(String str) throws IOException {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzip = null;
            try {
                gzip = new GZIPOutputStream(outputStream);
                gzip.write(str.getBytes());
                // finish writes the gzip trailer, so the byte array read next holds a complete
                // stream.
                gzip.finish();
                byte[] bytes = outputStream.toByteArray();
                return Base64.encodeToString(bytes, Base64.DEFAULT);
            } finally {
                if (gzip != null) {
                    gzip.close();
                }
                outputStream.close();
            }
        }

        /**
         * Null or empty input gives "" at once. Otherwise lines are read as UTF-8 and joined with
         * their line breaks dropped, so gzipped "a\nb" comes back as "ab".
         */
        private static String decompress(byte[] compressed) throws IOException {
            if ((compressed == null) || (compressed.length == 0)) {
                return "";
            }
            String outStr = "";
            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
            try (BufferedReader in = new BufferedReader(new InputStreamReader(gis, "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    outStr += line;
                }
            }
            return outStr;
        }

        public static String base64ToJsonObject(String base64) throws IOException {
            byte[] file = Base64.decode(base64, Base64.DEFAULT);
            String bean = decompress(file);
            // An empty result, from empty input or content that was only line breaks, becomes null
            // rather than "". Invalid Base64 makes Base64.decode throw IllegalArgumentException.
            if (bean.length() <= 0) return null;
            return bean;
        }
    }
}
