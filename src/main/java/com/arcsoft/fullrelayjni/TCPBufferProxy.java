package com.arcsoft.fullrelayjni;

import java.net.InetAddress;

/**
 * JNI bridge to the tcpbuffer library. The static methods set up and tear down the library, and
 * the instance natives take the long socket handle returned by AM_Tcp_Buffer_Create.
 */
public class TCPBufferProxy {
    static {
        // Libraries load in this order, starting with the shared C++ runtime. If any load fails,
        // UnsatisfiedLinkError aborts class initialization, and every later use of this class then
        // fails.
        System.loadLibrary("c++_shared");
        System.loadLibrary("protobuf");
        System.loadLibrary("mv3_platform");
        System.loadLibrary("mv3_common");
        System.loadLibrary("audiobuffer");
        System.loadLibrary("p2p");
        System.loadLibrary("P2PWrapper");
        System.loadLibrary("closeliP2P");
        System.loadLibrary("tcpbuffer");
    }
    /**
     * JNI 函数返回值
     */
    public final static int Error_OK = 0;
    /**
     * All failure codes are negative and distinct, so any value below Error_OK is a failure. The
     * numbers are JNI return values and must stay equal to what the native side returns.
     */
    public final static int CREATETHREADERROR = -1; //创建线程失败
    public final static int TSPARAMERROR = -2;  //参数错误
    public final static int ALLOCATEMEMERROR = -3;  //申请内存出错
    public final static int CREATEMUTEXERROR = -4;  //创建互斥量失败
    public final static int CREATECTXERROR = -5;    //创建SSL会话失败
    public final static int CREATESOCKETERROR = -6; //创建Sockket失败
    public final static int CONNECTSOCKETERROR = -7;    //连接TCP失败
    public final static int CREATESSLERROR = -8;    //创建ssl失败
    public final static int ATTACHLINEERROR = -9;//对象已存在
    public final static int CONNECTSSLERROR = -10;   //连接SSL失败
    public final static int SERIALIZEMSGERROR = -11; //序列化数据错误
    public final static int SSLWRITEERROR = -12; //SSL 写出错
    public final static int SSLREADERROR = -13; // SSL读出错
    public final static int RESPONSEERROR = -14; //返回数据失败
    public final static int PARSEMSGERROR = -15;    //解析消息错误
    public final static int PACKAGEHEADERERROR = -16;   //解析包头错误
    public final static int SOCKETNONBLOCKINGERROR = -17;   //设置SOCKET非阻塞错误
    public final static int SOCKETERRORNOTZERO = -18;   //设置SOCKET错误
    public final static int SOCKETERRORSELECT = -19;    //连接TCP select错误
    public final static int SOCKETERRORSELECTTIMEOUT = -20; //SOCKET超时错误
    public final static int SOCKETBLOCKINGERROR = -21;  //设置SOCKET阻塞错误
    public final static int SERVERMAXCONNECTION = -22;  //用户连接数超过最大连接数
    public final static int STATEBUFFERSTART = -23;//已经处于矫正状态
    public final static int STATEBUFFEREND = -24; //处于网络恢复状态
    public final static int LOOKUPSERVERERROR = -25; //解析服务器失败
    public final static int OAUTHERROR = -26;//登陆服务器错误
    public final static int CLOUDDEVICESTATUSERROR = -27; //推送消息设备不在线
    public final static int NO_IPCAM_ONLINE_2009 = -28; //无设备在线
    public final static int CURRENTTRIALVERSION = -29;  //当前版本为试用版
    public final static int HEADLENERROR = -30; //headLength error
    public final static int EQUIPMENTEXPIRED = -31; //设备超云管期
    public final static int FILEPLAYBACKFINISHED = -32; //文件回放结束
    public final static int INVALIDPARAMS = -33;  //参数为空
    public final static int SDCARD_TIMEOUT = -34;  //SDcard查询超时
    public final static int RAW_FILE_END = -35;  //传输完毕
    public final static int GET_THUMBNAIL_ERROR = -36;  //缩略图操作失败
    public final static int QUERY_DATA_TIME_OUT = -37;  //时间轴查询超时
    public final static int GET_DEVICELIST_ERROR = -38; //device list操作失败
    public final static int SDCARD_UNPLUGGED = -39;  //SDCARD拔出


