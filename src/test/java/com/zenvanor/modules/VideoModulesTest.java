/*
 * Robolectric tests that drive the video modules through ZenvaNor.callFunction the way the engine
 * does, then read the results that ShadowJNIStub records in its calls list. Each test starts from
 * a freshly built activity. setUp clears the video manager's static singleton and flags and the
 * bridge's method map, so the next lookup sees the decoders a test registers with
 * ShadowHardwareMediaCodec. The tests cover hardware support and instance limits, a streamed H.264
 * sequence that must come back as JPEG events, H.264 frames written as JPEG files, and how the
 * remux call pairs its two file maps.
 */
package com.zenvanor.modules;

import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import phone.ShadowHardwareMediaCodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoModulesTest {
    /** Three access units of a 16x16 red picture (x264 baseline): SPS+PPS+IDR, then two P frames. */
    static final byte[][] RED = {
            bytes(0, 0, 0, 1, 103, 66, -64, 10, -39, 30, -64, 68, 0, 0, 3, 0, 4, 0, 0, 3, 0, 40, 60, 72, -103, 32,
                    0, 0, 0, 1, 104, -53, -125, -53, 32, 0, 0, 1, 101, -120, -124, 4, 124, 70, 40, 0, 10, 73, -57, 0,
                    1, 35, -104, -32, 0, 45, -83, -128),
            bytes(0, 0, 0, 1, 65, -102, 56, 8, 122, -128),
            bytes(0, 0, 0, 1, 65, -102, 84, 7, -6, -128)};

    /**
     * Set in setUp; the file tests take their files and cache directories from it.
     */
    mslict activity;

    /**
     * Narrows each int with a cast that keeps only its low 8 bits, so the table can be written as
     * signed ints; for example -64 stays -64 and 255 would become -1.
     */
    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(mslict.class).setup().get();
        // a new phone: the video manager reads the codec list again
        ReflectionHelpers.setStaticField(LBMVideoMgr.class, "_instance", null);
        // 32 is also what getMaxSupportedInstances must answer when no listed decoder qualifies,
        // as the second test expects.
        ReflectionHelpers.setStaticField(LBMVideoMgr.class, "isSupportH264", false);
        ReflectionHelpers.setStaticField(LBMVideoMgr.class, "MAX_H264_CODEC_INSTANCES", 32);
        // Clears the bridge's static map so no entry from an earlier test carries over.
        ReflectionHelpers.<Map<?, ?>>getStaticField(ZenvaNor.class, "s_clsMethodSet").clear();
    }

    /**
     * Takes the call-list size before the call, so awaitAnswer only looks at stub calls made after
     * it, with 5000 as its wait limit. It returns element 2 of the matching call, the answer's
     * arguments, and fails the test if no answer comes.
     */
    static Object[] answer(String module, String method, int sn, Object... args) throws Exception {
        int before = ShadowJNIStub.calls.size();
        ZenvaNor.callFunction(module, method, sn, args);
        Object[] c = AppStart.awaitAnswer(sn, before, 5000);
        if (c != null) return (Object[]) c[2];
        throw new AssertionError("no answer to " + method);
    }

    /**
     * Checks only the centre pixel, with loose bounds that allow for JPEG loss: 0xFFF01010 passes
     * (red 240, green 16, blue 16). The failure message is that pixel in hex.
     */
    static void assertRed(byte[] jpeg) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
        int rgb = img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
        assertTrue(Integer.toHexString(rgb), (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 60 && (rgb & 0xff) < 60);
    }

    @Test
    public void hardwareSupportNeedsAListedH264Decoder() throws Exception {
        // The expected 16 is the count of the third decoder, which is both the largest and the
        // last added, so this test does not tell those two rules apart.
        ShadowHardwareMediaCodec.addHardwareDecoder("video/avc", "c2.android.avc.decoder", 4);
        ShadowHardwareMediaCodec.addHardwareDecoder("video/avc", "OMX.vendor.avc.decoder", 8);
        ShadowHardwareMediaCodec.addHardwareDecoder("video/avc", "c2.vendor.avc.decoder", 16);
        assertArrayEquals(new Object[]{true}, answer("LBMVideoMgr", "isHardwareSupportVideo", 2));
        // With sn -1 the call returns at once; its array starts with true and then holds the
        // result, here true again.
        assertArrayEquals(new Object[]{true, true}, ZenvaNor.callFunction("LBMVideoMgr", "sync_isHardwareSupportVideo", -1, new Object[0]));
        assertArrayEquals(new Object[]{16}, answer("LBMVideoMgr", "getMaxSupportedInstances", 3));
    }

    @Test
    public void softwareSecureAndOtherTypeDecodersGiveNoHardwareSupport() throws Exception {
        // None of these four may count: two software decoders, a secure one and an HEVC one.
        // Support stays false and the limit stays at the 32 set in setUp.
        ShadowHardwareMediaCodec.addHardwareDecoder("video/avc", "OMX.google.h264.decoder", 4);
        ShadowHardwareMediaCodec.addHardwareDecoder("video/avc", "c2.android.avc.decoder", 4);
        ShadowHardwareMediaCodec.addHardwareDecoder("video/avc", "c2.vendor.avc.decoder.secure", 4);
        ShadowHardwareMediaCodec.addHardwareDecoder("video/hevc", "c2.vendor.hevc.decoder", 4);
        assertArrayEquals(new Object[]{false}, answer("LBMVideoMgr", "isHardwareSupportVideo", 1));
        assertArrayEquals(new Object[]{32}, answer("LBMVideoMgr", "getMaxSupportedInstances", 2));
    }

    @Test
    public void streamedH264ReachesTheEngineAsJpegPictures() throws Exception {
        ShadowHardwareMediaCodec.addHardwareDecoder("video/avc", "c2.vendor.avc.decoder", 16);
        // Registers the key cam1 with a 16 by 16 size and a stream URL; play needs this key before
        // stream can deliver to it.
        assertArrayEquals(new Object[]{true}, answer("LBMVideoMgr", "prepare", 1, "cam1", 16.0, 16.0, "rtsp://127.0.0.1/cam1"));
        assertArrayEquals(new Object[]{true}, answer("LBMVideoMgr", "play", 2, "cam1"));
        // Gives the player time to start before the first unit arrives.
        AppStart.settle(500);
        int before = ShadowJNIStub.calls.size();
        // Feeds the units in order with a pause between them, so the unit with the parameter sets
        // and the IDR frame is in before the P frames.
        for (byte[] au : RED) {
            LBMVideoMgr.stream(au, 16, 16, "cam1");
            AppStart.settle(100);
        }
        List<Object[]> frames = new ArrayList<>();
        // Polls up to 100 rounds and rebuilds the list from scratch each round, so an event is
        // never counted twice. It stops once it holds one picture per unit.
        for (int i = 0; i < 100 && frames.size() < RED.length; i++) {
            AppStart.settle(100);
            frames.clear();
            for (Object[] c : ShadowJNIStub.calls.subList(before, ShadowJNIStub.calls.size())) {
                // An event call holds the event name, then the key, and at index 3 its argument
                // array: a format string and the picture bytes.
                if (c[0].equals("OnCallerEvent") && c[1].equals("cam1")) frames.add((Object[]) c[3]);
            }
        }
        assertEquals(RED.length, frames.size());
        for (Object[] p : frames) {
            assertEquals("jpeg", p[0]);
            assertRed((byte[]) p[1]);
        }
        // After an answered sync call, the second element is the count of playing instances: cam1
        // alone.
        assertArrayEquals(new Object[]{true, 1}, ZenvaNor.callFunction("LBMVideoMgr", "sync_playInstances", -1, new Object[0]));

        // Stopping cam1 takes effect after the pause, so the count drops to 0; after destroy, play
        // on the same key answers false.
        assertArrayEquals(new Object[]{true}, answer("LBMVideoMgr", "stop", 3, "cam1"));
        AppStart.settle(300);
        assertArrayEquals(new Object[]{true, 0}, ZenvaNor.callFunction("LBMVideoMgr", "sync_playInstances", -1, new Object[0]));
        ZenvaNor.callFunction("LBMVideoMgr", "destroy", -1, new Object[0]);
        assertArrayEquals(new Object[]{false}, answer("LBMVideoMgr", "play", 4, "cam1"));
    }

    @Test
    public void h264FramesAreSavedAsJpegFiles() throws Exception {
        ShadowHardwareMediaCodec.addHardwareDecoder("video/avc", "c2.vendor.avc.decoder", 16);
        // Uses the decoder module directly, without the video manager, with the same 16 by 16 size
        // and the AVC mime type.
        assertArrayEquals(new Object[]{true}, answer("LBMH264Play", "initialize", 1, 16.0, 16.0, "video/avc"));
        for (int i = 0; i < RED.length; i++) {
            // The timestamps rise by 200000 per unit: 0, 200000, 400000.
            LBMH264Play.getInstance().inputBytes(RED[i], i * 200000L);
            Thread.sleep(2);
        }
        // Decoded pictures land as files in the images folder of the files directory. Only the
        // first file is checked, for width 16 and a red centre.
        File[] files = new File(activity.getFilesDir(), "images").listFiles();
        assertTrue(files.length > 0);
        BufferedImage img = ImageIO.read(files[0]);
        assertEquals(16, img.getWidth());
        assertRed(java.nio.file.Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void remuxPairsTheListsInKeyOrder() throws Exception {
        File dir = activity.getCacheDir();
        HashMap<String, Object> v = new HashMap<>(), iv = new HashMap<>();
        // Keys are put as "2" then "1", so the expected path order is the key order, not the
        // insertion order.
        for (String k : new String[]{"2", "1"}) {
            v.put(k, new File(dir, k + ".mp4").getPath());
            iv.put(k, new File(dir, k + ".lsv").getPath());
            // Empty files are enough here; the last call in this test shows that a path that does
            // not exist makes the call answer -1.
            new File(dir, k + ".mp4").createNewFile();
            new File(dir, k + ".lsv").createNewFile();
        }
        assertArrayEquals(new Object[]{0}, answer("LBMFFMPEGWrapper", "remuxWithFiles", 1, v, iv, dir + "/out.mp4", dir + "/t.h264", dir + "/sps"));
        // The answer is the last recorded call, so the native remux call is the one just before
        // it, with the mp4 paths as its first argument.
        Object[] remux = ShadowJNIStub.calls.get(ShadowJNIStub.calls.size() - 2);
        assertEquals("remuxLSVFilesToMp4", remux[0]);
        assertArrayEquals(new String[]{dir + "/1.mp4", dir + "/2.mp4"}, (String[]) remux[1]);

        // A key in the mp4 map with no matching entry in the other map makes the call answer -1.
        iv.remove("2");
        assertArrayEquals(new Object[]{-1}, answer("LBMFFMPEGWrapper", "remuxWithFiles", 2, v, iv, dir + "/out.mp4", dir + "/t.h264", dir + "/sps"));
        iv.put("2", dir + "/missing.lsv");
        assertArrayEquals(new Object[]{-1}, answer("LBMFFMPEGWrapper", "remuxWithFiles", 3, v, iv, dir + "/out.mp4", dir + "/t.h264", dir + "/sps"));
    }
}
