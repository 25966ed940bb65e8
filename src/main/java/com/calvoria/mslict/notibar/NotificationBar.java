/*
 * Keeps one persistent notification that shows up to three rows, each either a scene or a device
 * fetched from the server, with buttons that run the scene or toggle a device output. SetLoginInfo
 * stores the static login map, registers or drops the button receiver, and then calls Refresh.
 * Refresh sends a widget query through NotiBarHttpRequestAsyncTask, turns the reply into BoxBase
 * rows with parseJSONResult and redraws the notification with refresSubViews. A button click comes
 * back as a broadcast to ButtonBroadcastReceiver, which finds the row in the last parsed list,
 * sends a command and then refreshes. doCancelNotification sets the static destroyed flag before
 * clearing the login, so no notification is reposted until InitializeNoticationBar clears the flag
 * on a later login.
 */
package com.calvoria.mslict.notibar;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.calvoria.mslict.CommUtils;
import com.calvoria.mslict.R;
import com.calvoria.mslict.mslict;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RemoteViews content set up by the constructor is not what gets posted; every redraw builds
 * its own RemoteViews tree and posts that instead.
 */
public class NotificationBar extends RemoteViews {
    public static final String TAG = "NotificationBar";
    /**
     * Each displayed row gets its own broadcast action: row i uses ACTION_BUTTON_ID[i]. This is
     * why parseJSONResult keeps at most three rows.
     */
    private static final String ACTION_BUTTON_STYLE_1 = "Broadcast_item1";
    private static final String ACTION_BUTTON_STYLE_2 = "Broadcast_item2";
    private static final String ACTION_BUTTON_STYLE_3 = "Broadcast_item3";

    /**
     * Returns false when OEMAPP is "Y" or show is "N", and true otherwise. Both keys must be
     * present in item, because equals is called directly on each looked-up value.
     */
    public static Boolean checkforshow(HashMap<String,Object> item) {
        if(item.get("OEMAPP").equals("Y"))
            return false;
        if(item.get("show").equals("N"))
            return false;
        return true;
    }

    /**
     * Routes a button broadcast by its cgy extra. "ai" runs the scene with the given id, "ep"
     * toggles the output named by idx on device id, and any other category is ignored.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String cgy = intent.getStringExtra("cgy");
            String id = intent.getStringExtra("id");

            if (cgy.equals("ai")) {
                DoExecuteAI(id);
            }else if(cgy.equals("ep")) {
                String idx = intent.getStringExtra("idx");
                DoExecuteLight(id,idx);
            }
        }
    }

    /**
     * Context used to register and unregister the button receiver; it is fixed when the object is
     * built.
     */
    private final Context mslictInst = mslict.getContext();
    /**
     * Rows from the latest successful parse. Button clicks resolve their id against this list, so
     * a click acts on the rows that were last drawn.
     */
    private ArrayList<BoxBase> _moList = null;
    /**
     * Replaced with a new tree on every redraw instead of being updated in place.
     */
    private RemoteViews _mRemoteView = null;
    private NotificationManagerCompat _mNotificationManager;
    /**
     * Greyed icons keyed by row cls. Every row of a given cls shows the icon built for the first
     * row of that cls that was drawn, even if later rows name a different icon.
     */
    private HashMap<String,Bitmap> _mBitmaps = new HashMap<String,Bitmap>();
    private Intent registerReceiverIntent = null;
    
    /**
     * 保存系统通知的ID
     */
    private static int notifyID = 126;
    /**
     * Non-null exactly while registered. InitializeNoticationBar checks it to avoid a second
     * registration, and SetLoginInfo(null) checks it to decide whether to unregister.
     */
    private ButtonBroadcastReceiver _bReceiver;
    /**
     * Static, so every instance shares it; null means logged out. It also supplies familyid to
     * requests and editurl to the header row.
     */
    private static HashMap<String,Object> _loginInfos;
    private static final String[] ACTION_BUTTON_ID = {
            ACTION_BUTTON_STYLE_1,
            ACTION_BUTTON_STYLE_2,
            ACTION_BUTTON_STYLE_3
    };

    public NotificationBar(String packageName, int layoutId) {
        super(packageName, layoutId);
        _mNotificationManager = NotificationManagerCompat.from(mslict.getMslIctInstance().getApplicationContext());
    }

