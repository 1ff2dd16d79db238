/*
 * Points YCLog's output at a folder that does not yet exist and checks what lands in the default
 * log file there. It expects formatted info lines tagged with the caller's class name, the raw
 * pattern when formatting fails, and debug lines only once debug is switched on.
 */
package com.zalsaza.live.utils;

import static org.junit.Assert.assertTrue;

import com.zalsaza.live.YCConstant;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class YCLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * YCLog's path and debug flag are static, so they are reset to keep later tests from logging
     * into this temporary folder or seeing debug output.
     */
    @After
    public void tearDown() {
        YCLog.setFilePath(null);
        YCLog.setDebug(false);
    }

    @Test
    public void writesLinesIntoTheFolderAndSurvivesABadFormat() throws Exception {
        // Two levels of folders are missing, so the test passing shows that the whole path gets
        // created.
        File dir = new File(tmp.getRoot(), "logs/app");
        YCLog.setFilePath(dir.getPath());

        YCLog.info(this, "opened %d", 7);
        // %d cannot format a boolean, so String.format would throw; the assertion below expects
        // the line to be kept with its pattern text unformatted.
        YCLog.info(this, "flag %d", true);
        // Debug output is still off here, so this line must not reach the file.
        YCLog.debug(this, "hidden");
        YCLog.setDebug(true);
        // Passing a Class rather than an object still tags the line with that class's simple name,
        // "String".
        YCLog.debug(String.class, "shown");

        String text = new String(Files.readAllBytes(new File(dir, YCConstant.DEFAULT_LOG_NAME).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("YCLogTest: opened 7"));
        assertTrue(text, text.contains("flag %d"));
        assertTrue(text, !text.contains("hidden"));
        assertTrue(text, text.contains("String: shown"));
    }
}
