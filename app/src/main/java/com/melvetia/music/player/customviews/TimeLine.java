/*
 * Draws a playback progress bar and turns horizontal drags on it into seek requests. setTimes
 * stores the position and duration and redraws a thin full-width line with a thicker completed
 * part over it. A MOVE or UP after a DOWN converts the touch x into a position and passes it to
 * the MainActivity given by setMainActivity, which must be set before the user drags. The bar
 * itself moves only when setTimes is called again.
 */
package com.melvetia.music.player.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.helpers.ColorHelper;

public class TimeLine extends View {
    /**
     * One dp in pixels; the completed part is drawn three times as thick.
     */
    private final int lineWidth;
    private final int colorLine;
    private Paint mPaintLine, mPaintLineCompleted;

    public float downX, downY;

    private MainActivity mainActivity;

    private int duration, currentPosition;

    /**
     * Holds the end point of the completed part, recomputed on each draw; the same object also
     * serves as the selection marker.
     */
    private Move move = new Move();

    public TimeLine(Context context) {
        this(context, null);
    }

    public TimeLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.lineWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen1dp);
        this.colorLine = ColorHelper.getInstance(context).getColor("textSecondary");
        this.colorLineCompleted = ColorHelper.getInstance(context).getColor("colorImages");
        createPainter();
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setTimes(int currentPosition, int duration) {
        this.currentPosition = currentPosition;
        this.duration = duration;
        invalidate();
    }

    private final int colorLineCompleted;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawByTimes(canvas);
    }

    private void drawByTimes(Canvas canvas) {
        canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, mPaintLine);
        // Completed fraction of the width; position 45 of duration 180 on a 600 px view ends the
        // bar at x 150.
        move.x = (float) (getWidth() * ((double) currentPosition / duration));
        move.y = getHeight() / 2f;
        canvas.drawLine(0, getHeight() / 2f, move.x, getHeight() / 2f, mPaintLineCompleted);
    }

    private void createPainter() {
        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStrokeWidth(lineWidth);
        mPaintLine.setColor(colorLine);

        mPaintLineCompleted = new Paint();
        mPaintLineCompleted.setAntiAlias(true);
        mPaintLineCompleted.setStrokeWidth(lineWidth * 3);
        mPaintLineCompleted.setColor(colorLineCompleted);
    }

    public Move selectedMove = null;

    class Move {
        public float x, y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // A DOWN only arms the drag; seeking happens on the following MOVE or UP, so a plain
            // tap seeks once on release.
            selectedMove = move;
        } else if (MotionEvent.ACTION_MOVE == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            if (selectedMove != null) {
                // Touch x maps back proportionally, held within the view. For example, x 100 on
                // 400 px with duration 120 gives 30.
                int currentPosition = (int) (this.duration * Math.max(0f, Math.min(1f, event.getX()/getWidth())));
                mainActivity.sendCurrentPosition(currentPosition);
                // Redraws with the stored position, which changes only through setTimes.
                invalidate();
            }
            if (MotionEvent.ACTION_UP == event.getAction()) {
                selectedMove = null;
            }
        }
        return true;
    }
}
