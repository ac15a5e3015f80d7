/*
 * Fits a floating overlay inside an sw by sh screen and returns {x, y, width, height}: width comes
 * from the request or a default, height from the aspect ratio, and the position is clamped inside
 * the screen margins.
 */
package dev.brivania.core;

public final class PiPBounds {
    private PiPBounds() {}

    public static int[] resolve(int sw, int sh, double aspect, int requestedWidth, int requestedX, int requestedY, int titleHeight) {
        sw = Math.max(sw, 140);
        sh = Math.max(sh, 110);
        // A NaN, infinite or out-of-range aspect falls back to 16:9.
        if (!Double.isFinite(aspect) || aspect < 0.2 || aspect > 8.0) aspect = 16.0 / 9.0;
        int availableW = Math.max(90, sw - 12);
        int availableH = Math.max(48, Math.min(sh - 12, (int)(sh * 0.67)));
        int minW = Math.min(110, availableW);
        int maxW = Math.max(minW, Math.min(availableW, (int)(sw * 0.72)));
        int autoW = Math.max(minW, Math.min(maxW, (int)Math.round(sw * 0.34)));
        int w = requestedWidth <= 0 ? autoW : Math.max(minW, Math.min(maxW, requestedWidth));
        int h = Math.max(1, (int)Math.round(w / aspect));
        // When the shape is too tall, height is capped and width shrinks to keep the ratio.
        if (h > availableH) {
            h = availableH;
            w = Math.min(w, Math.max(1, (int)Math.round(h * aspect)));
        }
        int minY = Math.min(sh - h - 4, Math.max(4, titleHeight + 8));
        // Integer.MAX_VALUE asks for placement at the right edge.
        int x = requestedX == Integer.MAX_VALUE ? Math.max(4, sw - w - 12) : requestedX;
        int y = requestedY < 0 ? Math.max(minY, 40) : requestedY;
        x = Math.max(4, Math.min(sw - w - 4, x));
        y = Math.max(minY, Math.min(Math.max(minY, sh - h - 4), y));
        return new int[] {x, y, w, h};
    }
}
