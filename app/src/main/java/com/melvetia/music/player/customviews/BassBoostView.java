/*
 * Draws a 270-degree dial for bass boost strength with a draggable knob. The arc runs clockwise
 * from 135 to 45 degrees in screen angles, with y pointing down, and strength 0 to 1000 maps
 * linearly onto it. A touch sets modifiedAngle through getAngle and invalidates the view. The next
 * onDraw turns that angle back into a strength, saves the settings JSON to preferences and
 * notifies the listener, so drawing is what commits a change. Nothing is drawn until setBassBoost
 * provides settings.
 */
package com.melvetia.music.player.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.content.EquaBassSettings;
import com.melvetia.music.player.helpers.ColorHelper;

public class BassBoostView extends View {

    private Paint mPaintLine;
    private Paint mPaintCircle;
    private Paint mPaintBitmap;

    private final int lineWidth;
    private final int bitmapHalfWidth;

    private int radiusArc;
    private final Bitmap bassMover;
    private final int colorLine;

    private Rect dst;
    private EquaBassSettings equaBassSettings;

    private OnEqualizerChangedListener onEqualizerChangedListener = null;

    /**
     * A value of -1 means no drag has happened yet, and the knob follows the stored strength.
     */
    private int modifiedAngle = -1;
    private float moverX = 0;
    private float moverY = 0;

    public float downX;
    public float downY;
    public boolean moverSelected = false;

    public BassBoostView(Context context) {
        this(context, null);
    }

    public BassBoostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BassBoostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lineWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen1dp) * 2;
        // Half the knob bitmap size. The arc is inset by this amount so the knob stays inside the
        // view.
        bitmapHalfWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen36dp) / 2;
        colorLine = ColorHelper.getInstance(context).getColor("colorImages");
        bassMover = BitmapFactory.decodeResource(context.getResources(), R.drawable.equalizer_move_new);
        createPainter();
    }

    public void setBassBoost(EquaBassSettings equaBassSettings) {
        this.equaBassSettings = equaBassSettings;
        // New settings replace the last dragged angle.
        modifiedAngle = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (equaBassSettings != null) {
            drawByBassBoost(canvas);
        }
    }

    private void drawByBassBoost(Canvas canvas) {
        // The radius comes from the width alone, while the centre uses both width and height.
        radiusArc = getWidth() / 2 - bitmapHalfWidth;
        RectF rect = new RectF(0 + bitmapHalfWidth,
                0 + bitmapHalfWidth,
                getWidth() - bitmapHalfWidth,
                getHeight() - bitmapHalfWidth);
        // Starting at 135 degrees, a 270-degree clockwise sweep ends at 405, which is the same
        // point as 45 degrees.
        canvas.drawArc(rect, 135f, 270f, false, mPaintLine);

        // Example: strength 500 gives 270 * 0.5 + 135 = 270, the top of the circle; strength 1000
        // gives 405, the same point as 45.
        int angle = (int) (270f * (equaBassSettings.roundedStrength / 1000f)) + 135;

        if (modifiedAngle != -1) {
            angle = modifiedAngle;
            int newBassValue = 0;
            // Angles 135 to 359 map to 0 to about 996, so 270 gives 500. Angles 0 to 45 have 225
            // added, so 45 gives 270 / 270 * 1000 = 1000. getAngle never returns angles between
            // these ranges.
            if (modifiedAngle >= 135) {
                newBassValue = (int) ((modifiedAngle - 135)/270f*1000f);
            } else if (modifiedAngle <= 45) {
                newBassValue = (int) ((modifiedAngle + 225)/270f*1000f);
            }

            // Saving and notifying happen only when the value actually changes, so redrawing at
            // the same angle writes nothing.
            if (equaBassSettings.roundedStrength != newBassValue) {
                equaBassSettings.roundedStrength = newBassValue;
                SharedPrefUtils.savePreferenceString("EQUABASS_SETTINGS", equaBassSettings.toJsonStr(), getContext());
                if (onEqualizerChangedListener != null) {
                    onEqualizerChangedListener.onEqualizerChanged();
                }
            }
        }
        // Places the knob centre on the circle at the chosen angle around the view centre.
        moverX = (float) (getWidth() / 2 + Math.cos(Math.toRadians(angle)) * radiusArc);
        moverY = (float) (getHeight() / 2 + Math.sin(Math.toRadians(angle)) * radiusArc);
        dst = new Rect((int) (moverX) - bitmapHalfWidth,
                (int) (moverY) - bitmapHalfWidth,
                (int) (moverX) + bitmapHalfWidth,
                (int) (moverY) + bitmapHalfWidth);

        canvas.drawBitmap(bassMover, null, dst, mPaintBitmap);

        // Small dots mark the two ends of the arc, at 135 and 45 degrees.
        float x1 = (float) (getWidth() / 2.0f + Math.cos(Math.toRadians(135f)) * radiusArc);
        float y1 = (float) (getHeight() / 2.0f + Math.sin(Math.toRadians(135f)) * radiusArc);

        canvas.drawCircle((int) x1, (int) y1, lineWidth * 2, mPaintCircle);

        x1 = (float) (getWidth() / 2.0f + Math.cos(Math.toRadians(45f)) * radiusArc);
        y1 = (float) (getHeight() / 2.0f + Math.sin(Math.toRadians(45f)) * radiusArc);

        canvas.drawCircle((int) x1, (int) y1, lineWidth * 2, mPaintCircle);
    }

    private void createPainter() {
        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStrokeWidth(lineWidth);
        mPaintLine.setColor(colorLine);
        mPaintLine.setStyle(Paint.Style.STROKE);

        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setStrokeWidth(lineWidth);
        mPaintCircle.setColor(colorLine);

        mPaintBitmap = new Paint();
        mPaintBitmap.setAntiAlias(true);
        mPaintBitmap.setFilterBitmap(true);
        // Multiplying by the color and adding 0 tints the knob bitmap in the scheme color.
        ColorFilter filter = new LightingColorFilter(ColorHelper.getInstance(getContext()).getColor("colorImages"), 0);
        mPaintBitmap.setColorFilter(filter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            downX = event.getX();
            downY = event.getY();
            moverSelected = true;
            modifiedAngle = (int) getAngle(event.getX(), event.getY());
            invalidate();
        } else if (MotionEvent.ACTION_MOVE == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            if (moverSelected) {
                modifiedAngle = (int) getAngle(event.getX(), event.getY());
                invalidate();
            }
        }
        // Returning true claims the gesture, so later move and up events keep arriving here.
        return true;
    }

    public float getAngle(float x, float y) {
        // The angle is measured from the view centre and shifted from -180..180 into 0..360.
        // Because y points down, 90 is straight below the centre.
        float angle = (float) Math.toDegrees(Math.atan2(y - getHeight()/2, x - getWidth() / 2));

        if (angle < 0) {
            angle += 360;
        }

        // The gap under the dial snaps to the nearer end: 90 up to 135 becomes 135 (strength 0),
        // and above 45 up to 90 becomes 45 (strength 1000).
        if (angle < 135 && angle >= 90) {
            angle = 135;
        } else if (angle > 45 && angle < 90) {
            angle = 45;
        }

        return angle;
    }

    public void setOnEqualizerChangedListener(OnEqualizerChangedListener onEqualizerChangedListener) {
        this.onEqualizerChangedListener = onEqualizerChangedListener;
    }
}
