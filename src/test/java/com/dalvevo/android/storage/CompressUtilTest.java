/*
 * Covers CompressUtil's GZIP and ZIP helpers: a gzip round trip through base64 text, extraction of
 * a zip file into a folder, and extraction of zip archives shipped as assets. zip() builds
 * archives in memory from name and text pairs. One test wraps such an archive in an apk-like file
 * whose assets an AssetManager loads, so the asset code reads it as it would a packaged asset.
 */
package com.dalvevo.android.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CompressUtilTest {

    @Test
    public void gzipRoundTripGivesBackTheText() throws Exception {
        String json = "{\"player\":\"Thế Giới Cá\",\"gold\":20000}";

        // compress gives base64 text, and base64ToJsonObject turns it back into the same string,
        // non-ASCII letters included.
        assertEquals(json, CompressUtil.GZIP.base64ToJsonObject(CompressUtil.GZIP.compress(json)));
    }

    @Test
    public void zipExtractionSkipsEntriesOutsideTheFolder() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zip-test");
        File target = new File(dir, "out");
        target.mkdirs();
        File zip = new File(dir, "in.zip");
        // Two entries: one inside the target, and one whose .. name points at dir, the parent of
        // target.
        Files.write(zip.toPath(), zip("a/b.txt", "inside", "../evil.txt", "outside"));

        assertTrue(CompressUtil.ZIP.decompress(zip.getPath(), target.getPath()));

        assertTrue(new File(target, "a/b.txt").isFile());
        // The .. entry would land at dir/evil.txt; it is not created, while decompress still
        // returns true for the archive.
        assertFalse(new File(dir, "evil.txt").exists());
        // A zip file that does not exist gives false rather than an exception.
        assertFalse(CompressUtil.ZIP.decompress(new File(dir, "missing.zip").getPath(), target.getPath()));
    }

    /**
     * Arguments alternate between entry name and content, so an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                // ISO-8859-1 maps each char to exactly one byte, which lets a nested archive pass
                // through a String unchanged.
                out.write(namesAndTexts[i + 1].getBytes("ISO-8859-1"));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void assetZipEntriesLandAtTheirOwnPathsInSubfolders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "nested-assets.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The inner archive sits at assets/nested.zip, so it is read as the asset nested.zip;
            // it holds a levels/ directory entry plus two files named a.txt in different folders.
            out.write(zip("assets/nested.zip", new String(zip("levels/", "", "levels/a.txt", "one", "maps/a.txt", "two"), "ISO-8859-1")));
        }
        // addAssetPath is called by reflection to load assets from that file, and the wrapper
        // context returns this manager.
        final AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        List<String> paths = CompressUtil.ZIP.extractFromAsset(context, "nested.zip");

        // One path for each entry, the directory included, in archive order; the two a.txt files
        // keep their own contents, so neither overwrote the other.
        assertEquals(3, paths.size());
        assertEquals("one", new String(Files.readAllBytes(new File(paths.get(1)).toPath()), "UTF-8"));
        assertEquals("two", new String(Files.readAllBytes(new File(paths.get(2)).toPath()), "UTF-8"));
    }

    @Test
    public void fontZipAssetIsExtractedToFilesFolder() {
        Context context = RuntimeEnvironment.getApplication();

        // fonts.zip is one of the app's own assets and holds two entries.
        List<String> paths = CompressUtil.ZIP.extractFromAsset(context, "fonts.zip");

        assertEquals(2, paths.size());
        // The folder path is joined straight to the file name, so it must end with a separator for
        // these files to be found.
        assertTrue(new File(CompressUtil.getDefaultFolderPath(context) + "font_regular.ttf").length() > 0);
        assertTrue(new File(CompressUtil.getDefaultFolderPath(context) + "font_bold.ttf").length() > 0);
    }
}
