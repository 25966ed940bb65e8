/*
 * Stand-in for the phone's JPEG encoder behind android.graphics.YuvImage.compressToJpeg (native in
 * Android, left empty by Robolectric): encodes the NV21 rectangle that compressToJpeg hands down with
 * the JDK's JPEG writer.
 */
package phone;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes the NV21 pixels that YuvImage.compressToJpeg hands down into a JPEG with the JDK's
 * ImageIO writer at the given quality. YUY2 input gives false here, unlike Android, which encodes
 * it.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {

    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                                                  int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        if (format != ImageFormat.NV21) return false;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
                image.setRGB(x, y, ShadowHardwareMediaCodec.rgb(yuv[offsets[0] + y * strides[0] + x] & 0xff,
                        yuv[c + 1] & 0xff, yuv[c] & 0xff));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            writer.dispose();
        }
    }
}
