package com.motorola.tools.myui.loading;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.motorola.tools.myui.common.ColorThemeUtils;
import com.motorola.tools.myui.common.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Visibility can be controlled to display content loading progressbar when performing an async task.
 * <p>Based on ContentLoadingProgressBar, but use lottie animation instead of default progressbar </p>
 */
public class MotoContentLoadingProgressBar extends FrameLayout {

    private final LottieAnimationView mProgressBar;
    Context mContext;
    private InputStream mInputStream = null;
    private final Object mLock = new Object();

    /**
     * Moto content loading animation resource name
     */
    private static final String MOTO_CONTENT_LOADING_RES_NAME = "moto_content_loading_animation";

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final Runnable mDelayedHide;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final Runnable mDelayedShow;

    // the duration in ms for which this progress bar will remain shown
    // after being shown
    private static final int MIN_SHOW_TIME_MS = 500;

    // the minimum duration in ms between the call to {@link #show()}
    // and when the progress bar will actually be shown
    private static final int MIN_DELAY_MS = 500;

    // the time in ms at which the progress bar was actually shown
    long mStartTime = -1;

    // true if the hide() runnable is posted, but not yet run
    @SuppressWarnings("FieldCanBeLocal")
    boolean mPostedHide = false;

    // true if the show() runnable is posted, but not yet run
    @SuppressWarnings("FieldCanBeLocal")
    boolean mPostedShow = false;

    // true if the progress bar was dismissed before it was ever shown
    @SuppressWarnings("FieldCanBeLocal")
    boolean mDismissed = false;

    public MotoContentLoadingProgressBar(Context context) {
        this(context, null);
    }

    public MotoContentLoadingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MotoContentLoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MotoContentLoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mProgressBar = new LottieAnimationView(context);
        mProgressBar.setRepeatCount(LottieDrawable.INFINITE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(mProgressBar, layoutParams);

        mDelayedHide = () -> {
            mPostedHide = false;
            mStartTime = -1;
            setVisibility(GONE);
            // Runs after the minimum show time has passed, so the bar is hidden and its stream
            // released.
            stopAnimation();
        };

        mDelayedShow = () -> {
            mPostedShow = false;
            // A hide() during the delay sets mDismissed, so the bar never becomes visible.
            if (!mDismissed) {
                mStartTime = System.currentTimeMillis();
                setVisibility(VISIBLE);
                startAnimation();
            }
        };
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops any pending show or hide so no runnable fires against a view that just changed
        // window state.
        removeCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks();
    }

    /**
     * Hide the progress view if it is visible. The progress view will not be
     * hidden until it has been shown for at least a minimum show time. If the
     * progress view was not yet visible, cancels showing the progress view.
     */
    public void hide() {
        // Posting moves the work onto the view's UI thread so show() and hide() can be called from
        // any thread, and they run in call order.
        post(MotoContentLoadingProgressBar.this::hideOnUiThread);
    }

    private void hideOnUiThread() {
        mDismissed = true;
        removeCallbacks(mDelayedShow);
        mPostedShow = false;
        // When mStartTime is -1 the bar was never made visible, so diff is meaningless and the
        // else branch hides at once.
        long diff = System.currentTimeMillis() - mStartTime;
        if (diff < MIN_SHOW_TIME_MS && mStartTime != -1) {
            // The progress view has not been shown long enough; preventing a flash.
            if (!mPostedHide) {
                // Waits out the rest of the minimum show time; shown 200 ms ago gives a 300 ms
                // delay before hiding.
                postDelayed(mDelayedHide, MIN_SHOW_TIME_MS - diff);
                mPostedHide = true;
            }
        } else {
            setVisibility(GONE);
            stopAnimation();
        }
    }

    private void removeCallbacks() {
        removeCallbacks(mDelayedHide);
        removeCallbacks(mDelayedShow);
    }

    /**
     * Show the progress view after waiting for a minimum delay. If
     * during that time, hide() is called, the view is never made visible.
     */
    public void show() {
        post(MotoContentLoadingProgressBar.this::showOnUiThread);
    }

    private void showOnUiThread() {
        // Resets the shown time so a later hide() treats the bar as not yet visible until
        // mDelayedShow runs.
        mStartTime = -1;
        mDismissed = false;
        removeCallbacks(mDelayedHide);
        mPostedHide = false;
        // A show already pending keeps its original delay instead of being pushed back.
        if (!mPostedShow) {
            // Opening the animation content can block, so it happens off the main thread and only
            // hands the result back to it.
            ThreadUtils.postOnBackgroundThread(() -> {
                boolean getInputStreamResult = getInputStreamFromUri(
                        ColorThemeUtils.getJsonAnimationUri(mContext, null, MOTO_CONTENT_LOADING_RES_NAME));
                if (!getInputStreamResult) {
                    return;
                }
                ThreadUtils.postOnMainThread(() -> {
                    // A hide() that ran while the stream was opening wins; the animation is not
                    // started for a dismissed bar.
                    if (mDismissed) {
                        stopAnimation();
                        return;
                    }
                    synchronized (mLock) {
                        // Only plays here once the delayed show has already run; while mPostedShow
                        // is still true, startAnimation loads the stream instead.
                        if (!mPostedShow && mInputStream != null) {
                            mProgressBar.cancelAnimation();
                            mProgressBar.setAnimation(mInputStream, null);
                            mProgressBar.playAnimation();
                        }
                    }
                });
            });

            // The bar becomes visible no sooner than MIN_DELAY_MS after show(), so quick tasks
            // never flash it.
            postDelayed(mDelayedShow, MIN_DELAY_MS);
            mPostedShow = true;
        }
    }

    private boolean getInputStreamFromUri(Uri jsonUri) {
        // The stream is written here on a background thread and read or closed on the main thread,
        // so every access holds mLock.
        synchronized (mLock) {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException ignored) {
                }
            }
            try {
                mInputStream = mContext.getContentResolver().openInputStream(jsonUri);
            } catch (IOException e) {
                mInputStream = null;
            }
            return mInputStream != null;
        }
    }

    private void startAnimation() {
        synchronized (mLock) {
            // A null stream, from a failed open or one already closed, leaves the current
            // composition in place and just replays it.
            if (mInputStream != null) {
                mProgressBar.cancelAnimation();
                mProgressBar.setAnimation(mInputStream, null);
            }
            mProgressBar.playAnimation();
        }
    }

    /**
     * Closing and clearing the stream means the next show has to open the content again before it
     * can load it.
     */
    private void stopAnimation() {
        mProgressBar.cancelAnimation();
        synchronized (mLock) {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream = null;
                }
            } catch (IOException ignored) {
            }
        }
    }
}
