/*
 * Checks MLog's strategy switch and its file export. Before each test, the library is loaded and a
 * log is started with log.example and the default strategy; after each test, fini is called.
 * MLog.class is the tag throughout.
 */
package com.lorvatix.mobile.cmbc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startLog() {
        MLog.loadMLogLibrary();
        MLog.init("log.example", MLog.CFCALOG_STRATEGY_DEFAULT, MLog.class);
    }

    @After
    public void finishLog() {
        MLog.fini(MLog.class);
    }

    @Test
    public void strategyDecidesWhatTheLogKeeps() {
        // Of the six traces below, only two are kept: one under the default strategy and the bytes
        // under ANY. PRINT, DISABLE, the value 7 and setEnabled(false) each keep nothing.
        MLog.traceInfo("kept by default", MLog.class);
        MLog.setStrategy(MLog.CFCALOG_STRATEGY_PRINT);
        MLog.traceInfo("only printed", MLog.class);
        MLog.setStrategy(MLog.CFCALOG_STRATEGY_ANY);
        MLog.traceError(new byte[] {1, (byte) 0xab}, MLog.class);
        MLog.setStrategy(MLog.CFCALOG_STRATEGY_DISABLE);
        MLog.traceError("disabled", MLog.class);
        MLog.setStrategy(7);
        MLog.traceInfo("still disabled", MLog.class);
        MLog.setStrategy(MLog.CFCALOG_STRATEGY_DEFAULT);
        MLog.setEnabled(false);
        MLog.traceInfo("while not enabled", MLog.class);
        MLog.setEnabled(true);

        // Three lines result: a header naming the class and containing 3.0 and log.example, then
        // the two kept entries, with bytes 1 and 0xab written as lowercase hex 01ab.
        String[] lines = MLog.getAllLog(MLog.class).split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].contains(MLog.class.getName()));
        assertTrue(lines[0].contains("3.0"));
        assertTrue(lines[0].contains("log.example"));
        assertTrue(lines[1].endsWith("kept by default"));
        assertTrue(lines[2].endsWith("01ab"));
    }

    @Test
    public void savesTheLogToAFileAndFailsOnABadPath() throws IOException {
        MLog.traceInfo("saved", MLog.class);
        File file = new File(folder.getRoot(), "mlog.txt");
        MLog.saveLogToFile(file.getPath(), MLog.class);
        // The file holds exactly what getAllLog returns, read back as UTF-8.
        assertEquals(MLog.getAllLog(MLog.class), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(MLog.getAllLog(MLog.class).contains("saved"));

        try {
            // Saving under a folder that does not exist throws IOException and does not create
            // that folder.
            MLog.saveLogToFile(new File(folder.getRoot(), "missing/mlog.txt").getPath(), MLog.class);
            fail();
        } catch (IOException expected) {
            assertFalse(new File(folder.getRoot(), "missing").exists());
        }
    }
}
