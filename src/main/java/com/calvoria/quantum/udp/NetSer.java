/*
 * Accumulates an outgoing byte stream in an in-memory list. Numbers are appended big-endian in 1,
 * 2 or 4 bytes, and strings and raw arrays are appended byte by byte. TL1 commands built by EpCmd
 * are appended as their serialized bytes. Callers write fields in wire order, then call
 * getWriteRawData to take the packet bytes.
 */
package com.calvoria.quantum.udp;

import com.calvoria.quantum.tl1.EpCmd;
import com.calvoria.quantum.tl1.TL1def;

import java.util.ArrayList;
import java.util.List;

public class NetSer {
    private List<Byte> w_buf = new ArrayList<>();

    /**
     * Keeps only the low 8 bits, so 300 (0x12C) is written as 0x2C.
     */
    public void writeNumber1B(int val) {
        w_buf.add((byte)(0xFF & val));
    }

    public void writeNumber2B(int val) {
        // 网络字节优先，最高字节（MSB）在前面
        w_buf.add((byte)((0xFF00 & val) >> 8));
        w_buf.add((byte)(0x00FF & val));
    }

    public void writeNumber4B(int val) {
        // 网络字节优先，最高字节（MSB）在前面
        w_buf.add((byte)((0xFF000000 & val) >> 24));
        w_buf.add((byte)((0x00FF0000 & val) >> 16));
        w_buf.add((byte)((0x0000FF00 & val) >> 8));
        w_buf.add((byte)((0x000000FF & val)));
    }

    /**
     * Encodes with the platform default charset and writes no length prefix or terminator.
     */
    public void writeString(String str) {
        writeBytes(str.getBytes());
    }

    public void writeBytes(byte[] bytes) {
        for (int i=0; i<bytes.length; ++i) {
            w_buf.add(bytes[i]);
        }
    }

    /*
    tl1_set_cmd
     */
    public void writeTL1Cmd_set(byte[] srcid, byte[] destid,
                         byte ver, byte type, long ext_type, long src_type) {
        // 生成tl1_cmd二进制数据，然后写入网络字节流
        writeBytes(EpCmd.cmd_set(srcid, destid, ver, type, ext_type, src_type).to_blestr());
    }

    public void writeTL1Cmd_set(byte[] srcid, byte[] destid,
                         byte ver, TL1def.IdxTypeVal[] params) {
        // 生成tl1_cmd二进制数据，然后写入网络字节流
        writeBytes(EpCmd.cmd_set(srcid, destid, ver, params).to_blestr());
    }

    /*
    tl1_setvar_cmd
     */
    public void writeTL1Cmd_setvar(byte[] srcid, byte[] destid, byte ver, byte classid, byte attrid, byte[] databytes) {
        // 生成tl1_cmd二进制数据，然后写入网络字节流
        writeBytes(EpCmd.cmd_setvar(srcid, destid, ver, classid, attrid, databytes).to_blestr());
    }

    /**
     * Copies the list into a new array without clearing it, so later writes extend the same stream
     * and a second call returns everything written so far.
     */
    public byte[] getWriteRawData() {
        byte[] data = new byte[w_buf.size()];
        for (int i=0; i<w_buf.size(); ++i) {
            data[i] = w_buf.get(i);
        }
        return data;
    }
}
