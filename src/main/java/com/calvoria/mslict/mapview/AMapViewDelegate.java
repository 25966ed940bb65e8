/*
 * Supplies device location and reverse geocoding to a Cocos2d-x game through the AMap location and
 * geocode SDKs. Callers share one AMap location client by reference count: the first start creates
 * it, and the stop that brings the count back to zero destroys it. Each fix is cached under
 * mLocationLock as two strings, posted to native code on the GL thread through JNIStub, and handed
 * to registered map listeners. Reverse geocoding goes either to AMap asynchronously, with the
 * answer arriving in onRegeocodeSearched, or to Google's HTTP geocode service on a worker thread;
 * onCreate must run first so the AMap search object exists.
 */
package com.calvoria.mslict.mapview;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calvoria.mslict.JNIStub;
import com.calvoria.mslict.mslict;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxMapLocationChangedListener;
import org.cocos2dx.lib.Cocos2dxMapLocationProvider;
import org.cocos2dx.lib.Cocos2dxMapUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both the cocos2d-x map location provider and AMap's geocode callback, so the instance
 * that sends an AMap reverse-geocode query also receives its result.
 */
public class AMapViewDelegate extends IntfMapViewDelegate implements Cocos2dxMapLocationProvider, GeocodeSearch.OnGeocodeSearchListener {
    /**
    * 位置获取，lock
    */
    private Object mLocationLock = new Object();
    /**
    * 位置获取，用户个数
    */
    private int mLocationUpdateCallerNumber;
    /**
    * 位置获取，当前位置
    */
    private volatile String mLocation = "";
    /**
    * 位置获取，AMap定位客户端
    */
    private AMapLocationClient mLocationClient = null;
    /**
    * AMap地图逆地址编码，查询对象
    */
    private GeocodeSearch geocoderSearch;
    /**
    * 当前地图位置，含精度
    */
    private volatile String mMapLocation = "";
    /**
    * 地图位置改变事件监听器列表
    */
    private ArrayList<Cocos2dxMapLocationChangedListener> mMapLocationChangedListeners = new ArrayList<Cocos2dxMapLocationChangedListener>();

    /**
     * Callers cast this context to Cocos2dxActivity to post notifications onto the GL thread.
     */
    private Context getContext()
    {
        return mslict.getContext();
    }

    /**
    * 构造
    */
    public AMapViewDelegate() {
    }

