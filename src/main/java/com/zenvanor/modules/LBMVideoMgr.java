/*
 * Manages hardware H.264 video decoders for named streams through a lazily built singleton.
 * Construction scans the device decoder list for a non-software H.264 decoder and records its
 * instance limit in static fields. prepare creates a VideoDecode per name, sized to the window
 * width, and stores it in a static map. play, stop and stream then act on that entry, and destroy
 * releases every entry. A name must be prepared before play, stop or stream can reach it; until
 * then those calls find nothing.
 */
package com.zenvanor.modules;

import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Display;
import android.view.WindowManager;

import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.modules.codec.VideoDecode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LBMVideoMgr {
	/**
	 * Stays at 32 unless a matching H.264 decoder is found, whose getMaxSupportedInstances then
	 * replaces it.
	 */
	private static int MAX_H264_CODEC_INSTANCES = 32;

	private static boolean isSupportH264 = false;
	private static boolean isSupportH265 = false;

	public static final String TAG = "LBMVideoMgr";
	private static volatile LBMVideoMgr _instance;
	/**
	 * Keyed by the name given to prepare; it is static so that the static stream method can reach
	 * the decoders.
	 */
	private static Map<String, VideoDecode> maps = new HashMap<String, VideoDecode>();
	/**
	 * Set from the display width in getInstance, before _instance is published; prepare sizes
	 * every decoder from it.
	 */
	private static int windowWidth;

	private final String h264 = MediaFormat.MIMETYPE_VIDEO_AVC;
	private final String h265 = MediaFormat.MIMETYPE_VIDEO_HEVC;

	private final String CONST_NOT_H264_DECODER_AVC = "OMX.google";

	/**
	 * Double-checked locking on TAG with a volatile _instance, so the constructor's probe and
	 * windowWidth are visible once _instance is non-null.
	 */
	public static LBMVideoMgr getInstance() {
		if (_instance == null) {
			synchronized (TAG) {
				if (_instance == null) {
					LBMVideoMgr instance = new LBMVideoMgr();

					final mslict mslIctInstance = mslict.getMslIctInstance();
					Display display = mslIctInstance.getWindowManager().getDefaultDisplay();
					Point outSize = new Point();
					display.getSize(outSize);
					windowWidth = outSize.x;
					_instance = instance;

					// Posting to the content view runs the window flag change on the UI thread.
					mslIctInstance.getContentView().post(() -> {
						mslIctInstance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
								WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
					});
				}
			}
		}
		return _instance;
	}

	private LBMVideoMgr() {
		if (!isPhoneSupportMediaCodec()) {
			return;
		}

		MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
		MediaCodecInfo[] mediaCodecInfos =
				mediaCodecList.getCodecInfos();

		// Encoders are skipped, and types whose capabilities throw IllegalArgumentException are
		// ignored.
		for (MediaCodecInfo mediaCodecInfo : mediaCodecInfos) {
			if (mediaCodecInfo.isEncoder()) {
				continue;
			}
			String[] mediaTypes = mediaCodecInfo.getSupportedTypes();
			for (String mimeType : mediaTypes) {
				MediaCodecInfo.CodecCapabilities codecCapabilities;
				try {
					codecCapabilities = mediaCodecInfo.getCapabilitiesForType(
							mimeType);
				} catch (IllegalArgumentException iae) {

					continue;
				}

				// The break only leaves the loop over types, so each later matching decoder
				// overwrites the limit; the last match in list order wins.
				if (mimeType.equals(h264)) {
					if (isMatchVideoDecode(mediaCodecInfo.getName())) {
						MAX_H264_CODEC_INSTANCES =
								codecCapabilities.getMaxSupportedInstances();
						isSupportH264 = true;	
						break;
					}

				}

				if (mimeType == null) {
					continue;
				}
				if (mimeType.equals(h264)) {
					if (isMatchVideoDecode(mediaCodecInfo.getName())) {
						isSupportH264 = true;	
					}

				}
			}
		}
	}

	/**
	 * Examples: "OMX.google.h264.decoder" and "c2.android.avc.decoder" are rejected, as is any
	 * name ending in "secure", while "c2.vendor.avc.decoder" passes.
	 */
	private boolean isMatchVideoDecode(String name) {

		// Names must start with "OMX." or Codec2's "c2." and must not end with "secure". The
		// software decoders, "OMX.google" and "c2.android", are then rejected too.
		boolean value = ((name.startsWith("OMX.") || name.startsWith("c2."))
				&& !name.endsWith("secure"));

		if (value && (name.startsWith(CONST_NOT_H264_DECODER_AVC) || name.startsWith("c2.android"))) {
			return false;
		}

		return value;
	}


	public void isHardwareSupportVideo(int cbsn) {
		// Reports only the probe result, without the isPhoneSupportMediaCodec check that the sync
		// variant adds.
		ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {isSupportH264?true : false});
	}

	public Object[] sync_isHardwareSupportVideo() {
		return new Object[] {isPhoneSupportMediaCodec() && (isSupportH264 ? true : false)};
	}

	public void getMaxSupportedInstances(int cbsn) {
		ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{MAX_H264_CODEC_INSTANCES});
	}

	public void prepare(int cbsn, String name, double width, double height, String url) {

		if (!isPhoneSupportMediaCodec()) {
			ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {false});
			return;
		}

		// Keeps the source aspect at window width: width 1280, height 720 and windowWidth 1080
		// give 607 after truncation.
		int viewHeight = (int) (windowWidth * (height / width));

		// An existing name is kept, not rebuilt, and the call still reports true.
		if (!maps.containsKey(name)) {
			VideoDecode videoDecode = new VideoDecode(name, h264,
					windowWidth, viewHeight, width/windowWidth);

			maps.put(name, videoDecode);
		}

		ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {true});
	}

	public void play(int cbsn, String name) {
		// Reports false for an unknown name or when play throws.
		boolean isSucc = false;
		try {
			if (maps.containsKey(name)) {
				maps.get(name).play();
				isSucc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {isSucc});
	}

	public void stop(int cbsn, String name) {
		boolean isSucc = false;
		try {
			if (maps.containsKey(name)) {
				maps.get(name).stop();
				isSucc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {isSucc});
	}


	/**
	 * Returns true even when the name is unknown or decoding throws; data for an unprepared name
	 * is dropped.
	 */
	public static boolean stream(byte[] data, int width, int height, String name) {
		try {
			if (maps.containsKey(name)) {
				maps.get(name).stream(data);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}

	public void destroy() {
		sync_destroy();
	}

	public void sync_destroy() {
		// Every decoder is released before the map is cleared, so each name needs a new prepare
		// afterwards.
		Iterator<String> keys = maps.keySet().iterator();
		while (keys.hasNext()) {
			String key =  keys.next();
			VideoDecode videoDecode = maps.get(key);
			videoDecode.stopAndRelease();
		}
		maps.clear();
	}

	public Object[] sync_playInstances(){
		int count = 0;
		for (Map.Entry<String, VideoDecode> entry : maps.entrySet()) {
			VideoDecode value = entry.getValue();
			// Counts only decoders whose status reads "play".
			if (value.isStatus("play")) {
				++count;
			}
		}
		return new Object[]{count};
	}


	// 检查手机是否支持硬解码，目前始终返回 true
	private boolean isPhoneSupportMediaCodec() {
		return true;
	}
}
