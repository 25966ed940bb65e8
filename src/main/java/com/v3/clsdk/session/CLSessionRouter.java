/*
 * Routes an SDK's session requests to login and websocket command sessions and to cached relay
 * (TCP buffer) and P2P stream sessions, through one process-wide router. init stores the routing
 * parameters and queues a DNS refresh of the STUN and TURN hosts on a private handler thread. That
 * refresh, or connect if it runs first, initialises the TCP buffer and websocket once, and connect
 * then logs in on both the logon and websocket sessions. Stream sessions are cached in a
 * StreamSessionBuffer under string keys built from device id, stream channel, channel number, user
 * data and a download suffix, and the relay and AP-mode updates find sessions by rebuilding those
 * keys. uninit tears all of this down and clears the singleton, so a later getInstance builds a
 * new router and init must run again.
 */
package com.v3.clsdk.session;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.FlowUtils;
import com.v2.clsdk.common.utils.ThreadManager;
import com.v2.clsdk.dns.CLDNS;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.GetRelayIpPortManager;
import com.v3.clsdk.StreamSessionBuffer;
import com.v3.clsdk.console.CLXSessionConsoleDataSource;
import com.v3.clsdk.constants.SessionDef;
import com.v3.clsdk.model.LogonParam;
import com.v3.clsdk.model.RouterParam;
import com.v3.clsdk.model.SessionParam;
import com.v3.clsdk.model.StreamResultInfo;
import com.v3.clsdk.model.TcpBufferParam;
import com.v3.clsdk.model.WebsocketParam;
import com.v3.clsdk.protocol.CLCmdSession;
import com.v3.clsdk.protocol.CLStreamSession;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 会话管理, 管理登录会话、命令会话和流会话
 *
 */

public class CLSessionRouter {

	private static final String TAG = "CLSessionRouter";

	/**
	 * getStreamSession compares the channel only against CHANNEL_RELAY, so any other value,
	 * CHANNEL_P2P included, takes the path that chooses by P2P capability.
	 */
	public static final int CHANNEL_RELAY = 0;
	public static final int CHANNEL_P2P = 1;

	/** 获取stun和retun服务器*/
	private static final int MSG_PARSE_SERVER = 1;

	/** 路由参数*/
	private RouterParam routerParam;

	/**
	 * volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly built router.
	 */
	private volatile static CLSessionRouter instance;

	/**
	 * The handler thread runs the blocking DNS refresh off the caller's thread; it lives from
	 * construction until uninit quits it.
	 */
	private HandlerThread handlerThread = null;
	private Handler routerHandler = null;

	/**
	 * Null until init runs, so the stream getters return null before init; getTCPSession,
	 * getP2PSession and the update methods lock on this object.
	 */
	private StreamSessionBuffer<CLStreamSession> streamBuffer;

	/**
	 * tcpbuffer和websocket是否已初始化
	 */
	private volatile boolean tcpInited = false;

	/**
	 * Created in init and cleared in uninit; this class never writes entries, it only hands the
	 * live map out through getChannelSession.
	 */
	private Map<String, int[]> channelSession;

	/**
	 * 通道类型 p2p:1,转发:0 
	 */
	public int p2pChannel;

	private Context mContext;

	private GetRelayIpPortManager mGetRelayIpPortManager;

	/**
	 * Handed to LogonParam and to GetRelayIpPortManager in init.
	 */
	SessionDef.IGetLogonServerInfo mCallback;

	private TCPBufferCallback mWebsocketCB;

	private TCPBufferCallback mTcpbufferCB;

