/*
 * Stand-in for ImmersionBar (com.gyf.barlibrary), which is not served here; only the calls the
 * screens make, done on the activity's window with the plain Android API: a transparent status bar
 * that the content draws behind, dark status-bar icons on API 23+, the title view padded by the
 * status-bar height, and the content lifted above the soft keyboard when keyboardEnable(true).
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {

    /** Title views already padded, so setTitleBar adds the status-bar height only once. */
    private static final Map<View, Boolean> TITLE_BARS = new WeakHashMap<>();
    /** The keyboard listener attached to each activity's decor view. */
    private static final Map<View, WeakReference<KeyboardPatch>> KEYBOARD_PATCHES = new WeakHashMap<>();

    private final Activity mActivity;
    private boolean mKeyboardEnable;
    private boolean mDarkFont;
    private float mDarkAlpha;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** true: the content is kept above the soft keyboard (adjustResize plus a bottom padding). */
    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    /** Dark status-bar icons (API 23+); below that the bar gets a black tint of this alpha instead. */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        mDarkFont = darkFont;
        mDarkAlpha = alpha;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        return statusBarDarkFont(darkFont, 0f);
    }

    /** Applies the settings to the activity's window; calling it again just applies them again. */
    public void init() {
        Window window = mActivity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            int color = Color.TRANSPARENT;
            if (mDarkFont) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    color = Color.argb(Math.round(255 * Math.max(0f, Math.min(1f, mDarkAlpha))), 0, 0, 0);
                }
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            View decor = window.getDecorView();
            int keep = decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            decor.setSystemUiVisibility(keep | flags);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        KeyboardPatch patch = KeyboardPatch.of(mActivity);
        if (mKeyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (patch == null) {
                new KeyboardPatch(mActivity).enable();
            }
        } else if (patch != null) {
            patch.disable();
        }
    }

    /** Removes what init() attached to the activity (the keyboard listener). */
    public void destroy() {
        KeyboardPatch patch = KeyboardPatch.of(mActivity);
        if (patch != null) {
            patch.disable();
        }
    }

    /**
     * Puts the title view below the transparent status bar: its height and its top padding grow by
     * the status-bar height. Done once per view, so a second call changes nothing.
     */
    public static void setTitleBar(Activity activity, final View view) {
        if (activity == null || view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (TITLE_BARS.put(view, Boolean.TRUE) != null) {
            return;
        }
        final int statusBarHeight = getStatusBarHeight(activity);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            // Measured height plus the status bar, once the view has been laid out.
            view.post(new Runnable() {
                @Override
                public void run() {
                    params.height = view.getHeight() + statusBarHeight;
                    view.setLayoutParams(params);
                }
            });
        }
        // WRAP_CONTENT grows by itself with the larger top padding.
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Keeps the content above the soft keyboard while the layout draws behind the status bar. */
    private static final class KeyboardPatch implements ViewTreeObserver.OnGlobalLayoutListener {

        private final View mDecor;
        private final View mContent;
        private final int mBasePaddingBottom;
        private final Rect mRect = new Rect();

        KeyboardPatch(Activity activity) {
            mDecor = activity.getWindow().getDecorView();
            mContent = mDecor.findViewById(android.R.id.content);
            mBasePaddingBottom = mContent.getPaddingBottom();
        }

        static KeyboardPatch of(Activity activity) {
            WeakReference<KeyboardPatch> ref = KEYBOARD_PATCHES.get(activity.getWindow().getDecorView());
            return ref == null ? null : ref.get();
        }

        void enable() {
            KEYBOARD_PATCHES.put(mDecor, new WeakReference<>(this));
            mDecor.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        void disable() {
            KEYBOARD_PATCHES.remove(mDecor);
            mDecor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            setBottom(mBasePaddingBottom);
        }

        @Override
        public void onGlobalLayout() {
            mDecor.getWindowVisibleDisplayFrame(mRect);
            int covered = mDecor.getRootView().getHeight() - mRect.bottom;
            // Less than a fifth of the screen is taken to be the navigation bar, not a keyboard.
            boolean keyboardShown = covered > mDecor.getRootView().getHeight() / 5;
            setBottom(keyboardShown ? mBasePaddingBottom + covered : mBasePaddingBottom);
        }

        private void setBottom(int bottom) {
            if (mContent.getPaddingBottom() != bottom) {
                mContent.setPadding(mContent.getPaddingLeft(), mContent.getPaddingTop(),
                        mContent.getPaddingRight(), bottom);
            }
        }
    }
}
