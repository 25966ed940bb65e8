/*
 * Helpers for unsigned byte conversion and a rotating-key XOR used to mask packet data.
 */
package com.calvoria.quantum.utils;

public class DataUtil {
    /**
     * XORs src positions start..end (1-based, inclusive, clamped to 1 and slen) with key and
     * returns null for an empty range. After every klen bytes the next round starts at (previous
     * start + key at that start) mod klen. With key {1,2,3,4}, round two starts at index 1 and
     * round three at (1+2)%4 = 3.
     */
    public static int[] loopXOr(int[] src, int slen, int[] key, int klen, int start, int end) {
        if (start < 1) {
            start = 1;
        }

        if (end > slen) {
            end = slen;
        }

        if (start > end) {
            return null;
        }

        int[] dest = new int[end - start + 1]; // 结果字节缓冲区
        int desti = 0; // 结果字节缓冲区当前书写字节
        int keyi = 0; // key缓冲区当前字节
        int orKeyi = 0; // 本轮key的起始下标
        int orKeyIdx = 0; // 本轮已使用的key字节数

        while (start <= end) {
            dest[desti] = (src[start-1] ^ key[keyi]);
            desti += 1;
            start += 1;
            keyi += 1;
            orKeyIdx += 1;

            // 复位keyi下标
            if (keyi >= klen) {
                keyi = 0;
            }

            // 更新key的起始下标orKeyi
            if (orKeyIdx >= klen) {
                orKeyIdx = 0;
                orKeyi = (orKeyi + key[keyi]) % klen;
                keyi = orKeyi;
            }
        }

        return dest;
    }

    public static int[] getUnsignedByte(byte[] src) {
        int[] result = new int[src.length];

        for (int i=0; i<src.length; ++i) {
            result[i] = getUnsignedByte(src[i]);
        }

        return result;
    }

    public static int getUnsignedByte(byte src) {
        return ((int)src & 0xFF);
    }
}
