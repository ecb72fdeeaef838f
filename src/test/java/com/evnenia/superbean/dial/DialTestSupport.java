package com.evnenia.superbean.dial;

import android.app.Dialog;
import android.content.Context;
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

    private DialTestSupport() {
    }

    /**
     * The app's picture hosts (web.dial.example, cdn.example...) are not served here, so every picture
     * Glide fetches is answered with a small PNG, as the hosts would answer it.
     */
    static void serveImages(Context context) throws Exception {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        final byte[] png = out.toByteArray();
        Glide.get(context).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context c, GenericLoaderFactory factories) {
                return new StreamModelLoader<GlideUrl>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(final GlideUrl url, int width, int height) {
                        return new DataFetcher<InputStream>() {
                            public InputStream loadData(Priority priority) {
                                return new ByteArrayInputStream(png);
                            }

                            public void cleanup() {
                            }

                            public String getId() {
                                return url.toStringUrl();
                            }

                            public void cancel() {
                            }
                        };
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static ImageView goButton(LuckyDialActivity activity) {
        return (ImageView) ((ViewGroup) activity.findViewById(R.id.wheelSurfView)).getChildAt(1);
    }

    /** How many prize pictures the wheel draws (its pan's icons). */
    static int wheelIcons(LuckyDialActivity activity) throws Exception {
        View pan = ((ViewGroup) activity.findViewById(R.id.wheelSurfView)).getChildAt(0);
        Field icons = pan.getClass().getDeclaredField("mIcons");
        icons.setAccessible(true);
        List<?> list = (List<?>) icons.get(pan);
        return list == null ? 0 : list.size();
    }

    static void waitForWheel(final LuckyDialActivity activity) {
        TestSupport.waitFor(() -> {
            try {
                return wheelIcons(activity) == 10;
            } catch (Exception e) {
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
        TestSupport.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_luckydail_bean)
                .equals(String.valueOf(server.beans(PHONE))));
    }

    static void swipe(Dialog dialog, float dx, float dy) {
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 200, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150 + dx, 200 + dy, 0));
    }
}