    /**
     * Clears the destroyed flag even when the receiver already exists, so a login after
     * doCancelNotification lets Refresh post again. RECEIVER_NOT_EXPORTED stops other apps from
     * delivering to the receiver; the button intents name this package, so they still arrive.
     */
    public void InitializeNoticationBar() {
        hasDestroy = false;
        if(_bReceiver!=null)
            return;
        _bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BUTTON_STYLE_1);
        intentFilter.addAction(ACTION_BUTTON_STYLE_2);
        intentFilter.addAction(ACTION_BUTTON_STYLE_3);
        registerReceiverIntent = ContextCompat.registerReceiver(mslictInst, _bReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Static stop flag set by doCancelNotification. While it is true, Refresh returns at once and
     * nothing is posted.
     */
    private static Boolean hasDestroy = false;

    /**
     * A map without a "uid" entry is treated as a logout. A login registers the receiver; a logout
     * unregisters it and forgets it, so the next login registers a new one. Refresh runs in both
     * cases, so a logout leaves a header-only notification unless hasDestroy is set.
     */
    public void SetLoginInfo(HashMap<String,Object> loginInfo) {
        if (loginInfo != null) {
            if(loginInfo.get("uid")==null)
                loginInfo = null;
        }

        _loginInfos = loginInfo;
        if (_loginInfos != null) {
            InitializeNoticationBar();
        } else {
            if(_bReceiver!=null)
                mslictInst.unregisterReceiver(_bReceiver);
            _bReceiver = null;
        }
        Refresh();
    }

    public void Refresh() {
        try {
            if (hasDestroy)
                return;
            // When logged out, the header-only notification is posted without querying the server.
            if (_loginInfos == null) {
                refresSubViews(null);
                return;
            }
            HashMap<String, Object> args = new HashMap<String, Object>();

            try {
                JSONObject paramsObj = new JSONObject();
                args.put("method", "query.QueryWidget");
                args.put("params", paramsObj);
                // When familyid is present it is passed along with the query.
                if(_loginInfos!=null&&_loginInfos.containsKey("familyid")) {
                    args.put("familyid",_loginInfos.get("familyid"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // CommUtils builds the call text from the method name, the args and the login map.
            // That text becomes the only element of a JSON array, which forms the request body.
            String vCall = CommUtils.getJsonCallDesc("query.QueryWidget", "AgtCallA", args, _loginInfos);
            JSONArray reqJsonAry = new JSONArray();
            reqJsonAry.put(vCall);
            String requestMsg = reqJsonAry.toString();
            final NotiBarHttpRequestAsyncTask request = new NotiBarHttpRequestAsyncTask(requestMsg, new NotiBarHttpRequestAsyncTask.IntfOnHttpRequestResult() {
                @Override
                public void onResult(String data) {
                    // A null reply leaves _moList and the posted notification as they were.
                    if (data != null) {
                        _moList = parseJSONResult(data);
                        refresSubViews(_moList);
                    }
                }
            });
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the reply into at most three rows. The reply must have status "ok" and a message
     * string holding a JSON array whose elements are themselves JSON text; a message shorter than
     * five characters, such as "[]", counts as empty. Scenes need cgy "ai" with cls "scene",
     * devices need cgy "ep" with at least one kept output, and anything else is skipped. Because
     * result is filled only after the loop, a JSONException in any element returns an empty list.
     */
    private ArrayList<BoxBase> parseJSONResult(String jsonStr){
        ArrayList<BoxBase> result = new ArrayList<BoxBase>();
        try {
            JSONObject recode = new JSONObject(jsonStr);
            String status = recode.getString("status");
            if (!"ok".equals(status)) {
                return result;
            }
            String message = recode.getString("message");
            if (message == null) {
                return result;
            }
            if (message.length() < 5) {
                return result;
            }
            JSONArray tms = new JSONArray(message);
            ArrayList<BoxBase> array = new ArrayList<BoxBase>();
            for (int i = 0, len = tms.length(); i < len; i++) {
                JSONObject tm = new JSONObject(tms.getString(i));
                String cgy = tm.getString("cgy");
                String cls = tm.getString("cls");

                BoxBase box = null;
                if ("ai".equals(cgy) && "scene".equals(cls)) {

                    box = new BoxAI();
                    BoxAI item = (BoxAI) box;
                    String ts = tm.getString("stat_ts");
                    // stat_ts is read as seconds and scaled to milliseconds. Device valts further
                    // down is passed to Date without scaling.
                    Date d = new Date(Long.parseLong(ts) * 1000);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    item.tsTitle = sdf.format(d);

                } else if ("ep".equals(cgy)) {

                    box = new BoxEP();
                    BoxEP item = (BoxEP) box;
                    item.ioList = new ArrayList<BoxIO>();

                    JSONObject data = new JSONObject(tm.getString("data"));
                    String ts = "";

                    // indexOf == 0 tests whether cls starts with the prefix. Both of these classes
                    // read only point P1; for OD_WE_OT1 the state comes from v.
                    if (cls.indexOf("OD_WE_OT1") == 0) {
                        String idx = "P1";
                        JSONObject pt = new JSONObject(data.getString(idx));
                        BoxIO point = new BoxIO();
                        point.type = pt.getInt("type");
                        point.value = pt.getInt("v");
                        point.idx = idx;
                        point.me = tm.getString("me");
                        point.agtid = tm.getString("agtid");
                        ts = pt.getString("valts");
                        item.AddIO(point);
                    } else if (cls.indexOf("OD_WE_PEL") == 0) {
                        String idx = "P1";
                        JSONObject pt = new JSONObject(data.getString(idx));
                        BoxIO point = new BoxIO();
                        point.type = pt.getInt("type");
                        // Here the state comes from the parity of type instead of v: type 3 gives
                        // 1 and type 2 gives 0.
                        point.value = pt.getInt("type") % 2;
                        point.idx = idx;
                        point.me = tm.getString("me");
                        point.agtid = tm.getString("agtid");
                        ts = pt.getString("valts");
                        item.AddIO(point);
                    } else {
                        // For other device classes, each data key is mapped through
                        // NotificationUtil.getVidx. Only keys that map to O, O1 to O3 or L1 to L3
                        // become outputs.
                        Iterator<String> iterator = data.keys();
                        while (iterator.hasNext()) {
                            String idx = iterator.next().toString();
                            String which = NotificationUtil.getVidx(cls, idx);
                            if (TextUtils.isEmpty(which))
                                continue;
                            if (which.equals("O") ||
                                    which.equals("O1") ||
                                    which.equals("O2") ||
                                    which.equals("O3") ||
                                    which.equals("L1") ||
                                    which.equals("L2") ||
                                    which.equals("L3")) {} else {
                                continue;
                            }
                            JSONObject pt = new JSONObject(data.getString(idx));
                            BoxIO point = new BoxIO();
                            point.type = pt.getInt("type");
                            point.value = pt.getInt("v");
                            point.idx = idx;
                            point.me = tm.getString("me");
                            point.agtid = tm.getString("agtid");
                            String vts = pt.getString("valts");
                            // ts keeps the greatest valts by string comparison, which matches
                            // numeric order only for digit strings of equal length. The initial ""
                            // loses to any non-empty value.
                            if (vts.compareTo(ts) > 0) {
                                ts = vts;
                            }
                            item.AddIO(point);
                        }
                    }

                    // A device with no kept outputs is dropped. Otherwise ts, the P1 valts or the
                    // newest valts, becomes the row's time text.
                    if (item.ioList.size() != 0) {
                        Date d = new Date(Long.parseLong(ts));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        item.tsTitle = sdf.format(d);
                    } else {
                        box = null;
                    }
                }

                if (box != null) {
                    box.id = tm.getString("id");
                    box.cgy = cgy;
                    box.cls = cls;
                    box.agtid = tm.getString("agtid");

                    // A missing or null name shows as "--/--", and a missing icon becomes "".
                    String name = "--/--";
                    if (!tm.isNull("name")) {
                        name = tm.getString("name");
                    }
                    box.name = name;
                    box.stat = tm.getInt("stat");

                    String icon = "";
                    if (!tm.isNull("icon")) {
                        icon = tm.getString("icon");
                    }
                    box.icon = icon;
                    array.add(box);
                }
            }
            // Keeps the first three rows in reply order, one for each entry of ACTION_BUTTON_ID.
            for (int i = 0; i < array.size() && result.size() < 3; i++) {
                BoxBase box = array.get(i);
                result.add(box);
            }
            return result;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Linear search by id over the last parsed list. It returns null when there is no list or no
     * match, and both click handlers then do nothing.
     */
    private BoxBase getMOByID(String id) {
        if(_moList!=null)
            for(int i=0;i<_moList.size();i++) {
                if(_moList.get(i).id.equals(id))
                    return _moList.get(i);
            }
        return null;
    }

    /**
     * Posts the redraw to the UI thread through mslict.runOnUiThread; the lock covers only the
     * posting, not the drawing. A null moList draws the header only.
     */
    private void refresSubViews(final ArrayList<BoxBase> moList) {
        synchronized (this) {
            final mslict mslictInst = mslict.getMslIctInstance();
            mslict.runOnUiThread(mslictInst.mHandler, new Runnable() {
                @Override
                public void run() {
                    // A new tree for every call means no row from an earlier redraw carries over.
                    // removeAllViews also clears any children that the layout itself gives
                    // main_view.
                    _mRemoteView = new RemoteViews(mslictInst.getPackageName(), R.layout.notibar_main_view);
                    try {
                        _mRemoteView.removeAllViews(R.id.main_view);
                        notificationAddContentItem(_mRemoteView, R.id.main_view, moList);
                        if (moList != null) {
                            for (int i = 0; i < moList.size(); i++) {
                                BoxBase box = moList.get(i);
                                String cgy = box.cgy;
                                if (cgy.equals("ai")) {
                                    BoxAI aiItem = (BoxAI) box;
                                    // PendingIntents compare intents without their extras. Giving
                                    // each row a different action stops FLAG_UPDATE_CURRENT from
                                    // overwriting one row's id extras with another's.
                                    notificationAddSceneItem(_mRemoteView, R.id.main_view, aiItem, ACTION_BUTTON_ID[i]);
                                } else if (cgy.equals("ep")) {
                                    BoxEP epItem = (BoxEP) box;
                                    notificationAddLightItem(_mRemoteView, R.id.main_view, epItem, ACTION_BUTTON_ID[i]);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    NotificationCompat.Builder builder = null;
                    Notification notification;
                    // From Android O on, the notification is built on a channel with the decorated
                    // custom style. Older versions use the builder without a channel and
                    // setContent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notification = new NotificationCompat.Builder(mslictInst, Utils.NOTIFICATION_CHANNEL_SPEEDY).
                                setSmallIcon(R.drawable.preview2)
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                                .setCustomBigContentView(_mRemoteView)
                                .setAutoCancel(false).build();
                    } else {
                        builder = new NotificationCompat.Builder(mslictInst);
                        builder.setContent(_mRemoteView).setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        builder.setSmallIcon(R.drawable.preview2);
                        notification = builder.build();
                    }

                    // On both paths the expanded view is set to the same RemoteViews.
                    notification.bigContentView = _mRemoteView;
                    // The fixed notifyID makes each redraw replace the single notification instead
                    // of adding another.
                    _mNotificationManager.notify(notifyID, notification);
                }
            });
        }
    }
    
    /**
     * Order matters here: hasDestroy is set first, so the Refresh inside SetLoginInfo(null)
     * returns before posting, and only then is the shown notification cancelled.
     */
    public void doCancelNotification() {
        hasDestroy = true;
        SetLoginInfo(null);
        if(_mNotificationManager!=null)
            _mNotificationManager.cancel(notifyID);
    }
    /**
     * Builds the header row. Tapping the row or Open starts the activity whose class is that of
     * mslict.getContext(). Edit starts the same activity, with editurl as its data when the login
     * map has one.
     */
    public void notificationAddContentItem(RemoteViews views, int i, ArrayList<BoxBase> moList) {
        final mslict mslictInst = mslict.getMslIctInstance();
        RemoteViews outletsView = new RemoteViews(mslictInst.getPackageName(), R.layout.notibar_content);
        Intent mainIntent = new Intent(mslictInst, mslict.getContext().getClass());
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 and later require a mutability flag on PendingIntents. Request codes 1 and 2
        // keep the Open and Edit PendingIntents apart.
        PendingIntent mainPdIntent = PendingIntent.getActivity(mslictInst, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        outletsView.setOnClickPendingIntent(R.id.notibar_content, mainPdIntent);
        outletsView.setOnClickPendingIntent(R.id.Open, mainPdIntent);

        Intent editIntent = new Intent(mslictInst, mslict.getContext().getClass());
        if(_loginInfos!=null) {
            if(_loginInfos.containsKey("editurl")) {
                editIntent.setData(Uri.parse((String)_loginInfos.get("editurl")));
            }
        }else {
            // When logged out, Edit does the same as Open.
            editIntent = mainIntent;
        }
        PendingIntent editdPdIntent = PendingIntent.getActivity(mslictInst, 2, editIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        outletsView.setOnClickPendingIntent(R.id.Edit, editdPdIntent);

        // Labels are Chinese only when the locale country is CN; the language alone does not
        // decide it.
        Boolean chinese = mslictInst.getResources().getConfiguration().locale.getCountry().equals("CN");
        outletsView.setTextViewText(R.id.Open, chinese?"首页":"Open");
        outletsView.setTextViewText(R.id.Edit, chinese?"编辑":"Edit");

        // The divider line is hidden when no rows follow the header.
        if(moList==null||moList.size()==0) {
            outletsView.setViewVisibility(R.id.logoLine, View.GONE);
        }

        views.addView(i, outletsView);
    }

    /**
     * Adds a scene row with its icon, name, formatted time and a single button in the third slot;
     * the other two slots are hidden. Clicking the button broadcasts the row's action with the
     * scene id and cgy "ai".
     */
    public void notificationAddSceneItem(RemoteViews views, int i, BoxAI aiItem,String action) {
        final mslict mslictInst = mslict.getMslIctInstance();
        RemoteViews outletsView = new RemoteViews(mslictInst.getPackageName(), R.layout.notibar_item);
        try {
            Bitmap bm = null;
            // On a cache miss, the asset named by the row icon is tried first, then a raw resource
            // chosen by cls. The greyed result is cached under cls, and the source bitmap is
            // recycled.
            if(!_mBitmaps.containsKey(aiItem.cls)) {
                Bitmap src = NotificationUtil.getImageFromAssetsFile(aiItem.icon);
                if(src==null) {
                    try (InputStream is = mslictInst.getResources().openRawResource(NotificationUtil.GetImgPath(aiItem.cls))) {
                        src = BitmapFactory.decodeStream(is);
                    }
                }
                bm = NotificationUtil.grey(src);
                _mBitmaps.put(aiItem.cls,bm);
                if(src!=null&&!src.isRecycled()) {
                    src.recycle();
                    System.gc();
                }
            } else {
                bm = _mBitmaps.get(aiItem.cls);
            }
            outletsView.setImageViewBitmap(R.id.custom_icon, bm);
            outletsView.setImageViewResource(R.id.dev_outlet3, R.drawable.ai_on);
            outletsView.setTextViewText(R.id.title, aiItem.name);
            outletsView.setTextViewText(R.id.memo, aiItem.tsTitle);
            outletsView.setViewVisibility(R.id.dev_outlet1, View.GONE);
            outletsView.setViewVisibility(R.id.dev_outlet2, View.GONE);
            Intent intent3 = new Intent(action);
            intent3.setPackage(mslictInst.getPackageName());
            intent3.putExtra("id", aiItem.id);
            intent3.putExtra("cgy", "ai");
            // Request code 1 is shared by all scene rows; the per-row action is what keeps their
            // PendingIntents distinct.
            PendingIntent pendingIntent3 = PendingIntent.getBroadcast(mslictInst, 1, intent3, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            outletsView.setOnClickPendingIntent(R.id.dev_outlet3, pendingIntent3);

            views.addView(i, outletsView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a device row whose toggle buttons are right-aligned into the three slots. Each button
     * broadcasts the row's action with id, idx and cgy "ep".
     */
    public void notificationAddLightItem(RemoteViews views, int i, BoxEP epItem,String action) {
        final mslict mslictInst = mslict.getMslIctInstance();
        RemoteViews outletsView = new RemoteViews(mslictInst.getPackageName(), R.layout.notibar_item);
        Intent intent = new Intent(action);
        intent.setPackage(mslictInst.getPackageName());

        ArrayList<BoxIO> outlets = epItem.ioList;
        // Removes outputs whose icon contains "NA". The list is epItem.ioList itself, so removed
        // points also disappear from _moList, and later clicks for them find nothing. Walking
        // backwards keeps removals from shifting entries not yet visited.
        for(int pos=outlets.size()-1;pos>=0;pos--) {
            BoxIO item = outlets.get(pos);
            if(!TextUtils.isEmpty(item.icon)&&item.icon.contains("NA")) {
                outlets.remove(pos);
            }
        }

        try {
            int len = outlets.size();
            // Unused left slots are hidden. With zero outputs nothing is hidden and the loop below
            // does not run.
            if (len == 1) {
                outletsView.setViewVisibility(R.id.dev_outlet1, View.GONE);
                outletsView.setViewVisibility(R.id.dev_outlet2, View.GONE);
            } else if (len == 2) {
                outletsView.setViewVisibility(R.id.dev_outlet1, View.GONE);
            }
            // Example: len 2 gives base 1, so slots 1 and 2 show outputs 0 and 1. With more than
            // three outputs base is negative, and negative j matches no case; len 4 shows outputs
            // 1 to 3.
            int base = 3 - len;
            for (int j = base,k=0; j < 3; j++,k++) {
                BoxIO point = outlets.get(k);
                int type = point.type % 2;
				// The same intent is refilled for each button, so its extras name the output of
				// the current slot.
				intent.putExtra("id", epItem.id);
                intent.putExtra("idx", point.idx);
                intent.putExtra("cgy", "ep");				
                // Intents within one row differ only in their extras, so each slot uses its own
                // request code from 1 to 3. An odd type shows the "on" image.
                switch (j) {
                    case 0: {
                        outletsView.setImageViewResource(R.id.dev_outlet1, type == 1 ? R.drawable.switchbtn_click_on2 : R.drawable.switchbtn_click_off2);
                        PendingIntent pendingItenmt = PendingIntent.getBroadcast(mslictInst, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                        outletsView.setOnClickPendingIntent(R.id.dev_outlet1, pendingItenmt);
                        break;
                    }
                    case 1: {
                        outletsView.setImageViewResource(R.id.dev_outlet2, type == 1 ? R.drawable.switchbtn_click_on2 : R.drawable.switchbtn_click_off2);
                        PendingIntent pendingItenmt2 = PendingIntent.getBroadcast(mslictInst, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                        outletsView.setOnClickPendingIntent(R.id.dev_outlet2, pendingItenmt2);
                        break;
                    }
                    case 2: {
                        outletsView.setImageViewResource(R.id.dev_outlet3, type == 1 ? R.drawable.switchbtn_click_on2 : R.drawable.switchbtn_click_off2);
                        PendingIntent pendingItenmt3 = PendingIntent.getBroadcast(mslictInst, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                        outletsView.setOnClickPendingIntent(R.id.dev_outlet3, pendingItenmt3);
                        break;
                    }
                }
            }
            Bitmap bm = null;
            if(!_mBitmaps.containsKey(epItem.cls)) {
                Bitmap src = NotificationUtil.getImageFromAssetsFile(epItem.icon);
                if(src==null) {
                    try (InputStream is = mslictInst.getResources().openRawResource(NotificationUtil.GetImgPath(epItem.cls))) {
                        src = BitmapFactory.decodeStream(is);
                    }
                }
                bm = NotificationUtil.grey(src);
                _mBitmaps.put(epItem.cls, bm);
                if(src!=null&&!src.isRecycled()) {
                    src.recycle();
                    System.gc();
                }
            } else {
                bm = _mBitmaps.get(epItem.cls);
            }
            outletsView.setImageViewBitmap(R.id.custom_icon, bm);

            String name = epItem.name;
            Boolean chinese = mslictInst.getResources().getConfiguration().locale.getCountry().equals("CN");

            // stat 1 shows the plain name. Any other value appends an offline marker, in Chinese
            // when the country is CN.
            String postTitle = epItem.stat==1?name:(name+(chinese?" | 失联":" | offline"));

            outletsView.setTextViewText(R.id.title, postTitle);

            outletsView.setTextViewText(R.id.memo, epItem.tsTitle);
            views.addView(i, outletsView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a scene by sending an EpCmd with act RunA to the scene's agent; any non-null reply
     * triggers a Refresh.
     */
    private void DoExecuteAI(String id) {
        BoxAI box = (BoxAI) getMOByID(id);
        if(box!=null) {
            HashMap<String, Object> agtObj = new HashMap<String, Object>();
            agtObj.put("tag", "m");
            agtObj.put("agt", box.agtid);
            agtObj.put("sid", "me/ai");
            agtObj.put("act", "RunA");
            if (_loginInfos != null && _loginInfos.containsKey("familyid")) {
                agtObj.put("familyid", _loginInfos.get("familyid"));
            }

            HashMap<String, Object> cmdObj = new HashMap<String, Object>();
            cmdObj.put("agt", box.agtid);
            // The greedy match takes everything after the last slash: "a/b/7" gives "7". An id
            // with no slash sends nothing.
            Matcher m = Pattern.compile(".*\\/(.*)$").matcher(box.id);
            if (m.find()) {
                cmdObj.put("id", m.group(1));
                agtObj.put("args", cmdObj);
            } else {
                return;
            }

            String vCall = CommUtils.getJsonCallDesc("query.EpCmd", "AgtCallA", agtObj, _loginInfos);
            JSONArray reqJsonAry = new JSONArray();
            reqJsonAry.put(vCall);

            String requestMsg = reqJsonAry.toString();

            final NotiBarHttpRequestAsyncTask request = new NotiBarHttpRequestAsyncTask(requestMsg, new NotiBarHttpRequestAsyncTask.IntfOnHttpRequestResult() {
                @Override
                public void onResult(String data) {
                    if (data != null) {
                        Refresh();
                    }
                }
            });
            request.execute();
        }
    }

    /**
     * Toggles one output. The output is looked up by idx in the cached row, and the method returns
     * without sending when it is not found.
     */
    private void DoExecuteLight(String id,String idx) {
        BoxEP box = (BoxEP)getMOByID(id);
        if(box!=null) {
            BoxIO point = null;
            for(int i=0;i<box.ioList.size();i++) {
                if(box.ioList.get(i).idx.equals(idx)) {
                    point = box.ioList.get(i);
                    break;
                }
            }
            if(point==null)
                return;

            HashMap<String,Object> agtObj = new HashMap<String,Object>();
            agtObj.put("tag", "m");
            agtObj.put("agt", box.agtid);
            agtObj.put("sid", "me/ep");
            agtObj.put("act", "rfSetA");

            HashMap<String,Object> cmdObj = new HashMap<String,Object>();
            cmdObj.put("agt",box.agtid);
            cmdObj.put("tag","m");
            cmdObj.put("me",point.me);
            cmdObj.put("idx",point.idx);
            // Flips the parity and adds 128 to the type. Example: type 1 with value 1 sends type
            // 128 and val 0; type 0 with value 0 sends type 129 and val 1.
            cmdObj.put("type",((point.type + 1) % 2)+128);
            cmdObj.put("val",((point.value+1)%2));

            if(_loginInfos!=null&&_loginInfos.containsKey("familyid")) {
                agtObj.put("familyid",_loginInfos.get("familyid"));
            }

            agtObj.put("args", cmdObj);

            String vCall = CommUtils.getJsonCallDesc("query.EpCmd", "AgtCallA", agtObj, _loginInfos);
            JSONArray reqJsonAry = new JSONArray();
            reqJsonAry.put(vCall);

            String requestMsg = reqJsonAry.toString();

            // A non-null reply triggers Refresh, so the buttons are redrawn from the server's new
            // state rather than from the local guess.
            final NotiBarHttpRequestAsyncTask request = new NotiBarHttpRequestAsyncTask(requestMsg, new NotiBarHttpRequestAsyncTask.IntfOnHttpRequestResult() {
                @Override
                public void onResult(String data) {
                    if (data != null) {
                        Refresh();
                    }
                }
            });
            request.execute();
        }
    }
}
