// Stand-in for an unknown obfuscated blur helper (com.f.a.b), written from the project's callers
// (MineFragment, PersionActivity): b.a(context).a(bitmap).b(radius).a(sampling).a(). A small
// working replacement: the source is scaled down by the sampling factor and box-blurred in plain
// Java; the result stays at the scaled-down size, as callers only use it as a stretched background.
package com.f.a;

import android.content.Context;
import android.graphics.Bitmap;

public class b {

    private Bitmap source;
    private int radius = 10;
    private int sampling = 1;

    private b() {
    }

    /** Starts a blur; the context is not needed. */
    public static b a(Context context) {
        return new b();
    }

    /** The bitmap to blur; it is left unchanged. */
    public b a(Bitmap bitmap) {
        source = bitmap;
        return this;
    }

    /** Blur radius in pixels of the scaled-down image. */
    public b b(int radius) {
        this.radius = radius;
        return this;
    }

    /** Down-sampling factor: width and height are divided by it before blurring. */
    public b a(int sampling) {
        this.sampling = sampling;
        return this;
    }

    /** Blurs and returns a new ARGB_8888 bitmap. */
    public Bitmap a() {
        int s = Math.max(sampling, 1);
        int w = Math.max(source.getWidth() / s, 1);
        int h = Math.max(source.getHeight() / s, 1);
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] temp = new int[w * h];
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, with a running sum per channel.
     * Pixels beyond the edge repeat the edge pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int step = horizontal ? 1 : w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int p = src[base + clamp(k, length) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xFF;
                sg += (p >> 8) & 0xFF;
                sb += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = (sa / div) << 24 | (sr / div) << 16 | (sg / div) << 8 | (sb / div);
                int out = src[base + clamp(i - r, length) * step];
                int in = src[base + clamp(i + r + 1, length) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                sg += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                sb += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
