// Stand-in for GSYVideoPlayer's OrientationUtils (com.shuyu.gsyvideoplayer), a video renderer: switches the activity between portrait and landscape on request.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.lang.ref.WeakReference;

public class OrientationUtils {

    private final WeakReference<Activity> mActivity;
    private final GSYBaseVideoPlayer mVideoPlayer;
    private boolean mEnable = true;
    private int mIsLand;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player) {
        mActivity = new WeakReference<>(activity);
        mVideoPlayer = player;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /** Follow the device rotation (no sensor is used by this stand-in). */
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public int getIsLand() {
        return mIsLand;
    }

    /** Fullscreen button: landscape when portrait, back to portrait otherwise. */
    public void resolveByClick() {
        Activity activity = mActivity.get();
        if (activity == null) return;
        if (mIsLand == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mIsLand = 1;
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = 0;
        }
    }

    /** Back to portrait if landscape; returns the delay the caller should wait (ms). */
    public int backToProtVideo() {
        if (mIsLand > 0) {
            mIsLand = 0;
            Activity activity = mActivity.get();
            if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return 500;
        }
        return 0;
    }

    public void releaseListener() {
    }
}
