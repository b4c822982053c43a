/*
 * Checks SHA-224 two ways. NumeroFragment's private hashSha224, reached by reflection, is compared
 * with fixed hex strings. SHA224Provider's digest is compared with the JVM's SUN implementation.
 * The second test sweeps input lengths 0 to 200, which crosses the padding cases around the
 * 64-byte block edge several times. Each input is digested whole and then byte by byte on the same
 * instance, which also proves that digest() resets the state. It ends with a million bytes fed in
 * two halves.
 */
package com.bravaria.missedcall.crypto;

import static org.junit.Assert.*;
import com.bravaria.missedcall.setup.NumeroFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SHA224Test {

    // 20: NumeroFragment's hash against known digests, leading zeros kept
    @Test
    public void numberHashMatchesKnownDigests() throws Exception {
        Method hash = NumeroFragment.class.getDeclaredMethod("hashSha224", String.class);
        hash.setAccessible(true);
        NumeroFragment fragment = new NumeroFragment();
        assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", hash.invoke(fragment, "abc"));
        // This input's digest begins with zero nibbles, so a hex conversion that drops leading
        // zeros would fail here.
        assertEquals("0015055d10f617455cccb090d81b64595e22190af3c763048fe5e53d", hash.invoke(fragment, "652"));
    }

    // 20: every length across block edges, whole or bytewise, instance reused
    @Test
    public void providerDigestMatchesReferenceAcrossBlockEdges() throws Exception {
        MessageDigest ours = MessageDigest.getInstance("SHA-224", new SHA224Provider());
        MessageDigest reference = MessageDigest.getInstance("SHA-224", "SUN");
        for (int n = 0; n <= 200; n++) {
            byte[] data = new byte[n];
            // Bytes depend on both position and length, so every length hashes different data.
            for (int i = 0; i < n; i++) data[i] = (byte) (i * 31 + n);
            byte[] expected = reference.digest(data);
            assertArrayEquals("length " + n, expected, ours.digest(data));
            for (byte b : data) ours.update(b);
            assertArrayEquals("bytewise " + n, expected, ours.digest());
        }
        byte[] million = new byte[1000000];
        Arrays.fill(million, (byte) 'a');
        // Split into two calls so that input spanning separate update calls is exercised, not only
        // whole buffers.
        ours.update(million, 0, 500000);
        ours.update(million, 500000, 500000);
        assertEquals("20794655980c91d8bbb4c1ea97618a4bf03f42581948b2ee4ee7ad67", HexFormat.of().formatHex(ours.digest()));
    }
}