    /**
    * 创建地图
    */
    @Override
    public void onCreate(Context ctx)
    {
        // 构造GeocodeSearch对象
        geocoderSearch = new GeocodeSearch(ctx);
        // 添加事件监听器
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 开始获取位置
     * @return 0/调用成功完成， 其他/调用失败
     */
    @Override
    public int startUpdateLocation()
    {
        // Count and client are checked and changed together under one lock, so a concurrent stop
        // cannot destroy the client between the isStarted check and the increment.
        synchronized (mLocationLock) {
            // 成功，则增加mLocationUpdateCallerNumber
            if((null != mLocationClient) && (mLocationClient.isStarted())) {
                // A running client is reused and the caller only joins the count, so three starts
                // leave one client and a count of 3.
                mLocationUpdateCallerNumber++;
                // 如果位置不为空，则激活位置变化
                if ((mLocation != null) && (mLocation.length() > 0) && (!mLocation.equalsIgnoreCase("ERROR"))) {
                    // Without this replay a joining caller would wait up to one 10-second interval
                    // for its first fix; the cached value is skipped when it is empty or "ERROR",
                    // and it is copied to a local so the Runnable sends the value as it is now.
                    final String locationStr = mLocation;
                    ((Cocos2dxActivity) this.getContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JNIStub.LocationMgmtLocationChangedNtf(locationStr);
                        }
                    });
                }
                return 0;
            }
            // 复位为空
            mLocation = "";
            // New-client path: both cached strings are cleared, so getLocation returns "" until
            // this client delivers its first fix.
            mMapLocation = "";
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // 低功耗定位模式：不会使用GPS和其他传感器，仅仅使用网络定位（Wi-Fi和基站定位）；
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            // 需要地址信息，连续定位
            mLocationOption.setNeedAddress(true);
            // Continuous mode with the 10000 ms interval set below keeps fixes arriving until
            // stopUpdateLocation releases the last caller.
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiActiveScan(true);
            // 设置是否允许模拟位置,不允许模拟位置
            mLocationOption.setMockEnable(false);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(10000);
            // 获取位置的Caller增加
            mLocationUpdateCallerNumber++;
            // 定位
            mLocationClient = new AMapLocationClient(this.getContext());
            mLocationClient.setLocationListener(mLocationListener);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mLocationClient.startLocation();
            return 0;
        }
    }

    /**
    * AMap位置获取监听器
    */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // On a nonzero error code the cached strings keep their previous values, only
                // "ERROR" is sent to native code, and map listeners are not called.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    double latiTude = amapLocation.getLatitude();
                    double longTude = amapLocation.getLongitude();
                    float accuracy = amapLocation.getAccuracy();
                    // 得到当前位置
                    final String currentLocation;
                    final String currentMapLocation;
                    synchronized (mLocationLock) {
                        // A fix arriving after the last stop is dropped.
                        if (null == mLocationClient) {
                            return;
                        }
                        // Example: latitude 31.2, longitude 121.5 and accuracy 30.0 give mLocation
                        // "latitude=31.2;longitude=121.5" and mMapLocation
                        // "latitude=31.2;longitude=121.5;accuracy=30.0".
                        mLocation = "latitude=" + Double.toString(latiTude) + ";" + "longitude=" + Double.toString(longTude);
                        // 地址变化
                        mMapLocation = "latitude=" + Double.toString(latiTude) + ";" + "longitude=" + Double.toString(longTude) + ";" + "accuracy=" + Float.toString(accuracy);
                        // 保存值
                        currentLocation = mLocation;
                        // The pair is copied inside the lock so both notifications below carry
                        // values written together, even if another fix overwrites the fields
                        // afterwards.
                        currentMapLocation = mMapLocation;
                    }
                    // 激活变化事件
                    ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // 激活地图变化
                            JNIStub.LocationMgmtLocationChangedNtf(currentLocation);
                        }
                    });
                    // 激活监听事件
                    Cocos2dxMapLocationChangedListener[] listeners = _getMapLocationChangedListeners();
                    // Listeners run on the thread that delivered the fix, not the GL thread, and
                    // are iterated from a snapshot array so they may add or remove listeners
                    // without a ConcurrentModificationException.
                    for (Cocos2dxMapLocationChangedListener listener : listeners) {
                        listener.onMapLocationChanged(currentMapLocation);
                    }
                } else {
                    ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // 激活地图变化
                            JNIStub.LocationMgmtLocationChangedNtf("ERROR");
                        }
                    });
                }
            }
        }
    };

    /**
     * 停止获取位置
     * @return 0/调用成功完成， 其他/调用失败
     */
    @Override
    public int stopUpdateLocation()
    {
        synchronized(mLocationLock) {
            // Clamping at zero keeps an unmatched stop from leaving the count at -1; otherwise the
            // next start would only bring it back to 0 and the stop after it would never reach
            // zero to destroy the client.
            mLocationUpdateCallerNumber--;
            if(mLocationUpdateCallerNumber < 0) {
                mLocationUpdateCallerNumber = 0;
            }

            // The client is torn down only when the last caller leaves; setting it to null makes
            // any fix still in flight be dropped by the listener's null check.
            if((mLocationUpdateCallerNumber == 0) && (mLocationClient != null)) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                mLocationClient = null;
                mLocation = "";
                mMapLocation = "";
            }

            return 0;
        }
    }

    /**
     * 获取位置
     * @return 返回地址, 格式为"latitude=12;longitude=13"
     */
    @Override
    public String getLocation()
    {
        // Read without the lock; the field is volatile, so the latest write is visible, and it is
        // "" before the first fix and after the last stop.
        return mLocation;
    }

    /**
     * 获取调用者的数量
     * @return 调用者的数量
     */
    @Override
    public int getUpdateLocationCallerNumber()
    {
        synchronized(mLocationLock) {
            return mLocationUpdateCallerNumber;
        }
    }

    /**
     * 逆地址编码
     * @param coordinateStr 坐标字符串, 格式为"latitude=12;longitude=13"
     * @param mapType 地图类型,用于确定选择哪家地图进行反地址编码
     * @return 0/调用成功完成， 其他/调用失败
     */
    @Override
    public int reverseGeocode(final String coordinateStr, final String mapType)
    {
        final double latitude;
        final double longitude;

        // 坐标字符串内容获取
        Map<String, String>  valueMap =Cocos2dxMapUtils.pickupValueMap(coordinateStr);
        // Missing or unparsable values default to NaN and fail the check below, which returns -1
        // without sending a notification.
        latitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitude"), Double.NaN);
        longitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitude"), Double.NaN);
        if(Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return -1;
        }

        // 如果是Google地图或不在中国则请求Google
        if(("Google".equalsIgnoreCase(mapType))
          ||(!"AMap".equalsIgnoreCase(mapType))&&(_outOfChinaWithCoordinate(latitude, longitude))) {
            // Google is used when mapType is "Google" in any case, or when mapType is anything but
            // "AMap" (null included) and the point lies outside the box tested by
            // _outOfChinaWithCoordinate; "AMap" always stays on AMap. Example: mapType "" at
            // latitude 48.85, longitude 2.35 goes to Google because 2.35 < 72.004.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The blocking HTTP call runs on its own thread so the caller is not held
                        // for up to the 5-second timeouts; the notification echoes the caller's
                        // original coordinateStr, and a failed lookup posts "" rather than
                        // "ERROR".
                        final String addressStr =
                               _reverseGeocodeGoogleMap(latitude, longitude);
                        ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // 激活反解析结果通知
                                JNIStub.LocationMgmtGeocodeReversedNtf(coordinateStr, addressStr);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }, "reverseGeocodeGoogleMapThread").start();

            // 0 only means the lookup was started; the address arrives later through
            // LocationMgmtGeocodeReversedNtf.
            return 0;
        }

        // 应对查询请求
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        // Asynchronous: the answer comes back through onRegeocodeSearched, so this returns 0
        // without waiting.
        geocoderSearch.getFromLocationAsyn(query);
        return 0;
    }

    /**
     * 添加地图变化改变监听器
     * @param listener 回调函数
     */
    @Override
    public void addMapLocationChangedListener(Cocos2dxMapLocationChangedListener listener)
    {
        if(null == listener) {
            return ;
        }

        // 放到队列中
        synchronized(mMapLocationChangedListeners) {
            // Adding the same listener twice still registers it once, so it is notified once per
            // fix.
            if(!mMapLocationChangedListeners.contains(listener)) {
                mMapLocationChangedListeners.add(listener);
            }
        }
    }

    /**
    * 删除地图变化改变监听器
    * @param listener 回调函数
    */
    @Override
    public void removeMapLocationChangedListener(Cocos2dxMapLocationChangedListener listener)
    {
        if(null == listener) {
            return ;
        }

        // 从队列中删除
        synchronized(mMapLocationChangedListeners) {
            if(mMapLocationChangedListeners.contains(listener)) {
                mMapLocationChangedListeners.remove(listener);
            }
        }
    }

    /**
    * 获取位置
    * @return 返回地址, 格式为"latitude=12;longitude=13;accuracy=123.45;"
    */
    @Override
    public String getCurrentMapLocation()
    {
        // Same visibility rules as getLocation, but the string also carries accuracy.
        return mMapLocation;
    }

    /**
     * 开始获取位置
     * @return 0/调用成功完成， 其他/调用失败
     */
    @Override
    public int startUpdateMapLocation()
    {
        // Map and plain location callers share one counter, so every start through either entry
        // point needs its own stop before the client is destroyed.
        return startUpdateLocation();
    }

    /**
     * 停止获取位置
     * @return 0/调用成功完成， 其他/调用失败
     */
    @Override
    public int stopUpdateMapLocation()
    {
        return stopUpdateLocation();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * Receives results of the AMap path of reverseGeocode and forwards them to native code on the
     * GL thread.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        final String coordinateStr;
        final String addressName;
        if((null != result) && (null != result.getRegeocodeQuery())) {
            double latitude = result.getRegeocodeQuery().getPoint().getLatitude();
            double longitude = result.getRegeocodeQuery().getPoint().getLongitude();
            // The coordinates are rebuilt from the query point, so the text can differ from the
            // caller's: "latitude=12;longitude=13" comes back as "latitude=12.0;longitude=13.0";
            // without a query the string is empty.
            coordinateStr = "latitude=" + String.valueOf(latitude) + ";" + "longitude=" + String.valueOf(longitude);
        } else {
            coordinateStr = "";
        }

        // 1000为查询成功
        if (rCode == 1000) {
            // Any code other than 1000, or a result without a formatted address, is reported as
            // "ERROR".
            if ((null != result) && (null != result.getRegeocodeAddress())
                && (null != result.getRegeocodeAddress().getFormatAddress())) {
                addressName = result.getRegeocodeAddress().getFormatAddress();
            } else {
                addressName = "ERROR";
            }
        } else {
            addressName = "ERROR";
        }

        ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 激活变化事件
                JNIStub.LocationMgmtGeocodeReversedNtf(coordinateStr, addressName);
            }
        });
    }

    /**
     * 通过Google地图进行逆地址编码, 直接读取返回值查询结果
     * @param latitude 纬度
     * @param longitude 经度
     * @return 地址, 失败时为空字符串
     */
    private String _reverseGeocodeGoogleMap(double latitude, double longitude) {
        HttpGet getMethod = null;
        String address = "";

        //创建代表请求的对象
        // the setting google.geocode.server points it elsewhere (a stand-in on this machine)
        String mURL = System.getProperty("google.geocode.server", "http://maps.googleapis.com") + "/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=false";
        // Example: latitude 48.85 and longitude 2.35 on the default host request
        // ".../maps/api/geocode/json?latlng=48.85,2.35&sensor=false".
        getMethod = new HttpGet(mURL);
        DefaultHttpClient mHttpClient= new DefaultHttpClient();
        try {
            HttpParams params = mHttpClient.getParams();
            // The same 5000 ms limit applies to opening the connection and to each wait for data.
            int TIMEOUT_MILLISEC = 5000;
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLISEC);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);
            HttpResponse response = mHttpClient.execute(getMethod); //发送请求
            if(response.getStatusLine().getStatusCode() == 200){ //如果服务器成功地返回响应
                //获得输入流
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String line = "";
                // Lines are joined without separators; this is harmless for JSON, where newlines
                // are only whitespace.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                is.close();

                JSONObject jsonObject = new JSONObject(builder.toString());
                // Any status other than "OK", or any non-200 response, leaves the address as "".
                if("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                    String resultsObject = jsonObject.getString("results");

                    JSONArray jsonArray = new JSONArray(resultsObject);
                    // The first result carrying a formatted_address wins and the loop stops.
                    for(int i=0,size=jsonArray.length();i<size;i++){
                        JSONObject result = jsonArray.getJSONObject(i);
                        String aValue = result.getString("formatted_address");
                        if(null != aValue) {
                            address = aValue;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Network, stream and JSON failures all end here and leave the address "", which the
            // caller posts unchanged.
            e.printStackTrace();
        } finally {
            // Runs on both the success and failure paths, so the client's connections are released
            // either way.
            mHttpClient.getConnectionManager().shutdown();
        }

        return address;
    }

    /**
    * 获取地图位置变化的事件监听器列表
    * @return 所有指定的监听器
    */
    private Cocos2dxMapLocationChangedListener[] _getMapLocationChangedListeners()
    {
        synchronized(mMapLocationChangedListeners) {
            // Copying under the lock gives callers a stable array while listeners are added or
            // removed concurrently.
            return mMapLocationChangedListeners.toArray(new Cocos2dxMapLocationChangedListener[0]);
        }
    }

    /**
     * 检测当前位置是否位于中国
     * @param latitude 纬度
     * @param longitude 经度
     * @return false/位于中国 true/不在中国
     */
    private boolean _outOfChinaWithCoordinate(double latitude, double longitude) {
        // Rough bounding box: longitude 72.004 to 137.8347 and latitude 0.8293 to 55.8271.
        // Example: (39.9, 116.4) lies inside and returns false, so AMap is used; latitude 60.0
        // returns true.
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
    }
}
