// Stand-in for Aliyun live pusher SDK's AlivcLivePusher (camera, encoder and streaming device):
// keeps the pusher's states, tells the info listener of each change, runs the custom detect/filter
// hooks around the preview, and throws IllegalStateException for a call in the wrong state.
package com.alivc.live.pusher;

import android.content.Context;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;

public class AlivcLivePusher {
    private enum State { IDLE, INIT, PREVIEWED, PUSHED, PAUSED }

    private State state = State.IDLE;
    private AlivcLivePushConfig config;
    private AlivcLivePushCustomDetect customDetect;
    private AlivcLivePushCustomFilter customFilter;
    private AlivcLivePushNetworkListener networkListener;
    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushInfoListener infoListener;
    private AlivcPreviewOrientationEnum orientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
    private boolean beautyOn = true;
    private boolean frontCamera = true;
    private String url;

    public void init(Context context, AlivcLivePushConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        check(state == State.IDLE, "init");
        this.config = config;
        state = State.INIT;
    }

    public void setCustomDetect(AlivcLivePushCustomDetect customDetect) {
        this.customDetect = customDetect;
    }

    public void setCustomFilter(AlivcLivePushCustomFilter customFilter) {
        this.customFilter = customFilter;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        this.networkListener = listener;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        this.errorListener = listener;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * This stub only checks surfaceView for null and never draws into it, whereas the real pusher
     * opens the camera and renders the preview there. No frames pass through the detect or filter
     * hooks here, so onFirstFramePreviewed is never called.
     */
    public void startPreview(SurfaceView surfaceView) {
        if (surfaceView == null) {
            throw new IllegalArgumentException("surfaceView is required");
        }
        check(state == State.INIT, "startPreview");
        state = State.PREVIEWED;
        if (customDetect != null) {
            customDetect.customDetectCreate();
        }
        if (customFilter != null) {
            customFilter.customFilterCreate();
            customFilter.customFilterSwitch(beautyOn);
        }
        if (infoListener != null) {
            infoListener.onPreviewStarted(this);
        }
    }

    public void stopPreview() {
        check(state == State.PREVIEWED, "stopPreview");
        destroyHooks();
        state = State.INIT;
        if (infoListener != null) {
            infoListener.onPreviewStoped(this);
        }
    }

    /**
     * This stub only stores the url and fires onPushStarted at once, while the real pusher
     * connects to the url and streams to it.
     */
    public void startPush(String url) {
        if (url == null || url.length() == 0) {
            throw new IllegalArgumentException("push url is required");
        }
        check(state == State.PREVIEWED, "startPush");
        this.url = url;
        state = State.PUSHED;
        if (infoListener != null) {
            infoListener.onPushStarted(this);
        }
    }

    public void pause() {
        check(state == State.PUSHED, "pause");
        state = State.PAUSED;
        if (infoListener != null) {
            infoListener.onPushPauesed(this);
        }
    }

    public void resume() {
        check(state == State.PAUSED, "resume");
        state = State.PUSHED;
        if (infoListener != null) {
            infoListener.onPushResumed(this);
        }
    }

    public void restartPush() {
        check(state == State.PUSHED || state == State.PAUSED, "restartPush");
        state = State.PUSHED;
        if (infoListener != null) {
            infoListener.onPushRestarted(this);
        }
    }

    public void stopPush() {
        check(state == State.PUSHED || state == State.PAUSED, "stopPush");
        state = State.PREVIEWED;
        if (infoListener != null) {
            infoListener.onPushStoped(this);
        }
    }

    /**
     * Only a flag flips here; the real pusher switches the physical camera.
     */
    public void switchCamera() {
        check(state.compareTo(State.PREVIEWED) >= 0, "switchCamera");
        frontCamera = !frontCamera;
    }

    public void setBeautyOn(boolean on) {
        beautyOn = on;
        if (customFilter != null && state.compareTo(State.PREVIEWED) >= 0) {
            customFilter.customFilterSwitch(on);
        }
    }

    public void setPreviewOrientation(AlivcPreviewOrientationEnum orientation) {
        this.orientation = orientation;
    }

    public void destroy() {
        if (state.compareTo(State.PREVIEWED) >= 0) {
            destroyHooks();
        }
        state = State.IDLE;
    }

    private void destroyHooks() {
        if (customDetect != null) {
            customDetect.customDetectDestroy();
        }
        if (customFilter != null) {
            customFilter.customFilterDestroy();
        }
    }

    private void check(boolean allowed, String call) {
        if (!allowed) {
            throw new IllegalStateException(call + " is not allowed in state " + state);
        }
    }
}
