// Stand-in for the SlidingMenu library: a behind (menu) view on the left and an above (content)
// view that moves right by the menu width when the menu opens. Opening and closing are instant.
package com.dalong.sidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private CanvasTransformer behindTransformer;
    private CanvasTransformer aboveTransformer;
    private boolean open;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind);
        addView(above);
    }

    /** Puts the content view into the above container. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    /** Puts the menu view into the behind container. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    // The menu is always on the left, cannot be dragged, opens instantly and draws no shadow or
    // fade: mode, touch mode, scroll scale, fade and shadow have nothing to do.
    public void setMode(int mode) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        behindTransformer = transformer;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        aboveTransformer = transformer;
    }

    // Without dragging there is no view to ignore.
    public void addIgnoredView(View view) {
    }

    public void removeIgnoredView(View view) {
    }

    public void showContent() {
        setOpen(false);
    }

    public void toggle() {
        setOpen(!open);
    }

    public boolean isMenuShowing() {
        return open;
    }

    private void setOpen(boolean value) {
        if (open == value) return;
        open = value;
        behind.setVisibility(open ? VISIBLE : INVISIBLE);
        above.setTranslationX(open ? menuWidth() : 0);
        float percent = open ? 1f : 0f;
        if (behindTransformer != null) behindTransformer.transformCanvas(null, percent);
        if (aboveTransformer != null) aboveTransformer.transformCanvas(null, percent);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        behind.layout(0, 0, Math.max(0, width - behindOffset), height);
        above.layout(0, 0, width, height);
        above.setTranslationX(open ? menuWidth() : 0);
    }
}
