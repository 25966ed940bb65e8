/*
 * Turns calls identified by a callback serial into HTTP requests on the shared OKHttpMgr client
 * and sends back their outcome as an object array. Text calls reply with {isSuccessful, body,
 * headers as JSON}, or {false, "{}", "{}"} when the call itself fails. These are POST with or
 * without JSON-described headers, and GET. A non-2xx status still arrives in the first form, with
 * its body. Image fetches reply with {success, JPEG bytes}, while downloads and uploads each run
 * on a thread of their own and reply with a path or an error message. The okhttp* overloads send
 * no reply and return the Response to the Java caller instead.
 */
package com.zenvanor.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calvoria.mslict.coroutines.CoroutinesKt;
import com.calvoria.mslict.okhttp.OKHttpMgr;
import com.zenvanor.bridge.ZenvaNor;
import com.v2.clhttpclient.utils.GsonUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua-facing HTTP helpers. Async methods answer through ZenvaNor.ReturnCallerSuccess with the
 * caller's cbSn, and every path sends exactly one reply.
 */
public class LBMHTTPNetwork {
    public static final String TAG = "LBMHTTPNetwork";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LBMHTTPNetwork _instance = null;
    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * Holds both the class monitor and the TAG string's monitor while checking _instance, so
     * concurrent first calls build only one instance.
     */
    public static synchronized LBMHTTPNetwork getInstance(){
        synchronized (TAG) {
            if ( _instance == null ) {
                _instance = new LBMHTTPNetwork();
            }
        }
        return _instance;
    }

