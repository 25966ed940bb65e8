/*
 * Manages native views placed in the shared content view, each found by a string tag used as its
 * key. The visibility, frame and destroy calls look the view up on the calling thread, return
 * quietly when no view has that tag, and post the change to the UI thread of the Cocos2d-x
 * activity. The snapshot call reads the view directly and returns its bytes. getViewKey makes keys
 * by appending a per-instance counter to a type string.
 */
package com.zenvanor.modules;

import android.view.View;
import android.view.ViewGroup;

import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.proxyview.LBMProxyView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LBMBaseView extends LBMProxyView
{
    public static final String TAG = "LBMBaseView";
    
    protected int _viewIdx = 1;
    /**
     * Both references are captured once, when the instance is built, and are reused by every later
     * lookup and post.
     */
    protected ViewGroup _contentView = mslict.getMslIctInstance().getContentView();
    protected Cocos2dxActivity _cocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    
    protected LBMBaseView()
    {

    }
    
    /**
     * Appends the counter's current value and then increments it, so with _viewIdx at 1 the first
     * call with "Btn" returns "Btn1" and the next returns "Btn2". Keys are distinct only within
     * this instance.
     */
    public String getViewKey(String classType)
    {
        StringBuilder viewKey = new StringBuilder();
        
        viewKey.append(classType);
        viewKey.append(_viewIdx++);
        
        return viewKey.toString();
    }
    
    @Override
    public void sync_setViewVisible(final String viewKey, final boolean isVisible)
    {
        // The tag lookup runs before posting, so the Runnable acts on the view found now, even if
        // the tag is reused later.
        final View view = _contentView.findViewWithTag(viewKey);
        if (view == null)
        {
            return;
        }
        
        _cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }});
    }
    
    @Override
    public void sync_setViewFrame(final String viewKey, final double x, final double y, final double w, final double h)
    {
        final View view = _contentView.findViewWithTag(viewKey);
        if (view == null)
        {
            return;
        }
        
        _cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                _setViewAbsolutePosition(view, x, y, w, h);
            }});
    }
    
    @Override
    public Object[] sync_getViewSnapshot(final String viewKey)
    {
        final View view = _contentView.findViewWithTag(viewKey);
        if (view == null)
        {
            return null;
        }
        
        // Returns null both for an unknown tag and when no snapshot bytes come back; otherwise the
        // bytes are the array's single element.
        final byte []snapshotData = getViewSnapshotBytes(view, 70);
        if (snapshotData == null)
        {
            return null;
        }
        
        return new Object[] { snapshotData };
    }
    
    @Override
    public void sync_onViewDestroy(final String viewKey)
    {
        final View view = _contentView.findViewWithTag(viewKey);
        if (view == null)
        {
            return;
        }
        
        _cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Detaches the view from the content view, so later lookups with this key return
                // nothing.
                _contentView.removeView(view);
            }});
    }
    
    /**
     * Answers the caller's callback serial with a single true value.
     */
    public void isProxyView(int cbSn)
    {
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[] {true});
    }
}