	/**
	 * The thread starts at once, so every router owns a running looper from construction until
	 * uninit.
	 */
	private CLSessionRouter() {
		handlerThread = new HandlerThread("CLSessionRouterThread");
		handlerThread.start();
		routerHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The only message posted, queued once by each init.
				case MSG_PARSE_SERVER:
					parseStunReTurnServerIP();
					break;
				}
			}
		};
	}

	/**
	 * 获取实例
	 * 
	 * @return Router
	 */
	public static CLSessionRouter getInstance() {
		// Double-checked locking on the class object, which is the same lock that initTcpBuffer
		// and uninit take.
		if (instance == null) {
			synchronized (CLSessionRouter.class) {
				if (instance == null) {
					instance = new CLSessionRouter();
				}
			}
		}
		return instance;
	}

	/**
	 * 
	 * 全局初始化
	 * 
	 * @param context
	 * @param productKey
	 * @param iniFile
	 * @param certFile
	 * @param dbFile
	 * @param logonServer
	 * @param callback
	 *            IGetLogonServerInfo 回调
	 * @param mP2PCallBack
	 * @param websocketCB
	 * @param tcpbufferCB
	 */
	public void init(Context context, String productKey, String iniFile, String certFile, String dbFile, String logonServer, SessionDef.IGetLogonServerInfo callback,
			P2PWrapperCallback mP2PCallBack,TCPBufferCallback websocketCB,TCPBufferCallback tcpbufferCB) {
		CLLog.d(TAG, "CLSessionRouter init method enter");

		// Each init replaces routerParam, so account details written by an earlier connect are
		// dropped.
		routerParam = new RouterParam();

		// 标识自己是谁
		routerParam.androidSrcId = SessionDef.getSelfSrcId(context);
		// 标识自己的产品接入key
		routerParam.productKey = productKey;
		// p2p初始化所需的文件路径
		routerParam.iniFilePath = iniFile;
		routerParam.certFilePath = certFile;
		routerParam.arcConfigFilePath = dbFile;

		routerParam.lookupServer = logonServer;
		// Port 443 is also used as the websocket port in initTcpBuffer.
		routerParam.lookupServerPort = 443;

		routerParam.flowInfo = FlowUtils.getFlowInfo(context);

		this.mContext = context;
		this.mCallback = callback;
		mWebsocketCB = websocketCB;
		mTcpbufferCB = tcpbufferCB;
		
		// 重新获取新的stun、return地址
		routerHandler.sendEmptyMessage(MSG_PARSE_SERVER);

		// 登录p2p初始化
		LogonParam logonParam = new LogonParam(routerParam, mCallback);
		// Logon init runs on the caller's thread and does not wait for the DNS refresh queued just
		// before it.
		LogonSessionProxy.getInstance().init(mContext, logonParam, mP2PCallBack);

		// The cache and channel map are created only after the DNS message is queued; session
		// getters return null until this point.
		streamBuffer = new StreamSessionBuffer<CLStreamSession>();
		channelSession = new ConcurrentHashMap<String, int[]>();

		mGetRelayIpPortManager = new GetRelayIpPortManager(mCallback);
		CLLog.d(TAG, "CLSessionRouter init method exit");
	}

	/**
	 * 
	 * 初始化tcpbuffer和websocket(只执行一次)
	 * 
	 */
	private void initTcpBuffer(String from) {
		// The first check skips the lock once initialised; the second, under the class lock shared
		// with uninit, stops two callers from both initialising.
		if (!tcpInited) {
			synchronized (CLSessionRouter.class) {
				if (!tcpInited) {
					CLLog.d(TAG, String.format("initTcpBuffer start from %s", from));

					// 初始化tcpbuffer
					TcpBufferSession.initTcpbuffer(SessionParam.stunServer, SessionParam.stunServerPort, SessionParam.turnServer, SessionParam.turnServerPort,mTcpbufferCB);

					// 初始化websocket
					WebsocketParam websocketParam = new WebsocketParam(routerParam,routerParam.lookupServer,routerParam.lookupServerPort);
					// Needs routerParam from init, since the websocket takes the lookup server and
					// its port from it.
					WebsocketSession.getInstance().init(websocketParam,mWebsocketCB);

					// Set only after both inits return, so if either throws the flag stays false
					// and the next caller tries again.
					tcpInited = true;
					CLLog.d(TAG, String.format("initTcpBuffer end from %s", from));
				} else {
					CLLog.d(TAG, String.format("skip initTcpBuffer 2 from %s", from));
				}
			}
		} else {
			CLLog.d(TAG, String.format("skip initTcpBuffer 1 from %s", from));
		}

	}

	/**
	 * 解析stun return 服务器地址
	 */
	private void parseStunReTurnServerIP() {
		final String stunHost = CLDNS.getNewStunServer();
		final String returnHost = CLDNS.getNewReTurnServer();
		String newStunIp = "";
		String newReturnIp = "";
		// The two lookups are in separate try blocks, so an unresolvable host leaves only its own
		// slot null.
		Future<String[]> future = ThreadManager.getInstance().execute(new Callable<String[]>() {
			@Override
			public String[] call() {
				String stunIP = null;
				String returnIP = null;
				try {
					stunIP = InetAddress.getByName(stunHost).getHostAddress();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				try {
					returnIP = InetAddress.getByName(returnHost).getHostAddress();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				return new String[] { stunIP, returnIP };
			}
		});
		try {
			// Waits at most 5 seconds; a timeout or any exception leaves both new addresses as
			// empty strings, so nothing is updated.
			String[] rs = future.get(5, TimeUnit.SECONDS);
			newStunIp = rs[0];
			newReturnIp = rs[1];
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean needUpdate = false;

		if (!TextUtils.isEmpty(newStunIp) && !"0.0.0.0".equals(newStunIp) && !SessionParam.stunServer.equals(newStunIp)) {
			needUpdate = true;
			SessionParam.stunServer = newStunIp;
		}
		if (!TextUtils.isEmpty(newReturnIp) && !"0.0.0.0".equals(newReturnIp) && !SessionParam.turnServer.equals(newReturnIp)) {
			needUpdate = true;
			SessionParam.turnServer = newReturnIp;
		}

		// needUpdate is only logged; the code after it does not read it.
		CLLog.d(TAG, String.format("parse Stun:%s:%s, ReTurn:%s:%s, needUpdate:%s", stunHost, newStunIp, returnHost, newReturnIp, needUpdate));


		// If connect already initialised the TCP buffer, the refreshed addresses only reach
		// SessionParam; otherwise this call initialises it with them.
		initTcpBuffer("parseServerIP");
	}

	public void setP2PChannel(int channel) {
		this.p2pChannel = channel;
	}

	public int getP2PChannel() {
		return this.p2pChannel;
	}

	/**
	 * 登录指令/命令会话
	 * 
	 * @param user
	 * @param pwd
	 * @param uid
	 * @param token
	 * @param productKey 为空时沿用初始化时的productKey
	 */
	public void connect(String user, String pwd, String uid, String token, String productKey) {
		// routerParam must already exist, so connect needs init first.
		routerParam.account = user;
		routerParam.password = pwd;
		routerParam.unifiedId = uid;
		routerParam.token = token;

		// An empty or null productKey keeps the one from init or from an earlier connect.
		if (!TextUtils.isEmpty(productKey)) {
			routerParam.productKey = productKey;
		}

		// Called here too because the DNS refresh may not have run yet; whichever call comes first
		// initialises with the SessionParam addresses current at that moment.
		initTcpBuffer("connect");
		HolePunchManager.getInstance().init();
		// The numeric account uid from CloudManager is passed as a string to both the logon and
		// websocket connects.
		long uidL = CloudManager.getInstance().getAccountInfo().getUid();
		String suid = String.valueOf(uidL);
		LogonSessionProxy.getInstance().connect(routerParam.account, routerParam.password, routerParam.unifiedId, routerParam.token, routerParam.productKey, suid);
		WebsocketSession.getInstance().connect(routerParam.account, routerParam.password, routerParam.unifiedId, routerParam.token, routerParam.productKey, suid);

	}

	/**
	 * Unlike uninit, this keeps the handler thread, the TCP buffer and the singleton, and only
	 * clears the cached stream sessions.
	 */
	public void disconnect() {
		HolePunchManager.getInstance().uninit();

		LogonSessionProxy.getInstance().disconnect();

		WebsocketSession.getInstance().disconnect();

		if (streamBuffer != null) {
			streamBuffer.clear();
		}
	}

	/**
	 * 获取所有通道session
	 * 
	 * @return
	 */
	public Map<String, int[]> getChannelSession() {
		// Returns the live map itself, not a copy, and null before init.
		return channelSession;
	}

	/**
	 * 解除初始化
	 */
	public void uninit() {
		// 停止打洞
		HolePunchManager.getInstance().uninit();

		LogonSessionProxy.getInstance().uninit();

		WebsocketSession.getInstance().uninit();

		if (streamBuffer != null) {
			streamBuffer.uninit();
		}

		// map清空
		if (channelSession != null) {
			channelSession.clear();
		}

		// Pending DNS messages are dropped and the handler is nulled; with instance cleared at the
		// end, getInstance then builds a new router with a new thread.
		if (null != routerHandler) {
			routerHandler.removeCallbacksAndMessages(null);
			routerHandler = null;
		}

		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}

		// Under the class lock so that uninit cannot interleave with an initTcpBuffer that is
		// running.
		synchronized (CLSessionRouter.class) {
			TcpBufferSession.uninitTcpbuffer();
			tcpInited = false;
		}

		instance = null;
	}

	/**
	 * Only routerParam.token changes; TcpBufferParam objects built afterwards without a dataSource
	 * pick it up.
	 */
	public boolean setToken(String token) {
		if (routerParam == null) {
			CLLog.e(TAG, "set token failed because it was not initialized.");
			return false;
		}

		routerParam.token = token;
		return true;

	}

	/**
	 * 获取流会话
	 * @param isMainStream 是否是主码流
	 * @param channel 通道类型 CHANNEL_RELAY-转发, 其它-按P2P能力选择
	 * @param isPlayBack 是否是回放
	 * @param isPlaySDCard 是否播放sd卡
	 * @param isSupportNewP2P 是否支持P2P2.0
	 * @param srcId 设备编号
	 * @param bitRate 流类型
	 * @param channelName 通道名称
	 * @param streamName 码流名称
	 * @param channelIndex
	 * @param needAuth 是否需要注册
	 * @param userData 自定义数据
	 * @param relaySrcId 中转来源id
	 * @param channelNo 通道号
	 * @param sdCardRelay sd卡回放是否走转发
	 * @param iv2
	 * @param shareId 分享id
	 * @param token
	 * @param dataSource 会话数据来源, 为空时使用登录参数
	 * @return
	 */
	public CLStreamSession getStreamSession(boolean isMainStream, int channel, boolean isPlayBack, boolean isPlaySDCard, boolean isSupportNewP2P, String srcId, int bitRate, String channelName,
			String streamName, int channelIndex, boolean needAuth, String userData, String relaySrcId, int channelNo, boolean sdCardRelay, String iv2, String shareId, String token,
			CLXSessionConsoleDataSource dataSource) {
		// Playback with an SD card goes to relay when sdCardRelay or isSupportNewP2P is set,
		// otherwise to P2P when a full peer id exists. Live with CHANNEL_RELAY always goes to
		// relay; other channels use relay with new P2P support, else P2P with a peer id. For
		// example, SD playback with both flags false and an empty peer id falls through to the
		// final null.
		String fullPeerId = CLMessageManager.getInstance().getFullPeerId(srcId);
		CLLog.e(TAG, "getStreamSession bPlayback : " + isPlayBack + " ," + "isPlaySDCard : " + isPlaySDCard + " ," + "sdCardRelay : " + sdCardRelay + " ," + "isSupportNewP2P : " + isSupportNewP2P + " ," + "fullPeerId : " + fullPeerId);

		// Playback that does not read the SD card always returns null.
		if (isPlayBack) {
			if (isPlaySDCard) {
				CLLog.d(TAG, String.format("getStreamSession playSDCard, fullPeerId=[%s], supportNewP2P=[%s]", fullPeerId, isSupportNewP2P));

				// 启用sdcard中转或P2P2.0时走转发, 否则走P2P
				if (sdCardRelay || isSupportNewP2P) {
					return getTCPSession(srcId, bitRate, channelName, streamName, channelIndex, needAuth, userData, isMainStream, iv2, shareId, token, dataSource, relaySrcId, channelNo);
				} else if (!TextUtils.isEmpty(fullPeerId)) {
					return getP2PSession(srcId);
				}
			} else {
				// 走到这里，表示不需要读sd卡
				return null;
			}
		} else {
			if (channel == CHANNEL_RELAY) {
				return getTCPSession(srcId, bitRate, channelName, streamName, channelIndex, needAuth, userData, isMainStream, iv2, shareId, token, dataSource, relaySrcId, channelNo);
			}

			CLLog.d(TAG, String.format("getStreamSession playLive, fullPeerId=[%s], supportNewP2P=[%s]", fullPeerId, isSupportNewP2P));
			if (isSupportNewP2P) {
				return getTCPSession(srcId, bitRate, channelName, streamName, channelIndex, needAuth, userData, isMainStream, iv2, shareId, token, dataSource, relaySrcId, channelNo);

			} else if (!TextUtils.isEmpty(fullPeerId)) {
				return getP2PSession(srcId);
			}
		}
		return null;
	}

	/**
	 * 获取命令会话
	 * 
	 * @return
	 */
	public CLCmdSession getCommandSession(boolean supportCmd) {
		// true selects the websocket session and false the logon session proxy.
		if (supportCmd) {
			return getWebsocketSession();
		} else {
			return getLogonSession();
		}
	}

	/**
	 * 获取实时流会话
	 * @param srcId 设备编号
	 * @param bitRate 流类型
	 * @param channelName 通道名称
	 * @param streamName 码流名称
	 * @param channelIndex
	 * @param needAuth 是否需要注册
	 * @param userData 自定义数据
	 * @param isMainStream 是否是主码流
	 * @param iv2
	 * @param shareId
	 * @param token
	 * @param dataSource 会话数据来源, 为空时使用登录参数
	 * @param relaySrcId 中转来源id
	 * @param channelNo 通道号
	 * @return
	 */
	public CLStreamSession getTCPSession(String srcId, int bitRate, String channelName, String streamName, int channelIndex, boolean needAuth, String userData, boolean isMainStream, String iv2,
			String shareId, String token, CLXSessionConsoleDataSource dataSource, String relaySrcId, int channelNo) {
		CLLog.d(TAG, String.format("getTCPSession relaySrcId=[%s],srcId=[%s],channelNo=[%s]", relaySrcId, srcId, channelNo));
		if (streamBuffer == null) {
			return null;
		}

		synchronized (streamBuffer) {
			// The key is the relay id when set, otherwise srcId, then the stream channel, then "_"
			// and channelNo when it is not negative. For example, srcId "dev1" with channelNo -1
			// gives "dev1_" plus the channel, and relay id "r9" with channelNo 2 gives "r9_" plus
			// the channel plus "_2". It must match the fixed 720p and qvga keys that
			// updateRelayIPAndPort rebuilds.
			String key = TextUtils.isEmpty(relaySrcId) ? (channelNo < 0 ? srcId + "_" + TcpBufferParam.getStreamChannel(isMainStream, bitRate) : srcId + "_" + TcpBufferParam.getStreamChannel(isMainStream, bitRate) + "_" + channelNo) : (channelNo < 0 ? relaySrcId + "_" + TcpBufferParam.getStreamChannel(isMainStream, bitRate) : relaySrcId + "_" + TcpBufferParam.getStreamChannel(isMainStream, bitRate) + "_" + channelNo) ;

			if (!TextUtils.isEmpty(userData)) {
				key += "_" + userData;
			}
			
			CLLog.e(TAG, "getTcpSession streamFlag is " + key);

			// With feature 12, 12 & 8 is 8, so the cached session is reused only if iv2 is
			// non-empty; with feature 4, 4 & 8 is 0, so it is reused only if iv2 is empty.
			boolean checked = false;
			CLStreamSession stream = streamBuffer.getExist(key);
			if (stream != null) {
				// 已有会话的特征位8须与是否带iv2一致才能复用
				if (((!TextUtils.isEmpty(iv2)) && ((stream.getSessionFeature() & 8) == 8)) || (TextUtils.isEmpty(iv2) && (8 & stream.getSessionFeature()) == 0)) {
					checked = true;
				}
				CLLog.d(TAG, String.format("get tcpbuffer from streamBuffer=[%s],checked=[%s],feature=[%s],iv2=[%s]", key, checked, stream.getSessionFeature(), !TextUtils.isEmpty(iv2)));
				if (checked) {
					return stream;
				} else {
					// On a mismatch the cached session is closed and a new one is created below
					// under the same key.
					boolean closeSuc = streamBuffer.closeItem(key);
					CLLog.d(TAG, String.format("closeStream tcpbuffer from streamBuffer=[%s],suc=[%s]", key, closeSuc));
				}
			}
			CLLog.d(TAG, "get tcpbuffer from new " + key);
			TcpBufferParam playParam = null;

			CLLog.d(TAG, "ds is null: " + (dataSource == null));
			// The account, password, unified id and token come from dataSource when given,
			// otherwise from routerParam; the config path and flowInfo always come from
			// routerParam.
			if (dataSource != null) {
				CLLog.d(TAG, "dataSource value not null , " + "UnifiledId: " + dataSource.getUnifiledId() + ",Account: " + dataSource.getAccount());
				playParam = new TcpBufferParam(routerParam, dataSource.getAccount(), dataSource.getPassword(), dataSource.getUnifiledId(), dataSource.getToken(), routerParam.arcConfigFilePath, srcId,
						bitRate, channelName, streamName, channelIndex, needAuth, userData, routerParam.flowInfo, isMainStream, iv2, shareId, token, relaySrcId, channelNo);
			} else {
				CLLog.d(TAG,
						"routerParam value not null , " + "UnifiledId: " + routerParam.unifiedId + ",Account: " + routerParam.account);
				playParam = new TcpBufferParam(routerParam, routerParam.account, routerParam.password, routerParam.unifiedId, routerParam.token, routerParam.arcConfigFilePath, srcId, bitRate,
						channelName, streamName, channelIndex, needAuth, userData, routerParam.flowInfo, isMainStream, iv2, shareId, token, relaySrcId, channelNo);
			}
			// The second argument is false here and true in getDownloadSession.
			stream = new TcpBufferSession(playParam, false);
			CLLog.d(TAG, "addWhenNew streamFlag is " + key);
			// Lookup, close and creation all happen under the streamBuffer lock, so two callers
			// with the same key do not both build a session.
			streamBuffer.addWhenNew(key, stream);
			return stream;
		}
	}

	// 下载流会话

	public CLStreamSession getDownloadSession(Context context, String srcId, int bitRate, String channelName, String streamName, int channelIndex, boolean needAuth, String userData, boolean isMainStream,
			String iv2, String shareId, String token, CLXSessionConsoleDataSource dataSource, String relaySrcId, int channelNo) {
		// playParam is built with the download flow info before the cache lookup, so it is also
		// built when a cached session is returned.
		String key;
		TcpBufferParam playParam = null;

		CLLog.d(TAG, "getDownloadSession ds is null: " + (dataSource == null));
		if (dataSource != null) {
			CLLog.d(TAG,
					"getDownloadSession dataSource value not null , " + "UnifiledId: " + dataSource.getUnifiledId() + ",Account: " + dataSource.getAccount());
			playParam = new TcpBufferParam(routerParam, dataSource.getAccount(), dataSource.getPassword(), dataSource.getUnifiledId(), dataSource.getToken(), routerParam.arcConfigFilePath, srcId, bitRate,
					channelName, streamName, channelIndex, needAuth, userData, FlowUtils.getFlowInfoDownload(context), isMainStream, iv2, shareId, token, relaySrcId, channelNo);
		} else {
			CLLog.d(TAG, "getDownloadSession routerParam value not null , " + "UnifiledId: " + routerParam.unifiedId + ",Account: " + routerParam.account);
			playParam = new TcpBufferParam(routerParam, routerParam.account, routerParam.password, routerParam.unifiedId, routerParam.token, routerParam.arcConfigFilePath, srcId, bitRate, channelName,
					streamName, channelIndex, needAuth, userData, FlowUtils.getFlowInfoDownload(context), isMainStream, iv2, shareId, token, relaySrcId, channelNo);
		}

		// 在原key的基础上增加download标志位
		String baseId = TextUtils.isEmpty(relaySrcId) ? srcId : relaySrcId;
		if (channelNo >= 0) {
			// Keyed like getTCPSession, by relaySrcId when set, otherwise srcId, with userData
			// added when it is not empty. The "_download" suffix keeps this session apart from a
			// live session of the same stream. A cached download session is reused without the
			// iv2 feature check.
			key = baseId + "_" + TcpBufferParam.getStreamChannel(isMainStream, bitRate) + "_" + channelNo;
		} else {
			key = baseId + "_" + TcpBufferParam.getStreamChannel(isMainStream, bitRate);
		}
		if (!TextUtils.isEmpty(userData)) {
			key += "_" + userData;
		}
		// For example, srcId "dev1", channelNo 3 and userData "u" give "dev1_" plus the channel
		// plus "_3_u_download".
		key += "_" + "download";

		CLStreamSession stream = streamBuffer.getExist(key);
		if (stream != null) {
			return stream;
		} else {
			stream = new TcpBufferSession(playParam, true);
			streamBuffer.addWhenNew(key, stream);
			return stream;
		}

	}

	/**
	 * P2P sessions share streamBuffer with relay sessions but are keyed by the full peer id alone;
	 * an empty peer id returns null.
	 */
	public CLStreamSession getP2PSession(String srcId) {
		if (streamBuffer == null) {
			return null;
		}

		synchronized (streamBuffer) {
			String fullPeerId = CLMessageManager.getInstance().getFullPeerId(srcId);
			CLLog.d(TAG, "getP2PSession fullPeerId:" + fullPeerId);
			if (!TextUtils.isEmpty(fullPeerId)) {
				CLStreamSession stream = streamBuffer.getExist(fullPeerId);
				if (stream != null) {
					CLLog.d(TAG, String.format("getP2PSession from streamBuffer srcId:%s, fullPeerId:%s", srcId, fullPeerId));
					return stream;
				} else {
					CLLog.d(TAG, String.format("getP2PSession from new srcId:%s, fullPeerId:%s", srcId, fullPeerId));
					// The new session is built on the logon session's handle, so the logon proxy
					// must have been initialised.
					stream = new P2PSession(getLogonSession().getHandle(), srcId, fullPeerId);
					streamBuffer.addWhenNew(fullPeerId, stream);
					return stream;
				}
			} else {
				CLLog.d(TAG, String.format("getP2PSession srcId:%s, fullPeerId:%s", srcId, fullPeerId));
			}
		}
		return null;
	}

	// 登录会话
	public CLCmdSession getLogonSession() {
		// 没有分配id，获取主会话
		return LogonSessionProxy.getInstance();
	}

	// websocket会话
	public CLCmdSession getWebsocketSession(){
		return WebsocketSession.getInstance();
	}

	
	/**
	 * 网络状态
	 * 
	 * @param isOnline
	 */
	public void setNetworkStatus(boolean isOnline) {
		// Both command sessions are told, whichever of them is in use.
		getLogonSession().setNetworkStatus(isOnline);

		getWebsocketSession().setNetworkStatus(isOnline);

	}

	/**
	 * 动态更新RelayIp和RelayPort
	 *
	 * @param srcId
	 * @param sdCardName
	 * @param relayIP
	 * @param relayPort
	 * @param channelNo
	 */
	public void updateRelayIPAndPort(String srcId, String sdCardName, String relayIP, int relayPort, String channelNo) {
		if (streamBuffer != null) {
			synchronized (streamBuffer) {
				// The keys are rebuilt with fixed "_720p" and "_qvga" channels. A channelNo that
				// is not a number, or is negative, adds no suffix, and sdCardName sits where
				// userData sits in getTCPSession keys. For example, "dev1", "2" and "sd" give
				// "dev1_720p_2_sd".
				String flag = srcId + "_720p";
				boolean getStream = false;
				if (!TextUtils.isEmpty(channelNo)) {
					try {
						if (Integer.valueOf(channelNo) >= 0) {
							flag += "_" + channelNo;
						}
					} catch (Exception e) {
					}
				}
				if (!TextUtils.isEmpty(sdCardName)) {
					flag += "_" + sdCardName;
				}

				CLLog.d(TAG, "updateRelayIPAndPort streamFlag is " + flag);
				CLLog.d(TAG, "updateRelayIPAndPort streamBuffer is " + streamBuffer.toString());

				CLStreamSession stream = streamBuffer.getExist(flag);
				if (stream != null) {
					getStream = true;
					CLLog.d(TAG, "updateRelayIPAndPort tcpbuffer from streamBuffer " + flag);
					CLLog.d(TAG, "updateRelayIPAndPort tcpbuffer ip : " + relayIP + " port" + relayPort);
					stream.updateRelayIPAndPort(relayIP, relayPort);
				}

				// Only a 720p download key is checked, and finding it does not set getStream.
				stream = streamBuffer.getExist(flag + "_download");
				if (stream != null) {
					CLLog.d(TAG, "downloadStream exist");
					stream.updateRelayIPAndPort(relayIP, relayPort);
				}

				// channelNo is appended here under the same rule as for the 720p key.
				String flag_vga = srcId + "_qvga";
				if (!TextUtils.isEmpty(channelNo)) {
					try {
						if (Integer.valueOf(channelNo) >= 0) {
							flag_vga += "_" + channelNo;
						}
					} catch (Exception e) {
					}
				}
				if (!TextUtils.isEmpty(sdCardName)) {
					flag_vga += "_" + sdCardName;
				}
				stream = streamBuffer.getExist(flag_vga);
				if (stream != null) {
					getStream = true;
					CLLog.d(TAG, "updateRelayIPAndPort tcpbuffer from streamBuffer " + flag_vga);
					CLLog.d(TAG, "updateRelayIPAndPort tcpbuffer ip : " + relayIP + " port" + relayPort);
					stream.updateRelayIPAndPort(relayIP, relayPort);
				}

				// getStream counts only the live 720p and qvga sessions, so the log appears even
				// if a download session was updated.
				if (!getStream) {
					// 仅针对router的正常流进行处理
					CLLog.d(TAG, "updateRelayIPAndPort skips because tcpbuffer does not exist yet:" + srcId);
				}
			}
		} else {
			CLLog.d(TAG, "updateRelayIPAndPort streamBuffer is null");
		}
	}

	/**
	 * 更新流会话ap模式参数
	 * 
	 * @param srcId
	 * @param ip
	 * @param port
	 * @param ssid
	 * @param password
	 * @param ipaddr
	 */
	public void updateApModeParam(String srcId, String ip, int port, String ssid, String password, String ipaddr) {
		if (streamBuffer != null) {
			synchronized (streamBuffer) {
				// No channel number or user data is added, so only sessions whose keys are just
				// srcId plus "_720p" or "_qvga" are updated.
				String flag = srcId + "_720p";
				boolean getStream = false;
				CLStreamSession stream = streamBuffer.getExist(flag);
				if (stream != null) {
					getStream = true;
					CLLog.d(TAG, "updateApModeParam tcpbuffer from streamBuffer " + flag);
					stream.updateApModeParam(ip, port, ssid, password, ipaddr);
				}

				flag = srcId + "_qvga";
				stream = streamBuffer.getExist(flag);
				if (stream != null) {
					getStream = true;
					CLLog.d(TAG, "updateApModeParam tcpbuffer from streamBuffer " + flag);
					stream.updateApModeParam(ip, port, ssid, password, ipaddr);
				}
				if (!getStream) {
					// 仅针对router的正常流进行处理
					CLLog.d(TAG, "updateApModeParam skips because tcpbuffer does not exist yet:" + srcId);
				}
			}
		} else {
			CLLog.d(TAG, "updateApModeParam streamBuffer is null");
		}
	}

	/**
	 * 根据json信息获取并更新中转IP和端口
	 * 
	 * @param info
	 * @param callBack
	 */
	public void startUpdateRelayIpPort(String info, CLCallback<StreamResultInfo> callBack) {
		// Returns without calling back when init has not run or info is empty.
		if (mGetRelayIpPortManager == null || TextUtils.isEmpty(info))
			return;
		try {
			JSONObject messageJson = new JSONObject(info);
			String deviceSerial = messageJson.optString("deviceid");
			String streamname = messageJson.optString("streamname");
			String channelname = messageJson.optString("channelname");
			// optInt gives 0 and optString gives "" for missing fields, so a message without
			// channelno asks for channel 0.
			int channelno = messageJson.optInt("channelno");
			String shareId = messageJson.optString("shareid");
			String token = messageJson.optString("token");
			CLLog.d(TAG, "deviceId : " + deviceSerial + ", streamname : " + streamname + " , channelname : " + channelname + " , " + "channelno : " + channelno + " , " + "shareid : " + shareId);
			// Malformed JSON is caught below, and then the callback is never called.
			mGetRelayIpPortManager.start(deviceSerial, streamname, channelname, channelno, shareId, token, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