    /**
     * The header JSON is parsed before any request is made, so an invalid reqHeaderStr throws
     * JSONException to the caller and no reply is sent for cbSn; bodyParams goes to netCall as the
     * POST body unchanged.
     */
    public void netRequestWithHeadersASync(final int cbSn, final String reqUrl, final String reqHeaderStr, final String bodyParams) throws JSONException {

        Headers.Builder builder = getBuilder(reqHeaderStr);
        OKHttpMgr.INSTANCE.netCall(reqUrl, bodyParams, POST, builder.build(),(Function1<Response, Unit>) response -> {
            String responseBody = null;
            try {
                // An OkHttp body can be consumed once, so the string is taken here before the
                // reply is built; a read failure is rethrown from the callback instead of
                // replying.
                responseBody = response.body().string();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // Headers are serialized with Gson so the script side receives one JSON string
            // alongside the body.
            String headers = GsonUtils.toJson(response.headers());
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{response.isSuccessful(),responseBody,headers});
            return null;
        },(Function1<Exception, Unit>) e -> {
            // Runs when netCall reports an exception; the "{}" placeholders keep the three-element
            // shape of a normal reply.
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false,"{}","{}"});
            return null;
        });
    }

    /**
     * Copies every top-level key of the JSON object into a header, e.g.
     * {"Nonce":"ab12","Token":"x"} yields Nonce: ab12, Token: x and X-TraceId-Header: ab12. The
     * Nonce key is required, because JSONObject.get throws JSONException when it is absent.
     */
    private static Headers.Builder getBuilder(String reqHeaderStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(reqHeaderStr);
        Headers.Builder headerBuilder = new Headers.Builder();
        for(Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
            String key = iterator.next();
            headerBuilder.add(key, jsonObject.getString(key));
        }
        // append nonce
        Object nonce = jsonObject.get("Nonce");
        // An empty Nonce adds no trace header; any other value is copied under X-TraceId-Header in
        // addition to the Nonce header the loop already added.
        if(!nonce.equals("")){
            headerBuilder.add("X-TraceId-Header", jsonObject.getString("Nonce"));
        }
        return headerBuilder;
    }

    /**
     * Same reply contract as netRequestWithHeadersASync but with no extra headers, so no
     * header-parsing step runs before the request.
     */
    public void netRequestASync(final int cbSn, final String reqUrl, final String bodyParams) {
        OKHttpMgr.INSTANCE.netCall(reqUrl, bodyParams, POST,(Function1<Response, Unit>) response -> {
            String responseBody = null;
            try {
                responseBody = response.body().string();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            String headers = GsonUtils.toJson(response.headers());
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{response.isSuccessful(),responseBody,headers});
            return null;
        },(Function1<Exception, Unit>) e -> {
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false,"{}","{}"});
            return null;
        });
    }

    public Response okhttpRequest(String reqUrl, String postBody) throws IOException {
        return okhttpRequest(reqUrl,postBody,null);
    }

    /**
     * Builds a POST Request and returns netCall's Response directly, with no cbSn reply; an
     * IOException from netCall reaches the caller.
     */
    public Response okhttpRequest(String reqUrl, String postBody, Headers headers) throws IOException {
        return OKHttpMgr.INSTANCE.netCall(OKHttpMgr.INSTANCE.wrapToRequest(reqUrl,postBody,POST,headers));
    }

    public Response okhttpGET(String reqUrl) throws Exception {
        return okhttpGET(reqUrl,null);
    }

    /**
     * GET variant: the request body is null and the Response goes straight back to the caller.
     */
    public Response okhttpGET(String reqUrl, Headers headers) throws Exception {
        return OKHttpMgr.INSTANCE.netCall(OKHttpMgr.INSTANCE.wrapToRequest(reqUrl,null,GET,headers));
    }

    /**
     * Replies {success, bytes}, with JPEG bytes on success and an empty byte array otherwise. The
     * work runs through CoroutinesKt.executeOnThreads, whose error handler replies {false, empty
     * bytes} for failures raised there.
     */
    public void getNetImage(final int cbSn, String netUrl) {
        CoroutinesKt.executeOnThreads(cbSn, () -> {
            OKHttpMgr.INSTANCE.netCall(netUrl, (Function1<Response, Unit>) response -> {
                //解析图片
                boolean isSuccess = response.isSuccessful();
                byte[] resultBytes = new byte[0];
                if (isSuccess) {
                    try {
                        // Headers.get matches the name case-insensitively, but the value must
                        // equal "image/jpeg" exactly. So "image/jpeg; charset=binary" or
                        // "image/png" goes through decode and re-encode.
                        String httpContentType = response.headers().get("content-type");
                        String mimeType = "image/jpeg";
                        if (mimeType.equals(httpContentType)) {
                            //可直接将jpeg图片返回，避免jpeg --> bitmap --> jpeg 两次格式转换
                            resultBytes = response.body().bytes();
                        } else {
                            InputStream inputStream = response.body().byteStream();
                            // Any other format is decoded to a Bitmap and re-encoded as JPEG at
                            // quality 80, so the caller receives one format.
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                            resultBytes = byteArrayOutputStream.toByteArray();
                        }
                    } catch (Exception e) {
                        // Only the message of the read or decode failure is kept in the rethrown
                        // exception.
                        throw new RuntimeException(e.getMessage());
                    }
                }
                // A non-successful status replies {false, empty bytes} without reading the body.
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{isSuccess, resultBytes});
                return null;
            }, (Function1<Exception, Unit>) e -> {
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, new byte[0]});
                return null;
            });
            return null;
        }, (integer, e) -> {
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, new byte[0]});
            return null;
        });
    }

    public void getNetInfo(final int cbSn, String netUrl) {

        OKHttpMgr.INSTANCE.netCall(netUrl, GET, (Function1<Response, Unit>) response -> {
            String responseBody = null;
            try {
                responseBody = response.body().string();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            String headers = GsonUtils.toJson(response.headers());
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{response.isSuccessful(),responseBody,headers});
            return null;
        },(Function1<Exception, Unit>) e -> {
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false,"{}","{}"});
            return null;
        });
    }

    /**
     * Streams the body to savePath on a new thread, creating the directory tree if needed. Replies
     * {true, absolute file path}, or {false, exception message, "{}"} on any exception.
     */
    public void downloadFile(final int cbSn, String netUrl, String savePath) {
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(netUrl).build();
                Response response = OKHttpMgr.INSTANCE.netCall(request);
                InputStream is = response.body().byteStream();

                // The file name is everything after the last '/', query included:
                // .../files/a.zip?v=2 is saved as a.zip?v=2, and an existing file of that name is
                // overwritten.
                int index = netUrl.lastIndexOf('/');
                String entryName = netUrl.substring(index + 1);

                File dirFile = new File(savePath);
                if(!dirFile.exists()){
                    dirFile.mkdirs();
                }
                File file = new File(dirFile, entryName);
                BufferedInputStream bis = new BufferedInputStream(is);
                OutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    // Copies in 1 KB chunks; read returns -1 only at end of stream, and ch holds
                    // the count actually read, so a short last chunk is written at its true
                    // length.
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    while ((ch = bis.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                    }
                    fos.flush();
                    fos.close();
                    bis.close();
                } finally {
                    // Runs on success and on write failure, releasing the response and closing fos
                    // if the loop threw before its own close.
                    response.close();
                    if (fos != null) {
                        fos.close();
                    }
                }
                // return result
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true, file.getAbsolutePath()});
            } catch (Exception e) {
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, e.getMessage(), "{}"});
            }
        }).start();
    }

    /**
     * PUTs the raw file bytes to netUrl on a new thread and replies {ok, message}. The message is
     * "" on 2xx, "HTTP <code>" otherwise (e.g. "HTTP 403"), or the exception message; a missing or
     * zero-length file is rejected before any request.
     */
    public void uploadFileToUrl(final int cbSn, String netUrl, String localFilePath, String contentType) {
        new Thread(() -> {
            try {
                File file = new File(localFilePath);
                if (!file.exists() || file.length() == 0) {
                    ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, "file not found"});
                    return;
                }
                // A null or empty contentType sends the body with no media type.
                MediaType mediaType = (contentType == null || contentType.isEmpty())
                        ? null : MediaType.parse(contentType);
                RequestBody requestBody = RequestBody.create(mediaType, file);
                Request request = new Request.Builder()
                        .url(netUrl)
                        .put(requestBody)
                        .build();

                Response response = OKHttpMgr.INSTANCE.netCall(request);
                boolean ok = response.isSuccessful();
                String errMsg = ok ? "" : "HTTP " + response.code();

                if (!ok) {
                    // The error body is read only for the log line; a failure while reading it is
                    // ignored so the reply still goes out.
                    String errBody = "";
                    try {
                        if (response.body() != null) {
                            errBody = response.body().string();
                        }
                    } catch (Exception ignored) {}
                    Log.e(TAG,"uploadFileToUrl failed, code=" + response.code() + " body=" + errBody);
                }
                // Closed before replying on both success and failure so the connection is
                // released.
                response.close();

                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{ok, errMsg});
            } catch (Exception e) {
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, e.getMessage()});
            }
        }).start();
    }

}
