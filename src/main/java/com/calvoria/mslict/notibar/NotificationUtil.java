/*
 * Maps device type codes to drawable icons and to output channel names, and loads or greys icon
 * bitmaps. Type codes may carry a version suffix such as _V2, which getClsNoVer and GetImgPath
 * strip before looking the type up in the two static tables filled once by the static block.
 * getVidx translates a requested port index into the channel name used by that device type.
 * getImageFromAssetsFile turns a "directory:id" icon string into a bitmap read from the app
 * assets, and grey builds a desaturated copy of a bitmap.
 */
package com.calvoria.mslict.notibar;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.calvoria.mslict.R;
import com.calvoria.mslict.mslict;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationUtil {
    /**
     * Device type without version suffix to drawable resource id; GetImgPath gives types missing
     * here the SL_OL icon.
     */
    private static HashMap<String, Integer> _imgPath = new HashMap<String, Integer>();
    /**
     * Device type to a table from requested index to channel name. Several types share one inner
     * map instance, so editing the table of one type changes every type that was put with the same
     * map.
     */
    private static HashMap<String, HashMap<String, String>> _devIOMap;

    static {
        // 逻辑单品
        _imgPath.put("SL_OL", R.drawable.plug_default_on);
        // 空气检测仪
        _imgPath.put("OD_WE_OT1", R.drawable.plug_default_on);
        // 人体检测仪
        _imgPath.put("OD_WE_PEL", R.drawable.eye_light_on);
        // 逻辑墙壁插座
        _imgPath.put("SL_OL_U", R.drawable.plug_u_on);
        _imgPath.put("SL_OL_2", R.drawable.plug_default_on);
        _imgPath.put("SL_OL_3C", R.drawable.plug_default_on);
        _imgPath.put("SL_OL_UK", R.drawable.plug_uk_on);
        _imgPath.put("SL_OL_DE", R.drawable.plug_de_on);
        // 逻辑USB盒子
        _imgPath.put("SL_OL_UL", R.drawable.plug_ul_on);
        // 智能开关
        _imgPath.put("SL_SW_RC", R.drawable.switch_on);
        _imgPath.put("SL_SF_RC", R.drawable.switch_on);
        _imgPath.put("SL_OL_W", R.drawable.hongyan_on);
        // 多路开关
        _imgPath.put("SL_SW_CP1", R.drawable.outlet_1_on);
        _imgPath.put("SL_SW_CP2", R.drawable.outlet_2_on);
        _imgPath.put("SL_SW_CP3", R.drawable.outlet3_on);
        _imgPath.put("SL_SW_IF1", R.drawable.outlet_1_on);
        _imgPath.put("SL_SW_IF2", R.drawable.outlet_2_on);
        _imgPath.put("SL_SW_IF3", R.drawable.outlet3_on);
        _imgPath.put("SL_SF_IF1", R.drawable.outlet_1_on);
        _imgPath.put("SL_SF_IF2", R.drawable.outlet_2_on);
        _imgPath.put("SL_SF_IF3", R.drawable.outlet3_on);
        _imgPath.put("SL_SW_FE1", R.drawable.outlet_1_on);
        _imgPath.put("SL_SW_FE2", R.drawable.outlet_2_on);
        _imgPath.put("SL_SW_RC1", R.drawable.outlet_1_on);
        _imgPath.put("SL_SW_RC2", R.drawable.outlet_2_on);
        _imgPath.put("SL_SW_RC3", R.drawable.outlet3_on);
        _imgPath.put("SL_MC_ND1", R.drawable.outlet_1_on);
        _imgPath.put("SL_MC_ND2", R.drawable.outlet_2_on);
        _imgPath.put("SL_MC_ND3", R.drawable.outlet3_on);
        _imgPath.put("SL_SW_ND1",  R.drawable.outlet_1_on);
        _imgPath.put("SL_SW_ND2",  R.drawable.outlet_2_on);
        _imgPath.put("SL_SW_ND3",  R.drawable.outlet3_on);
        _imgPath.put("scene",  R.drawable.ai_stateless_on);
        _imgPath.put("SL_SW_NS1",  R.drawable.outlet_1_on);
        _imgPath.put("SL_SW_NS2",  R.drawable.outlet_2_on);
        _imgPath.put("SL_SW_NS3",  R.drawable.outlet3_on);
        _imgPath.put("SL_SW_RC4",  R.drawable.outlet3_on);
        _imgPath.put("SL_SW_MJ1",  R.drawable.outlet_1_on);
        _imgPath.put("SL_SW_MJ2",  R.drawable.outlet_2_on);
        _imgPath.put("SL_SW_MJ3",  R.drawable.outlet3_on);
        _imgPath.put("SL_NATURE",  R.drawable.outlet3_on);
        // 逻辑调光灯
        _imgPath.put("SL_LI_WW", R.drawable.bulb_on);
        // 调光开关
        _imgPath.put("SL_SW_DM1", R.drawable.bulb_on);
        // 逻辑三插
        _imgPath.put("SL_OE_3C", R.drawable.plug_default_on);
        _imgPath.put("SL_OE_DE", R.drawable.plug_default_on);
        // 空气质量检测仪
        _imgPath.put("SL_CP_AIR", R.drawable.cp_air_dev_icon);

        _devIOMap = new HashMap<>();
        // 开关相关的设备ver映射
        HashMap<String, String> _dimmer = new HashMap<>();
        _dimmer.put("P1", "L1");
        _devIOMap.put("SL_LI_WW", _dimmer);
        _devIOMap.put("SL_OE_3C", _dimmer);
        _devIOMap.put("SL_OE_DE", _dimmer);
        _devIOMap.put("SL_OE_W", _dimmer);
        _devIOMap.put("SL_MC_ND1", _dimmer);
        _devIOMap.put("SL_SW_MJ1", _dimmer);
        _devIOMap.put("SL_SW_BS1", _dimmer);
        _devIOMap.put("SL_SW_ND1", _dimmer);
        _devIOMap.put("SL_CP_AIR", _dimmer);

        HashMap<String, String> _Dual = new HashMap<>();
        _Dual.put("P1", "L1");
        _Dual.put("P2", "L2");
        _devIOMap.put("SL_MC_ND2", _Dual);
        _devIOMap.put("SL_SW_ND2", _Dual);
        _devIOMap.put("SL_SW_MJ2", _Dual);
        _devIOMap.put("SL_SW_BS2", _Dual);

        HashMap<String, String> _Trip = new HashMap<>();
        _Trip.put("P1", "L1");
        _Trip.put("P2", "L2");
        _Trip.put("P3", "L3");
        _devIOMap.put("SL_SW_MJ3", _Trip);
        _devIOMap.put("SL_MC_ND3", _Trip);
        _devIOMap.put("SL_SW_ND3", _Trip);
        _devIOMap.put("SL_NATURE", _Trip);
        _devIOMap.put("SL_SW_BS3", _Trip);
        _devIOMap.put("SL_SW_RC4", _Trip);
        _devIOMap.put("SL_SW_CP4", _Trip);
        _devIOMap.put("SL_SW_NS6", _Trip);
    }

    /**
     * Types absent from _devIOMap pass the index through unchanged, while a listed type returns
     * null for any index it does not define. Example: ("SL_SW_ND2_V3", "P2") strips to SL_SW_ND2
     * and gives "L2"; "P3" on that type gives null; ("SL_OL", "P1") gives "P1".
     */
    public static String getVidx(String ver, String reqIdx){
        ver = getClsNoVer(ver);
        if (_devIOMap.containsKey(ver)){
            if (_devIOMap.get(ver).containsKey(reqIdx)) {
                return _devIOMap.get(ver).get(reqIdx);
            }else{
                return null;
            }
        }else {
            return reqIdx;
        }
    }

    public static String getClsNoVer(String type){
        // The greedy first group and the anchored _V plus at least one digit remove only a
        // trailing version: "SL_SW_ND1_V12" becomes "SL_SW_ND1", while "SL_SW_ND1_V" comes back
        // unchanged.
        final Pattern pattern = Pattern.compile("(.*)(_V\\d+)$");
        final Matcher matcher = pattern.matcher(type);

        if (matcher.find()) {
            type = matcher.group(1);
        }
        return type;
    }

    public static Integer getDrawIcon(String ver) {
        // Returns null for an unknown type; the key must already be stripped of its version
        // suffix.
        return _imgPath.get(ver);
    };

    public static final Bitmap grey(Bitmap bitmap) {
        // ARGB_4444 keeps the alpha channel but stores four bits per component, so the copy has
        // coarser colour than an 8-bit-per-channel source.
        Bitmap faceIconGreyBitmap = Bitmap.
                createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(),
                        Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(faceIconGreyBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns each pixel into a grey of its luminance as it is drawn, leaving alpha
        // as is.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter =
                new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return faceIconGreyBitmap;
    }

    public static int GetImgPath(String devType){
        // Unlike getClsNoVer, \d* also accepts a bare _V at the end, so "SL_OL_V" is cut to
        // "SL_OL" here.
        final Pattern pattern = Pattern.compile("(.*)\\_V\\d*$");
        final Matcher matcher = pattern.matcher(devType);

        if (matcher.find()) {
            devType = matcher.group(1); // Group 1 contains the type without the version suffix
        }

        Integer value = getDrawIcon(devType);
        // Unknown types fall back to the SL_OL entry, which the static block adds, so the unboxing
        // on return always has a value.
        if (value == null){
            value = getDrawIcon("SL_OL");
        }
        return value;
    }

    public static Bitmap getImageFromAssetsFile(String iconStr) {
        mslict mslIct = mslict.getMslIctInstance();
        // An empty string gives no bitmap; the length call means iconStr must not be null.
        if (iconStr.length() == 0){
            return null;
        }
        AssetManager am = mslIct.getResources().getAssets();
        // 创建一个正则匹配器
        String regex = "^(.*)\\:(\\d*)$";
        // Group 1 is greedy, so the split is at the last colon and the id may be empty. Example:
        // "home:12" reads images/iconlib/home/12_on.png, and "home:" reads
        // images/iconlib/home/_on.png.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(iconStr);
        if (matcher.find()){
            String iconDir = matcher.group(1);
            String iconId = matcher.group(2);
            StringBuilder sb = new StringBuilder();
            sb.append("images/iconlib/");
            sb.append(iconDir);
            sb.append("/");
            sb.append(iconId);
            sb.append("_on.png");
            String assetsPath = sb.toString();
            Bitmap image = null;
            try {
                // 在指定的assets读取指定名字的文件，也包含后缀名，返回一个InputStream
                InputStream is = am.open(assetsPath);
                if (is != null) {
                    // 将InputStream转换成Bitmap对象
                    image = BitmapFactory.decodeStream(is);
                    // 一旦Bitmap转换成功，关闭InputStream对象
                    is.close();
                } else {
                    return null;
                }
            }catch (FileNotFoundException e){
                // A missing asset is logged with the looked-up path, and image stays null for the
                // return below.
                Log.d("HomeApp", "自定义图标资源未找到" + sb);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return image;
        } else {
            return null;
        }
    }
}
