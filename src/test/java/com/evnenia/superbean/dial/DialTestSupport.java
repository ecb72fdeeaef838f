package com.evnenia.superbean.dial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LuckyDialActivity;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import beanserver.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the wheel tests. */
final class DialTestSupport {

    static final String PHONE = "13800000001";

    private DialTestSupport() { }

    /** The app's picture hosts are not served here: every picture Glide fetches gets a small PNG. */
    static void serveImages(Context context) throws Exception {
        resetImages();
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        final byte[] png = out.toByteArray();
        Glide.get(context).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context c, GenericLoaderFactory factories) {
                return (StreamModelLoader<GlideUrl>) (url, width, height) -> new DataFetcher<InputStream>() {
                    public InputStream loadData(Priority priority) {
                        return new ByteArrayInputStream(png);
                    }

                    public String getId() {
                        return url.toStringUrl();
                    }

                    public void cleanup() { }

                    public void cancel() { }
                };
            }

            @Override
            public void teardown() { }
        });
    }

    static void owns(BackendServer server, int... counts) {
        for (int i = 0; i < 9; i++) {
            server.setDebris(PHONE, 101 + i, i < counts.length ? counts[i] : 0);
        }
    }

    /** Drops Glide (and the PNG answers) so that other tests get a fresh one. */
    static void resetImages() throws Exception {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lays a list out at the given size, as its screen would, so its rows are bound. */
    static void layOut(RecyclerView rv, int width, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, width, height);
    }

    static ImageView goButton(LuckyDialActivity activity) {
        return (ImageView) ((ViewGroup) activity.findViewById(R.id.wheelSurfView)).getChildAt(1);
    }

    /** Waits until the wheel draws its ten prize pictures (its pan's icons). */
    static void waitForWheel(LuckyDialActivity activity) {
        View pan = ((ViewGroup) activity.findViewById(R.id.wheelSurfView)).getChildAt(0);
        TestSupport.waitFor(() -> {
            try {
                Field icons = pan.getClass().getDeclaredField("mIcons");
                icons.setAccessible(true);
                return icons.get(pan) != null && ((List<?>) icons.get(pan)).size() == 10;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Taps the wheel's start button, waits for the draw and lets the wheel turn until it stops. */
    static void spin(LuckyDialActivity activity) {
        goButton(activity).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Waits until the wheel's bean label shows the user's beans on the backend. */
    static void waitForBeans(LuckyDialActivity activity, BackendServer server) {
        TestSupport.waitFor(() -> text(activity, R.id.tv_luckydail_bean)
                .equals(String.valueOf(server.beans(PHONE))));
    }

    static void swipe(Dialog dialog, float dx, float dy) {
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 200, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150 + dx, 200 + dy, 0));
    }
}
