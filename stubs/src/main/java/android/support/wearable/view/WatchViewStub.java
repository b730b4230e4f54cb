package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the wearable support library's WatchViewStub (not served by any registry here): a
 * frame holding the views that the layout declares inside it, handed to its listener once they
 * are inflated.
 */
public class WatchViewStub extends FrameLayout {
    private boolean inflated;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        if (listener != null) {
            listener.onLayoutInflated(this);
        }
    }

    /** Calls the listener once the views are inflated, at once if they already are. */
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
