/*
 * An Android bound service whose binder offers two things: playing a sound from the app assets
 * through one shared MediaPlayer, and sending JSON HTTP POST requests in the background. The
 * player is created in onCreate and released in onDestroy, so play and stop calls only work in
 * between. mNumberOfLoops is shared between playBackgroundSound, stopPlayBackgroundSound and the
 * completion listener, and each of them changes it while synchronized on mPlayer. httpAjaxCall
 * returns at once, and an AsyncTask runs the requests.
 */
package com.calvoria.mslict;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.FileDescriptor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MslIctService extends Service
{
    private static       String  TAG                     = "MslictService";

    public static final  String  EXTRA_FRONT_NOTIFICATION= "com.calvoria.mslict.MslIctService.FRONT_NOTIFICATION";

    private static final String CHANNEL_ID = "LifeSmartSound";

    /**
     * A negative value means loop without end; a positive value is the number of plays left,
     * counted down by the completion listener; 0 means playback has finished.
     */
    private int          mNumberOfLoops = -1;
    private MediaPlayer  mPlayer;

    public MslIctService()
    {
    }

    @Override
    public void onCreate()
    {
        Log.e(TAG, "MslictService onCreate()");
        
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(true);
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() { // 这个监听一定要设置，不然错误发生后不会回调OnCompletionListener
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log.e("mslict", "MediaPlayerCauseError what:" + String.valueOf(what) + ";extra=" + String.valueOf(extra));
                return false; //如果true：表示处理了问题，不回调OnCompletionListener，非常坑，所以返回false
            }
        });
        // Completion is not reported while looping is on, so this counts down only finite plays.
        // Example: loops=3 plays, then restarts at 2 and at 1, and stops at 0, giving three plays.
        // Both loops=0 and loops=1 end after one play, because -1 is clamped to 0.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Serializes the countdown with play and stop calls, which reset the counter under
                // the same monitor.
                synchronized(mPlayer){
                    if(mNumberOfLoops < 0) return;

                    mNumberOfLoops--;
                    if(mNumberOfLoops < 0) mNumberOfLoops = 0;
                    if(mNumberOfLoops == 0){
                        mPlayer.stop();
                    }else {
                        mPlayer.start();
                    }
                }
            }
        });

        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        Log.e(TAG, "MslictService onDestroy()");
       
        // Playback is stopped before the player is released.
        stopPlayBackgroundSound();
        if(mPlayer != null) {
            synchronized (mPlayer) {
                try {
                    mPlayer.release();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new binder, and every binder forwards to this one service instance
        // and its player.
        return new MslictServiceBinder();
    }
    
    /**
     * fullname is an asset path opened with AssetManager.openFd. Returns -1 for a null name, no
     * player, or any failure while opening, preparing or starting; otherwise returns 0.
     */
    public int playBackgroundSound(String fullname, int loops)
    {
        if(fullname == null) return -1;
        if(mPlayer == null)
            return -1;

        synchronized (mPlayer){
            try {
                if(mPlayer.isPlaying()) mPlayer.stop();
                mNumberOfLoops = -1;
            }catch(Exception e){
                e.printStackTrace();
            }

            try{
                mNumberOfLoops = loops;
                AssetFileDescriptor afd = getAssets().openFd(fullname);
                try {
                FileDescriptor fd = afd.getFileDescriptor();
                // reset puts the player back into the idle state, which setDataSource requires
                // after an earlier prepare, start or stop.
                mPlayer.reset();
                mPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor can be closed once setDataSource has returned; prepare then
                    // works from the data source already set.
                    afd.close();
                }

                mPlayer.prepare();
                mPlayer.setLooping(mNumberOfLoops < 0); //default on Android: play only onece unless setLooping(true);
                mPlayer.start();
            }catch(Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        return 0;
    }

    /**
     * Turns looping off before stopping and resets the counter to -1, so a late completion
     * callback returns early. Returns 0 even if stopping threw; -1 only when there is no player.
     */
    public int stopPlayBackgroundSound()
    {
        if(mPlayer == null)
            return -1;

        synchronized (mPlayer){
            try{
                if(mPlayer.isPlaying()) {
                    mPlayer.setLooping(false);
                    mPlayer.stop();
                }
                mNumberOfLoops = -1;
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    class MslictServiceBinder extends Binder implements SoundServiceIntf, HttpAjaxCallServiceIntf
    {
        @Override
        public int playBackgroundSound(String fullname, int loops) {
            return MslIctService.this.playBackgroundSound(fullname, loops);
        }

        @Override
        public int stopPlayBackgroundSound() {
            return MslIctService.this.stopPlayBackgroundSound();
        }
        
        @Override
        public int httpAjaxCall(String jsonArrayStr)
        {
            // An AsyncTask instance can execute only once, so each call builds a new one; the JSON
            // text goes in through the constructor rather than through execute.
            HttpRequestAsyncTask task = new HttpRequestAsyncTask(jsonArrayStr);
            task.execute();
            return 0; //Direct return "Successed", ignore the async task result
        }
    }

    public interface SoundServiceIntf
    { 
        int playBackgroundSound(String fullname, int loops);
        int stopPlayBackgroundSound();
    }
    
    public interface HttpAjaxCallServiceIntf
    {
        //returns 0 once the request has been queued; the requests themselves run asynchronously
        int httpAjaxCall(String jsonHttpRequest);
    }

    /**
     * json text format:
     * [
     {"url":url1, "params":{...}},
     {"url":url2, "params":{...}},
     {"url":url3, "params":{...}},
     ...
     ]
     */
    class HttpRequestAsyncTask extends AsyncTask<String, Integer, String>
    {
        private String  _jsonStr;

        public HttpRequestAsyncTask(String httpRequest) {
            _jsonStr = httpRequest;
        }

        @Override
        protected String doInBackground(String... params)
        {
            String responseInfo = null;

            if(_jsonStr == null) return "HTTP request is NULL.";

            try {
                JSONArray jsonArray = new JSONArray(_jsonStr);
                for(int i=0; i<jsonArray.length(); i++)
                {
                    // getString gives the element as JSON text, which is then parsed again as an
                    // object.
                    String strJsonObj = jsonArray.getString(i);
                    JSONObject jsonObj = new JSONObject(strJsonObj);

                    String url = jsonObj.getString("url");

                    JSONObject paramsObj = jsonObj.getJSONObject("params");

                    HttpPost  request = new HttpPost(url);
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-Type", "application/json");
        
                    // The params object is sent as a UTF-8 JSON body.
                    StringEntity entity = new StringEntity(paramsObj.toString(), "UTF-8"); //Use JSON format parameters
                    entity.setContentType("application/json");

                    request.setEntity(entity); 

                    HttpClient httpClient = new DefaultHttpClient();
                    // Only the connect timeout (60000 ms) is set here; no socket read timeout is
                    // set on this client.
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(60000));

                    try {
                    HttpResponse response = httpClient.execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();

                    if (statusCode == HttpStatus.SC_OK) {
                        responseInfo = EntityUtils.toString(response.getEntity()); 
                        System.out.println("call HttpPost returns:"+ url + "," + responseInfo );
                        
                        // A 200 reply counts as success when "ok" appears anywhere in the body.
                        if(responseInfo.indexOf("ok") == -1) responseInfo = "Failed. Post:" + responseInfo;
                        else                                 responseInfo = null;
                    } else {
                        responseInfo = "Failed. Response status code:" + statusCode;
                    }
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
               return e.toString();
            }

            return responseInfo;
        }

        /**
         * The result string is discarded.
         */
        @Override
        protected void onPostExecute(String result)
        {
        }
    }
    
}
