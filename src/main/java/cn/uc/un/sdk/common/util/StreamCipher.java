/*
 * Implements a symmetric byte stream cipher inside a fixed frame: encrypt writes the header, seed
 * and checksum around the XORed payload, and decrypt checks the header, rebuilds the same
 * keystream and verifies the checksum. The 16-int key is split into two 8-int halves. s1 is the
 * running keystream block, and s2 plus an 8-byte iv derived from the 4 seed bytes is added to it
 * once every 8 payload bytes. Both methods must keep these update steps identical, because
 * decryption works only when it reproduces the exact keystream used to encrypt.
 */
package cn.uc.un.sdk.common.util;

import java.security.SecureRandom;

/*
 * Layout of encrypted data: 3 header bytes 'm', '9', '0', one type byte,
 * 4 seed bytes, the payload, then 2 checksum bytes.
 */
public class StreamCipher {
    /**
     * Decrypts the payload in place. Returns 0 when the checksum matches, -1 for null data, -2 for
     * fewer than the 10 frame bytes or a header that is not 'm','9','0', and -3 for a checksum
     * mismatch; the type byte at index 3 is not checked.
     */
    public static final int decrypt(byte[] data, int[] key) {
        if (data == null) {
            return -1;
        }
        int len = data.length;
        if (len < 10 || data[0] != 109 || data[1] != 57 || data[2] != 48) return -2;
        int[] s1 = new int[8];
        System.arraycopy(key, 0, s1, 0, 8);
        int[] s2 = new int[8];
        System.arraycopy(key, 8, s2, 0, 8);
        byte[] iv = new byte[8];
        iv[0] = data[4];
        iv[1] = data[5];
        iv[2] = data[6];
        iv[3] = data[7];
        // The last four iv bytes come from the seed by fixed offsets modulo 256, so a seed byte of
        // 16 gives iv[4] = 16 + 87 = 103; encrypt uses the same offsets.
        iv[4] = (byte)((iv[0] + 87) % 256);
        iv[5] = (byte)((iv[1] + 29) % 256);
        iv[6] = (byte)((iv[2] + 171) % 256);
        iv[7] = (byte)((iv[3] + 148) % 256);
        // payload starts after the 8 header bytes and is decrypted in place
        int pos = 8;
        int sum = 0;
        do {
            if (pos >= len - 2) break;
            // The block advances before the first payload byte and then every 8 bytes; the payload
            // starts at index 8, so pos % 8 here equals the pos % 8 that encrypt used for the same
            // byte.
            if (pos % 8 == 0) {
                s1[0] = (s1[0] + s2[0] + iv[0]) % 256;
                s1[1] = (s1[1] + s2[1] + iv[1]) % 256;
                s1[2] = (s1[2] + s2[2] + iv[2]) % 256;
                s1[3] = (s1[3] + s2[3] + iv[3]) % 256;
                s1[4] = (s1[4] + s2[4] + iv[4]) % 256;
                s1[5] = (s1[5] + s2[5] + iv[5]) % 256;
                s1[6] = (s1[6] + s2[6] + iv[6]) % 256;
                s1[7] = (s1[7] + s2[7] + iv[7]) % 256;
            }
            int idx = pos % 8;
            int d = s1[idx];
            // d becomes the recovered plaintext byte; it is written back and folded into the XOR
            // sum, and only its low 8 bits matter because the check below masks them.
            data[pos] = (byte)((d ^= data[pos]) & 0xFF);
            sum ^= d;
            ++pos;
        } while (true);
        // The expected bytes are s1[0] and s1[1], as left by the final block update, each XORed
        // with the plaintext sum, the same way encrypt wrote them.
        boolean checksum_ok = data[len - 2] == (byte)((s1[0] ^ sum) & 0xFF) && data[len - 1] == (byte)((sum ^ s1[1]) & 0xFF);
        if (checksum_ok) return 0;
        return -3;
    }

    /**
     * Tests only the first two header bytes, so any array starting with 'm','9' counts even when
     * decrypt would reject it.
     */
    public static boolean isEncrypted(byte[] data) {
        if (data == null) return false;
        if (data.length < 2) return false;
        if ((char)data[0] != 'm') return false;
        if ((char)data[1] != '9') return false;
        return true;
    }

    /**
     * Returns a new array of data.length + 10 bytes and leaves data untouched, with radix copied
     * in as the type byte. A fresh SecureRandom seed makes repeated calls on the same input
     * usually differ; 3 payload bytes give 13 bytes, with the checksum at indexes 11 and 12.
     */
    public static final byte[] encrypt(int radix, byte[] data, int[] key) {
        int[] s1 = new int[8];
        System.arraycopy(key, 0, s1, 0, 8);
        int[] s2 = new int[8];
        System.arraycopy(key, 8, s2, 0, 8);
        byte[] iv = new byte[8];
        SecureRandom random = new SecureRandom();
        int rand = random.nextInt();
        // The random int is split big-endian into the 4 seed bytes stored at indexes 4–7, and
        // these are all decrypt needs to rebuild the iv.
        iv[0] = (byte)(rand >> 24 & 255);
        iv[1] = (byte)(rand >> 16 & 255);
        iv[2] = (byte)(rand >> 8 & 255);
        iv[3] = (byte)(rand & 255);
        iv[4] = (byte)((iv[0] + 87) % 256);
        iv[5] = (byte)((iv[1] + 29) % 256);
        iv[6] = (byte)((iv[2] + 171) % 256);
        iv[7] = (byte)((iv[3] + 148) % 256);
        int len = data.length;
        byte[] encrypted = new byte[len + 10];
        encrypted[0] = 109;
        encrypted[1] = 57;
        encrypted[2] = 48;
        encrypted[3] = (byte)radix;
        encrypted[4] = iv[0];
        encrypted[5] = iv[1];
        encrypted[6] = iv[2];
        encrypted[7] = iv[3];
        int sum = 0;
        int pos = 0;
        do {
            if (pos >= len) {
                // Written once the whole payload is done, from the final s1 state and the XOR of
                // all plaintext bytes.
                encrypted[len + 8] = (byte)((s1[0] ^ sum) & 0xFF);
                encrypted[len + 8 + 1] = (byte)((sum ^ s1[1]) & 0xFF);
                return encrypted;
            }
            if (pos % 8 == 0) {
                s1[0] = (s1[0] + s2[0] + iv[0]) % 256;
                s1[1] = (s1[1] + s2[1] + iv[1]) % 256;
                s1[2] = (s1[2] + s2[2] + iv[2]) % 256;
                s1[3] = (s1[3] + s2[3] + iv[3]) % 256;
                s1[4] = (s1[4] + s2[4] + iv[4]) % 256;
                s1[5] = (s1[5] + s2[5] + iv[5]) % 256;
                s1[6] = (s1[6] + s2[6] + iv[6]) % 256;
                s1[7] = (s1[7] + s2[7] + iv[7]) % 256;
            }
            int plain = data[pos] & 0xFF;
            encrypted[pos + 8] = (byte)((s1[pos % 8] ^ plain) & 0xFF);
            // sum collects plaintext rather than ciphertext, so decrypt can check it only after
            // recovering every byte.
            sum ^= plain;
            ++pos;
        } while (true);
    }
}