    /**
     * Replaces the one listener shared by every instance. Passing null makes the matching upcalls
     * below do nothing.
     */
    public static void SetTCPBufferCB(TCPBufferCallback cbTCPBuffer){
        TCPBufferProxy.cbTCPBuffer = cbTCPBuffer;
    }
    /**
     * This listener gets common messages from JNICBWebsocketTCPBuffer and only
     * TCPBUFFER_ASSIGN_RELAY_IP internal messages.
     */
    public static void SetWebSocketCB(TCPBufferCallback cbWebSocket){
        TCPBufferProxy.cbWebSocket = cbWebSocket;
    }
    /**
     * Only JNICBVideoCallTCPBuffer reaches this listener, through its common handler.
     */
    public static void SetVideoCallCB(TCPBufferCallback cbVideoCall){
        TCPBufferProxy.cbVideoCall = cbVideoCall;
    }
    /**
     * Messages arriving while no TCP buffer listener is set are dropped, not queued.
     */
    private void JNICBTCPBuffer(int msgType, String pJsonMsg, long ptr){
        if (cbTCPBuffer != null)
            cbTCPBuffer.HandleTCPBufferCB(msgType, pJsonMsg, ptr);
    }

    private void JNICBTypeTCPBuffer(int cmd, int subCmd, String pMsg, byte[] data, long ptr){
        if (cbTCPBuffer != null)
            cbTCPBuffer.HandleTCPBufferCBType(cmd, subCmd, pMsg, data, ptr);
    }

    private void JNICBCommonTCPBuffer(String pMsg, long ptr){
        if (cbTCPBuffer != null)
            cbTCPBuffer.HandleTCPBufferCBCommon(pMsg, ptr);
    }

    private void JNICBInternalTCPBuffer(int cmd, String pMsg, long ptr) {
        // Routing is fixed per command. Command 0 goes only to the websocket listener and command
        // 1 only to the TCP buffer listener. A command 0 with no websocket listener is dropped,
        // not rerouted. Any other command is ignored.
        if (TCPBUFFER_ASSIGN_RELAY_IP == cmd && cbWebSocket != null)
            cbWebSocket.HandleTCPBufferCBInternal(cmd, pMsg, ptr);
        else if (TCPBUFFER_GET_RELAY_IP_LIST == cmd && cbTCPBuffer != null)
            cbTCPBuffer.HandleTCPBufferCBInternal(cmd, pMsg, ptr);
    }

    /**
     * Websocket messages reuse the common handler, but on the websocket listener.
     */
    private void JNICBWebsocketTCPBuffer(String pMsg, long ptr){
        if (cbWebSocket != null)
            cbWebSocket.HandleTCPBufferCBCommon(pMsg, ptr);
    }

    private void JNICBVideoCallTCPBuffer(String pMsg, long ptr){
        if (cbVideoCall != null)
            cbVideoCall.HandleTCPBufferCBCommon(pMsg, ptr);
    }
    /**
     * 初始化buffserver,获取实例句柄
     */
    public static native int AM_Tcp_Buffer_Init(TCPBufferInit initParam);

    /**
     * 反初始化buffserver,释放buffserver句柄
     */
    public static native int AM_Tcp_Buffer_Uninit();


    /**
     * 设置日志等级
     */
    public static native void AM_Tcp_Buffer_Set_Loglevel(int logLevel);

    /**
     * 获取库的版本信息
     */
    public static native String AM_Tcp_Buffer_Get_Version();

    /////////////////////////////////////////////////////////

    /**
     * 创建socket句柄
     *
     * @param buff_config 创建socket的一些初始参数
     * @return socket对象
     */
    public native long AM_Tcp_Buffer_Create(TCPBufferConfig buff_config, int bufferType);

    /**
     * 添加audiobuf对象
     *
     * @param socket
     * @param lAudioBuffer
     */
    public native void AM_Tcp_Buffer_Add_Audiobuffer(long socket, long lAudioBuffer);

    /**
     * 移除audiobuf对象
     *
     * @param socket
     */
    public native void AM_Tcp_Buffer_Remove_Audiobuffer(long socket);

    /***
     * pre connect to p2p
     */

    public native void AM_Tcp_Buffer_Pre_Setup_P2P_Channel(long socket, String serverid);

    /**
     * 销毁句柄
     *
     * @param socket socket句柄
     * @return 错误码
     */
    public native int AM_Tcp_Buffer_Destroy(long socket);
    /**
     * 获取APMode模式下设备通道信息
     *
     * @param socket socket句柄
     * @return 通道信息
     */
    public native int AM_Tcp_Buffer_Get_Current_Chn_Mode(long socket);
    /**
     * 获取APMode模式下设备列表
     *
     * @param socket socket句柄
     * @return 设备列表
     */
    public native byte[] AM_Tcp_Buffer_Get_Devicelist(long socket, String serverid);
    /**
     * 释放设备列表
     *
     * @param socket socket句柄
     * @param pList  设备列表
     * @return 无
     */
    public native void AM_Tcp_Buffer_Release_Devicelist(long socket, byte[] pList);

