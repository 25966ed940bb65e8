/*
 * Exposes test methods to a bridge: methods prefixed sync_ return an Object[] directly, while the
 * others take a cbsn value and answer through ZenvaNor.ReturnCallerSuccess. addCalendarView
 * creates a DatePicker on the UI thread, tags it with a generated key and returns that key. The
 * later view methods find the view by that tag in the shared content view, then change, capture or
 * remove it. The remaining methods build nested sample maps, arrays and byte buffers, and send
 * them as return values or ZenvaNor events.
 */
package com.zenvanor.modules;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.proxyview.LBMProxyView;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

// 相当于弱单例模式
public class LBMTestMod extends LBMProxyView {
    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    static LBMTestMod s_instance;
    private LBMTestMod()
    {
        // Private constructor
    }
    public static LBMTestMod getInstance()
    {
        if(s_instance == null)
        {
            s_instance = new LBMTestMod();
        }
        return s_instance;
    }

    /**
     * Echoes the argument with a prefix, so "hi" returns {"java:hi"}.
     */
    public Object[] sync_tt(String a)
    {
        System.out.println(a);
        return new Object[]{"java:" + a};
    }

    /**
     * Asynchronous counterpart of sync_tt: it replies through cbsn with an "async java:" prefix
     * instead of returning a value.
     */
    public void tt(int cbsn, String a)
    {
        System.out.println(a);
        ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{"async java:" + a});
    }
    /// TEST CLASS ///

    int _viewIdx = 1;
    /**
     * Read once when the instance is built; every add, lookup and remove of test views goes
     * through this container.
     */
    ViewGroup _contentView = mslict.getMslIctInstance().getContentView();
    /**
     * Supplies both the context for new DatePickers and the runOnUiThread used to touch views.
     */
    Cocos2dxActivity _cocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
    public void addCalendarView(final int cbsn, String a)
    {
        // The key is taken on the calling thread before posting, so each call gets its own key:
        // the first is "custview_1", the next "custview_2", and removed keys are never reused.
        final String viewKey = String.format("custview_%d", _viewIdx++);

        Runnable run = new Runnable(){
            @Override
            public void run() {
                DatePicker calView = new DatePicker(_cocos2dxActivity);
                calView.setTag(viewKey);
                calView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                _contentView.addView(calView);
                // The reply is sent only after addView, so the caller can use the key at once.
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{viewKey});
            }
        };

        _cocos2dxActivity.runOnUiThread(run);

    }

    public void setCalViewText(final int cbsn, final String viewKey, HashMap info)
    {
        // The lookup runs on the calling thread; the key must name a DatePicker, otherwise this
        // cast throws.
        final DatePicker view = (DatePicker) _contentView.findViewWithTag(viewKey);
        if(null == view)
        {
            // An unknown key still reports success, but with a null result instead of the key.
            ZenvaNor.ReturnCallerSuccess(cbsn, null);
            return;
        }
        Runnable run = new Runnable(){
            @Override
            public void run() {
                // Each of y, m and d must be present as a Double, otherwise the unboxing or the
                // cast throws on the UI thread.
                int y = ((Double)info.get("y")).intValue();
                int m = ((Double)info.get("m")).intValue();
                int d = ((Double)info.get("d")).intValue();
                // The caller's month is 1-based and DatePicker's is 0-based, so m=3 becomes 2
                // (March).
                view.updateDate(y, m -1, d);
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{viewKey});
            }
        };

        _cocos2dxActivity.runOnUiThread(run);

    }

    @Override
    public void sync_setViewVisible(final String viewKey, final boolean isVisible)
    {
        final View view = _contentView.findViewWithTag(viewKey);
        if(null == view) return;
        _cocos2dxActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // INVISIBLE hides the view but keeps its layout space.
                view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void sync_setViewFrame(final String viewKey, final double x, final double y, final double w, final double h)
    {
        final View view = _contentView.findViewWithTag(viewKey);
        if(null == view) return;
        _cocos2dxActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                _setViewAbsolutePosition(view, x, y, w, h);
            }
        });
    }

    @Override
    public Object[] sync_getViewSnapshot(String viewKey)
    {
        View view = _contentView.findViewWithTag(viewKey);
        if(null == view) return null;
        // Unlike the other view methods, the capture runs on the calling thread rather than being
        // posted.
        byte[] img = getViewSnapshotBytes(view, 70);
        if(null == img) return null;
        return new Object[]{img};
    }


    @Override
    public void sync_onViewDestroy(String viewKey)
    {
        final View view = _contentView.findViewWithTag(viewKey);
        if(null == view) return;
        _cocos2dxActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // After removal the tag is no longer found, so later calls with this key do
                // nothing.
                _contentView.removeView(view);
            }
        });
    }

    /// TEST CLASS END ///

    private HashMap getData()
    {
        // The root map holds name and age plus a nested map under "val", which mixes a string, an
        // int, a boolean and a byte array.
        HashMap data = new HashMap();
        data.put("name_b", "tom_b");
        data.put("age_b", 99);
        data.put("isok", true);
        data.put("buff", getBuff());
        HashMap root = new HashMap();
        root.put("name", "tom");
        root.put("age", 21);
        root.put("val", data);
        return root;
    }

    private byte[] getBuff()
    {
        byte data[] = new byte[16];
        byte a = 'a';
        for(int i = 0; i < 16; ++i)
        {
            // Fills 'a'+i for i from 0 to 15, giving the letters 'a' through 'p'.
            data[i] = (byte)(a + (byte)i);
        }
        return data;
    }

    private Object[] getData2()
    {
        return new Object[]{ "bbbb", getBuff(), getData() };
    }

    public Object[] sync_getDevList(String a)
    {
        System.out.println(a);
        return new Object[] { "hello", getData2()};
    }

    public void sendEvent(int cbsn, String a)
    {
        // All five events are sent before the reply, and objects and event names are repeated in
        // different pairings.
        ZenvaNor.OnEvent("obj1", "evta", new Object[]{"rrr", getData2()});
        ZenvaNor.OnEvent("obj1", "evtb", new Object[]{"rrr", getData2()});
        ZenvaNor.OnEvent("obj2", "evta", new Object[]{"rrr", getData()});
        ZenvaNor.OnEvent("obj2", "evtb", new Object[]{"rrr", getData()});
        ZenvaNor.OnEvent("obj2", "evtbccc", new Object[]{"rrr", getData()});
        ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{true});
    }
}
