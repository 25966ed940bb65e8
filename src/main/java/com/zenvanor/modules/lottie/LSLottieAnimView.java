/*
 * A Lottie animation view that plays even when system animations are disabled, enables merge
 * paths, and reports edit mode from a flag set by setSync.
 */
package com.zenvanor.modules.lottie;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

public class LSLottieAnimView extends LottieAnimationView {
    private boolean isSync = false;
    public LSLottieAnimView(@NonNull Context context) {
        this(context, null);
    }

    public LSLottieAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LSLottieAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIgnoreDisabledSystemAnimations(true);
        enableMergePathsForKitKatAndAbove(true);
    }

    public void setSync(boolean sync) {
        this.isSync = sync;
    }

    @Override
    public boolean isInEditMode() {
        // The superclass result is discarded. Only isSync is returned, which stays false until
        // setSync(true) is called.
        super.isInEditMode();
        return isSync;
    }
}
