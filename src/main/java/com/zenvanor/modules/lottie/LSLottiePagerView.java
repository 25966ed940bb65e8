/*
 * A full-size pager of Lottie animation pages. The constructor adds an IgnoreEdgeScrollViewPager
 * with an adapter that serves views straight from the lotties list, and addLottieView inflates,
 * configures and appends a page, then notifies the adapter. When a page is selected, only its
 * animation plays while all others pause, and the 1-based page number is reported to
 * ZenvaNor.OnEvent together with this view's tag. scrollToNext advances one page with smooth
 * scrolling.
 */
package com.zenvanor.modules.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvoria.mslict.R;
import com.zenvanor.bridge.ZenvaNor;

import java.util.ArrayList;
import java.util.List;

public class LSLottiePagerView extends FrameLayout {
    public static final String TAG = "LSLottiePagerView";

    /**
     * Backs the adapter: position i shows lotties.get(i), so the order of addLottieView calls is
     * the page order.
     */
    private List<LSLottieAnimView> lotties = new ArrayList<>();
    private IgnoreEdgeScrollViewPager viewPager;
    private PagerAdapter adapter;
    private final static String OnPageSelected = "OnPageSelected";

    public LSLottiePagerView(@NonNull Context context) {
        this(context, null);
    }

    public LSLottiePagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LSLottiePagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LSLottiePagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        addViewPager();
    }

    private void addViewPager() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager = new IgnoreEdgeScrollViewPager(getContext());
        addView(viewPager, params);

        // Each page view is its own key object, which is why isViewFromObject compares by
        // identity.
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return lotties.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the view from the container but keeps it in lotties, so instantiateItem
                // can re-add the same instance later.
                container.removeView(lotties.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = lotties.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
                return view == obj;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 只保留当前View播放，避免重复播放和耗电
                for(int i = 0; i < lotties.size(); i ++) {
                    // For three pages and position 1, page 1 plays while pages 0 and 2 pause.
                    if (position == i) {
                        lotties.get(i).playAnimation();
                    } else {
                        lotties.get(i).pauseAnimation();
                    }
                }

                // The tag must be a String or null, otherwise the cast throws ClassCastException.
                // Position 0 is reported as 1.
                ZenvaNor.OnEvent((String) getTag(), OnPageSelected, new Object[] {position + 1});
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
    }

    /**
     * Appends one page; padding becomes equal left and right padding.
     */
    public void addLottieView(final String animName, int padding, double top) {
        // Inflated with a null parent, so the layout root must be an LSLottieAnimView or the cast
        // fails, and the root's XML layout params are not applied.
        LSLottieAnimView lottieView = (LSLottieAnimView) LayoutInflater.from(getContext()).inflate(R.layout.drawable_viewpager_lottie_view, null);
        lottieView.setPadding(padding, 0, padding, 0);
        lotties.add(lottieView);
        lottieView.addLottieOnCompositionLoadedListener((composition) -> {
            // Checked when the composition loads, not now, so the first page autoplays only if it
            // is still the only page by then; later pages start through onPageSelected.
            if (lotties.size() == 1) {
                lottieView.playAnimation();
            }
        });
        // 开始数据同步，显示内容
        if (lotties.size() == 1) {
            // Only the first page gets setSync(true), so its isInEditMode returns true and every
            // other page's returns false.
            lottieView.setSync(true);
        }

        // Repeats forever, so a playing page loops until onPageSelected pauses it.
        lottieView.setRepeatCount(ValueAnimator.INFINITE);
        lottieView.setAnimation(animName);
        // Notifies after the list has grown, so getCount already includes the new page.
        adapter.notifyDataSetChanged();
    }

    /**
     * 跳转到下一页
     */
    public void scrollToNext() {
        // ViewPager clamps the index, so on the last page this call leaves the pager where it is.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }
}
