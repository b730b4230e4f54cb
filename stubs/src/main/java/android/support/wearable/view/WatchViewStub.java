package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.wearable.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Stand-in for the wearable support library's WatchViewStub (not served by any registry here): a
 * frame that takes a layout for a rectangular and one for a round screen (app:rectLayout,
 * app:roundLayout, declared in stubs/src/main/res), inflates the one for the watch's screen into
 * itself and then hands itself to its listener.
 */
public class WatchViewStub extends FrameLayout {
    private final int rectLayout;
    private final int roundLayout;
    private boolean inflated;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray layouts = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
        rectLayout = layouts.getResourceId(R.styleable.WatchViewStub_rectLayout, 0);
        roundLayout = layouts.getResourceId(R.styleable.WatchViewStub_roundLayout, 0);
        layouts.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boolean round = getResources().getConfiguration().isScreenRound();
        LayoutInflater.from(getContext()).inflate(round ? roundLayout : rectLayout, this);
        inflated = true;
        if (listener != null) {
            listener.onLayoutInflated(this);
        }
    }

    /** Calls the listener once the screen's layout is inflated, at once if it already is. */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        if (inflated) {
            listener.onLayoutInflated(this);
        }
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
