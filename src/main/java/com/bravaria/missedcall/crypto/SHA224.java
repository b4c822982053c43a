/*
 * Computes a SHA-224 digest as a MessageDigestSpi. Input bytes go one at a time into a 64-byte
 * block, and each time 64 bytes have gathered processBlock() folds them into the eight-word
 * hashState. engineDigest() pads the input through the same single-byte path, outputs seven state
 * words and resets, so one instance can hash messages one after another. byteCount and block are
 * shared by the update and digest paths.
 */
package com.bravaria.missedcall.crypto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigestSpi;

public final class SHA224 extends MessageDigestSpi {

    /**
     * Starting state words. The constructor and engineReset() clone this array, so the rounds
     * never change the shared copy.
     */
    private static int[] INITIAL_HASH = {
            0xC1059ED8, 0x367CD507, 0x3070DD17, 0xF70E5939,
            0xFFC00B31, 0x68581511, 0x64F98FA7, 0xBEFA4FA4
    };

    /**
     * One constant per compression round, indexed by the round number 0..63 in processBlock().
     */
    private static int[] ROUND_CONSTANTS = {
            0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5,
            0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5,
            0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3,
            0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174,
            0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC,
            0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
            0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7,
            0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967,
            0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13,
            0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
            0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3,
            0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
            0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5,
            0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
            0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208,
            0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
    };

    /**
     * Collects the bytes of the current block. It is processed and cleared after the 64th put.
     */
    private ByteBuffer block;
    private int[] hashState;
    /**
     * Counts every byte fed in, padding bytes included. It is used to find block boundaries and,
     * before padding starts, to derive the message bit length.
     */
    private int byteCount;

    public SHA224() {
        block = ByteBuffer.allocate(64);
        byteCount = 0;
        hashState = INITIAL_HASH.clone();
    }

    /**
     * Reads the block as 16 big-endian words and expands them to 64. It then runs 64 rounds on the
     * copies a..h and adds the results back into hashState, with int arithmetic wrapping modulo
     * 2^32.
     */
    private void processBlock() {

        ((Buffer) block).rewind();
        int[] words = new int[64];

        for (int i = 0; i < 16; i++) {
            words[i] = block.getInt();
        }
        ((Buffer) block).clear();

        for (int i = 16; i < 64; i++) {
            int s0 = rotr(words[i - 15], 7) ^ rotr(words[i - 15], 18) ^ shr(words[i - 15], 3);
            int s1 = rotr(words[i - 2], 17) ^ rotr(words[i - 2], 19) ^ shr(words[i - 2], 10);

            words[i] = words[i - 16] + s0 + words[i - 7] + s1;
        }

        int temp1, temp2;
        int a = hashState[0], b = hashState[1], c = hashState[2], d = hashState[3], e = hashState[4], f = hashState[5], g = hashState[6], h = hashState[7];
        for (int i = 0; i < 64; i++) {
            int ch = (e & f) ^ (~e & g);

            int s1 = (rotr(e, 6) ^ rotr(e, 11) ^ rotr(e, 25)) + ch + ROUND_CONSTANTS[i] + words[i];

            int maj = (a & b) ^ (a & c) ^ (b & c);

            int s0 = (rotr(a, 2) ^ rotr(a, 13) ^ rotr(a, 22)) + maj;
            temp1 = h + s1;
            temp2 = s0 + temp1;
            h = g;
            g = f;
            f = e;
            e = d + temp1;
            d = c;
            c = b;
            b = a;
            a = temp2;
        }

        hashState[0] += a;
        hashState[1] += b;
        hashState[2] += c;
        hashState[3] += d;
        hashState[4] += e;
        hashState[5] += f;
        hashState[6] += g;
        hashState[7] += h;
    }

    /**
     * Rotates right by n. For n in 1..31, the bits shifted out on the right come back in on the
     * left.
     */
    private int rotr(int a, int n) {
        return (a >>> n) | (a << (32 - n));
    }

    private int shr(int a, int n) {
        return a >>> n;
    }

    protected byte[] engineDigest() {
        // Taken before padding, because padding also increases byteCount. The 8L makes the
        // multiply use long arithmetic.
        long bitLen = byteCount * 8L;

        // Padding: a 0x80 byte, zeros, then the message length in bits
        engineUpdate((byte)0x80);

        // Adds zeros until 8 bytes are left in the block for the length. Example: a 3-byte message
        // has byteCount 4 after 0x80, so 52 zeros bring it to 56. At 60 the zeros cross into a
        // second block and stop at 120.
        while ((byteCount + 8) % 64 != 0)
            engineUpdate((byte)0);

        // This write skips engineUpdate, so byteCount does not grow. The long fills bytes 56..63
        // and the block is processed directly.
        block.putLong(bitLen);
        processBlock();

        // Only the first seven state words are output, 7 × 4 = 28 bytes.
        ByteBuffer buff = ByteBuffer.allocate(28);
        for (int i = 0; i < 7; i++)
            buff.putInt(hashState[i]);

        engineReset();

        return buff.array();
    }

    protected void engineReset() {
        ((Buffer) block).clear();
        byteCount = 0;
        hashState = INITIAL_HASH.clone();
    }

    protected void engineUpdate(byte b) {
        block.put(b);
        byteCount++;
        if (byteCount % 64 == 0)
            processBlock();
    }

    /**
     * Sends each byte of in[offset, offset+length) through the single-byte path. A length of 0
     * does nothing.
     */
    protected void engineUpdate(byte[] in, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            engineUpdate(in[i]);
    }
}
