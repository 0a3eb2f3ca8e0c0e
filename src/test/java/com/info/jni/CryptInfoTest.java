/*
 * Checks that CryptInfo.encTransmitData returns null before loadSeed and uppercase hex after it.
 */
package com.info.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptInfoTest {

    @Test
    public void encryptsOnlyAfterASeedIsLoaded() {
        CryptInfo cryptInfo = new CryptInfo();
        // Without a loaded seed, the call yields null rather than ciphertext.
        assertNull(cryptInfo.encTransmitData("data", "a", "b"));

        // loadSeed returns 0 here; the two encryptions that follow must give different hex for
        // different inputs.
        assertEquals(0, cryptInfo.loadSeed("1", "2", "3", "4", "5"));
        String first = cryptInfo.encTransmitData("data", "a", "b");
        String second = cryptInfo.encTransmitData("other data", "a", "b");
        assertTrue(first.matches("[0-9A-F]+"));
        assertTrue(second.matches("[0-9A-F]+"));
        assertNotEquals(first, second);
    }
}
