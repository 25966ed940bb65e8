/*
 * Sends Wi-Fi credentials to devices through two provisioning paths: an EasyLink FTC session and
 * an AirKiss task. The EasyLink session is held in _elapi, so each start must be followed by a
 * stop before another start is accepted.
 */
package com.calvoria.mslict;

import android.content.Context;
import android.util.Log;

import com.calvoria.airkiss.AirKissEncoder;
import com.calvoria.airkiss.AirKissTask;
import com.mxchip.easylink.EasyLinkAPI;
import com.mxchip.easylink.FTCListener;

import java.util.HashMap;

public class OpenDevCfg {
	private Context _context;
    private EasyLinkAPI _elapi;
    public OpenDevCfg(Context context){
    		_context= context;
    }
    /**
     * While a session is still held, this returns "EIE" and starts nothing. Otherwise it returns
     * null, and the listener only writes the outcome to the log.
     */
    public String SetWifiODCfg_MFRESH_M8088(String ssid, String pwd){
    	if(_elapi!=null){
    		return "EIE";
    	}
    	_elapi= new EasyLinkAPI(_context);
    	_elapi.startEasyLink_FTC(_context, ssid, pwd, new FTCListener() {
			
			@Override
			public void onFTCfinished(String ip, String jsonString) {
				Log.d("FTCEnd", "ip="+ip+",jsonString="+jsonString);				
			}
			
			@Override
			public void isSmallMTU(int MtuMisStd) {
				Log.d("isSmallMTU", String.valueOf(MtuMisStd));
			}
		});
    	return null;
    }
    public String StopWifiODCfg_MFRESH_M8088(int mode){
    	if(_elapi!=null){
    		_elapi.stopEasyLink();
    		_elapi= null;
    	}
    	return null;
    }
    private int random;
    public String SetWifiODCfg_AirKiss(HashMap hms){
		String ssid= (String) hms.get("ssid");
		String pwd= (String) hms.get("pwd");
		
		random= CommUtils.toInteger(hms.get("random"));
		Log.d("AirKissSet", ssid+", pwd:"+pwd);
		// The random value is narrowed to a char, so only its low 16 bits reach the encoder.
		final AirKissEncoder ake= new AirKissEncoder(ssid, pwd, (char)random);
		final AirKissTask akt= new AirKissTask(_context, ake);
		// The cast requires the context given to the constructor to be a mslict instance.
		mslict.runOnUiThread(((mslict) _context).mHandler, new Runnable(){
			@Override
			public void run() {
				akt.execute();				
			}
		});
		return null;
	}
}
