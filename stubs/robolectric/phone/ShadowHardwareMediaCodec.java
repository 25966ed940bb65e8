/*
 * Stand-in for the phone's hardware video decoder behind android.media.MediaCodec (a device, not part
 * of the project): a Robolectric shadow over Robolectric's own MediaCodec shadow. A decoder listed by
 * addHardwareDecoder shows in MediaCodecList as the system would list it; a codec made for it decodes
 * each queued H.264 access unit (JCodec) into an I420 output buffer, gives that buffer as a
 * YUV_420_888 Image (getOutputImage), and on releaseOutputBuffer(index, true) draws the picture onto
 * the Surface it was configured with (see hwui.ShadowTextureView).
 */
package phone;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import hwui.ShadowTextureView;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Gives codecs created for a name or MIME type listed by addHardwareDecoder a JCodec H.264
 * decoder. Each queued input unit is decoded into its output buffer as I420 planes at the cropped
 * size: Y first, then U, then V. getImage wraps a non-empty output buffer as a YUV_420_888 Image.
 * Rendering a non-empty output buffer converts it to ARGB and posts it to the ShadowTextureView of
 * the configured Surface. For codecs that addHardwareDecoder did not list, getImage gives null.
 */
@Implements(MediaCodec.class)
public class ShadowHardwareMediaCodec extends ShadowMediaCodec {
    static final int MAX_W = 1920, MAX_H = 1088;
    /** Listed decoders, by codec name and by MIME type, to their MIME type. */
    static final Map<String, String> decoders = new HashMap<>();

    private Decoder decoder;

    /** Lists a hardware decoder of mime named name that runs at most maxInstances at once. */
    public static void addHardwareDecoder(String mime, String name, int maxInstances) {
        CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(mime, MAX_W, MAX_H))
                .setIsEncoder(false)
                .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible})
                .build();
        ReflectionHelpers.setField(caps, "mMaxSupportedInstances", maxInstances);
        MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setIsHardwareAccelerated(true).setIsVendor(true).setCapabilities(caps).build();
        ShadowMediaCodecList.addCodec(info);
        decoders.put(name, mime);
        decoders.put(mime, mime);
        CodecConfig sizes = new CodecConfig(512 * 1024, MAX_W * MAX_H * 3 / 2, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(name, sizes);
        ShadowMediaCodec.addDecoder(mime, sizes);
    }

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        super.__constructor__(name, nameIsType, encoder);
        if (!encoder && decoders.containsKey(name)) {
            decoder = new Decoder();
            ReflectionHelpers.setField(this, "fakeCodec", decoder);
        }
    }

    @Implementation
    protected Image getImage(boolean input, int index) {
        if (decoder == null || input) return null;
        ByteBuffer out = output(index);
        return out.limit() == 0 ? null : new I420Image(out, decoder.width, decoder.height);
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        if (render && decoder != null && decoder.surface != null && output(index).limit() > 0) {
            ShadowTextureView.post(shadowOf(decoder.surface).getSurfaceTexture(),
                    toArgb(output(index), decoder.width, decoder.height), decoder.width, decoder.height);
        }
        super.releaseOutputBuffer(index, render);
    }

    private ByteBuffer output(int index) {
        ByteBuffer[] buffers = ReflectionHelpers.getField(this, "outputBuffers");
        return buffers[index].duplicate();
    }

    static int[] toArgb(ByteBuffer i420, int w, int h) {
        int[] argb = new int[w * h];
        int u0 = w * h, v0 = u0 + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * (w / 2) + x / 2;
                argb[y * w + x] = rgb(i420.get(y * w + x) & 0xff, i420.get(u0 + c) & 0xff, i420.get(v0 + c) & 0xff);
            }
        }
        return argb;
    }

    /** BT.601 full range, as JFIF uses. */
    static int rgb(int y, int u, int v) {
        int r = clamp(y + 1.402 * (v - 128));
        int g = clamp(y - 0.344136 * (u - 128) - 0.714136 * (v - 128));
        int b = clamp(y + 1.772 * (u - 128));
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    private static int clamp(double d) {
        return (int) Math.max(0, Math.min(255, Math.round(d)));
    }

    /** One codec's decoding state: JCodec keeps the parameter sets and reference pictures. */
    static class Decoder implements CodecConfig.Codec {
        final H264Decoder h264 = new H264Decoder();
        Surface surface;
        int width, height;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            this.surface = surface;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (!in.hasRemaining()) return;
            Picture p = h264.decodeFrame(in, new byte[][]{new byte[MAX_W * MAX_H], new byte[MAX_W * MAX_H / 4], new byte[MAX_W * MAX_H / 4]});
            if (p == null) return;
            width = p.getCroppedWidth();
            height = p.getCroppedHeight();
            for (int plane = 0; plane < 3; plane++) {
                int s = plane == 0 ? 0 : 1, stride = p.getPlaneWidth(plane);
                byte[] d = p.getPlaneData(plane);
                for (int y = 0; y < height >> s; y++) {
                    for (int x = 0; x < width >> s; x++) out.put((byte) (d[y * stride + x] + 128));
                }
            }
        }
    }

    /** A decoded I420 picture as YUV_420_888 planes. */
    static class I420Image extends Image {
        final Plane[] planes;
        final int width, height;

        I420Image(ByteBuffer i420, int width, int height) {
            this.width = width;
            this.height = height;
            mIsImageValid = true;
            int ySize = width * height, cSize = (width / 2) * (height / 2);
            planes = new Plane[]{plane(i420, 0, ySize, width), plane(i420, ySize, cSize, width / 2),
                    plane(i420, ySize + cSize, cSize, width / 2)};
        }

        static Plane plane(ByteBuffer b, int offset, int size, int rowStride) {
            ByteBuffer d = b.duplicate();
            d.position(offset);
            d.limit(offset + size);
            ByteBuffer slice = d.slice();
            return new Plane() {
                @Override
                public int getRowStride() { return rowStride; }
                @Override
                public int getPixelStride() { return 1; }
                @Override
                public ByteBuffer getBuffer() { return slice; }
            };
        }

        @Override
        public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override
        public int getWidth() { return width; }
        @Override
        public int getHeight() { return height; }
        /**
         * This is always 0 here, whereas an Image taken from a real MediaCodec output buffer
         * carries that buffer's presentation time.
         */
        @Override
        public long getTimestamp() { return 0; }
        @Override
        public int getTransform() { return 0; }
        @Override
        public int getScalingMode() { return 0; }
        @Override
        public Plane[] getPlanes() { return planes; }
        @Override
        public void close() {
            mIsImageValid = false;
        }
    }
}
