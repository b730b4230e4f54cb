/*
 * Draws one vertical slider per equalizer band and lets the user drag each knob to set that band's
 * level. setEqualizer stores the caller's EquaBassSettings object itself. Each onDraw paints the
 * tracks and knobs and rebuilds moves, which onTouchEvent hit-tests to choose a band. Dragging
 * passes the touch y to updateLevel, which writes the level into that same object, saves it as
 * JSON to shared preferences, notifies the listener and redraws.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.content.EquaBassSettings;
import com.melvetia.music.player.helpers.ColorHelper;

import java.util.ArrayList;
import java.util.List;

public class EqualizerView extends View {

    private final Bitmap equalizerMover;
    /**
     * Half the knob size: insets both track ends from the view edges and is the touch hit radius.
     */
    private final int bitmapHalfWidth;
    private final int lineWidth;
    private final int colorLine;
    private Paint mPaintLine, mPaintBitmap;
    private Rect dst;

    private EquaBassSettings equaBassSettings;

    /**
     * Index 0 holds the minimum level and index 1 the maximum; drawing and touch handling both use
     * abs(min) + abs(max) as the span.
     */
    private short[] bandLevelRange = new short[2];

    public float downX, downY;

    /**
     * Knob centres from the last draw, in band order; refilled on every draw and empty until
     * settings exist, so touches select nothing before then.
     */
    public List<Move> moves = new ArrayList<>();

    private OnEqualizerChangedListener onEqualizerChangedListener = null;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.lineWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen1dp) * 2;
        this.bitmapHalfWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen36dp) / 2;
        this.colorLine = ColorHelper.getInstance(context).getColor("colorImages");
        this.equalizerMover = BitmapFactory.decodeResource(context.getResources(),  R.drawable.equalizer_move_new);
        createPainter();
    }

    public void setEqualizer(EquaBassSettings equaBassSettings) {
        this.equaBassSettings = equaBassSettings;
        this.bandLevelRange[0] = (short) equaBassSettings.bandLevelRangeMin;
        this.bandLevelRange[1] = (short) equaBassSettings.bandLevelRangeMax;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(equaBassSettings != null) {
            drawByEqulizer(canvas);
        }
    }

    private void drawByEqulizer(Canvas canvas) {
        short numberOfBands = (short) equaBassSettings.bandLevels.length;
        // Each band gets an equal column with its track at the centre; 5 bands on 500 px put band
        // 2 at x 250.
        float widthForBand = getWidth() / numberOfBands;
        int i;
        for (i = 0; i < numberOfBands; i++) {
            float posX = widthForBand * i + widthForBand / 2;
            canvas.drawLine(posX, 0 + bitmapHalfWidth, posX, getHeight() - bitmapHalfWidth, mPaintLine);
            canvas.drawCircle(posX, getHeight() / 2, lineWidth, mPaintLine);
            canvas.drawCircle(posX, bitmapHalfWidth + (getHeight() - bitmapHalfWidth*2)/4, lineWidth, mPaintLine);
            canvas.drawCircle(posX, bitmapHalfWidth + (getHeight() - bitmapHalfWidth*2) * 3/4, lineWidth, mPaintLine);
            canvas.drawCircle(posX,  bitmapHalfWidth, lineWidth*2, mPaintLine);
            canvas.drawCircle(posX,  getHeight() - bitmapHalfWidth, lineWidth*2, mPaintLine);
        }

        moves.clear();

        int realHeight = getHeight() - bitmapHalfWidth*2;
        for (i = 0; i < numberOfBands; i++) {
            short value = (short) equaBassSettings.bandLevels[i];

            float posX = widthForBand * i + widthForBand / 2;
            // The minimum level lands at the bottom of the track and the maximum at the top. With
            // height 400, bitmapHalfWidth 50 and range -1500..1500, level 0 gives 400 - 50 - 300 *
            // 0.5 = 200, the middle; level 1500 gives 50.
            float posY = getHeight() - bitmapHalfWidth - realHeight * (((float) Math.abs(bandLevelRange[0]) + value) / ((float) Math.abs(bandLevelRange[0]) + Math.abs(bandLevelRange[1])));

            moves.add(new Move(posX, posY, i));

            dst = new Rect((int) posX - bitmapHalfWidth, (int) posY - bitmapHalfWidth,  (int) posX + bitmapHalfWidth,  (int) posY + bitmapHalfWidth);
            canvas.drawBitmap(equalizerMover, null, dst, mPaintBitmap);
        }
    }

    private void createPainter() {
        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStrokeWidth(lineWidth);
        mPaintLine.setColor(colorLine);

        mPaintBitmap = new Paint();
        mPaintBitmap.setAntiAlias(true);
        mPaintBitmap.setFilterBitmap(true);
        ColorFilter filter = new LightingColorFilter(ColorHelper.getInstance(getContext()).getColor("colorImages"), 0);
        mPaintBitmap.setColorFilter(filter);
    }

    public Move selectedMove = null;

    class Move {
        public float x, y;
        public int band;

        Move(float x, float y, int band) {
            this.x = x;
            this.y = y;
            this.band = band;
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture's MOVE and UP events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            downX = event.getX();
            downY = event.getY();

            selectedMove = null;
            // A touch inside a knob's square selects that knob without changing its level; if
            // squares overlap, the last match wins, because the loop never breaks.
            for(Move move: moves){
                if(Math.abs(move.x - downX) <= bitmapHalfWidth && Math.abs(move.y - downY) <= bitmapHalfWidth) {
                    selectedMove = move;
                }
            }
            // Otherwise a touch anywhere within a band's column selects the first such band and
            // jumps its level to the touch height.
            if(selectedMove == null) {
                for (Move move : moves) {
                    if (Math.abs(move.x - downX) <= bitmapHalfWidth) {
                        selectedMove = move;
                        updateLevel(event.getY());
                        break;
                    }
                }
            }

        }else if (MotionEvent.ACTION_MOVE == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            // Every MOVE and the final UP set the level; a gesture that selected nothing changes
            // nothing.
            if(selectedMove != null) {
                updateLevel(event.getY());
            }
            if (MotionEvent.ACTION_UP == event.getAction()) {
                selectedMove = null;
            }
        }
        return true;
    }

    private void updateLevel(float y) {
        // Inverse of the draw mapping. With height 400, bitmapHalfWidth 50 and range -1500..1500,
        // y 200 gives 150 / 300 * 3000 - 1500 = 0; y 20, above the track, gives 1800, which the
        // clamp cuts to 1500.
        short newLevel = (short) ((getHeight() - bitmapHalfWidth*2 - (y - bitmapHalfWidth))/ (getHeight() - bitmapHalfWidth*2) * (Math.abs(bandLevelRange[0]) + Math.abs(bandLevelRange[1])) + bandLevelRange[0]);
        if(newLevel < bandLevelRange[0]){
            newLevel = bandLevelRange[0];
        } else if(newLevel > bandLevelRange[1]){
            newLevel = bandLevelRange[1];
        }

        equaBassSettings.bandLevels[selectedMove.band] = newLevel;

        // Saves the whole settings object on every call, so a drag writes preferences once per
        // MOVE.
        SharedPrefUtils.savePreferenceString("EQUABASS_SETTINGS", equaBassSettings.toJsonStr(), getContext());

        if(onEqualizerChangedListener != null){
            onEqualizerChangedListener.onEqualizerChanged();
        }

        invalidate();
    }

    public void setOnEqualizerChangedListener(OnEqualizerChangedListener onEqualizerChangedListener) {
        this.onEqualizerChangedListener = onEqualizerChangedListener;
    }
}
