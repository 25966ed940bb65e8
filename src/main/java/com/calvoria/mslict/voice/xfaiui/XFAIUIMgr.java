/*
 * Connects a Cocos2d-x game to the AIUI SDK agent. Through it the game records speech for
 * understanding, speaks text and uploads dynamic entity data, and the SDK answers through onEvent.
 * Connection state lives in _aiuiState, which starts at -1 and becomes IDLE only on the
 * server-connected event, so every command method refuses to act until then. Results go back to
 * Lua through dispatchLuaCallBack under one of three entry keys. An entity upload sets a syncing
 * flag, then timers poll until a command return supplies a sid, send one status query, and the
 * query's answer clears the flag and reports to Lua.
 */
package com.calvoria.mslict.voice.xfaiui;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIConstant;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.aiui.AIUISetting;
import com.calvoria.mslict.CommUtils;
import com.calvoria.mslict.JNIStub;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class XFAIUIMgr implements AIUIListener {

    AIUIAgent _aiuiAgent = null;

    /**
     * -1 is never an AIUIConstant state value checked below, so checkState treats it alone as
     * disconnected.
     */
    static int ServiceState_Disconnected = -1;
    /**
     * Holds -1 or IDLE, READY or WORKING; it is written in onEvent and read by timer tasks, which
     * run on their own Timer threads, hence volatile.
     */
    volatile int _aiuiState;
    /**
     * True from a sent upload until the status answer, a failed sync return or shutdown; while
     * true, further uploads are refused and isSpeechUnderstandReady reports false.
     */
    volatile boolean _aiuiIsSyncing;
    /**
     * Null while an upload waits for its command return, then the returned sid or an empty string;
     * querySyncStatus polls until it is non-empty.
     */
    volatile String _aiuiSyncSid;

    /**
     * While true, EVENT_RESULT is ignored so a canceled session sends nothing to Lua; only
     * startSpeechUnderstand clears it.
     */
    boolean _isSpeechUnderstandCanceled;

    Context _context;

    static String LuaCBEntryKey_prepareAIUIEngine = "prepareAIUIEngine";
    static String LuaCBEntryKey_startSpeechUnderstander = "startSpeechUnderstander";
    static String LuaCBEntryKey_uploadAIUIDynamicEntity = "uploadAIUIDynamicEntity";

    /**
     * Applies process-wide SDK log settings and the SDK working directory; this runs before
     * prepareAIUIEngine can create any agent.
     */
    public XFAIUIMgr(Context context)
    {
        _context = context;
        _aiuiIsSyncing = false;
        _isSpeechUnderstandCanceled = false;
        _aiuiState = ServiceState_Disconnected;
        AIUISetting.setNetLogLevel(AIUISetting.LogLevel.none);
        AIUISetting.setLogLevel(AIUISetting.LogLevel.info);
        AIUISetting.setAIUIDir(CommUtils.GetGlobalLogFileDir());
    }

    /**
     * Always returns true; the real outcome reaches Lua later under the prepareAIUIEngine key, 1
     * on connection and 0 on disconnection.
     */
    public boolean prepareAIUIEngine(HashMap args)
    {
        if (_aiuiAgent != null) {
            this.shutdown();
        }

        // Reset before creating the new agent so commands stay refused until this agent's own
        // connected event sets IDLE.
        _aiuiState = ServiceState_Disconnected;

        String params = this.getAIUIParams();
        _aiuiAgent = AIUIAgent.createAgent(_context, params, this);

        return true;
    }

    /**
     * The stop calls must run before destroy because they need the agent; they do nothing when not
     * connected. _aiuiState is not reset here; a pending entity upload is dropped.
     */
    public boolean shutdown()
    {
        this.stopSpeaking();
        this.stopSpeechUnderstand();

        if (_aiuiAgent != null) {
            _aiuiAgent.destroy();
        }
        _aiuiAgent = null;
        _aiuiIsSyncing = false;

        return true;
    }

    /**
     * Returns false before connection; otherwise it sends a wakeup when the agent is IDLE or READY
     * (skipped in WORKING), cancels any speech playback, and starts recording.
     */
    public boolean startSpeechUnderstand(HashMap args)
    {
        if (checkState() == false) {
            return false;
        }

        if (_aiuiState == AIUIConstant.STATE_IDLE || _aiuiState == AIUIConstant.STATE_READY) {
            AIUIMessage wakeupMsg = new AIUIMessage(AIUIConstant.CMD_WAKEUP, 0, 0, "", null);
            _aiuiAgent.sendMessage(wakeupMsg);
        }

        // Cancel playback so recording does not begin while synthesized speech is still playing.
        this.stopSpeaking();

        // Cleared so results of this new session reach processResult even after an earlier cancel.
        _isSpeechUnderstandCanceled = false;

        // need param like sample_rate=16000
        String params = "data_type=audio,sample_rate=16000,pers_param={\"uid\":\"\"}";
        AIUIMessage startSpeechMsg = new AIUIMessage(AIUIConstant.CMD_START_RECORD, 0, 0, params, null);
        _aiuiAgent.sendMessage(startSpeechMsg);

        return true;
    }

    /**
     * Mirrors startSpeechUnderstand with CMD_STOP_RECORD; returning false when not connected is
     * what makes shutdown's call do nothing before connection.
     */
    public boolean stopSpeechUnderstand()
    {
        if (checkState() == false) {
            return false;
        }

        if (_aiuiState == AIUIConstant.STATE_IDLE || _aiuiState == AIUIConstant.STATE_READY) {
            AIUIMessage wakeupMsg = new AIUIMessage(AIUIConstant.CMD_WAKEUP, 0, 0, "", null);
            _aiuiAgent.sendMessage(wakeupMsg);
        }

        // need param like sample_rate=16000
        String params = "data_type=audio,sample_rate=16000,pers_param={\"uid\":\"\"}";
        AIUIMessage stopSpeechMsg = new AIUIMessage(AIUIConstant.CMD_STOP_RECORD, 0, 0, params, null);
        _aiuiAgent.sendMessage(stopSpeechMsg);

        return true;
    }

    public boolean cancelSpeechUnderstand()
    {
        if (checkState() == false) {
            return false;
        }

        // The flag is set before stopping so any result produced for the stopped recording is
        // dropped in onEvent.
        _isSpeechUnderstandCanceled = true;
        this.stopSpeechUnderstand();

        return true;
    }

    /**
     * Sends args["text"] as UTF-8 bytes with a fixed voice and speed, pitch and volume of 50;
     * false means no connection, missing or empty text, or an encoding error, and playback results
     * only get logged in processResult.
     */
    public boolean startSpeaking(HashMap args)
    {
        if (checkState() == false) {
            return false;
        }

        String text = (String)args.get("text");
        if (text == null || text.length() == 0) {
            return false;
        }

        try {
            byte[] textData = text.getBytes("utf-8");
            String params = "vcn=x_chongchong,engine_type=xtts,speed=50,pitch=50,volume=50";
            AIUIMessage ttsMsg = new AIUIMessage(AIUIConstant.CMD_TTS, 1, 0, params, textData);
            _aiuiAgent.sendMessage(ttsMsg);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean stopSpeaking()
    {
        if (checkState() == false) {
            return false;
        }

        // arg1 4: cancel speaking
        AIUIMessage ttsMsg = new AIUIMessage(AIUIConstant.CMD_TTS, 4, 0, null, null);
        _aiuiAgent.sendMessage(ttsMsg);

        return true;
    }

    /**
     * Returns false when not connected, an upload is pending, text or resName is missing, the
     * encoded text is too large, resName is unknown, or the sync message could not be sent. A
     * successful send arms polling, and the final result arrives in Lua under the
     * uploadAIUIDynamicEntity key.
     */
    public boolean uploadAIUIDynamicEntity(HashMap args)
    {
        if (checkState() == false) {
            return false;
        }

        if (_aiuiIsSyncing == true) {
            return false;
        }

        String text = (String)args.get("text");
        if (text == null || text.length() == 0) {
            return false;
        }

        // A missing uid becomes an empty string and is still sent, both as id_value and in the
        // pers_param set below.
        String uid = (String)args.get("uid");
        if (uid == null) {
            uid = "";
        }

        String resName = (String)args.get("resName");
        if (resName == null || resName.length() == 0) {
            return false;
        }

        // 开始上传
        boolean syncSent = false;
        // Cleared so polling waits for this upload's sid rather than reusing the previous one.
        _aiuiSyncSid = null;
        try {
            String base64Text = Base64.encodeToString(text.getBytes("utf-8"), Base64.NO_WRAP);
            int dataLen = base64Text.length();
            // 1024 * 9.5 is 9728 Base64 characters; since Base64 turns every 3 bytes into 4
            // characters, 7293 UTF-8 bytes give 9724 and pass, while 7296 bytes give 9728 and are
            // refused.
            if (dataLen >= 1024 * 9.5) { // 一次允许上传的本地数据最大值为9.5k
                // TODO support data size over limit
                return false;
            }

            // 拼装msg.data
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("data", base64Text);

            JSONObject jsonSecondParam = new JSONObject();
            jsonSecondParam.put("id_name", "uid");
            jsonSecondParam.put("id_value", uid);

            String realResName = null;
            // Only these six short names are accepted; each maps to a fixed SDK resource name, and
            // anything else returns false before any message is sent.
            if ("deviceAlias".equals(resName)) {
                realResName = "IFLYTEK.smartH_deviceAlias";
            } else if ("deviceModi".equals(resName)) {
                realResName = "IFLYTEK.smartH_deviceModi";
            } else if ("deviceRoom".equals(resName)) {
                realResName = "IFLYTEK.smartH_deviceRoom";
            } else if ("deviceZone".equals(resName)) {
                realResName = "IFLYTEK.smartH_deviceZone";
            } else if ("deviceRegion".equals(resName)) {
                realResName = "IFLYTEK.smartH_deviceRegion";
            } else if ("deviceScene".equals(resName)) {
                realResName = "IFLYTEK.smartH_deviceScene";
            } else {
                System.err.println("Unknown resource name: " + resName);
                return false;
            }

            jsonSecondParam.put("res_name", realResName);

            jsonParam.put("param", jsonSecondParam);
            byte[] msgData = jsonParam.toString().getBytes("utf-8");

            // The same JSON goes both as the message params string and as the UTF-8 data payload.
            AIUIMessage updateMsg = new AIUIMessage(AIUIConstant.CMD_SYNC,
                    AIUIConstant.SYNC_DATA_SCHEMA, 0, jsonParam.toString(), msgData);
            _aiuiAgent.sendMessage(updateMsg);
            syncSent = true;

        }catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the sync send failed, so the uid is applied to later recordings
        // regardless of the upload result.
        try {
            // 拼装msg.params
            // {"audioparams":{"pers_param":"{\"uid\":\"useridvaluehere\"}"}}
            String jsonParamItem = String.format("{\"uid\":\"%s\"}", uid);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("pers_param", jsonParamItem);

            JSONObject allMsgParams = new JSONObject();
            allMsgParams.put("audioparams", jsonParam);

            String msgParams = allMsgParams.toString();
            AIUIMessage stateMsg = new AIUIMessage(AIUIConstant.CMD_SET_PARAMS, 0, 0, msgParams, null);
            _aiuiAgent.sendMessage(stateMsg);
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (syncSent == false) {
            return false;
        }

        // Set only once the sync was sent. processCmdRtn and shutdown clear it.
        _aiuiIsSyncing = true;
        // One-shot timer; cancel inside run ends the Timer's thread after it fires once, 3 s after
        // the send.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                querySyncStatus();
                timer.cancel();
            }
        }, 3000);

        return true;
    }

    /**
     * Ready means connected with no entity upload pending.
     */
    public boolean isSpeechUnderstandReady()
    {
        if (checkState() == false) {
            return false;
        }

        return !_aiuiIsSyncing;
    }

    /**
     * Both checks are needed: a null agent means none was created or shutdown ran, and -1 means
     * the connected event has not arrived yet.
     */
    private boolean checkState() {
        if (_aiuiAgent == null) {
            return false;
        }
        if (_aiuiState == ServiceState_Disconnected) {
            return false;
        }
        return true;
    }

    /**
     * While an upload is pending and until EVENT_CMD_RETURN stores a non-empty sid, this reschedules
     * itself every 3 s on a new Timer. Once a sid is present it sends one status query and does not
     * reschedule.
     */
    private void querySyncStatus() {
        // A local copy keeps the agent used for sending from becoming null if shutdown runs on
        // another thread between the check and the send.
        AIUIAgent agent = _aiuiAgent;
        if (_aiuiIsSyncing == false || agent == null) {
            return;
        }
        if (_aiuiSyncSid == null || _aiuiSyncSid.length() == 0) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    querySyncStatus();
                    timer.cancel();
                }
            }, 3000);

            return;
        }

        // The answer returns as EVENT_CMD_RETURN with arg1 CMD_QUERY_SYNC_STATUS, where
        // processCmdRtn clears the syncing flag and reports to Lua.
        JSONObject json = new JSONObject();
        try {
            json.put("sid", _aiuiSyncSid);
            AIUIMessage querySyncMsg = new AIUIMessage(AIUIConstant.CMD_QUERY_SYNC_STATUS,
                    AIUIConstant.SYNC_DATA_QUERY, 0, json.toString(), null);
            agent.sendMessage(querySyncMsg);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads cfg/aiui_phone.cfg from assets, parses it as JSON and re-serializes it, so any read or
     * JSON error returns an empty string.
     */
    private String getAIUIParams() {
        String params = "";

        AssetManager assetManager = _context.getResources().getAssets();
        try {
            InputStream ins = assetManager.open("cfg/aiui_phone.cfg");
            byte[] buffer = new byte[ins.available()];

            ins.read(buffer);
            ins.close();

            params = new String(buffer);
            JSONObject bestParams = new JSONObject(params);
            params = bestParams.toString();

        }catch (Exception e) {
            e.printStackTrace();
            params = "";
        }

        return params;
    }

    /**
     * Queues the call onto the Cocos2d-x GL thread and removes the entry right after calling it,
     * so each registered Lua callback is called once.
     */
    private void dispatchLuaCallBack(final String luaCBKey, final Object... objects)
    {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JNIStub.CallLuaCBEntry(luaCBKey, objects);
                JNIStub.RemoveLuaCBEntry(luaCBKey);
            }
        });
    }

    @Override
    public void onEvent(AIUIEvent event) {
        switch (event.eventType) {
            case AIUIConstant.EVENT_CONNECTED_TO_SERVER:
            {
                System.out.println("CONNECT TO SERVER");

                // 唤醒服务汇报
                _aiuiState = AIUIConstant.STATE_IDLE;

                AIUIMessage wakeupMsg = new AIUIMessage(AIUIConstant.CMD_WAKEUP, 0, 0, "", null);
                _aiuiAgent.sendMessage(wakeupMsg);

                dispatchLuaCallBack(LuaCBEntryKey_prepareAIUIEngine, 1);
            }
            break;
            case AIUIConstant.EVENT_SERVER_DISCONNECTED:
            {
                System.out.println("DISCONNECT TO SERVER");

                // Back to -1 so commands are refused again; Lua learns of it through the same
                // prepare key with 0.
                _aiuiState = ServiceState_Disconnected;
                dispatchLuaCallBack(LuaCBEntryKey_prepareAIUIEngine, 0);
            }
            break;
            case AIUIConstant.EVENT_WAKEUP:
            {
                System.out.println("EVENT_WAKEUP");
            }
            break;
            case AIUIConstant.EVENT_SLEEP:
            {
                System.out.println("EVENT_SLEEP");
            }
            break;
            case AIUIConstant.EVENT_VAD:
            {
                switch (event.arg1) {
                    case AIUIConstant.VAD_BOS:
                    {
                        System.out.println("EVENT_VAD_BOS");
                    }
                    break;
                    case AIUIConstant.VAD_EOS:
                    {
                        System.out.println("EVENT_VAD_EOS");
                    }
                    break;
                    case AIUIConstant.VAD_VOL:
                    {
                        System.out.println("Volume : " + String.valueOf(event.arg2));
                    }
                    break;

                    default:
                        break;
                }
            }
            break;
            case AIUIConstant.EVENT_RESULT:
            {
                System.out.println("EVENT_RESULT, isCanceled=" + String.valueOf(_isSpeechUnderstandCanceled));
                // Results arriving after cancelSpeechUnderstand are dropped here until the next
                // start.
                if (_isSpeechUnderstandCanceled == false) {
                    this.processResult(event);
                }
            }
            break;
            case AIUIConstant.EVENT_ERROR:
            {
                String msg = String.format("Error Message：%s\nError Code：%d", String.valueOf(event.info), event.arg1);
                System.out.println("EVENT_ERROR: " + msg);
            }
            break;
            case AIUIConstant.EVENT_START_RECORD:
            {
                System.out.println("EVENT_START_RECORD");
            }
            break;
            case AIUIConstant.EVENT_STOP_RECORD:
            {
                System.out.println("EVENT_STOP_RECORD");
            }
            break;
            case AIUIConstant.EVENT_STATE:
            {
                // Any other arg1 value leaves _aiuiState unchanged.
                switch(event.arg1) {
                    case AIUIConstant.STATE_IDLE:
                    {
                        _aiuiState = AIUIConstant.STATE_IDLE;
                        System.out.println("EVENT_STATE: IDLE");
                    }
                    break;
                    case AIUIConstant.STATE_READY:
                    {
                        _aiuiState = AIUIConstant.STATE_READY;
                        System.out.println("EVENT_STATE: READY");
                    }
                    break;
                    case AIUIConstant.STATE_WORKING:
                    {
                        _aiuiState = AIUIConstant.STATE_WORKING;
                        System.out.println("EVENT_STATE: WORKING");
                    }
                    break;
                }
            }
            break;
            case AIUIConstant.EVENT_CMD_RETURN:
            {
                System.out.println("EVENT_CMD_RETURN");
                this.processCmdRtn(event);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Reads the first item of event.info's data array, its params.sub and its first content entry;
     * a missing key or a failed lookup throws and is only logged, so Lua gets no callback.
     */
    private void processResult(AIUIEvent event) {
        try {
            JSONObject bizParamJson = new JSONObject(event.info);
            JSONObject data = bizParamJson.getJSONArray("data").getJSONObject(0);

            JSONObject params = data.getJSONObject("params");
            JSONObject content = data.getJSONArray("content").getJSONObject(0);

            String sub = (String)params.get("sub");
            if ("nlp".equals(sub) && content.has("cnt_id")) {
                String cnt_id = content.getString("cnt_id");
                // For nlp results the payload is stored in event.data under the content's cnt_id,
                // as UTF-8 JSON.
                byte[] nlpR = event.data.getByteArray(cnt_id);
                String result = new String(nlpR, "utf-8");

                JSONObject nlpJson = new JSONObject(result);
                Object intent = nlpJson.get("intent");
                // An intent whose string form is shorter than 10 characters, such as "{}" with 2,
                // is treated as no intent; otherwise the whole result JSON string goes to Lua.
                if (String.valueOf(intent).length() < 10) {
                    System.out.println("processResult for sub=nlp, no intent, just drop it.");
                    return;
                }

                System.out.println("(event.data)nlp result: " + result);
                dispatchLuaCallBack(LuaCBEntryKey_startSpeechUnderstander, result);
            } else if("tts".equals(sub) == true) {
                System.out.println("processResult for sub=tts, no more work now.");
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processCmdRtn(AIUIEvent event) {
        // arg1 names the command being answered and arg2 carries its return code; a missing
        // sync_dtype yields -1 and reaches the default branch, which only logs.
        if (AIUIConstant.CMD_SYNC == event.arg1) {
            int retcode = event.arg2;
            int syncDataType = event.data.getInt("sync_dtype", -1);
            switch (syncDataType) {
                case AIUIConstant.SYNC_DATA_SCHEMA:
                {
                    // A null sid becomes an empty string, which querySyncStatus treats as not yet
                    // received.
                    _aiuiSyncSid = event.data.getString("sid");
                    if (_aiuiSyncSid == null) {
                        _aiuiSyncSid = "";
                    }
                    // On success the syncing flag stays set; the polling timer now finds the sid
                    // and sends the status query.
                    if (retcode == 0) {
                        // 更新词典命令成功
                        System.out.println("Command CMD_SYNC/SYNC_DATA_SCHEMA succeed, sid=" + _aiuiSyncSid);
                        // 这里等待sync结果事件回调
                    } else {
                        // 更新词典命令失败
                        System.out.println(String.format("Command CMD_SYNC/SYNC_DATA_SCHEMA failed, retcode=%d, info=%s, sid=%s ",
                                retcode, event.info, _aiuiSyncSid));
                        // On failure the flag is cleared, so the polling timer stops at its next
                        // run and Lua gets 0.
                        _aiuiIsSyncing = false;
                        dispatchLuaCallBack(LuaCBEntryKey_uploadAIUIDynamicEntity, 0);
                    }
                }
                break;
                case AIUIConstant.SYNC_DATA_QUERY:
                {
                    // The return of the status query command itself is only logged; the flag is
                    // left for the status answer below.
                    if (retcode == 0) {
                        // 更新词典命令成功
                        System.out.println("Command CMD_SYNC/SYNC_DATA_QUERY succeed");
                    } else {
                        // 更新词典命令失败
                        System.out.println("Command CMD_SYNC/SYNC_DATA_QUERY failed, retcode=" + String.valueOf(retcode));
                    }
                }
                break;

                default:
                {
                    System.out.println(String.format("Unknown command CMD_SYNC/??? Sync Data Type, syncType=%d, retcode=%d",
                            syncDataType, retcode));
                }
                break;
            }
        } else if (AIUIConstant.CMD_QUERY_SYNC_STATUS == event.arg1) {
            int retcode = event.arg2;
            int syncDataType = event.data.getInt("sync_dtype", -1);
            switch (syncDataType) {
                case AIUIConstant.SYNC_DATA_SCHEMA:
                {
                    String jsonInfo = event.data.getString("result");
                    System.out.println("Command CMD_QUERY_SYNC_STATUS/SYNC_DATA_SCHEMA succeed, result=" + jsonInfo);
                }
                break;
                case AIUIConstant.SYNC_DATA_QUERY:
                {
                    // Every path in this branch clears the syncing flag: Lua gets 1 only when
                    // retcode is 0 and the result JSON has error 0, and 0 on a non-zero error, an
                    // unreadable result or a non-zero retcode.
                    String jsonInfo = event.data.getString("result");
                    System.out.println("Command CMD_QUERY_SYNC_STATUS/SYNC_DATA_QUERY succeed, result=" + jsonInfo);

                    // 检查词典syncSid字段状态
                    if (retcode == 0) {
                        // 更新词典命令成功
                        try {
                            JSONObject jsonRet = new JSONObject(jsonInfo);
                            int error = jsonRet.getInt("error");

                            _aiuiIsSyncing = false;
                            dispatchLuaCallBack(LuaCBEntryKey_uploadAIUIDynamicEntity, error == 0 ? 1 : 0);
                        }catch (Exception e) {
                            e.printStackTrace();
                            _aiuiIsSyncing = false;
                            dispatchLuaCallBack(LuaCBEntryKey_uploadAIUIDynamicEntity, 0);
                        }
                    } else {
                        _aiuiIsSyncing = false;
                        dispatchLuaCallBack(LuaCBEntryKey_uploadAIUIDynamicEntity, 0);
                    }
                }
                break;

                default:
                {
                    System.out.println(String.format("Unknown Command CMD_QUERY_SYNC_STATUS/??? Sync Data Type, syncType=%d, retcode=%d",
                            syncDataType, retcode));
                }
                break;
            }
        }
    }
}
