/*
 * Draws the drawer arrow icon and, while enabled, a filled circle at its top right with optional
 * centred text on it. setEnabled and setText redraw only when the value actually changes.
 */
package ru.dordedor.domofon.prodomofon.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The drawer's hamburger with a red badge at its top right showing a count (unread messages).
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private boolean enabled = true;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 9 scaled by density, so 9dp; on a density-3 screen it is 27 pixels.
        textPaint.setTextSize(9 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!enabled) {
            return;
        }
        Rect bounds = getBounds();
        // Positions scale with the bounds; for a 48 by 48 icon, the circle is centred at (38.4,
        // 9.6) with radius 12.
        float x = bounds.width() * 0.8f;
        float y = bounds.height() * 0.2f;
        float radius = bounds.width() * 0.25f;
        canvas.drawCircle(x, y, radius, backgroundPaint);
        // The circle is still drawn when the text is null or empty, which gives a plain dot.
        if (text != null && !text.isEmpty()) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // CENTER alignment centres the text on x, and adding half the text's height to the
            // baseline roughly centres it on y.
            canvas.drawText(text, x, y + textBounds.height() / 2f, textPaint);
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidateSelf();
        }
    }

    public void setText(String text) {
        if (!java.util.Objects.equals(this.text, text)) {
            this.text = text;
            invalidateSelf();
        }
    }
}
