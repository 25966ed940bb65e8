/*
 * Builds UDP packets for cloud commands. Each public method serializes a payload that starts with
 * pkt_type 0 and hands it to _parcelUDPPacket. That method prepends a 6-byte header (2-byte tag,
 * 2-byte version, 2-byte appid) and a 4-byte length. Without PwdParams the body is 16 zero bytes
 * plus the payload; with them the payload is salted, numbered, checksummed and XOR-masked through
 * DataUtil.loopXOr. Encrypted calls advance the caller's secuSN, so one PwdParams instance carries
 * sequence state across packets.
 */
package com.calvoria.quantum.udp;

import com.calvoria.mslict.QtmAudioManager;
import com.calvoria.quantum.tl1.TL1def;
import com.calvoria.quantum.utils.DataUtil;

import java.security.SecureRandom;
import java.util.ArrayList;

public class UdpAdapter {
    public static final class UDPHeader {
        byte[] tag = {'S', 'Z'};
        byte[] ver = {'0', '0'};
        int appid = 0;
    }

    /**
     * Default header with appid 0, used whenever null is passed; its fields are package-visible,
     * so changing them affects every later default packet.
     */
    private static UDPHeader s_CommonUDPHeader = new UDPHeader();

    /**
     * Sends a TL1 set command with null source and destination ids and version 0, in plain form
     * with the default header.
     */
    public static byte[] parcelTL1Cmd_set(byte type, long ext_type, long target_type) {
        NetSer serializer = new NetSer();
        serializer.writeNumber1B(0); // pkt_type=0，表示Cloud Command
        serializer.writeTL1Cmd_set(null, null, (byte)0, type, ext_type, target_type);
        return _parcelUDPPacket(null, serializer.getWriteRawData());
    }

    public static byte[] parcelTL1Cmd_set(TL1def.IdxTypeVal[] params) {
        NetSer serializer = new NetSer();
        serializer.writeNumber1B(0); // pkt_type=0，表示Cloud Command
        serializer.writeTL1Cmd_set(null, null, (byte)0, params);
        return _parcelUDPPacket(null, serializer.getWriteRawData());
    }

    /**
     * The type argument goes in as classid, and attrid is fixed at 0.
     */
    public static byte[] parcelTL1Cmd_setvar(byte type, byte[] data) {
        NetSer serializer = new NetSer();
        serializer.writeNumber1B(0); // pkt_type=0，表示Cloud Command
        serializer.writeTL1Cmd_setvar(null, null, (byte)0, type, (byte)0, data);
        return _parcelUDPPacket(null, serializer.getWriteRawData());
    }

    private static byte[] _parcelUDPPacket(UDPHeader header, byte[] data) {
        return _parcelUDPPacket(header, data, null);
    }

