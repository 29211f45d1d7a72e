/*
 * Draws a circular progress indicator entirely in onDraw. The ring's radius is fitted to the
 * smaller of the two view dimensions, and the arc's sweep and the centred percentage both come
 * from progress over max. setProgress clamps the value and asks for a redraw, and colours and
 * sizes are fixed in the constructor.
 */
package live.app.angjoy.com.lingganlp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round progress bar: a background ring, the progress arc from the top clockwise and the
 * percentage in the middle.
 */
public class RoundProgressBar2 extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * Nothing in this class changes max, so the divisions in onDraw never divide by zero.
     */
    private int max = 100;
    private int progress;
    private float ringWidth;

    public RoundProgressBar2(Context context) {
        this(context, null);
    }

    public RoundProgressBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(0x55FFFFFF);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);

        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Half the stroke width is taken off because a stroke is centred on its path; a 100 px
        // square with an 8 px stroke gives a radius of 46, keeping the ring inside the view.
        float radius = Math.min(centerX, centerY) - ringWidth / 2f;
        // An empty or too-small view draws nothing.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, ringPaint);

        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Starts at -90 degrees, the top; a progress of 25 out of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);

        String text = (progress * 100 / max) + "%";
        // ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
        // centerY instead of resting them on it.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, centerX, baseline, textPaint);
    }

    /** Sets the progress, clamped to 0..max, and redraws. Call on the UI thread. */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, never rejected: -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }
}
