// Stand-in for HtmlHttpImageGetter (org.sufficientlysecure.htmltextview): loads <img> sources over HTTP in the background and redraws the TextView when they arrive.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private final TextView container;

    public HtmlHttpImageGetter(TextView textView) {
        this.container = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable holder = new UrlDrawable();
        if (source == null || source.isEmpty()) return holder;
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            // Only absolute URLs can load: for a relative source, new URL throws and the
            // placeholder stays empty. The library's getter can take a base URL that relative
            // sources are resolved against.
            try (InputStream in = new URL(source).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            if (bitmap == null) return;
            final Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                BitmapDrawable drawable = new BitmapDrawable(container.getResources(), result);
                int width = result.getWidth();
                int height = result.getHeight();
                int max = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                if (max > 0 && width > max) {
                    height = height * max / width;
                    width = max;
                }
                drawable.setBounds(0, 0, width, height);
                holder.drawable = drawable;
                holder.setBounds(0, 0, width, height);
                // re-set the text so the layout makes room for the image
                container.setText(container.getText());
            });
        });
        return holder;
    }

    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }
    }
}
