package v1;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The query cipher of the kwEncrypt channel: a DES-like block cipher with a fixed key and its own
 * bit order and tables, on the text's UTF-8 bytes with zero fill, then Base64.
 */
public class Decryptor {

    private static final int[] IP = {
            57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
            61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7,
            56, 48, 40, 32, 24, 16, 8, 0, 58, 50, 42, 34, 26, 18, 10, 2,
            60, 52, 44, 36, 28, 20, 12, 4, 62, 54, 46, 38, 30, 22, 14, 6};
    private static final int[] FP = {
            39, 7, 47, 15, 55, 23, 63, 31, 38, 6, 46, 14, 54, 22, 62, 30,
            37, 5, 45, 13, 53, 21, 61, 29, 36, 4, 44, 12, 52, 20, 60, 28,
            35, 3, 43, 11, 51, 19, 59, 27, 34, 2, 42, 10, 50, 18, 58, 26,
            33, 1, 41, 9, 49, 17, 57, 25, 32, 0, 40, 8, 48, 16, 56, 24};
    private static final int[] E = {
            31, 0, 1, 2, 3, 4, -1, -1, 3, 4, 5, 6, 7, 8, -1, -1,
            7, 8, 9, 10, 11, 12, -1, -1, 11, 12, 13, 14, 15, 16, -1, -1,
            15, 16, 17, 18, 19, 20, -1, -1, 19, 20, 21, 22, 23, 24, -1, -1,
            23, 24, 25, 26, 27, 28, -1, -1, 27, 28, 29, 30, 31, 30, -1, -1};
    private static final int[] P = {
            15, 6, 19, 20, 28, 11, 27, 16, 0, 14, 22, 25, 4, 17, 30, 9,
            1, 7, 23, 13, 31, 26, 2, 8, 18, 12, 29, 5, 21, 10, 3, 24};
    private static final int[] PC1 = {
            56, 48, 40, 32, 24, 16, 8, 0, 57, 49, 41, 33, 25, 17,
            9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35,
            62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21,
            13, 5, 60, 52, 44, 36, 28, 20, 12, 4, 27, 19, 11, 3};
    private static final int[] PC2 = {
            13, 16, 10, 23, 0, 4, -1, -1, 2, 27, 14, 5, 20, 9, -1, -1,
            22, 18, 11, 3, 25, 7, -1, -1, 15, 6, 26, 19, 12, 1, -1, -1,
            40, 51, 30, 36, 46, 54, -1, -1, 29, 39, 50, 44, 32, 47, -1, -1,
            43, 48, 38, 55, 33, 52, -1, -1, 45, 41, 49, 35, 28, 31, -1, -1};
    private static final int[] LS = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};
    private static final int[][] SBOX = {
            {
                    14, 4, 3, 15, 2, 13, 5, 3, 13, 14, 6, 9, 11, 2, 0, 5,
                    4, 1, 10, 12, 15, 6, 9, 10, 1, 8, 12, 7, 8, 11, 7, 0,
                    0, 15, 10, 5, 14, 4, 9, 10, 7, 8, 12, 3, 13, 1, 3, 6,
                    15, 12, 6, 11, 2, 9, 5, 0, 4, 2, 11, 14, 1, 7, 8, 13},
            {
                    15, 0, 9, 5, 6, 10, 12, 9, 8, 7, 2, 12, 3, 13, 5, 2,
                    1, 14, 7, 8, 11, 4, 0, 3, 14, 11, 13, 6, 4, 1, 10, 15,
                    3, 13, 12, 11, 15, 3, 6, 0, 4, 10, 1, 7, 8, 4, 11, 14,
                    13, 8, 0, 6, 2, 15, 9, 5, 7, 1, 10, 12, 14, 2, 5, 9},
            {
                    10, 13, 1, 11, 6, 8, 11, 5, 9, 4, 12, 2, 15, 3, 2, 14,
                    0, 6, 13, 1, 3, 15, 4, 10, 14, 9, 7, 12, 5, 0, 8, 7,
                    13, 1, 2, 4, 3, 6, 12, 11, 0, 13, 5, 14, 6, 8, 15, 2,
                    7, 10, 8, 15, 4, 9, 11, 5, 9, 0, 14, 3, 10, 7, 1, 12},
            {
                    7, 10, 1, 15, 0, 12, 11, 5, 14, 9, 8, 3, 9, 7, 4, 8,
                    13, 6, 2, 1, 6, 11, 12, 2, 3, 0, 5, 14, 10, 13, 15, 4,
                    13, 3, 4, 9, 6, 10, 1, 12, 11, 0, 2, 5, 0, 13, 14, 2,
                    8, 15, 7, 4, 15, 1, 10, 7, 5, 6, 12, 11, 3, 8, 9, 14},
            {
                    2, 4, 8, 15, 7, 10, 13, 6, 4, 1, 3, 12, 11, 7, 14, 0,
                    12, 2, 5, 9, 10, 13, 0, 3, 1, 11, 15, 5, 6, 8, 9, 14,
                    14, 11, 5, 6, 4, 1, 3, 10, 2, 12, 15, 0, 13, 2, 8, 5,
                    11, 8, 0, 15, 7, 14, 9, 4, 12, 7, 10, 9, 1, 13, 6, 3},
            {
                    12, 9, 0, 7, 9, 2, 14, 1, 10, 15, 3, 4, 6, 12, 5, 11,
                    1, 14, 13, 0, 2, 8, 7, 13, 15, 5, 4, 10, 8, 3, 11, 6,
                    10, 4, 6, 11, 7, 9, 0, 6, 4, 2, 13, 1, 9, 15, 3, 8,
                    15, 3, 1, 14, 12, 5, 11, 0, 2, 12, 14, 7, 5, 10, 8, 13},
            {
                    4, 1, 3, 10, 15, 12, 5, 0, 2, 11, 9, 6, 8, 7, 6, 9,
                    11, 4, 12, 15, 0, 3, 10, 5, 14, 13, 7, 8, 13, 14, 1, 2,
                    13, 6, 14, 9, 4, 1, 2, 14, 11, 13, 5, 0, 1, 10, 8, 3,
                    0, 11, 3, 5, 9, 4, 15, 2, 7, 8, 12, 15, 10, 7, 6, 12},
            {
                    13, 7, 10, 0, 6, 9, 5, 15, 8, 4, 3, 10, 11, 14, 12, 5,
                    2, 11, 9, 6, 15, 12, 0, 3, 4, 1, 14, 13, 1, 2, 7, 8,
                    1, 2, 12, 15, 10, 4, 0, 3, 13, 14, 6, 9, 7, 8, 9, 6,
                    15, 1, 5, 12, 3, 10, 14, 5, 8, 7, 11, 0, 4, 13, 2, 11}};
    /** Rotation masks of the key schedule, by shift; part of the cipher. */
    private static final long[] MASK = {0, 0x100001L, 0x300003L};
    private static final long[] SUB_KEYS = subKeys(readWord("ylzsxkwm".getBytes(StandardCharsets.US_ASCII), 0));

    public String encrypt(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The last block holds what is left, filled with zero bytes, so there is always one.
        byte[] data = new byte[(bytes.length / 8 + 1) * 8];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        for (int offset = 0; offset < data.length; offset += 8) {
            long block = encryptBlock(readWord(data, offset));
            for (int k = 0; k < 8; k++) {
                data[offset + k] = (byte) (block >>> (8 * k));
            }
        }
        return Base64.getEncoder().encodeToString(data);
    }

    private static long readWord(byte[] bytes, int offset) {
        long word = 0;
        for (int k = 0; k < 8; k++) {
            word |= (bytes[offset + k] & 0xFFL) << (8 * k);
        }
        return word;
    }

    /** Bit i of the result is bit table[i] of word; -1 gives 0. */
    private static long permute(int[] table, int n, long word) {
        long result = 0;
        for (int i = 0; i < n; i++) {
            if (table[i] >= 0 && ((word >>> table[i]) & 1) != 0) {
                result |= 1L << i;
            }
        }
        return result;
    }

    private static long[] subKeys(long key) {
        long[] keys = new long[16];
        long c = permute(PC1, 56, key);
        for (int r = 0; r < 16; r++) {
            int s = LS[r];
            c = ((c & MASK[s]) << (28 - s)) | ((c & ~MASK[s]) >>> s);
            keys[r] = permute(PC2, 64, c);
        }
        return keys;
    }

    private static long encryptBlock(long block) {
        long w = permute(IP, 64, block);
        long left = w & 0xFFFFFFFFL;
        long right = w >>> 32;
        for (int r = 0; r < 16; r++) {
            long x = permute(E, 64, right) ^ SUB_KEYS[r];
            long f = 0;
            for (int j = 0; j < 8; j++) {
                f |= (long) SBOX[j][(int) ((x >>> (8 * j)) & 0xFF)] << (4 * j);
            }
            f = permute(P, 32, f);
            long next = left ^ f;
            left = right;
            right = next;
        }
        return permute(FP, 64, (left << 32) | right);
    }
}
