/*
 * Sends HTTP or HTTPS calls described by BaseRequest objects and wraps each reply in the
 * BaseResponse that the request itself creates. A Client holds a default host, port and protocol.
 * These fill in whatever a request leaves unset (empty host, protoType -1, port 0) before the URL
 * is built, and the values are written back into the request. There are three transport paths:
 * requestOnce and requestOnce_cost drive HttpURLConnection directly, and requestOnceEx hands the
 * call to HttpProxyRequest. The public request, requestEx and request_cost methods add one resend
 * when a 200 reply fails to parse. The TLS context, the cached socket factory and count are
 * static, so every Client shares them.
 */
package com.open.opensdk.api.client;

import android.text.TextUtils;

import com.open.opensdk.api.utils.BaseLogger;
import com.open.opensdk.api.utils.Utils;
import com.open.opensdk.api.utils.ssl.CertificateHostnameVerifier;
import com.open.opensdk.api.utils.ssl.PlatformX509TrustManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Client {

	public static int PROTO_HTTP = 0;
	public static int PROTO_HTTPS = 1;

	/**
	 * Counter handed to every request.build call; only addCount changes it, under the class lock,
	 * while the request methods read it without that lock.
	 */
	private static int count = 0;
	/**
	 * 静态内部类持有共享的 TLS 上下文，socket 工厂在首次需要时才创建（双重检查加锁）。
	 */
	private static class SingletonHolder {
		private static SSLSocketFactory factory;
		private static SSLContext context;

		static {
			// If getInstance or init throws, the exception is only printed and not rethrown, so
			// the holder class still finishes loading.
			try {
				context = SSLContext.getInstance("TLS");
				context.init(null, PlatformX509TrustManager.getInstance(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Keep-alive HTTPS requests all get this one cached factory; the other HTTPS paths ask the
		 * context for a new factory on every call.
		 */
		public static SSLSocketFactory getSSLSocketFactory() {
			if (factory == null) {
				synchronized (SingletonHolder.class) {
					if (factory == null) {
						factory = context.getSocketFactory();
					}
				}
			}
			return factory;

		}
	}

	public static synchronized void addCount() {
		count++;
	}

	static {
		// A process-wide setting applied once when Client loads, so redirects are followed for
		// every HttpURLConnection opened after that.
		HttpURLConnection.setFollowRedirects(true);
	}

	private String host;
	private int port;
	private int protoType = 0;

	private String buildStrUrl(BaseRequest request) {

		String strUrl = "";

		boolean isHTTPS = false;
		boolean isPortExsit = false;
		String dstIp = "";

		// HOST携带完整URL地址
		int schemeIndex = -1;
		if (-1 != (schemeIndex = request.host.indexOf("https://"))) {

			isHTTPS = true;
			isPortExsit = (request.host.indexOf(":",
					"https://".length()) >= 0);
			dstIp = request.host.substring(schemeIndex
					+ "https://".length(), request.host
					.length());

		} else if (-1 != (schemeIndex = request.host.indexOf("http://"))) {

			isHTTPS = false;
			isPortExsit = (request.host.indexOf(":",
					"http://".length()) >= 0);
			dstIp = request.host.substring(schemeIndex
					+ "http://".length(), request.host.length());

		} else { // HOST没携带URL地址

			isHTTPS = (request.host.endsWith(":443") || request.protoType == PROTO_HTTPS);
			isPortExsit = request.host.indexOf(":") >= 0;
			dstIp = request.host;

		}
		if (isHTTPS) {
			if (!isPortExsit && request.port != 0)

				strUrl = "https://" + dstIp + ":" + request.port
						+ request.getUri();
			else
				strUrl = "https://" + dstIp + request.getUri();
		} else {
			if (!isPortExsit && request.port != 0)
				strUrl = "http://" + dstIp + ":" + request.port
						+ request.getUri();
			else
				strUrl = "http://" + dstIp + request.getUri();
		}
		return strUrl;
	}
	
	/**
	 * Finds the first "token" key, then returns the text between the next two double quotes,
	 * whatever that quoted string is. Escapes are not handled. Example: {"token":"Bearer abc"}
	 * leaves tmp as :"Bearer abc"}, so s=1, e=12 and the result is "Bearer abc". It returns null
	 * when the body is null or the key or either quote is missing.
	 */
	private String parseTokenFormReqBody(String body){
		
		if(body == null)
			return null;
		String token = null;
		
		int index = body.indexOf("\"token\"");
		if((index >= 0) && (index < body.length())){

			String tmp = body.substring(index+"\"token\"".length(),body.length());
			int s = tmp.indexOf("\"");
			if((s >= 0) && (s < tmp.length())){

				int e = tmp.indexOf("\"",s+1);
				if((e >= 0) && (e < tmp.length())){
					token = tmp.substring(s+1, e);
				}
			}
		}

		return token;
	}
	
	/**
	 * Returns null when build fails. Otherwise it fills defaults, builds the URL, sets headers,
	 * sends the body, and reads the reply text only for a 200. Any failure is printed and rethrown
	 * after the connection is closed.
	 */
	private BaseResponse requestOnce(BaseRequest request, int timeout)
			throws Exception {
		
		if(!request.build(count)) {
			BaseLogger.e("Client request building fail.");
			return null;
		}
		
		BaseLogger.i("Client HTTPRequest : " + request.getClass().getSimpleName());
		BaseLogger.d("Client requestOnce method:" + request.getMethod() + ","
				+ "uri:" + request.getUri() + "," + "body:" + request.getBody());

		BaseLogger.d("dinglx HTTPRequest : before change default[host:"
				+ this.host + ",port" + this.port + ",prototype:" + this.protoType 
				+ "][req(" + request.host + request.port + request.protoType + ")]");

		// These defaults are written into the request itself, so a resend of the same object keeps
		// them.
		if(request.host.isEmpty()) {
			request.host = this.host;
		}
		
		if(request.protoType == -1) {
			request.protoType = this.protoType;
		}
		
		if(request.port == 0) {
			request.port = this.port;
		}

		// A static call made before any connection opens, so it is not tied to this one
		// connection.
		PlatformX509TrustManager.setHost(request.host);

		String strUrl = buildStrUrl(request);

		HttpURLConnection connection = null;
		try {

			if (strUrl.indexOf("https://") >= 0) {
				
				connection = (HttpsURLConnection) (new URL(strUrl)).openConnection(); // 构造URL
				((HttpsURLConnection) connection)
						.setHostnameVerifier(CertificateHostnameVerifier
								.getInstance());// 设置主机名验证实例
				
				// keepAlive 1 also sends "Connection: keep-alive" below; any other value sends
				// "close" and uses a fresh factory.
				if(request.getKeepAlive() == 1) {
					((HttpsURLConnection) connection).setSSLSocketFactory(SingletonHolder
							.getSSLSocketFactory());
				} else {
					((HttpsURLConnection) connection).setSSLSocketFactory(SingletonHolder.context
							.getSocketFactory());
				}

			} else {
				connection = (HttpURLConnection) (new URL(strUrl))
						.openConnection(); // 构造URL
			}

			BaseLogger.d("Client requestOnce url:" + strUrl);

			connection.setDoInput(true);
			connection.setUseCaches(false);
			
			connection.setRequestProperty("Content-type", request.getContentType());
			connection.setRequestProperty("Connection", request.getKeepAlive() == 1 ? "keep-alive" : "close");
			
			// Both optional headers are added only when ClientEnvironment returns a non-empty
			// value.
			if (!TextUtils.isEmpty(ClientEnvironment.getCosAuth())) {
				connection.setRequestProperty("CosAuth",ClientEnvironment.getCosAuth());
			}
			if (!TextUtils.isEmpty(ClientEnvironment.getCosReqVer())) {
				connection.setRequestProperty("cos-request-version",ClientEnvironment.getCosReqVer());
			}
			
			// A token taken from the body becomes Authorization only if it contains "Bearer". An
			// iotAccessToken set further down replaces this header.
			String token = parseTokenFormReqBody(request.getBody());
			if((token != null) && (token.contains("Bearer"))){
				connection.setRequestProperty("Authorization", token);
			}
			

			// The timeout is in milliseconds and applies to both connect and read. A value of zero
			// or below leaves the connection's defaults in place.
			if (timeout > 0) {
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}

			// The digest is computed even for GET, and the same value is passed to setHeadvalue so
			// both use identical text.
			String bodyMd5 = Utils.base64Md5(request.getBody());
			connection.setRequestProperty("Content-MD5", bodyMd5);
			
			if (TextUtils.isEmpty(request.iotAccessToken)) {
				request.setHeadvalue(connection, ClientEnvironment.getDcloudUser(),
						ClientEnvironment.getDclouPwd(),
						ClientEnvironment.getClientUaInfo(), bodyMd5);
			} else {
				connection.setRequestProperty("Authorization", request.iotAccessToken);
			}

			// Only the exact string "POST" writes a body, encoded as UTF-8. Every other method
			// value is sent as GET.
			if (request.getMethod().equals("POST")) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream connOut = connection.getOutputStream();
				connOut.write(request.getBody().getBytes("UTF-8"));

				connOut.flush();
				connOut.close();
			} else {
				connection.setRequestMethod("GET");
			}

			// Reading the response code is the step that sends the request and waits for the
			// reply.
			int respCode = connection.getResponseCode();
			StringBuilder sb = new StringBuilder();

			// For any code other than 200 the body stays empty. Lines are joined without their
			// line breaks.
			if (respCode == HttpURLConnection.HTTP_OK) {
				InputStream connIn = connection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connIn, "UTF-8"));
				String tmp = "";
				while ((tmp = reader.readLine()) != null) {
					sb.append(tmp);
				}
				reader.close();
				connIn.close();
			}

			BaseLogger.d("Client requestOnce response, url:" + strUrl + " ,code:"
					+ connection.getResponseCode() + ",msg:"
					+ connection.getResponseMessage() + ",body:"
					+ sb.toString());

			// The response type comes from the request, so the caller's expected subclass depends
			// on createResponse.
			BaseResponse response = request.createResponse();
			response.setCode(connection.getResponseCode());
			response.setDesc(connection.getResponseMessage());
			response.setBody(sb.toString());
			return response;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (connection != null)
				connection.disconnect();
		}

	}

	/**
	 * Sends the call through HttpProxyRequest instead of HttpURLConnection. It returns null when
	 * build fails, when createConnection fails, or when the proxy returns no reply.
	 */
	private BaseResponse requestOnceEx(BaseRequest request, int timeout)
			throws Exception {

		if(!request.build(count)) {
			BaseLogger.e("request building fail.");
			return null;
		}

		BaseLogger.i("HTTPRequest : " + request.getClass().getSimpleName());
		
		BaseLogger.d("dinglx HTTPRequest : before change default[host:"
				+ this.host + ",port" + this.port + ",prototype:" + this.protoType 
				+ "][req(" + request.host + request.port + request.protoType + ")]");

		if(request.host.isEmpty()) {
			request.host = this.host;
		}
		
		if(request.protoType == -1) {
			request.protoType = this.protoType;
		}
		
		if(request.port == 0) {
			request.port = this.port;
		}
		
		PlatformX509TrustManager.setHost(request.host);

		HttpProxyResponse httpProxyResp = null;
		HttpProxyRequest httpProxyReq = new HttpProxyRequest(request.host,
				request.port, request.protoType, request.accessSource);

		// protoType 0 means http and any other value means https. The port is not placed in this
		// default URL.
		String strprefix = request.protoType == 0 ? "http" : "https";
		String strUrl = strprefix + "://" + request.host + request.getUri();
		
		if(!httpProxyReq.createConnection())
			return null;
		
		BaseLogger.d("dinglx HTTPRequest : before strUrl[" + strUrl + "]");
		
		if(request.getClass().getSimpleName().equals("ControlMovePTZ"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + request.uriPrefix + "controlMovePTZ";
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port + request.uriPrefix
						+ "controlMovePTZ";
		}
		else if(request.getClass().getSimpleName().equals("PaaSPTZMove"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + "/things/operation/ptz/move/channels/"
						+ request.paasChannelId;
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port
						+ "/things/operation/ptz/move/channels/"
						+ request.paasChannelId;
			// This case changes the request's own method to PUT. The PaaS cases below set POST,
			// which also stays on the request object.
			request.setMethod("PUT");			
		}		
		else if(request.getClass().getSimpleName().equals("PaaSPTZStepMove"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + "/things/operation/ptz/step/move/channels/"
						+ request.paasChannelId;
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port
						+ "/things/operation/ptz/step/move/channels/"
						+ request.paasChannelId;
			request.setMethod("POST");
		}
		else if(request.getClass().getSimpleName().equals("PaaSStreamUrlChannelTalk"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + "/media/delivery/talk/channels/"
						+ request.paasChannelId;
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port
						+ "/media/delivery/talk/channels/"
						+ request.paasChannelId;
			request.setMethod("POST");
		}
		else if(request.getClass().getSimpleName().equals("PaaSStreamUrlDeviceTalk"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + "/media/delivery/talk/devices/"
						+ request.paasChannelId;
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port
						+ "/media/delivery/talk/devices/"
						+ request.paasChannelId;			
			request.setMethod("POST");
		} 
		else if(request.getClass().getSimpleName().equals("PaaSStreamUrlFilePlayback"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + "/media/delivery/v2/fileplayback/channels/"
						+ request.paasChannelId;
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port
						+ "/media/delivery/v2/fileplayback/channels/"
						+ request.paasChannelId;			
			request.setMethod("POST");
		}
		else if(request.getClass().getSimpleName().equals("PaaSStreamUrlTimePlayback"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + "/media/delivery/v2/playback/channels/"
						+ request.paasChannelId;
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port
						+ "/media/delivery/v2/playback/channels/"
						+ request.paasChannelId;			
			request.setMethod("POST");
		}
		else if(request.getClass().getSimpleName().equals("PaaSStreamUrlVisualTalk"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + "/media/delivery/visualtalk/channels/"
						+ request.paasChannelId;
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port
						+ "/media/delivery/visualtalk/channels/"
						+ request.paasChannelId;			
			request.setMethod("POST");
		}
		else if(request.getClass().getSimpleName().equals("PaaSStreamUrlReal"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + "/media/delivery/real/channels/"
						+ request.paasChannelId;
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port
						+ "/media/delivery/real/channels/"
						+ request.paasChannelId;			
			request.setMethod("POST");
		}
		else if(request.getClass().getSimpleName().equals("PaaSGenerateRecordUrlById"))
		{
			if (request.host.indexOf(":") >= 0)
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + "/storage/records/generateRecordUrlById/channels/"
						+ request.paasChannelId;
			else
				strUrl = (request.protoType == 0 ? "http" : "https") + "://"
						+ request.host + ":" + request.port
						+ "/storage/records/generateRecordUrlById/channels/"
						+ request.paasChannelId;
			
			request.setMethod("POST");
		}
		
		BaseLogger.d("dinglx HTTPRequest : after strUrl[" + strUrl + "]");
		
		// A static setter, so the prefix is shared by every proxy request rather than only this
		// one.
		HttpProxyRequest.setUrlPrefix(request.uriPrefix);
		
		String authorization;
		// A non-empty paasAccessToken selects the PaaS header form; otherwise getHeadvalue builds
		// it. The token must not be null, since length() is called on it.
		if (request.paasAccessToken.length() > 0)
		{
			authorization = request.getPaasHeadvalue(request.paasAccessToken);
		}
		else
		{
			authorization = request.getHeadvalue();
		}
		
		// The body is passed as text together with the keep-alive flag, index and priority taken
		// from the request.
		httpProxyResp = httpProxyReq.request(strUrl, request.getMethod(),
				request.getContentType(), authorization, request.getBody(),
				false, timeout, request.getKeepAlive(), request.getIndex(), request.getPriority());

		if (httpProxyResp == null) {
			return null;
		}

		BaseResponse response = request.createResponse();
		response.setCode(httpProxyResp.getRespCode());
		response.setDesc(httpProxyResp.getRespMsg());
		response.setBody(httpProxyResp.getBody());

		// The proxy connection is closed only after code, message and body are copied into the
		// response.
		httpProxyReq.close();

		return response;
	}

	/**
	 * Works like requestOnce, except that it always sends "Connection: close", always uses a fresh
	 * TLS factory, skips the trust manager host step, and times the exchange into totalTime[0].
	 */
	private BaseResponse requestOnce_cost(BaseRequest request, long[] latency,
			long[] totalTime, int timeout) throws Exception {

		if(!request.build(count)) {
			BaseLogger.e("request building fail.");
			return null;
		}

		BaseLogger.i("HTTPRequest : " + request.getClass().getSimpleName());

		BaseLogger.d("dinglx HTTPRequest : before change default[host:"
				+ this.host + ",port" + this.port + ",prototype:" + this.protoType
				+ "][req(" + request.host + request.port + request.protoType + ")]");
		
		if(request.host.isEmpty()) {
			request.host = this.host;
		}

		if(request.protoType == -1) {
			request.protoType = this.protoType;
		}
		
		if(request.port == 0) {
			request.port = this.port;
		}
		
		String strUrl = buildStrUrl(request);

		HttpURLConnection connection = null;
		
		try {
			if (strUrl.indexOf("https://") >= 0) {
				connection = (HttpsURLConnection) (new URL(strUrl)).openConnection(); // 构造URL
				((HttpsURLConnection) connection)
						.setHostnameVerifier(CertificateHostnameVerifier
								.getInstance());// 设置主机名验证实例
				((HttpsURLConnection) connection)
						.setSSLSocketFactory(SingletonHolder.context
								.getSocketFactory());
			} else {
				connection = (HttpURLConnection) (new URL(strUrl))
						.openConnection(); // 构造URL
			}

			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-type", request.getContentType());
			connection.setRequestProperty("Connection", "close");
			
			if (!TextUtils.isEmpty(ClientEnvironment.getCosAuth())) {
				connection.setRequestProperty("CosAuth",ClientEnvironment.getCosAuth());
			}
			if (!TextUtils.isEmpty(ClientEnvironment.getCosReqVer())) {
				connection.setRequestProperty("cos-request-version",ClientEnvironment.getCosReqVer());
			}
			String token = parseTokenFormReqBody(request.getBody());
			// Unlike requestOnce, any token found in the body is sent as Authorization, even
			// without "Bearer".
			if (token != null) {
				connection.setRequestProperty("Authorization", token);
			}
			

			if (timeout > 0) {
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}

			String bodyMd5 = Utils.base64Md5(request.getBody());
			connection.setRequestProperty("Content-MD5", bodyMd5);
			request.setHeadvalue(connection, ClientEnvironment.getDcloudUser(),
					ClientEnvironment.getDclouPwd(),
					ClientEnvironment.getClientUaInfo(), bodyMd5);

			// The clock starts just before the body is opened for POST, or just before connect for
			// GET. Building the request and setting headers are not counted.
			long start = 0;
			if (request.getMethod().equals("POST")) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				start = System.currentTimeMillis();
				OutputStream connOut = connection.getOutputStream();
				connOut.write(request.getBody().getBytes("UTF-8"));

				connOut.flush();
				connOut.close();
			} else {
				connection.setRequestMethod("GET");
				start = System.currentTimeMillis();
				connection.connect();
			}

			int respCode = connection.getResponseCode();
			// The time in milliseconds up to the response code, before the body is read. Example:
			// start 1000 and a reply at 1250 store 250. totalTime must hold at least one element.
			totalTime[0] = System.currentTimeMillis() - start;
			StringBuilder sb = new StringBuilder();

			if (respCode == HttpURLConnection.HTTP_OK) {
				InputStream connIn = connection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connIn, "UTF-8"));
				String tmp = "";
				while ((tmp = reader.readLine()) != null) {
					sb.append(tmp);
				}
				reader.close();
				connIn.close();
			}

			BaseResponse response = request.createResponse();
			response.setCode(connection.getResponseCode());
			response.setDesc(connection.getResponseMessage());
			response.setBody(sb.toString());
			return response;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (connection != null)
				connection.disconnect();

		}

	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getProtoType() {
		return protoType;
	}

	/**
	 * Sends once. If the status is 200 but parse(apiId) returns false, it resends once and returns
	 * that second response whether or not it parsed. Non-200 and null responses come back
	 * unchanged. The unchecked cast means a wrong T fails only where the caller uses the result.
	 */
	public <T extends BaseResponse> T request(BaseRequest request, int timeout)
			throws Exception {

		BaseResponse response = requestOnce(request, timeout);

		if (response != null) {
			BaseLogger.i("HTTPResponse: " + response.getCode() + " " + response.getDesc());
			if (response.getCode() == HttpURLConnection.HTTP_OK) {
				boolean success = response.parse(request.getApiId());
				int retryCount = 1;
				// retryCount 1 allows at most one extra attempt, and each attempt calls build
				// again with the current count.
				while (!success && retryCount != 0) {

					response = requestOnce(request, timeout);
					retryCount--;
					success = response.parse(request.getApiId());
				}
			}
		}

		return (T) response;
	}

	/**
	 * Rebuilds a request from a nested RequestData object. Example: an instance of
	 * com.x.GetFoo$RequestData loads com.x.GetFoo, creates it with its no-arg constructor and
	 * stores the data in its public field "data". Returns the response's public "data" field only
	 * for status 200 with apiRetCode "1000" or "0", and null otherwise.
	 */
	@SuppressWarnings({ "unchecked" })
	public <T> T request(Object requestData, int timeout) throws Exception {

		String dataType = requestData.getClass().getName();
		// Any class name that does not end in "$RequestData" returns null before reflection is
		// tried.
		if (!dataType.endsWith("$RequestData"))
			return null;

		dataType = dataType.substring(0, dataType.length()
				- "$RequestData".length());

		@SuppressWarnings("rawtypes")
		Class clazz = Class.forName(dataType);
		BaseRequest request = (BaseRequest) clazz.newInstance();

		request.getClass().getField("data").set(request, requestData);

		BaseResponse resp = request(request, timeout);

		if ((resp != null)
				&& (resp.getCode() == HttpURLConnection.HTTP_OK)
				&& (resp.getApiRetCode().equals("1000") || resp.getApiRetCode()
						.equals("0"))) {

			return (T) resp.getClass().getField("data").get(resp);
		}

		return null;
	}

	/**
	 * The same one-resend-on-parse-failure rule as request, applied to the proxy path.
	 */
	public <T extends BaseResponse> T requestEx(BaseRequest request, int timeout)
			throws Exception {

		BaseResponse response = requestOnceEx(request, timeout);

		if (response != null) {
			BaseLogger.i("HTTPResponse: " + response.getCode() + " " + response.getDesc());
			if (response.getCode() == HttpURLConnection.HTTP_OK) {
				boolean success = response.parse(request.getApiId());
				int retryCount = 1;
				while (!success && retryCount != 0) {

					response = requestOnceEx(request, timeout);
					retryCount--;
					success = response.parse(request.getApiId());
				}
			}
		}

		return (T) response;
	}

	/**
	 * Each attempt overwrites totalTime[0], so after a resend it holds the second attempt's time.
	 */
	public <T extends BaseResponse> T request_cost(BaseRequest request,
			long[] latency, long[] totalTime, int timeout) throws Exception {

		BaseResponse response = requestOnce_cost(request, latency, totalTime,
				timeout);

		if (response != null) {
			BaseLogger.i("HTTPResponse: " + response.getCode() + " "
					+ response.getDesc());

			if (response.getCode() == HttpURLConnection.HTTP_OK) {
				boolean success = response.parse(request.getApiId());
				int retryCount = 1;
				while (!success && retryCount != 0) {

					response = requestOnce_cost(request, latency, totalTime,
							timeout);
					retryCount--;
					success = response.parse(request.getApiId());
				}
			}
		}
		return (T) response;
	}

	/**
	 * Also passes the host to the trust manager at once, unlike setMediaHost, which changes only
	 * the stored default.
	 */
	public void setHost(String host, int protoType) {
		this.host = host;
		this.protoType = protoType;
		PlatformX509TrustManager.setHost(host);
	}

	public void setMediaHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setProtoType(int protoType) {
		this.protoType = protoType;
	}
}