    /**
     * 获取APMode模式下录像缩略图
     *
     * @param socket socket句柄
     * @return 缩略图数据
     */
    public native byte[] AM_Tcp_Buffer_Get_Thumbnail(long socket, int ChannelID , int nTs , String serverid , String fileid );

    /**
     * 释放APMode缩略图
     *
     * @param socket socket句柄
     * @param pList  缩略图数据
     * @return 无
     */
    public native void AM_Tcp_Buffer_Relase_Thumbnail(long socket, byte[] pList);

    /**
     * 更新IPC设备AP模式UID和密钥
     * @param socket socket句柄
     * @param ptr    UID和密钥
     * @return 错误码
             */
    public native int AM_Tcp_Buffer_Update_APMode_Param(long socket, APModeParam ptr);
    /**
     * 查询SDCARD信息
     * @param socket socket句柄
     * @param lParam 请求参数
     * @param m_deviceID  设备ID
     * @param m_channelID  通道ID
     * @return 错误码
     */
    public native int AM_Tcp_Buffer_Query_SDCardInfo(long socket , Object lParam ,String m_deviceID , String m_channelID );
    /**
     * 停止查询SDCARD信息
     * @param socket socket句柄
     * @return 错误码
     */
    public native int AM_Tcp_Buffer_Stop_SDCard_Query(long socket);
    /**
     * 查询时间轴(区间)
     * @param socket socket句柄
     * @param m_devId 设备ID
     * @param r_status 是否异步请求
     * @param lParam  请求参数
     * @param pTimeLine  回调对象
     * @param pJsonMsg json字符串
     * @return 错误码
     */
    public native int AM_Tcp_Buffer_Get_Timeline_Section_List(long socket ,String m_devId ,boolean r_status, Object lParam , Object pTimeLine , String pJsonMsg );
    /**
     * 查询时间轴(事件)
     * @param socket socket句柄
     * @param m_devId 设备ID
     * @param r_status 是否异步请求
     * @param lParam  请求参数
     * @param pTimeLine  回调对象
     * @param pJsonMsg json字符串
     * @return 错误码
     */
    public native int AM_Tcp_Buffer_Get_Timeline_Event_List(long socket ,String m_devId ,boolean r_status, Object lParam , Object pTimeLine , String pJsonMsg );
    /**
     * 获取设备时间
     * @param socket socket句柄
     * @return 设备时间
     */
    public native long AM_Tcp_Buffer_Get_IPCameTime(long socket);

    public native boolean AM_Tcp_Buffer_Add_Ext_CommonCb(long socket , int domainID);

    public native void AM_Tcp_Buffer_Set_FlowInfo(long socket , String kFlow);

    public native void AM_Tcp_Buffer_AudioTalk_NoticeStatus(long socket , int Status);

    public native void AM_Tcp_Buffer_Start_Playback(long socket , boolean recordType, long recordTime, int channelID, String devID, String fileID);

    public native void AM_Tcp_Buffer_Start_Playback_Speed(long socket , boolean recordType, long recordTime, int channelID, String devID, String fileID , int mPlaybackSpeed);

    public native void AM_Tcp_Buffer_Stop_Playback(long socket , int channelID, String fileID);
    /**
     * 发送远端关闭服务
     * @param socket socket句柄
     * @return 错误码
     */
    public native int AM_Tcp_Buffer_Remote_Suspend(long socket );

    /**
     * 发送buffer消息
     *
     * @param socket 类
     * @param cmd    命令字
     * @param len    消息长度
     * @param type   type 0为public，1为service
     */
    public native int AM_Tcp_Buffer_Send_Buffermsg(long socket, byte[] cmd, int len, int type);

    /**
     * 发送server消息
     *
     * @param socket 类
     * @param url    目标服务器的url
     * @param body
     * @param length
     */
    public native int AM_Tcp_Buffer_Send_Servermsg(long socket, String url, int body, int length);
    /**
     * app消息
     */
    public native int AM_Tcp_Buffer_Send_APP_Message(long socket, String cmd, int cmdlen, String err);

