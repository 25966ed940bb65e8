/*
 * Creates Lottie animation views and pager views on top of the shared content view. It tracks them
 * in two synchronized maps keyed by generated view keys, which are returned to the script side for
 * later calls. Creation and playback calls hop to the main thread and answer by callback id.
 * Playback calls answer false at once for an unknown key, and the second lambda answers false if
 * the main-thread task reports an error. sync_onViewDestroy removes the key from both maps before
 * the base class cleans up the view.
 */
package com.zenvanor.modules;

import android.widget.FrameLayout;

import com.airbnb.lottie.LottieDrawable;
import com.calvoria.mslict.coroutines.CoroutinesKt;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.modules.lottie.LSLottieAnimView;
import com.zenvanor.modules.lottie.LSLottiePagerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public class LBMLottieAnimView extends LBMBaseView {
    private static LBMLottieAnimView _instance;
    /**
     * synchronizedMap guards single calls such as containsKey. The multi-step blocks below lock
     * the wrapper object itself, the same monitor synchronizedMap uses internally, so they cannot
     * interleave with those single calls.
     */
    private final Map<String, LSLottieAnimView> lottieAnimViews = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, LSLottiePagerView> lottiePagerViewMap = Collections.synchronizedMap(new HashMap<>());

    public static LBMLottieAnimView getInstance() {
        if (_instance == null) {
            _instance = new LBMLottieAnimView();
        }
        return _instance;
    }

    /**
     * 创建LottieAnimView
     **/
    public void addView(int luaCallbackId, String filename, boolean isLoop) {
        // The key is made on the calling thread before the hop, so the tag, the click events and
        // the returned value all carry the same key.
        String lottieViewKey = getViewKey("lottieView");
        CoroutinesKt.executeOnMainThread(luaCallbackId, () -> {
            synchronized (lottieAnimViews) {
                LSLottieAnimView view = new LSLottieAnimView(_cocos2dxActivity);
                view.setTag(lottieViewKey);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                view.setLayoutParams(params);
                // Lottie loads the named file from the app's assets.
                view.setAnimation(filename);

                // 添加到主容器并保存引用
                _contentView.addView(view);
                if (isLoop) {
                    view.setRepeatCount(LottieDrawable.INFINITE);
                } else {
                    // A repeat count of 0 plays the animation once; INFINITE loops until it is
                    // paused or cancelled.
                    view.setRepeatCount(0);
                }
                view.setOnClickListener(v -> {
                    ZenvaNor.OnEvent(lottieViewKey, "OnClickLastView");
                });

                lottieAnimViews.put(lottieViewKey, view);
                // The answer is sent inside the lock, after the view is in the map, so a follow-up
                // call with this key can find it.
                ZenvaNor.ReturnCallerSuccess(luaCallbackId, lottieViewKey);
            }
            return null;
        }, null);
    }

    /**
     * 创建一个LSLottiePagerView
     **/
    public void addPagerView(int luaCallbackId) {
        String lottieViewKey = getViewKey("lottieViews");
        CoroutinesKt.executeOnMainThread(luaCallbackId, () -> {
            synchronized (lottiePagerViewMap) {
                LSLottiePagerView view = new LSLottiePagerView(_cocos2dxActivity);
                view.setTag(lottieViewKey);
                // The pager spans the container's full width, and its height wraps its content.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                // 添加到主容器并保存引用
                _contentView.addView(view, params);
                lottiePagerViewMap.put(lottieViewKey, view);
            }
            // Unlike addView, the answer is sent after the lock is released.
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, lottieViewKey);
            return null;
        }, null);
    }

    /**
     * Blocks the caller until the UI thread has added the view. On the UI thread itself,
     * runOnUiThread runs the task at once, so the await returns right away. An interrupted wait
     * returns early, and the result is always an empty array. progressWidth is truncated to int.
     */
    public Object[] sync_addPagerLottieView(String key, String animName, double top, double progressWidth) {
        if (lottiePagerViewMap.containsKey(key)) {
            CountDownLatch latch = new CountDownLatch(1);
            _cocos2dxActivity.runOnUiThread(() -> {
                synchronized (lottiePagerViewMap) {
                    // The key is checked again inside the lock, because the view may have been
                    // destroyed between the outer check and this task running.
                    if (lottiePagerViewMap.containsKey(key)) {
                        Objects.requireNonNull(lottiePagerViewMap.get(key)).addLottieView(animName, (int) progressWidth, top);
                    }
                }
                // countDown sits outside the if, so the waiting caller is released even when the
                // key disappeared in the meantime.
                latch.countDown();
            });
            try {
                latch.await();
            } catch (Throwable ignore) {
            }
        }
        return new Object[]{};
    }

    public void scrollToNext(int luaCallbackId, String key) {
        // An unknown key answers false without leaving the caller's thread.
        if (lottiePagerViewMap.containsKey(key)) {
            CoroutinesKt.executeOnMainThread(luaCallbackId, () -> {
                synchronized (lottiePagerViewMap) {
                    if (lottiePagerViewMap.containsKey(key)) {
                        lottiePagerViewMap.get(key).scrollToNext();
                    }
                }
                // This reports true even if the key vanished before the task ran; only the scroll
                // itself is skipped.
                ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
                return null;
            }, (integer, e) -> {
                ZenvaNor.ReturnCallerSuccess(integer, false);
                return null;
            });
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /**
     * 开始播放动画
     **/
    public void playAnimation(int luaCallbackId, String key) {
        if (lottieAnimViews.containsKey(key)) {
            CoroutinesKt.executeOnMainThread(luaCallbackId, () -> {
                synchronized (lottieAnimViews) {
                    if (lottieAnimViews.containsKey(key)) {
                        // Lottie's playAnimation starts from the beginning, while resumeAnimation
                        // below continues from the current frame.
                        lottieAnimViews.get(key).playAnimation();
                    }
                }
                ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
                return null;
            }, (integer, e) -> {
                ZenvaNor.ReturnCallerSuccess(integer, false);
                return null;
            });
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /**
     * 暂停播放动画
     **/
    public void pauseAnimation(int luaCallbackId, String key) {
        if (lottieAnimViews.containsKey(key)) {
            CoroutinesKt.executeOnMainThread(luaCallbackId, () -> {
                synchronized (lottieAnimViews) {
                    if (lottieAnimViews.containsKey(key)) {
                        // Pausing keeps the current frame, so resumeAnimation can continue from
                        // there.
                        lottieAnimViews.get(key).pauseAnimation();
                    }
                }
                ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
                return null;
            }, (integer, e) -> {
                ZenvaNor.ReturnCallerSuccess(integer, false);
                return null;
            });
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /**
     * 取消播放动画
     **/
    public void cancelAnimation(int luaCallbackId, String key) {
        if (lottieAnimViews.containsKey(key)) {
            CoroutinesKt.executeOnMainThread(luaCallbackId, () -> {
                synchronized (lottieAnimViews) {
                    if (lottieAnimViews.containsKey(key)) {
                        // Cancelling stops playback, but the view stays on screen and in the map
                        // until sync_onViewDestroy.
                        lottieAnimViews.get(key).cancelAnimation();
                    }
                }
                ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
                return null;
            }, (integer, e) -> {
                ZenvaNor.ReturnCallerSuccess(integer, false);
                return null;
            });
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /**
     * 恢复播放动画
     **/
    public void resumeAnimation(int luaCallbackId, String key) {
        if (lottieAnimViews.containsKey(key)) {
            CoroutinesKt.executeOnMainThread(luaCallbackId, () -> {
                synchronized (lottieAnimViews) {
                    if (lottieAnimViews.containsKey(key)) {
                        // The view carries on from where pauseAnimation left it.
                        lottieAnimViews.get(key).resumeAnimation();
                    }
                }
                ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
                return null;
            }, (integer, e) -> {
                ZenvaNor.ReturnCallerSuccess(integer, false);
                return null;
            });
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    @Override
    public void sync_onViewDestroy(String key) {
        // Each map is locked on its own, so a main-thread task holding one lock never blocks
        // removal from the other.
        synchronized (lottieAnimViews) {
            lottieAnimViews.remove(key);
        }
        synchronized (lottiePagerViewMap) {
            lottiePagerViewMap.remove(key);
        }
        // The base-class cleanup runs only after both maps have dropped the key, so later calls
        // with this key find nothing and answer false.
        super.sync_onViewDestroy(key);
    }
}
