// Stand-in for the SlidingMenu library: a behind (menu) view on the left and an above (content)
// view that moves right by the menu width when the menu opens. Opening and closing are instant.
package com.dalong.sidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final Container behind;
    private final Container above;
    private final List<View> ignoredViews = new ArrayList<>();
    private int mode;
    private int touchModeAbove;
    private int behindOffset;
    private float behindScrollScale;
    private float fadeDegree;
    private boolean fadeEnabled;
    private Drawable shadow;
    private CanvasTransformer behindTransformer;
    private CanvasTransformer aboveTransformer;
    private boolean open;
    private boolean closeOnUp;

    public SlidingMenu(Context context) {
        super(context);
        behind = new Container(context, false);
        above = new Container(context, true);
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

    // Mode, touch mode and scroll scale are kept only: the menu is always on the left, cannot be
    // dragged and opens instantly.
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        behind.invalidate();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        behind.invalidate();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        behindTransformer = transformer;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        aboveTransformer = transformer;
    }

    /** Adds a view that keeps its touches while the menu is open. */
    public void a(View view) {
        if (!ignoredViews.contains(view)) ignoredViews.add(view);
    }

    /** Removes a view added with a(View). */
    public void b(View view) {
        ignoredViews.remove(view);
    }

    /** Shows the content, closing the menu. */
    public void c() {
        setOpen(false);
    }

    /** Toggles the menu. */
    public void d() {
        setOpen(!open);
    }

    /** Whether the menu is showing. */
    public boolean e() {
        return open;
    }

    private void setOpen(boolean value) {
        if (open == value) return;
        open = value;
        behind.setVisibility(open ? VISIBLE : INVISIBLE);
        above.setTranslationX(open ? menuWidth() : 0);
        float percent = percentOpen();
        if (behindTransformer != null) behindTransformer.transformCanvas(null, percent);
        if (aboveTransformer != null) aboveTransformer.transformCanvas(null, percent);
        behind.invalidate();
        above.invalidate();
        invalidate();
    }

    private float percentOpen() {
        return open ? 1f : 0f;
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

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && shadow.getIntrinsicWidth() > 0) {
            int left = (int) above.getTranslationX();
            shadow.setBounds(left - shadow.getIntrinsicWidth(), 0, left, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            closeOnUp = open && ev.getX() >= above.getTranslationX() && !onIgnoredView(ev);
        }
        return closeOnUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!closeOnUp) return super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            closeOnUp = false;
            c();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            closeOnUp = false;
        }
        return true;
    }

    private boolean onIgnoredView(MotionEvent ev) {
        int[] location = new int[2];
        for (View view : ignoredViews) {
            if (!view.isShown()) continue;
            view.getLocationOnScreen(location);
            float x = ev.getRawX();
            float y = ev.getRawY();
            if (x >= location[0] && x < location[0] + view.getWidth()
                    && y >= location[1] && y < location[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /** Holds the above or the behind view and applies its canvas transformer when drawn. */
    private class Container extends FrameLayout {
        private final boolean isAbove;

        Container(Context context, boolean isAbove) {
            super(context);
            this.isAbove = isAbove;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            CanvasTransformer transformer = isAbove ? aboveTransformer : behindTransformer;
            canvas.save();
            if (transformer != null) transformer.transformCanvas(canvas, percentOpen());
            super.dispatchDraw(canvas);
            canvas.restore();
            if (!isAbove && fadeEnabled && fadeDegree > 0) {
                int alpha = (int) (fadeDegree * (1f - percentOpen()) * 255);
                if (alpha > 0) canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            }
        }
    }
}