    /**
     * 用于ping-pong,检测服务器
     *
     * @param socket
     * @param resource
     * @param buf
     * @param dwMessageLen
     */
    public native int AM_Tcp_Buffer_Send_Xmpprelaymsg(long socket, String resource, String buf, boolean flag, int dwMessageLen, boolean bBypassServer, int dwStoreTime, int dwRetTime, boolean bEncrypt, int nType, String toFullJid, String szMessageId, int ncmdid);

    /**
     * 回调前端日志
     * @param socket
     * @param b 是否打印web message
     */
    public native void AM_Tcp_Buffer_Set_Callback(long socket, boolean b);

    /**
     * 更新relay address, 直接重连所有物理通道
     * @param socket
     * @param ip rlarg ip列表, 需要冒号区分, 带上端口
     * @param type
     */
    public native void AM_Tcp_Buffer_Update_Relay_Address(long socket , String ip , int type);

    /**
     * 更新lan address
     * @param socket
     * @param ip v6 ip地址(添加[]), or "", v6 物理通道会自动建立
     * @param crc ip crc
     */
    public native void AM_Tcp_Buffer_Update_Lan_Address(long socket , String ip , int crc);

    /**
     * 通用指令
     * @param socket
     *  @param cmdType 保留参数 0
     *  @param cmdValue 命令
     *  @param toFullJid 给谁发, ownid 可以, 给先设备, 群控
     *  @param data 参数json
     *  @param length 参数json的长度
     *  @param type 前段回调type
     */
    public native int AM_Tcp_Buffer_Send_Message_Cmd(long socket, int cmdType, int cmdValue,String toFullJid, byte[] data, int length ,int type);


    /**
     * 发送共享消息， 包含设置第三方分享
     * @param socket
     * @param szMessage 消息json
     * @param nCId 通道id
     */
    public native int AM_Tcp_Buffer_Send_Shared_List_Message(long socket , String szMessage, int nCId);

    /**
     * EGB Message指令
     * @param socket
     * @param dstUid 目标uid
     * @param cmd 命令
     *  @param nCId 通道id
     */
    public native int AM_Tcp_Buffer_Send_EGB_Message(long socket , String dstUid , String cmd, int nCId);

    /**
     * 重连强制连接(传入STUN)
     * @param socket
     */
    public native int AM_Tcp_Buffer_Try_Reconnect(long socket);

    /**
     * 设置网络状态
     * @param status
     */
    public native void AM_Tcp_Buffer_Set_NetworkStatus(boolean status);

    /**
     * 设置Callback的用户数据
     *
     */
    public native int AM_Tcp_Buffer_Set_Callback_UserData(long socket, long ptr);

    /**
     * 网络服务大类
     */
    public static final int TCPBUFFER_ASSIGN_RELAY_IP = 0;
    /**
     * JNICBInternalTCPBuffer routes on these two values, so a new value needs a branch there too.
     */
    public static final int TCPBUFFER_GET_RELAY_IP_LIST = 1;

    /**
     * These are static, so every TCPBufferProxy instance shares them and the last setter wins.
     */
    public static TCPBufferCallback cbTCPBuffer = null;
    public static TCPBufferCallback cbWebSocket = null;
    public static TCPBufferCallback cbVideoCall = null;

    /////////////////////////////////////////////////////////

    //P2P
    /**
     * 初始化P2P库
     * @param socket socket句柄
     * @param maxConnection 最大连接数
     */
    public native long AM_P2P_Buffer_Init(long socket, int maxConnection);

    /**
     * 反初始化P2P库
     * @param socket socket句柄
     * @return 错误码
     */
    public native int AM_P2P_Buffer_Uninit(long socket);

    /**
     * 添加audiobuf对象
     * @param socket
     * @param lAudioBuffer
     */
    public native int AM_P2P_Buffer_Add_AudioBuffer(long socket,long lAudioBuffer ,String devceid);

    /**
     * 反初始化audiobuffer对象
     * @param socket
     */
    public native void AM_P2P_Buffer_Remove_AudioBuffer(long socket);


    // 由native层调用的域名解析，失败返回null
    public String getHostByNameTCPBuffer(String hostName){
        // Any failure, such as an unknown host or a network call on the Android main thread, is
        // swallowed and returns null. Only the first resolved address is returned, in IPv4 or IPv6
        // text form. A null hostName resolves to the loopback address.
        InetAddress addr;
        String ip = null;
        try {
            addr = InetAddress.getByName(hostName);
            ip = addr.getHostAddress();
        } catch (Exception e) {
        }
        return ip;
    }

}