    private static byte[] _parcelUDPPacket(UDPHeader header, byte[] data, QtmAudioManager.PwdParams dtlsParams) {
        if (null == header) {
            header = s_CommonUDPHeader;
        }

        // 如果没有DTLS参数，该函数按明文方式构造UDP数据包
        // 如果有DTLS参数，该函数按密文方式构造UDP数据包
        // 明文方式：UDP Payload = 4B(16+Payload长度) + 16B(0x00) + Payload
        // 密文方式：UDP Payload = 4B(后续长度) + 4B(IV) + 4B(校验和sum32) + XOR(salt+secuSN+Payload)，XOR的key由pwd与IV循环异或得到
        NetSer serializer = new NetSer();
        serializer.writeBytes(header.tag);
        serializer.writeBytes(header.ver);
        serializer.writeNumber2B(header.appid);

        if (null != dtlsParams) {
            // 生成DTLS包内容
            String pwd = dtlsParams.pwd;
            int salt = dtlsParams.salt;
            // Incremented before use, so a counter starting at 0 sends 1 in its first packet, and
            // the new value stays in the caller's object.
            dtlsParams.secuSN += 1;
            int secuSN = dtlsParams.secuSN;

            // 准备指令数据明文：salt+secuSN+cmddata
            NetSer s = new NetSer();
            s.writeNumber4B(salt);
            s.writeNumber4B(secuSN);
            s.writeBytes(data);
            data = s.getWriteRawData();

            // 计算校验和
            int cksum = 0;
            for (int i=0; i<data.length; ++i) {
                cksum += ((int)data[i] & 0xFF);
            }

            // 准备随机种子
            int iv = new SecureRandom().nextInt(Integer.MAX_VALUE);
            int[] ivBuf = new int[4];
            for (int i=0; i<4; ++i) {
                ivBuf[3-i] = iv & 0xFF;
                iv = iv >> 8;
            }

            // 准备XOR的key
            byte[] pwdBytes = pwd.getBytes();
            // The key is as long as the password: the password bytes XORed with the rotating IV
            // bytes.
            int[] key = DataUtil.loopXOr(DataUtil.getUnsignedByte(pwdBytes), pwdBytes.length,
                    ivBuf, ivBuf.length, 1, pwdBytes.length);

            // 生成XOR后密文
            int[] xorData = DataUtil.loopXOr(DataUtil.getUnsignedByte(data), data.length,
                    key, key.length, 1, data.length);

            // 准备UDP包dtlsUdpPktData
            NetSer s1 = new NetSer();
            // The encrypted body is the 4 IV bytes, then the 4-byte checksum of the unmasked data,
            // then the masked bytes; the length written before it counts all three.
            for (int i=0; i<4; ++i) {
                // 写入IV
                s1.writeNumber1B(ivBuf[i]);
            }
            s1.writeNumber4B(cksum);
            for (int i=0; i<xorData.length; ++i) {
                s1.writeNumber1B(xorData[i]);
            }

            byte[] dtlsUdpPktData = s1.getWriteRawData();
            serializer.writeNumber4B(dtlsUdpPktData.length);
            serializer.writeBytes(dtlsUdpPktData);
        } else {
            // 没有DTLS密钥，手动补上16个0x00字节
            byte[] allZero = new byte[16];
            for (int i=0; i<allZero.length; ++i) {
                allZero[i] = 0;
            }

            // A 4-byte payload gives a length of 20.
            serializer.writeNumber4B(allZero.length+data.length); // 包长度：16字节填充 + Payload长度
            serializer.writeBytes(allZero);
            serializer.writeBytes(data);
        }
        return serializer.getWriteRawData();
    }

    public static byte[] parcelFadeOutMode(boolean isFadeMode, int fadeTime, QtmAudioManager.PwdParams dtlsParams) {
        // Uses a fresh header with appid 1, so the shared default stays unchanged.
        UDPHeader header = new UDPHeader();
        header.appid=1;
        NetSer serializer = new NetSer();
        serializer.writeNumber1B(0); // pkt_type=0，表示Cloud Command
        serializer.writeNumber1B(4); // 4=CLOUD_CMD_voice_fade_out
        serializer.writeNumber1B(isFadeMode ? 1 : 0);
        // Only the low 8 bits of fadeTime are sent.
        serializer.writeNumber1B(fadeTime);
        return _parcelUDPPacket(header, serializer.getWriteRawData(), dtlsParams);
    }

    public static byte[] parcelFadeOutMode(boolean isFadeMode, int fadeTime) {
        return parcelFadeOutMode(isFadeMode, fadeTime, null);
    }

    public static byte[] parcelLightsRGB(ArrayList<Integer> lightIDs, int[] rgb, QtmAudioManager.PwdParams dtlsParams) {
        UDPHeader header = new UDPHeader();
        header.appid=1;
        // Each light ID becomes one 5-byte record (first LED, last LED, then rgb[0..2]), with the
        // same colour for every light, so rgb needs at least three entries.
        int rgbs = lightIDs.size();

        NetSer serializer = new NetSer();
        serializer.writeNumber1B(0); // pkt_type=0，表示Cloud Command
        serializer.writeNumber1B(2); // 2=CLOUD_CMD_voice_light
        for (int i=0; i<rgbs; ++i) {
            int lightid = lightIDs.get(i);
            // Each ID covers 19 LEDs numbered from 1: ID 1 gives 1..19 and ID 2 gives 20..38.
            int startLed = 1+19*(lightid-1);
            int endLed = 19*lightid;
            serializer.writeNumber1B(startLed);
            serializer.writeNumber1B(endLed);
            serializer.writeNumber1B(rgb[0]);
            serializer.writeNumber1B(rgb[1]);
            serializer.writeNumber1B(rgb[2]);
        }

        return _parcelUDPPacket(header, serializer.getWriteRawData(), dtlsParams);
    }

    public static byte[] parcelLightsRGB(ArrayList<Integer> lightIDs, int[] rgb) {
        return parcelLightsRGB(lightIDs, rgb, null);
    }
}
