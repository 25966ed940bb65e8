/*
 * Extracts still frames and stream metadata from a media source through native calls, and returns
 * frames as Android Bitmaps. An instance is driven in a fixed order. setDataSource hands the
 * source to native code and fills the cached clip, video and audio info. The target size, output
 * format and other options are set next. prepare marks the instance started, and captureFrame then
 * fills a pixel buffer natively and copies it into a new Bitmap. release resets the target
 * settings and frees the native side, and the two static helpers run this whole sequence once,
 * returning null on any IOException or RuntimeException.
 */
package com.pelderex.MediaPlayer;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoThumbnailUtils {

	public static final int ROTATE_0 = 0;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;
	
	public static final int DECODE_MODE_DEFAULT  = 0;
	public static final int DECODE_MODE_PREFER_HW = 1;
	
	public static final int CAPTURE_NEXT_FRAME = -1;
	
	public static final int FILL = 0;//不保持比例拉伸
	public static final int FIT_IN = 1;//保持比例包含
	public static final int FIT_OUT = 2;//保持比例填充
	
	public static final int SEEKMODE_KEYFRAME_ONLY = 0;
	public static final int SEEKMODE_CONTINUOUS = 1;
	public static final int SEEKMODE_CYCLEPLAY = 2;
	
	/**
	 * extractMetadata answers these keys, and DURATION and FRAME_RATE below, from the cached info
	 * objects; it forwards any other key to native code.
	 */
	public static final int METADATA_KEY_FILE_TYPE = 1000;
	public static final int METADATA_KEY_FILE_BITRATE = 1001;
	public static final int METADATA_KEY_FILE_SIZE = 1002;
	
	public static final int METADATA_KEY_AUDIO_TYPE = 2000;
	public static final int METADATA_KEY_AUDIO_BITRATE = 2001;
	public static final int METADATA_KEY_AUDIO_SAMPLERATE = 2002;
	public static final int METADATA_KEY_AUDIO_BITSPERSAMPLE = 2003;
	public static final int METADATA_KEY_AUDIO_CHANNEL = 2004;
	
	public static final int METADATA_KEY_VIDEO_TYPE = 3000;
	public static final int METADATA_KEY_VIDEO_BITRATE = 3001;
	public static final int METADATA_KEY_VIDEO_WIDTH = 3002;
	public static final int METADATA_KEY_VIDEO_HEIGHT = 3003;
	
	public static final int METADATA_KEY_DURATION = 9;
	public static final int METADATA_KEY_FRAME_RATE = 17;
	
    private final static String TAG = "VideoThumbnailUtils";
    
    /**
     * Holds video stream properties that _getVideoInfo fills during setDataSource; every field
     * stays 0 until then, so getVideoWidth and getVideoHeight return 0 before a source is set.
     */
    private class VideoInfo
    {
    	public int type;// MEDIATYPE of video
    	public int bitRate;// bit/s
    	public float frameRate;
    	public int width;
    	public int height;
    	public int duration;// ms	
    	
    	public VideoInfo()
    	{
    		type = 0;
        	bitRate = 0;
        	frameRate = 0;
        	width = 0;
        	height = 0;
        	duration = 0;	    		
    	}
    }
    
    /**
     * Holds audio stream properties that _getAudioInfo fills during setDataSource; all of them are
     * 0 before that.
     */
    private class AudioInfo
    {
    	public int type;// MEDIATYPE of audio
    	public int bitRate;	
    	public int sampleRate;
    	public int bitsPerSample;
    	public int channel;
    	public int duration;// ms
    	
    	public AudioInfo()
    	{
    		type = 0;
    		bitRate = 0;
    		sampleRate = 0;
    		bitsPerSample = 0;
    		channel = 0;
    		duration = 0;
    	}
    }
    
    /**
     * Holds container properties that _getClipInfo fills during setDataSource; getDuration and
     * several metadata keys read from it.
     */
    private class ClipInfo
    {
    	public int type;// CONTAINERTYPE of container
    	public int duration;// ms
    	public int bitRate;// bit/s
    	public long fileSize;// bytes
    	
    	public ClipInfo()
    	{
    		type = 0;
    		duration = 0;
    		bitRate = 0;
    		fileSize = 0;
    	}
    }
    
    private long       		mNativeContext = 0;
    /**
     * prepare sets this and release clears it; while it is true, setTargetSize and setOutputFormat
     * return without effect, so the output geometry cannot change under a prepared capture.
     */
    private boolean         m_bStarted     = false;
    private VideoInfo       mVideoInfo     = new VideoInfo();
    private AudioInfo       mAudioInfo     = new AudioInfo();
    private ClipInfo      	mClipInfo      = new ClipInfo();
    /**
     * captureFrame uses this config, width and height to size both the Bitmap and the native
     * buffer; release restores these defaults.
     */
    Bitmap.Config 			m_targetConfig = Bitmap.Config.RGB_565;
    int 					m_targetWidth = 0;	
    int 					m_targetHeight = 0;
 
    /**
     * Equals the number of native method declarations in this class.
     */
    private static final int mNativeMethodCount = 19;

	private native void _prepare();
	
	private native void _setConfigFile(String path, boolean bSync);
	
	private native void _setDataSource(String path, int playerAsr) throws IOException;
	
	private native void _setDataSource(FileDescriptor fd, long offset, long length, int playerAsr) throws IOException;
	
	private native void _setDataSource(Object player) throws IOException;
	
	private native int _getClipInfo(Object item);
	private native int _getVideoInfo(Object item);
	private native int _getAudioInfo(Object item);
	
	private native void _captureFrame(int timeUs, byte[] buffer);
	
	private native int _getCaptureFrameTime();
	
	private native void _setTargetSize(int width, int height);
	
	private native void _setRotation(int rotation);
	
	private native void _setFillStyle(int style);
	
	private native void _setAllowBlankOutput(boolean bEnable);
	
	private native void _setOutputFormat(int nf);
	
	private native void _setSeekMode(int seekMode);
	
	private native boolean _isSeekable();
	
	private native void _release();
	
	private native String _extractMetadata(int key);
	
	public VideoThumbnailUtils()
	{	
		Log.v(TAG, "VideoThumbnailUtils");
	}
	
    /**
     * Captures the frame at time 0 scaled to the given size, with blank output allowed, and
     * returns null if any step throws; release runs in every case, and a failure inside release is
     * also swallowed.
     */
    public static Bitmap createVideoThumbnail(String filePath,int minWidth,int minHeight)
    {
		Bitmap result = null;
        VideoThumbnailUtils retriever = null;
        retriever = new VideoThumbnailUtils();
        try 
        {
            retriever.setDataSource(filePath);
            retriever.setAllowBlankOutput(true);
            retriever.setTargetSize(minWidth,minHeight);
            retriever.prepare();
            result = retriever.captureFrame(0);

        } 
        catch (IOException ex) 
        {

        } catch (RuntimeException ex) {

        } finally {
            
			try
    		{
    			retriever.release();    	
    		}
    		catch (RuntimeException ex) 
    		{
    			
            }
        }

        return result;		
    }
    
	
	/**
	 * Captures the frame at timeMs at the video's own resolution. That resolution is read from the
	 * info cached by setDataSource, so setDataSource must run before setTargetSize here.
	 */
	public static Bitmap captureVideoFrame(String videoPath, int timeMs)
	{
		
		Bitmap result = null;
        VideoThumbnailUtils retriever = null;
        retriever = new VideoThumbnailUtils();
        try 
        {
        	retriever.setDataSource(videoPath);
        	int minWidth = retriever.getVideoWidth();
        	int minHeight = retriever.getVideoHeight();
        	retriever.setTargetSize(minWidth,minHeight);
        	retriever.prepare();
        	// Milliseconds become microseconds, so 2500 ms gives 2500000; the product is int
        	// arithmetic, so a timeMs above 2147483 wraps around.
        	result = retriever.captureFrame(timeMs * 1000);
        	
        }catch (IOException ex) 
        {
        	
        } catch (RuntimeException ex) {
        
        } finally 
        {
            try 
            {
                retriever.release();    	
            } 
            catch (RuntimeException ex) 
           {
            	
           }
        }

        return result;
	}
	
    /**
     * Sets the data source as a path or URI.
     *
     * @param uri the path or URI of the media to extract from.
     */
    public void setDataSource(String uri) throws IOException
    {
        setDataSource(uri, 0);
    }
    
	public void setDataSource(String uri, int seekLeftTime) throws IOException
	{
		_setDataSource(uri, seekLeftTime);
		// The three info calls fill the cached objects that the getters and extractMetadata read;
		// their int results are ignored.
		_getClipInfo(mClipInfo);
		_getVideoInfo(mVideoInfo);
		_getAudioInfo(mAudioInfo);
	}

	public void setDataSource(FileDescriptor fd) throws IOException {
		// intentionally less than LONG.MAX_VALUE
		setDataSource(fd, 0, 0x7ffffffffffffffL, 0);
	}
	
	public void setDataSource(FileDescriptor fd, long offset, long length, int seekLeftTime) throws IOException
	{
		
		_setDataSource(fd,offset,length, seekLeftTime);
		_getClipInfo(mClipInfo);
		_getVideoInfo(mVideoInfo);
		_getAudioInfo(mAudioInfo);
	}
	
	/**
	 * Takes the source from an existing player object, which is passed to native code as is, and
	 * refreshes the same cached info.
	 */
	public void setDataSource(CMMFMediaPlayer player) throws IOException
	{
		_setDataSource(player);
		_getClipInfo(mClipInfo);
		_getVideoInfo(mVideoInfo);
		_getAudioInfo(mAudioInfo);
	}
	
	/**
	 * Only 1 and 4 are accepted, and they map to ARGB_8888 and RGB_565 for the Java Bitmap. Any
	 * other value is logged and leaves both the Java config and the native format unchanged, and
	 * every call is ignored once the instance is prepared.
	 */
	public void setOutputFormat(int nf)
	{
		if(m_bStarted)
			return ;
		
		switch(nf){
		case 1:
			m_targetConfig = Bitmap.Config.ARGB_8888;
			_setOutputFormat(nf);
			break;
		case 4:
			m_targetConfig = Bitmap.Config.RGB_565;
			_setOutputFormat(nf);
			break;
		default:
			Log.e(TAG, "Unsupported pixel format");
			break;
		}
		
	}
	
	/**
	 * Stores the size for captureFrame and forwards it to native code; both sides must agree,
	 * because captureFrame sizes its buffer from the Java copy.
	 */
	public void setTargetSize(int width, int height)
	{
		if(m_bStarted)
			return;
		
		m_targetWidth = width;
		m_targetHeight = height;
		
		_setTargetSize(width, height);
	}
	
	/**
	 * Unlike setTargetSize and setOutputFormat, this and the following pass-through setters are
	 * not blocked after prepare.
	 */
	public void setRotation(int rotation)
	{
		_setRotation(rotation);
	}
	
	
	public void setFillStyle(int style)
	{
		_setFillStyle(style);
	}
	
	public void setAllowBlankOutput(boolean bEnable)
	{
		_setAllowBlankOutput(bEnable);
	}
	 
	public void setSeekMode(int seekMode)
	{
		_setSeekMode(seekMode);
	}
	
	/**
	 * The started flag is set before the native prepare, so the size and format locks apply even
	 * if _prepare throws.
	 */
	public void prepare()
	{
		m_bStarted = true;
		_prepare();
	}
	
	public int getVideoHeight()
	{
		return mVideoInfo.height;
		
	}
	
	public int getVideoWidth()
	{
		return mVideoInfo.width;
		
	}
	
	public int getDuration()
	{
		return mClipInfo.duration;
	}
	
	/**
	 * Keys handled here are formatted from cached info with String.format under the default
	 * locale; for example, a frame rate of 25.0 becomes 25.00. Any other key returns the native
	 * result directly.
	 */
	public String extractMetadata(int key)
	{
		String metadata = "";
		String tmp = null;
		switch (key) {
		
		case METADATA_KEY_FILE_TYPE:
			metadata = convertFourCC(mClipInfo.type);
			tmp = metadata;
			break;
			
		case METADATA_KEY_FILE_BITRATE:
			metadata = String.format("%d", mClipInfo.bitRate);
			tmp = metadata;
			break;
			
		case METADATA_KEY_FILE_SIZE:
			metadata = String.format("%d", mClipInfo.fileSize);
			tmp = metadata;
			break;
			
		case METADATA_KEY_AUDIO_TYPE:
			metadata= convertFourCC(mAudioInfo.type);
			tmp = metadata;
			break;
		case METADATA_KEY_AUDIO_BITRATE:
			metadata = String.format("%d", mAudioInfo.bitRate);
			tmp = metadata;
			break;
			
		case METADATA_KEY_AUDIO_SAMPLERATE:
			metadata = String.format("%d", mAudioInfo.sampleRate);
			tmp = metadata;
			break;
			
		case METADATA_KEY_AUDIO_BITSPERSAMPLE:
			metadata = String.format("%d", mAudioInfo.bitsPerSample);
			tmp = metadata;
			break;
			
		case METADATA_KEY_AUDIO_CHANNEL:
			metadata = String.format("%d", mAudioInfo.channel);
			tmp = metadata;
			break;

		case METADATA_KEY_VIDEO_TYPE:
			metadata = convertFourCC(mVideoInfo.type);
			tmp = metadata;
			break;
			
		case METADATA_KEY_VIDEO_BITRATE:
			metadata = String.format("%d", mVideoInfo.bitRate);
			tmp = metadata;
			break;
			
		case METADATA_KEY_VIDEO_WIDTH:
			metadata = String.format("%d", mVideoInfo.width);
			tmp = metadata;
			break;
			
		case METADATA_KEY_VIDEO_HEIGHT:
			metadata = String.format("%d", mVideoInfo.height);
			tmp = metadata;
			break;

		case METADATA_KEY_DURATION:
			metadata = String.format("%d", mClipInfo.duration);
			tmp = metadata;
			break;
			
		case METADATA_KEY_FRAME_RATE:
			metadata = String.format("%.2f", mVideoInfo.frameRate);
			tmp = metadata;
			break;
			
		default:
			tmp = _extractMetadata(key);
			break;
		
		}		
		
		return tmp;
	}
	
	/**
	 * Unpacks the int most significant byte first into four characters, so 0x41424344 yields ABCD.
	 */
	private String convertFourCC(int fcc)
	{
		String fourCC;
		int c0 = (fcc>>24)&0xff;
		int c1 = (fcc>>16)&0xff;
		int c2 = (fcc>>8)&0xff;
		int c3 = (fcc>>0)&0xff;
		fourCC = String.format("%c%c%c%c", c0, c1, c2, c3);
		return fourCC;
	}
	
    /**
     * Captures the frame at the given time into a
     * {@link android.graphics.Bitmap Bitmap} of the target size and format.
     * Call this method after prepare().
     *
     * @return a Bitmap containing the captured frame.
     */
	public Bitmap captureFrame(int timeUs) throws IOException
	{
		// createBitmap throws if the target width or height is still 0, as it is before
		// setTargetSize or after release.
		int count = 0;
		byte[] arr_frm;
		Bitmap destImg;
		destImg = Bitmap.createBitmap(m_targetWidth, m_targetHeight, m_targetConfig);
		// Each row is rounded up to a multiple of 4 pixels before bytes per pixel are applied:
		// width 101 and height 50 in RGB_565 give 104 * 50 * 2 = 10400 bytes.
		count = (m_targetWidth+3)/4*4*m_targetHeight;
		if(m_targetConfig == Bitmap.Config.RGB_565)
			count *=2;
		else if (m_targetConfig == Bitmap.Config.ARGB_8888)				
			count *=4;
		
		arr_frm = new byte[count];
		_captureFrame(timeUs, arr_frm);
		// The wrapped buffer is read from its start; copyPixelsFromBuffer throws if it holds fewer
		// bytes than the Bitmap needs.
		destImg.copyPixelsFromBuffer(ByteBuffer.wrap(arr_frm));		

		return destImg;
	}
	
	public int getCaptureFrameTime()
	{
		return _getCaptureFrameTime();
	}
	
	/**
	 * Resets the target settings to their defaults before freeing native resources, and clears the
	 * started flag last so the setters work again when the instance is reused.
	 */
	public void release()
	{
		m_targetWidth = 0;	
		m_targetHeight = 0;
		m_targetConfig = Bitmap.Config.RGB_565;
		_release();
		m_bStarted = false;
 	}

	/**
	 * Always passes false for the native bSync flag.
	 */
	public void setConfigFile(String path)
	{
		_setConfigFile(path,false);
	}
	

	public boolean isSeekable()
	{
		return _isSeekable();	
	}
}
