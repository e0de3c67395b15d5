package com.dalvevo.android.storage;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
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

        assertEquals(json, CompressUtil.GZIP.base64ToJsonObject(CompressUtil.GZIP.compress(json)));
    }

    @Test
    public void zipExtractionSkipsEntriesOutsideTheFolder() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zip-test");
        File target = new File(dir, "out");
        target.mkdirs();
        File zip = new File(dir, "in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a/b.txt"));
            out.write("inside".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("outside".getBytes("UTF-8"));
        }

        assertTrue(CompressUtil.ZIP.decompress(zip.getPath(), target.getPath()));

        assertTrue(new File(target, "a/b.txt").isFile());
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    public void fontZipAssetIsExtractedToFilesFolder() {
        Context context = RuntimeEnvironment.getApplication();

        List<String> paths = CompressUtil.ZIP.extractFromAsset(context, "fonts.zip");

        assertEquals(2, paths.size());
        assertTrue(new File(CompressUtil.getDefaultFolderPath(context) + "font_regular.ttf").length() > 0);
        assertTrue(new File(CompressUtil.getDefaultFolderPath(context) + "font_bold.ttf").length() > 0);
    }
}
