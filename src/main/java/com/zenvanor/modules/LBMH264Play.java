/*
 * Decodes raw video frames with a MediaCodec decoder and writes each decoded frame to the app's
 * files directory as a JPEG, named by the current time in milliseconds. One of the initialize
 * forms must run first to create and start the codec. After that, each inputBytes call queues one
 * buffer and drains every output frame that is ready at that moment. Each frame is copied from its
 * YUV planes into an NV21 byte array, compressed through YuvImage into a JPEG, decoded into a
 * Bitmap, and compressed again into the saved file.
 */
package com.zenvanor.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LBMH264Play extends LBMBaseView {

    static LBMH264Play s_instance;
    public static LBMH264Play getInstance() {

        if (s_instance == null) {
            s_instance = new LBMH264Play();
        }

        return s_instance;
    }

    /**
     * Area used for JPEG compression; both initialize forms overwrite these.
     */
    int width = 1440;
    int height = 810;

    /**
     * Null until an initialize call creates it; inputBytes on a null codec ends in its own catch
     * block.
     */
    MediaCodec mCodec;

    /**
     * Releases any earlier codec before creating a new one and requests the flexible YUV420 output
     * format. It always answers through ReturnCallerSuccess: true when the codec starts, and false
     * after any exception, in which case the partly built codec is released and set to null.
     */
    public void initialize(int cbsn, double width, double height, String mimeType) {

        this.width = (int) width;
        this.height = (int) height;

        try {
            // 创建 MediaCodec 实例
            if (mCodec != null) {
                mCodec.release();
                mCodec = null;
            }
            mCodec = MediaCodec.createDecoderByType(mimeType);

            // 创建 MediaFormat
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, this.width, this.height);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

            // 配置解码器
            mCodec.configure(mediaFormat, null, null, 0);

            // 开始解码
            mCodec.start();

            ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {new Boolean(true)});

        } catch (Exception exception) {
            exception.printStackTrace();
            if (mCodec != null) {
                mCodec.release();
                mCodec = null;
            }
            ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {new Boolean(false)});
        }
    }

    /**
     * Unlike the public form, this one does not release an existing codec, does not report to a
     * caller and sets no color format. An exception is only printed, and mCodec keeps whatever was
     * assigned before the failure.
     */
    void initialize(int width, int height, String mimeType) {

        this.width = width;
        this.height = height;

        try {
            // 创建 MediaCodec 实例
            mCodec = MediaCodec.createDecoderByType(mimeType);

            // 创建 MediaFormat
            MediaCodecInfo.CodecCapabilities cap = mCodec.getCodecInfo().getCapabilitiesForType(mimeType);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);

            // 配置解码器
            mCodec.configure(mediaFormat, null, null, 0);

            // 开始解码
            mCodec.start();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void inputBytes(byte[] buffer, long pts) {

        try {
            // A timeout of 0 makes both dequeue calls non-blocking. If no input buffer is free,
            // this frame is dropped, but pending output is still drained.
            int bufferIndex = mCodec.dequeueInputBuffer(0);
            if (bufferIndex >= 0) {
                ByteBuffer byteBuffer = mCodec.getInputBuffers()[bufferIndex];
                ((Buffer) byteBuffer).clear();
                // put throws BufferOverflowException when the frame exceeds the buffer's capacity;
                // the outer catch then skips draining for this call.
                byteBuffer.put(buffer);

                mCodec.queueInputBuffer(bufferIndex, 0,
                        buffer.length, pts, 0);
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index;
            // Each index of 0 or more is a decoded frame. The loop stops at the first negative
            // status, which the checks below log.
            for (index = mCodec.dequeueOutputBuffer(info, 0); index >= 0;
                 index = mCodec.dequeueOutputBuffer(info, 0)) {

                // The image is closed in finally before its buffer is released, because
                // releaseOutputBuffer invalidates the image.
                Image image = mCodec.getOutputImage(index);

                try {
                    imageToBitmap(image);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (image != null) {
                        image.close();
                    }
                }

                mCodec.releaseOutputBuffer(index, false);
            }

            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                //try later
                Log.d("LBMBaseView", "inputBytes: try later ..");
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d("LBMBaseView", "inputBytes: BUFFERS_CHANGED");
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.d("LBMBaseView", "inputBytes: outputFormat " + mCodec.getOutputFormat());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //dest大于等于 ImageFormat.getBitsPerPixel(format) * area / 8的大小
    private static byte[] getDataFromImage(Image image) {
        Rect mRect = image.getCropRect();
        int format = image.getFormat();
        int width = mRect.width();
        int height = mRect.height();
        Image.Plane[] planes = image.getPlanes();
        byte[] dest = new byte[width * height * ImageFormat.getBitsPerPixel(format) / 8];

        int i = 0;
        byte[] rowData = new byte[planes[0].getRowStride()];
        int offset = 0;
        int step = 1;

        for(int channel = 0; channel < planes.length; ++channel) {
            switch(channel) {
                case 0:
                    offset = 0;
                    step = 1;
                    break;
                case 1:
                    offset = width * height + 1;
                    step = 2;
                    break;
                case 2:
                    offset = width * height;
                    step = 2;

            }

            ByteBuffer buffer = planes[channel].getBuffer();
            int rowStride = planes[channel].getRowStride();
            int pixelStride = planes[channel].getPixelStride();
            // Chroma planes are half size in each direction, so their width, height and crop
            // origin are shifted right by one.
            int shiftFactor = channel == 0 ? 0 : 1;
            int dataWidth = width >> shiftFactor;
            int dataHeight = height >> shiftFactor;
            int j = mRect.top >> shiftFactor;
            ((Buffer) buffer).position(rowStride * j + (mRect.left >> shiftFactor) * pixelStride);

            for(int k = 0; k < dataHeight; ++k) {
                int jumpsBytes;
                // Contiguous rows are copied directly. Otherwise every pixelStride-th byte is
                // taken and written step bytes apart, and jumpsBytes counts the bytes read so the
                // position can skip the rest of the stride. For example, a chroma row with
                // pixelStride 2 and dataWidth 2 reads (2-1)*2+1 = 3 bytes.
                if (1 == pixelStride && 1 == step) {
                    jumpsBytes = dataWidth;
                    buffer.get(dest, offset, dataWidth);
                    offset += dataWidth;
                } else {
                    jumpsBytes = (dataWidth - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, jumpsBytes);

                    for(i = 0; i < dataWidth; ++i) {
                        dest[offset] = rowData[i * pixelStride];
                        offset += step;
                    }
                }

                // The skip is left out after the last row, because the buffer may end right after
                // its final pixel and moving past its limit would throw.
                if (k < dataHeight - 1) {
                    ((Buffer) buffer).position(buffer.position() + rowStride - jumpsBytes);
                }
            }
        }

        return dest;
    }

    /**
     * Compresses at quality 100 over the area from 0,0 to the width and height set by initialize,
     * not the crop size. The JPEG is decoded back into a Bitmap, which is saved under the
     * timestamp with no file extension.
     */
    Bitmap imageToBitmap(Image img) {
        Rect mRect = img.getCropRect();
        YuvImage yuvImage = new YuvImage(getDataFromImage(img), ImageFormat.NV21, mRect.width(), mRect.height(), null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, this.width, this.height), 100, baos);
        byte[] temp = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);

        String ts = String.valueOf(System.currentTimeMillis());
        saveBitmap(ts, bitmap, mslict.getContext());
        try {
            baos.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 将图片保存到本地时进行压缩, 即将Bitmap通过compress()将Bitmap保存在图片文件中，实现压缩
     */
    static void saveBitmap(String bitName, Bitmap bm, Context context) {
        Log.d("Save Bitmap", "Ready to save picture");
        //指定的文件夹地址
        String targetPath = context.getFilesDir() + "/images/";
        Log.d("Save Bitmap", "Save Path=" + targetPath);
        //如果目录不存在 直接返回失败
        if (!fileIsExist(targetPath)) {
            Log.d("Save Bitmap", "TargetPath isn't exist");
            return;
        }

        //文件路径+文件名
        File file = new File(targetPath, bitName);

        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            }
            Log.d("Save Bitmap", "The picture is save to your phone!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the path already exists, even as a plain file; otherwise it returns
     * whether mkdirs created it.
     */
    static boolean fileIsExist(String strPath) {
        File file = new File(strPath);
        //判断文件是否存在
        if (file.exists()) {
            return true;
        }

        //若不存在，创建目录，可以在应用启动的时候创建
        return file.mkdirs();
    }

}
