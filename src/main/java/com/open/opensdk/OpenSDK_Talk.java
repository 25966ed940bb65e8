/*
 * Runs one two-way audio talk session with a device and reports its progress to an app listener.
 * The playTalk overloads check and clone the parameters, then queue a PlayTalkTask on a static
 * task pool. That task decrypts and parses the play info, picks RTSP or HTTP transport and a p2p
 * or MTS url, builds a key, and creates and starts an AudioTalker. playTalkWithJsonString instead
 * sends the JSON through BusinessManager.prepare and builds the talker from that result. Both
 * paths share the single mAudioTalker field, which stopTalk and the audio control methods also act
 * on. An inner TalkerListener forwards callbacks and replays failed p2p talks over MTS.
 */
package com.open.opensdk;

import android.text.TextUtils;

import com.open.common.business.BusinessManager;
import com.open.common.crypt.Decrypter;
import com.open.common.crypt.Encrypter;
import com.open.common.log.Logger;
import com.open.common.login.LoginManager;
import com.open.common.talk.AudioTalker;
import com.open.common.talk.HttpTalker;
import com.open.common.talk.RtspTalker;
import com.open.common.talk.TalkerParams;
import com.open.opensdk.api.RestApiConfig;
import com.open.opensdk.media.Device;
import com.open.opensdk.media.DevicePlayInfo;
import com.open.opensdk.media.GetStreamUrlTask;
import com.open.opensdk.media.RunnableRest;
import com.open.opensdk.media.VideoPlayParameter;
import com.open.opensdk.params.TalkParams;
import com.open.opensdk.task.TaskPool;
import com.open.opensdk.utils.MD5Utils;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSDK_Talk {
	
	private final String TAG = "OpenSDK_Talk";

	/**
	 * The one active talker, or null when no talk is running. PlayTalkTask reports busy while it
	 * is set, stopTalk's queued task sets it back to null, and each control method checks it
	 * before delegating.
	 */
	private AudioTalker mAudioTalker = null;
	
	/**
	 * Created in the constructor with an empty business name. Only playTalkWithJsonString uses it,
	 * to load the REST config and to prepare the talk JSON.
	 */
	private BusinessManager mBusiness;
	
	/**
	 * Static, so every instance shares one pool. The static block starts it once. PlayTalkTask
	 * runs and stopTalk's teardown are both queued here.
	 */
	private static TaskPool	mTaskPool;
	/**
	 * App callback target. It may be null, so every forward checks it first and otherwise only
	 * logs.
	 */
	private OpenSDK_TalkerListener mListener;
	/**
	 * Nothing in this class reads it; onTalkPlayReady and the stop task only clear it to null.
	 */
	private VideoPlayParameter mVideoPlayParameter = null;

	/**
	 * These two fields hold the last JSON passed to playTalkWithJsonString and the string that
	 * prepare returned for it. Both are written inside that method's REST task.
	 */
	private String mBackupInJsonString = "";
    private String mBackupPreparedString = "";
	/**
	 * Clone of the last parameters accepted by playTalk(TalkParams). onTalkResult reuses it to
	 * start again with p2p turned off.
	 */
	private TalkParams mTalkParams = null;

    /**
     * getTalkUrl sets it. isReplayWithMts and the HTTP encryption choice in PlayTalkTask read it,
     * so it describes the url most recently chosen.
     */
    private boolean mIsUseP2P = false; // Marking whether the talk uses p2p instead of mts
	/**
	 * Filled from the JSON given to playTalkWithJsonString. It is copied into every progress log
	 * and into the login session info. The playTalk path never changes it.
	 */
	private String mRequestId = "";
	/**
	 * Static decrypter, shared by all instances and created on first use in decryptPlayInfo.
	 */
	private static Decrypter msDecrypter;
	
	static {
		// Runs once, when the class is first loaded, before the shared pool is created and
		// started.
		Loader.init();
		mTaskPool = new TaskPool();
		mTaskPool.start();
	}
	
	public OpenSDK_Talk() {
		mBusiness = new BusinessManager();
		mBusiness.createBusiness("");
	}
	
	/**
	 * A new instance is made for each talk start. It forwards talker events to mListener and adds
	 * the MTS replay and progress logging.
	 */
	private class TalkerListener implements com.open.common.talk.TalkerListener {

		@Override
		public void onAudioReceive(byte[] data, int offset, int len, int sampleRate, int sampleDepth) {
			if (mListener != null) {
				mListener.onAudioReceive(data, offset, len, sampleRate, sampleDepth);
			} else {
				Logger.e(TAG, "mListener is null");
			}
			
		}

		@Override
		public void onAudioRecord(byte[] data, int offset, int len, int sampleRate, int sampleDepth) {
			if (mListener != null) {
				mListener.onAudioRecord(data, offset, len, sampleRate, sampleDepth);
			} else {
				Logger.e(TAG, "mListener is null");
			}
			
		}
		
		@Override
		public void onStreamLogInfo(String logInfo) {
			if (mListener  != null) {
				mListener.onStreamLogInfo(logInfo);
			} else {
				Logger.e(TAG, "mListener is null");
			}
			
		}

		@Override
		public void onProgressStatus(String statusString) {
			if (mListener != null) {
				mListener.onProgressStatus(statusString);
			} else {
				Logger.e(TAG, "mListener is null");
			}
		}
		/**
		 * Callback of audio info.
         *
         * @return the listener's result, false if there is no listener.
		 */
		@Override
		public boolean onRealAudioInfo(int realSampleRate, int realSampleDepth) {
			// Defaults to false, so with no app listener the talker is told the reported audio
			// format was not accepted.
			boolean ret = false;
            if (mListener != null) {
                ret = mListener.onRealAudioInfo(realSampleRate, realSampleDepth);
                Logger.d("OpenSDK_TalkerListener", "onRealAudioInfo realSampleRate=" + realSampleRate +
                        " realSampleDepth=" + realSampleDepth + " ret=" + ret);
            } else {
                Logger.e(TAG, "mListener is null");
                Logger.d("OpenSDK_TalkerListener", "onRealAudioInfo realSampleRate=" + realSampleRate +
                            " realSampleDepth=" + realSampleDepth + " ret=" + ret + " \n");
            }
			return ret;
		}

		@Override
		public void onTalkPlayReady() {
			// Clears the play parameter, notifies the app, then emits the "OpenSDKTalkBegin"
			// progress JSON, which carries the current mRequestId.
			mVideoPlayParameter = null;
			if (mListener != null) {
				mListener.onTalkPlayReady();
			}
			
			logHelperForTalkBegin();
		}

		@Override
		public void onTalkResult(String strErrorCode, int talkErrorType) {
			Logger.d(TAG, "onTalkResult error:" + strErrorCode + ", type:" + talkErrorType);

            // A p2p failure with a listed code is not passed to the app. stopTalk is called before
            // playTalk so the teardown is queued before the new PlayTalkTask, which would
            // otherwise report busy on the old talker. mTalkParams is the clone saved by playTalk,
            // so it still holds the encrypted play info, and the new task decrypts it again.
            if (isReplayWithMts(strErrorCode, talkErrorType)) {
                stopTalk();
                mTalkParams.setEnableP2P(false); // Replay through MTS
                playTalk(mTalkParams);
                return;
            }

			if (mListener != null) {
				mListener.onTalkResult(strErrorCode, talkErrorType);
			}

            // Only error type 3 also produces a "OpenSDKNetSDKFailed" progress entry, and this
            // happens after the app has been notified.
            if (3 == talkErrorType) {
                logHelperForNetSDKFailed(strErrorCode);
            }
		}

		@Override
		public void onConnectInfoConfig(String sessionId, int protocol, int encryptType, String token) {
			// Stores the session together with the request id parsed from the JSON path. On the
			// playTalk path that id is whatever mRequestId already holds.
			LoginManager.getInstance().setSessionInfo(protocol, sessionId, encryptType, mRequestId, token);
		}
	}
	
	/**
	 * Runs on the shared pool. It turns a TalkParams into a started AudioTalker, or it reports a
	 * failure through onTalkResult with error type 99.
	 */
	private class PlayTalkTask extends GetStreamUrlTask {

		private final TalkParams params;
		
		/**
		 * run fills the fields below before it calls getTalkUrl, and getTalkUrl reads them.
		 */
		private DevicePlayInfo devicePlayInfo;
		private String type;
        private String design;
        private String encryptionMode;
        private String appendUrl;
		
		public PlayTalkTask(TalkParams param) {
			this.params = param;
		}

		/**
		 * Returns the p2p url when p2p is enabled and the lookup returns something. Otherwise it
		 * returns an MTS url, or null. A channel id of -1 asks for a "device" url; any other id
		 * asks for a "channel" url.
		 */
		private String getTalkUrl() {

			String urlType = "channel";
			if (params.getChannelId() == -1) {
				urlType = "device";
			}
			
			String url = null;
			

            /* Get p2p url first. */
            if (params.isEnableP2P()) {
				// An empty or null p2p result is not an error here. Control falls through to the
				// MTS block below.
				url = getP2PTalkUrl(devicePlayInfo, params.getChannelId(), type, design,
                        5, urlType, params.getTalkType());

                //  Enable p2p
                if (! TextUtils.isEmpty(url)) {
                    Logger.d(TAG, "use p2p: " + url);

                    mIsUseP2P = true;

                    return url;
                }
            }

            //  Enable MTS
            {
                mIsUseP2P = false;

                // Without a long-link address, the path is appendUrl plus the channel. For
                // example, encryptType 1 with the TSV1 and RTSV1 abilities and channel 2 gives
                // "/talk/encrypt/RTSV1/2".
                if (! devicePlayInfo.isHasLongLinkAddress()) {

                    if (params.getChannelId() != -1) {
                        appendUrl += "/" + params.getChannelId();
                    }

                    //  Get MTS url
                    url = getPlayAddress(appendUrl,
                            devicePlayInfo.getToken(),
                            devicePlayInfo.getDeviceId(),
                            false, design, params.getTalkType());
                } else {
                    // Only source types 3 and 1 produce a url. Any other type leaves url null, and
                    // run then reports a failure.
                    switch (devicePlayInfo.getSourceType()) {
                        case 3: {
                            url = getPlayAddressOpt(devicePlayInfo.getToken(),
                                    devicePlayInfo.getDeviceId(),
                                    String.valueOf(params.getChannelId()),
                                    "5",
                                    "talk",
                                    urlType,
                                    type,
                                    design,
                                    "", "", "", "",
                                    true,
                                    1,
                                    devicePlayInfo.getStreamInfo(),
                                    params.getTalkType());
                            break;
                        }
                        case 1: {
                            // Only this branch passes encryptionMode, so private encryption
                            // reaches the url request only for source type 1.
                            url = getPaasTalkUrl(
                                    devicePlayInfo.getToken(), params.getChannelId(),
                                    devicePlayInfo.getDeviceId(),
                                    String.valueOf(devicePlayInfo.getEncryptType()),
                                    type,
                                    devicePlayInfo.getStreamInfo(),
                                    encryptionMode);
                            break;
                        }
                        default: {
                            Logger.d(TAG, "device type param is error\n");
                            break;
                        }
                    }
                }
            }

			return url;
		}
		
		@Override
		public void run() {
			// The base task's run executes first, before the busy check and the parsing below.
			super.run();
			Logger.d(TAG, "play talk......");

            TalkerListener listener = new TalkerListener();

            // Refuses to start a second talk while a talker exists. It reports "-1000" with type
            // 99, and the existing talk keeps running.
            if (mAudioTalker != null) {
                Logger.d(TAG, "is talking");
                listener.onTalkResult("-1000", 99);
                return;
            }

            // Replaces the play info on the caller's object with its decrypted form. An empty
            // result from decryptPlayInfo means decryption failed, and the task reports the
            // inherited mErrorCode.
            params.setPlayInfo(decryptPlayInfo(params.getDeviceId(), params.getPlayInfo()));
            if (TextUtils.isEmpty(params.getPlayInfo())) {
                Logger.d(TAG, "decrypt playInfo error");
                listener.onTalkResult(mErrorCode, 99);
                return;
            }

            devicePlayInfo = new DevicePlayInfo();
            // Any non-zero return from parsePlayInfo means the decrypted text could not be parsed,
            // and the task stops before building a url.
            if (OpenSDK_Utils.parsePlayInfo(devicePlayInfo, params.getPlayInfo()) != 0) {
                Logger.d(TAG, "parse playInfo error");
                listener.onTalkResult(mErrorCode, 99);
                return;
            }

            String token = devicePlayInfo.getToken();
            String deviceSn = devicePlayInfo.getDeviceId();
            int channelNo = params.getChannelId();
            int encryptType = devicePlayInfo.getEncryptType();

            String devID = devicePlayInfo.getDeviceId();
            String loginName = devicePlayInfo.getLoginName();
            String loginPsw = devicePlayInfo.getLoginPassword();

            // The path grows with the encryption flags. Any non-zero encryptType adds "/encrypt",
            // and type 3 also adds "/TCM", giving "/talk/encrypt/TCM".
            appendUrl = "/talk";
            if (encryptType != 0) {
                appendUrl += "/encrypt";
            }

            if (devicePlayInfo.getEncryptType() == 3) {
                appendUrl += "/TCM";
            }

            // Starts from RTSP with the "first" design. Any of the TSV1, TSV2 or TSVS abilities
            // switches to RTSV1. The "second" (shared link) design also needs sharing enabled, a
            // shared-link ability and talk type "talk". Both string playTalk overloads disable
            // sharing, so only a TalkParams caller can reach it.
            type = "RTSP";
            design = "first";
            List<String> abilityList = devicePlayInfo.getAbilities();
            int sharedLinkMode = 0; // MTS
            // Plain string concatenation, so serial "SN1" with channel 0 gives "SN10". The key is
            // handed to HttpTalker, and isOptHandleOK later takes such a key.
            String handleKey = deviceSn + channelNo;

            if (isSupportDHHttp(abilityList)) {
                type = "RTSV1";
                appendUrl += "/RTSV1";

                if (params.isDisableSharedLink() == false && isSupportSharedLink(abilityList) && params.getTalkType().equals("talk")) {
                    design = "second";
                }
            }

            Logger.d(TAG, "design: " + design);

            encryptionMode = "NotEncrypt";
            boolean isRTSVPrivateEncrypt = isSupportPrivateEncrypt(abilityList);
            if (isRTSVPrivateEncrypt) {
                encryptionMode = "PrivateEncrypt";
            }
            
            // In shared-link mode no url is fetched, so urlStr stays empty, passes the null check
            // and goes to HttpTalker as is. In that mode mIsUseP2P is not updated.
            String urlStr = "";
            if (design.equals("second")) {
                //  Shared link: the url is not fetched from the server
                sharedLinkMode = 2;
            } else {
                urlStr = getTalkUrl();
            }

			if (urlStr == null) {
                listener.onTalkResult(mErrorCode, 99);
				return;
			}
			// Both outcomes that mean failure, null from computeSecretKey and "" for an unknown
			// platform or missing MD5, stop the task here.
			String key = OpenSDK_Talk.this.generateKey(devID, deviceSn, devicePlayInfo.getPlatForm(), devicePlayInfo.getEncryptMode());
			  // Aborts when generateKey gives a null or empty key.
			  if (key == null || key.isEmpty()) {
	                Logger.d(TAG, "encrypt key error");
	                listener.onTalkResult(mErrorCode, 99);
	                return;
	            }

            TalkerParams carrierParams = new TalkerParams();
            carrierParams.setToken(devicePlayInfo.getToken());
            carrierParams.setEncodeType(14);
            carrierParams.setSampleDepth(16);
            carrierParams.setPackType(0);
            carrierParams.setStreamSaveDirectory(OpenSDK_Utils.getStreamSaveDirectory());

            // The encrypt type is mapped per transport. RTSP turns type 2 into 1, and HTTP turns
            // type 1 into 2; every other value passes through unchanged.
            int realEncryptType = encryptType;
            String className;
            if (type.equals("RTSP")) {
                if (encryptType == 2) {
                    realEncryptType = 1;
                }
                RtspTalker rtspTalker = new RtspTalker();
                rtspTalker.setPsk(key);
                rtspTalker.setEncryptType(realEncryptType);
                rtspTalker.setRtspURL(urlStr);
                rtspTalker.setUsername(loginName);
                rtspTalker.setPwd(loginPsw);
                rtspTalker.getRtspExtInfo().setDeviceSN(devicePlayInfo.getDeviceId());
                carrierParams.setTalker(rtspTalker);
                className = "RTSPTalk";
            } else {
                if (encryptType == 1) {
                    realEncryptType = 2;
                }

                Logger.d(TAG, "sharedLinkMode:" + sharedLinkMode + ",handleKey:" + handleKey);

                HttpTalker httpTalker = new HttpTalker();
                httpTalker.setDeviceSn(devicePlayInfo.getDeviceId());
                httpTalker.setHttpURL(urlStr);
                httpTalker.setUserName(loginName);
                httpTalker.setPwd(loginPsw);
                httpTalker.setPsk(key);
                httpTalker.setTls(false);
                httpTalker.setSharedLinkMode(sharedLinkMode);
                httpTalker.setHandleKey(handleKey);
                httpTalker.setEncryptType(realEncryptType);
                httpTalker.setSubType(5);
                httpTalker.setTalkType(params.getTalkType());
                httpTalker.setRTSVEncrypt(false);
                httpTalker.setTransportProtocol(1);
                // Current support channel encrypt for http transfer
                if (getEncryptionMode().equals("PrivateEncrypt") || (encryptionMode.equals("PrivateEncrypt") && OpenSDK_Talk.this.mIsUseP2P)) {
                    httpTalker.setRTSVEncrypt(true);
                }
                httpTalker.getHttpExtInfo().setDeviceSN(devicePlayInfo.getDeviceId());
                httpTalker.getHttpExtInfo().setTalkType(params.getTalkType());
                carrierParams.setTalker(httpTalker);
                className = "HttpTalk";
            }

            carrierParams.setClassName(className);

            // The field is set before create runs. While it is non-null, any later PlayTalkTask
            // reports busy until stopTalk clears it.
            mAudioTalker = new AudioTalker();

            try {
                if (mAudioTalker != null) {
                    mAudioTalker.create(carrierParams.toString());
                } else {
                    Logger.e(TAG, "mAudioTalker is null");

                    listener.onTalkResult("-1", 99);
                    return;
                }
                mAudioTalker.setListener(listener);
                // A non-zero start result is reported as "-1" with type 99. Later progress arrives
                // through the listener that was just attached.
                int ret = mAudioTalker.startTalk();

                if (ret != 0) {
                    listener.onTalkResult("-1", 99);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.toString());

                listener.onTalkResult("-1", 99);
            }
		}
	}
	

	/**
	 * Checks that the device id and play info are non-empty, then saves a clone for MTS replay
	 * before queuing the task. The original object goes to the task, which overwrites its play
	 * info with the decrypted text. Every early exit reports "-1000" with type 99 when a listener
	 * is set.
	 */
	public void playTalk(TalkParams param) {
		Logger.d(TAG, "playtalk...");
		
		if (TextUtils.isEmpty(param.getDeviceId())) {
			Logger.d(TAG, "device id is null");
			if (mListener != null) 
				mListener.onTalkResult("-1000", 99);
			
			return;
		}
		
		if (TextUtils.isEmpty(param.getPlayInfo())) {
			if (mListener != null)
				mListener.onTalkResult("-1000", 99);
			
			Logger.d(TAG, "playInfo id is null");
			
			return;
		}
		
		try {
			mTalkParams = (TalkParams)param.clone();
		} catch (CloneNotSupportedException e) {
			Logger.d(TAG, e.toString());
			
			if (mListener != null)
				mListener.onTalkResult("-1000", 99);
			
			return ;
		}
		
		mTaskPool.addTask(new PlayTalkTask(param));
	}
	
	/**
	 * Play talk
	 * @param playInfo DevicePlayInfo的json字符串
	 */
	public void playTalk(String devType, final String devID, final int channelId,
			String username, String playInfo, String type) {
		Logger.d(TAG, "playTalk...");
		
		TalkParams param = new TalkParams();
		param.setDeviceId(devID);
		param.setChannelId(channelId);
		param.setPlayInfo(playInfo);
		param.setTalkType(type);
		
		//  Disable shared link by default
        param.setDisableSharedLink(true);

		playTalk(param);
	}
	
	/**
	 * Play talk
	 * @param playInfo DevicePlayInfo的json字符串
	 */
	public void playTalk(String devType, final String devID, final int channelId,
			String username, String playInfo) {
		TalkParams param = new TalkParams();
		param.setDeviceId(devID);
		param.setTalkType("talk");
		param.setDeviceId(devID);
		
		//  Disable shared link by default
		param.setDisableSharedLink(true);
		
		param.setPlayInfo(playInfo);
		param.setChannelId(channelId);
		playTalk(param);
	}
	
	/**
	 * The stop log goes out at once, but the teardown is queued on the pool. It locks on this
	 * instance, the same lock the JSON path takes when it replaces the talker.
	 */
	public void stopTalk() {
		logHelperForTalkStop();
		
		Logger.d(TAG, "stopTalk...");
		mTaskPool.addTask(new Runnable() {
			@Override
			public void run() {
				mVideoPlayParameter = null;
				
				synchronized (OpenSDK_Talk.this) {
					if (mAudioTalker != null) {
						mAudioTalker.stopTalk();
						mAudioTalker.destroy();
						mAudioTalker = null;
					} else {
						Logger.e(TAG, "mAudioTalker is null");
					}
				}
				
			}
		});
	}
	
	/**
	 * Returns false without a talker. Otherwise it returns the talker's own result.
	 */
	public boolean setVolume(int iVolume) {
		Logger.d(TAG, "setVolume, iVolume:" + iVolume);
		if (mAudioTalker == null) {
			Logger.e(TAG, "setVolume is null");
			return false;
		}
		return mAudioTalker.setVolume(iVolume);
	}
	
	public void setListener(OpenSDK_TalkerListener mListener) {
		this.mListener = mListener;
	}
	
	public OpenSDK_TalkerListener getListener() {
		return this.mListener;
	}
	
	/**
	 * Recording control. Returns -1 when no talker exists, else the talker's code; stopSampleAudio
	 * below follows the same rule.
	 */
	public int startSampleAudio() {
		Logger.d(TAG, "startSampleAudio...");
		if (mAudioTalker != null) {
			return mAudioTalker.startSampleAudio();
		} else {
			Logger.e(TAG, "mAudioTalker is null");
		}
		return -1;
	}
	
	public int stopSampleAudio() {
		Logger.d(TAG, "stopSampleAudio...");
        if (mAudioTalker != null) {
            return mAudioTalker.stopSampleAudio();
        } else {
            Logger.e(TAG, "mAudioTalker is null");
        }
		return -1;
	}
	
	/**
	 * Passes caller audio to the talker. With no talker the data is dropped after a log line.
	 */
	public void inputData(byte[] data, int len) {
		Logger.d(TAG, "inputData, len:" + len);
		if (mAudioTalker == null) {
			Logger.e(TAG, "mAudioTalker is null");
			return;
		}
		mAudioTalker.inputData(data, len);
	}
	
	/** 
	** Description :判断操作handle是否完成 
	** Parameters  :Operator handle key
	** Returns     :True,完成; False,未完成 
	*/
	public boolean isOptHandleOK(String handleKey) {
		Logger.d(TAG, "isOptHandleOK handleKey:" + handleKey);
		if (mAudioTalker != null) {
			return mAudioTalker.isOptHandleOK(handleKey);
		}
		Logger.e(TAG, "mAudioTalker is null");
		return false;
	}
	
	/**
	 * Returns 0 when no talker exists. Otherwise it returns the talker's value.
	 */
	public long getRecvAudioCallBack() {
		Logger.d(TAG, "getRecvAudioCallBack ");
		if (mAudioTalker != null) {
			return mAudioTalker.getRecvAudioCallBack();
		} else {
			Logger.e(TAG, "mAudioTalker is null");
		}
		return 0;
	}
	
	/**
	 * Playback of received audio. Returns -1 with no talker; stopSound follows the same rule.
	 */
	public int playSound() {
		Logger.d(TAG, "playSound...");
        if (mAudioTalker != null) {
            return mAudioTalker.playSound();
        } else {
            Logger.e(TAG, "mAudioTalker is null");
        }
		return -1;
	}
	
	public int stopSound() {
		Logger.d(TAG, "stopSound...");
        if (mAudioTalker != null) {
            return mAudioTalker.stopSound();
        } else {
            Logger.e(TAG, "mAudioTalker is null");
        }
		return -1;
	}
	
	/** 
	** Description :设置增强选项
	** Parameters  :mode
	** Returns     :成功与否
	*/
	public boolean setSEnhanceMode(int mode) {
		Logger.d(TAG, "setSEnhanceMode mode:" + mode);
		if (mAudioTalker == null) {
			Logger.e(TAG, "mAudioTalker is null");
			return false;
		}
		return mAudioTalker.setSEnhanceMode(mode);
	}
	
	/** 
	** Description :获取通道个数 
	** Returns     : >0,通道个数; -1,未连接
	*/
	public int getAudioChannelNum() {
		Logger.d(TAG, "getAudioChannelNum");
		if (mAudioTalker == null) {
			Logger.e(TAG, "mAudioTalker is null");
			return -1;
		}
		return mAudioTalker.getAudioChannelNum();
	}
	/** 
	** Description :选择或禁止需要接收音频的通道
	** Parameters  :  iChannelIndex, 通道序号;从0开始
	** bEnable,     True,接收该通道音频;False,拒绝接收该通道音频 
	** Returns     :True,成功; False,失败 
	*/
	
	public boolean chooseAudioChannel(int iChannelIndex, boolean bEnable) {
		Logger.d(TAG, "chooseAudioChannel channelId:" + iChannelIndex + ", flag:"+ bEnable);
		if (mAudioTalker == null) {
			Logger.e(TAG, "mAudioTalker is null");
			return false;
		}
		return mAudioTalker.chooseAudioChannel(iChannelIndex, bEnable);
	}

	/**
	 * Matches abilities by substring with a leading comma, so "Talk,RTSV1" matches but an ability
	 * string that starts with "RTSV1" does not. linkType 2 always gives false, so "Talk,TSVS" with
	 * linkType 0 gives true.
	 */
	public boolean isSharedLink(Device device, int linkType) {
		return (device.getAbility().contains(",TSVS") || device.getAbility().contains(",RTSV1") || device.getAbility().contains(",RTSV2"))
				&& linkType != 2;
	}

    /**
     * Replays only talks that went over p2p. Code "0" never replays. Only the listed codes replay,
     * and any other code goes to the app listener.
     */
    private boolean isReplayWithMts(String error, int errorType) {
        Logger.d(TAG, "isReplayWithMts code: " + error + ", type:" + errorType);

        if (! mIsUseP2P) {
            return false;
        }

        //  Common decided error which should not replay with mts;
        if (error.equals("0")) {
            return false;
        }

        boolean isReplay = false;
        if (error.equals("99") || error.equals("3") || error.equals("1")
                || error.equals("401000") || error.equals("5000") || error.equals("503007")
                || error.equals("408000") || error.equals("500000") || error.equals("504000")
                || error.equals("503000") || error.equals("403000") || error.equals("401011")
                || error.equals("400000")) {
            isReplay = true;
        }

        Logger.d(TAG, "is replay: " + isReplay);
        return isReplay;
    }

    /**
     * The nested object is named by className. For example
     * {"className":"HttpTalk","HttpTalk":{"requestId":"r1"}} sets "r1". A missing nested object
     * throws, which is only printed, and mRequestId keeps its old value.
     */
    private void parseRequestIdFromJsonString(String jsonString) {
        if (jsonString != null && ! jsonString.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String className = jsonObject.optString("className");
                JSONObject objInfo = jsonObject.getJSONObject(className);
                mRequestId = objInfo.optString("requestId");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared link needs TSVS alone, or RTSV1 together with TSV1, or RTSV2 together with TSV2.
     */
    private boolean isSupportSharedLink(List<String> abilityList) {
        if (abilityList.contains("TSVS")) {
            return true;
        }

        if (abilityList.contains("RTSV1") && abilityList.contains("TSV1")) {
            return true;
        }

        if (abilityList.contains("RTSV2") && abilityList.contains("TSV2")) {
            return true;
        }

        return false;
    }

    /**
     * Any one of TSV1, TSV2 or TSVS selects the RTSV1 transport in PlayTalkTask.run.
     */
    private boolean isSupportDHHttp(List<String> abilityList) {
        if (abilityList.contains("TSV1") || abilityList.contains("TSV2") || abilityList.contains("TSVS")) {
            return true;
        }

        return false;
    }

    private boolean isSupportPrivateEncrypt(List<String> abilityList) {
        if (abilityList.contains("RTSVPrivateEncrypt")) return true;
        return false;
    }

    /**
     * The three logHelper methods that follow build the same two-level JSON shape and differ only
     * in the type key. The inner log is an escaped string, not a nested object.
     */
    private void logHelperForTalkBegin() {
        if (mListener == null) {
            Logger.d(TAG, "logHelperForTalkBegin: mListener is null.");
            return;
        }

        long tick = System.currentTimeMillis();

	    final String TYPE_KEY = "OpenSDKTalkBegin";

        final String JOIN = "\",\"";

        // Type
        String comFormatStr = "{\"type\":\"" + TYPE_KEY + JOIN;
        // Log
        comFormatStr += "log\":\"" + "{\\\"requestid\\\":\\\"" + mRequestId + "\\\",\\\"time\\\":" + tick + "}\"}";

        // With request id r1 and time 1000 this sends
        // {"type":"OpenSDKTalkBegin","log":"{\"requestid\":\"r1\",\"time\":1000}"}.
        mListener.onProgressStatus(comFormatStr);
    }

    /**
     * Called from playTalkWithJsonString after the request id has been parsed, so the entry
     * carries the new id.
     */
    private void logHelperForTalkStart() {
        if (mListener == null) {
            Logger.d(TAG, "logHelperForTalkStart: mListener is null.");
            return;
        }

        long tick = System.currentTimeMillis();

	    final String TYPE_KEY = "OpenSDKTalkStart";

        final String JOIN = "\",\"";

        // Type
        String comFormatStr = "{\"type\":\"" + TYPE_KEY + JOIN;
        // Log
        comFormatStr += "log\":\"" + "{\\\"requestid\\\":\\\"" + mRequestId + "\\\",\\\"time\\\":" + tick + "}\"}";

        mListener.onProgressStatus(comFormatStr);
    }

    /**
     * Runs on the caller's thread inside stopTalk, before the teardown task runs.
     */
    private void logHelperForTalkStop() {
        if (mListener == null) {
            Logger.d(TAG, "logHelperForTalkStop: mListener is null.");
            return;
        }

        long tick = System.currentTimeMillis();

	    final String TYPE_KEY = "OpenSDKTalkStop";

        final String JOIN = "\",\"";

        // Type
        String comFormatStr = "{\"type\":\"" + TYPE_KEY + JOIN;
        // Log
        comFormatStr += "log\":\"" + "{\\\"requestid\\\":\\\"" + mRequestId + "\\\",\\\"time\\\":" + tick + "}\"}";

        mListener.onProgressStatus(comFormatStr);
    }

    private void logHelperForNetSDKFailed(final String errorCode) {
        if (mListener == null) {
            Logger.d(TAG, "logHelperForNetSDKFailed: mListener is null.");
            return;
        }

        long tick = System.currentTimeMillis();

        final String TYPE_KEY = "OpenSDKNetSDKFailed";

        final String JOIN = "\",\"";

        // Type
        String comFormatStr = "{\"type\":\"" + TYPE_KEY + JOIN;
        // Log
        comFormatStr += "log\":\"" + "{\\\"requestid\\\":\\\"" + mRequestId + "\\\",\\\"time\\\":" + tick + ",\\\"code\\\":" + errorCode + "}\"}";

        mListener.onProgressStatus(comFormatStr);
    }

    /**
     * Each of the six keys is checked in a fixed order. Every non-empty value is passed to the
     * listener exactly as given, so the prepared JSON supplies ready-made progress strings. Text
     * that is not JSON is only printed.
     */
    private void logHelperForP2POrMts(String jsonString) {
        if (jsonString == null || jsonString.isEmpty()) {
            return;
        }

        if (mListener == null) {
            Logger.d(TAG, "logHelperForP2POrMts: mListener is null.");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

	        String comFormatStr;
            String objValue;

            // optString gives an empty string for a missing key, never null. So absent keys are
            // skipped.
            objValue = jsonObject.optString("OpenSDKGetP2PPortBegin");
            if (!objValue.isEmpty()) {
	            comFormatStr = objValue;

                mListener.onProgressStatus(comFormatStr);
            }

            objValue = jsonObject.optString("OpenSDKGetP2PPortOK");
            if (!objValue.isEmpty()) {
	            comFormatStr = objValue;

                mListener.onProgressStatus(comFormatStr);
            }

            objValue = jsonObject.optString("OpenSDKGetP2PPortFail");
            if (!objValue.isEmpty()) {
                comFormatStr = objValue;

                mListener.onProgressStatus(comFormatStr);
            }

            objValue = jsonObject.optString("OpenSDKGetMtsUrlBegin");
            if (!objValue.isEmpty()) {
                comFormatStr = objValue;

                mListener.onProgressStatus(comFormatStr);
            }

            objValue = jsonObject.optString("OpenSDKGetMtsUrlOK");
            if (!objValue.isEmpty()) {
                comFormatStr = objValue;

                mListener.onProgressStatus(comFormatStr);
            }

            objValue = jsonObject.optString("OpenSDKGetMtsUrlFail");
            if (!objValue.isEmpty()) {
                comFormatStr = objValue;

                mListener.onProgressStatus(comFormatStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The output buffer is as long as the input string, and the device id is passed twice. A
     * reported length of 0 or less gives "", which run treats as a decryption failure.
     */
    private String decryptPlayInfo(String deviceId, String playInfo) {
        if (msDecrypter == null) {
            msDecrypter = new Decrypter();
            msDecrypter.initDecrypter(1);
        }

        byte[] playInfoPtr = new byte[playInfo.length()];
        int[] playInfoLen = new int[1];
        playInfoLen[0] = 0;
        msDecrypter.decryptIOTPlayInfo(playInfo, deviceId, deviceId, playInfoPtr, playInfoLen);
        if (playInfoLen[0] > 0) {
            playInfo = new String(playInfoPtr, 0, playInfoLen[0]);
        } else {
            playInfo = "";
        }
        return playInfo;
    }

    /**
     * Platform -1 uses the serial. Platforms 3 and 4 use the serial, or the lowercase MD5 of devID
     * when encryptMode is 1. Platform 2 derives a secret from that MD5 and returns null if that
     * fails. Any other platform, or a missing MD5 algorithm, gives "".
     */
    private String generateKey(String devID, String deviceSn, int platForm, int encryptMode) {
        String keyString = "";
        try {
            if (platForm == -1) {
                keyString = deviceSn;
            } else if (platForm == 3 || platForm == 4) {
                keyString = deviceSn;
                if (encryptMode == 1) {
                    keyString = MD5Utils.getMD5(devID).toLowerCase(Locale.getDefault());
                }
            } else if (platForm == 2) {
                keyString = MD5Utils.getMD5(devID).toLowerCase(Locale.getDefault());
                Encrypter msEncrypter = new Encrypter();
                msEncrypter.initEncrypter(0);
                // The buffer size is passed in as the capacity and comes back as the key length.
                // Only that many bytes are copied into the returned string.
                byte[] key = new byte[1024];
                int[] keyLenPtr = new int[1];
                keyLenPtr[0] = 1024;
                if (!msEncrypter.computeSecretKey(keyString, key, keyLenPtr)) {
                    msEncrypter.destroyEncrypter();
                    Logger.e("key", "computeSecretKey failed");
                    return null;
                }
                msEncrypter.destroyEncrypter();
                byte[] ret = new byte[keyLenPtr[0]];
                System.arraycopy(key, 0, ret, 0, keyLenPtr[0]);
                String tempString = new String(ret);
                return tempString;
            } else {
                Logger.e(TAG, "platform Error");
                return "";
            }
        }
        catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, e.toString());
            return "";
        }
        return keyString;
    }

	/** 
	** Description :通过json字符串开始对讲
	** Returns     :0
	*/
	public int playTalkWithJsonString(final String jsonString) {
		// The request id must be parsed before the start log so that log carries it. The method
		// returns 0 at once, and every result arrives later through the listener.
		parseRequestIdFromJsonString(jsonString);
		
		logHelperForTalkStart();

        Logger.d(TAG, "playTalkWithJsonString: "
                + OpenSDK_Utils.removeSensitiveOfString(jsonString,
                        new String[]{"psk", "pwd"}));

        RunnableRest.addTask(new RunnableRest() {

            @Override
            public void run(long param) {

                mBackupInJsonString = jsonString;

                RestApiConfig config = OpenSDK_RestApiParameter.getConfig();
                mBusiness.initRestApi(config);

                // The prepared string carries the url choice, the progress entries and the talker
                // config. It is logged before the talker is built.
                final String resultString = mBusiness.prepare(jsonString);
                mBackupPreparedString = resultString;

                logHelperForP2POrMts(resultString);

                // Stops and destroys any existing talker, without the busy check that PlayTalkTask
                // applies.
                synchronized (OpenSDK_Talk.this) {
                // This path stops and destroys any existing talker instead of refusing. It holds
                // the same lock as the stop task.
                if (mAudioTalker != null) {
                    mAudioTalker.stopTalk();
                    mAudioTalker.destroy();
                }
                mAudioTalker = new AudioTalker();
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    String code = jsonObject.getString("code");
                    int type = -1;

                    // On code "0" fixed audio settings are written into the prepared JSON before
                    // it becomes the talker config: 8000 Hz sample rate and 16-bit depth. Only a
                    // "DirectTalk" class reports success or failure here; the other classes report
                    // through the listener.
                    if (code.equals("0")) {
                        jsonObject.put("sampleRate", 8000);
                        jsonObject.put("sampleDepth", 16);
                        jsonObject.put("encodeType", 14);
                        jsonObject.put("packType", 0);
                        jsonObject.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());

                        mAudioTalker.create(jsonObject.toString());
                        mAudioTalker.setListener(new TalkerListener());

                        int iRet = mAudioTalker.startTalk();
                        if (iRet == 0) {
                            if (TextUtils.equals(jsonObject.getString("className"), "DirectTalk") && mListener != null) {
                                mListener.onTalkResult("0", 3);
                            }
                            return;
                        }

                        // start failed
                        if (TextUtils.equals(jsonObject.getString("className"), "DirectTalk") && mListener != null) {
                            mListener.onTalkResult("-1", 3);
                        }
                    } else {
                        code = jsonObject.getString("code");
                        // A non-zero code is forwarded with the type parsed from the JSON string,
                        // and no talker is started.
                        type = Integer.parseInt(jsonObject.getString("type"));
                        if (mListener != null) {
                            mListener.onTalkResult(code, type);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            }
        }, "Talk", RunnableRest.STRAGET_START, 0);

		return 0;
	}
}
