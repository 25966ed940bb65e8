/*
 * Static front door for the SDK's HTTP traffic. Each get/post overload forwards to HttpTransport
 * with the same leading true and null arguments and varies only the payload: an empty string, a
 * query string built from a map, or a body the caller supplies. Downloads depend on AppManager's
 * validation state. Before validation the request is stored through
 * HttpTransport.savePendingDownload; afterwards it is wrapped in a RequestTask and handed to
 * TaskExecutor. toJsonBody is a separate helper that builds a JSON body string callers can pass to
 * the String overload of post.
 */
package com.jd.smartcloudmobilesdk.net;

import sdk.internal.core.net.HttpTransport;
import sdk.internal.core.task.DownloadRequest;
import sdk.internal.core.task.PendingDownload;
import sdk.internal.core.task.RequestTask;
import sdk.internal.core.task.TaskExecutor;

import com.jd.smartcloudmobilesdk.init.AppManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetManager {

    /**
     * 下载文件
     * @param url
     * @param savePath
     * @param fileName
     * @param callback
     */
    public static void downLoad(String url,String savePath,String fileName,final ResponseCallback callback) {
        // Until the app is validated the download is not started; url, save path, file name and
        // callback are kept together in one PendingDownload so nothing the caller passed is
        // dropped.
        if(!AppManager.getInstance().isValidated()) {
            HttpTransport.savePendingDownload(new PendingDownload(url,savePath,fileName,callback));
            return;
        }
        DownloadRequest request = new DownloadRequest("DOWN",url,savePath,fileName);
        TaskExecutor.execute(new RequestTask(request, callback));
    }

    /**
     * get请求
     *
     * @param url
     * @param callback
     */
    public static void get(String url, final ResponseCallback callback) {
        HttpTransport.requestGet(true, url, null, "", callback);
    }

    /**
     * post请求
     *
     * @param url
     * @param callback
     */
    public static void post(String url, final ResponseCallback callback) {
        HttpTransport.requestPost(true, url, null, "", callback);
    }

    /**
     * get请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public static void get(String url, final Map<String, Object> params, final ResponseCallback callback) {
        // HttpTransport.toQueryString turns the map into text, which is sent in the same slot that
        // the no-params overload fills with an empty string.
        HttpTransport.requestGet(true, url, null, HttpTransport.toQueryString(params), callback);
    }

    /**
     * post请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public static void post(String url, final Map<String, Object> params, final ResponseCallback callback) {
        HttpTransport.requestPost(true, url, null, HttpTransport.toQueryString(params), callback);
    }

    /**
     * post请求
     *
     * @param url
     * @param body
     * @param callback
     */
    public static void post(String url,String body, final ResponseCallback callback) {
        HttpTransport.requestPost(true, url, null, body, callback);
    }

    /**
     * Puts every map entry into an inner object stored under the single key "json". For example
     * {id=7, on=true} becomes {"json":{"id":7,"on":true}}, with key order not guaranteed. A null
     * map yields an empty string, while an empty map yields {"json":{}}.
     */
    public static String toJsonBody(Map<String, Object> map){
        if(map!=null){
            JSONObject jsonObject=new JSONObject();
            for(Map.Entry<String,Object> entry:map.entrySet()){
                // An entry that put rejects with JSONException is logged and left out rather than
                // aborting the whole body.
                try {
                    jsonObject.put(entry.getKey(),entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject json=new JSONObject();
            try {
                json.put("json", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }else{
            return "";
        }

    }

}
