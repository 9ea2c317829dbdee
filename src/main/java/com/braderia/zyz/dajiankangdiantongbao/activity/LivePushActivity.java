/*
 * Runs a live camera broadcast screen. It reads the push URL, live id and member value from the
 * starting intent, sets up and initialises the push SDK with custom face-detect and beauty hooks,
 * and after a short delay starts preview and push on the surface view. A label shows elapsed time,
 * driven by a one-second tick that reposts itself on a shared handler; lifecycle and network
 * callbacks stop or restart that tick. Ending the broadcast, through the confirm dialog or two
 * quick back presses, posts a close request on a background thread, then returns result code 3 and
 * finishes. onDestroy cancels the pending start and tears the pusher down.
 */
package com.braderia.zyz.dajiankangdiantongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.detect.TaoFaceFilter;
import com.alivc.live.filter.TaoBeautyFilter;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.utils.NetworkUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.StatusBarUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;
import com.braderia.zyz.dajiankangdiantongbao.view.IosAlertDialog;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 直播
 */
public class LivePushActivity extends Activity implements View.OnClickListener {

    private Button btn_start_record, btn_exit_push;
    private SurfaceView sv_push;
    private ImageView iv_crema, iv_beauty;
    private TextView tv_time, tv_pushing;
    /**
     * finish_url is only the path; postRequest prepends the host. playUrl is used both by
     * startPush and as the answer when the push URL's authentication expires.
     */
    private String finish_url = "/api/stream/live_close", playUrl, liveId, cookie;
    private AlivcLivePusher mAlivcLivePusher;
    private AlivcLivePushConfig mAlivcLivePushConfig;
    /**
     * Elapsed broadcast seconds. No code here resets it, so pauses and reconnects carry on from
     * the last value.
     */
    private int seconds = 0;
    /**
     * Starts true, so the first tap on the beauty icon turns beauty off.
     */
    private boolean isBeauty = true;
    private int mNetWork = 0;
    /**
     * Shared by every copy of the elapsed-time tick. Each tick clears all of this handler's
     * messages, so anything else posted here would be dropped.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the delayed start, so onDestroy can cancel it without touching the timer.
     */
    private Handler startHandler = new Handler();
    TaoFaceFilter taoFaceFilter;
    TaoBeautyFilter taoBeautyFilter;
    /**
     * The SDK calls create, process and destroy around its frame pipeline. When no face filter
     * exists, process returns 0 instead of a detection result.
     */
    private AlivcLivePushCustomDetect customDetect = new AlivcLivePushCustomDetect() {
        @Override
        public void customDetectCreate() {
            taoFaceFilter = new TaoFaceFilter(getApplicationContext());
            taoFaceFilter.customDetectCreate();
        }

        @Override
        public long customDetectProcess(long nv21Buffer, int width, int height, int textureID, int textureFormat, long timeStampNs) {
            return taoFaceFilter != null ? taoFaceFilter.customDetectProcess(nv21Buffer, width, height, textureID, textureFormat, timeStampNs) : 0;
        }

        @Override
        public void customDetectDestroy() {
            if (taoFaceFilter != null) {
                taoFaceFilter.customDetectDestroy();
            }
        }
    };
    /**
     * When no beauty filter exists, process hands back the input texture unchanged, so frames pass
     * through without beauty.
     */
    private AlivcLivePushCustomFilter customFilter = new AlivcLivePushCustomFilter() {
        @Override
        public void customFilterCreate() {
            taoBeautyFilter = new TaoBeautyFilter();
            taoBeautyFilter.customFilterCreate();
        }

        @Override
        public void customFilterUpdateParam(float fSkinSmooth, float fWhiten, float fWholeFacePink, float fThinFaceHorizontal, float fCheekPink, float fShortenFaceVertical, float fBigEye) {
            if (taoBeautyFilter != null) {
                taoBeautyFilter.customFilterUpdateParam(fSkinSmooth, fWhiten, fWholeFacePink, fThinFaceHorizontal, fCheekPink, fShortenFaceVertical, fBigEye);
            }
        }

        @Override
        public void customFilterSwitch(boolean mFaceBeauty) {
            if (taoBeautyFilter != null) {
                taoBeautyFilter.customFilterSwitch(mFaceBeauty);
            }
        }

        @Override
        public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
            return taoBeautyFilter != null ? taoBeautyFilter.customFilterProcess(inputTexture, textureWidth, textureHeight, extra) : inputTexture;
        }

        @Override
        public void customFilterDestroy() {
            if (taoBeautyFilter != null) {
                taoBeautyFilter.customFilterDestroy();
            }
            // Clearing the reference makes any later calls after destroy take the pass-through
            // branches above.
            taoBeautyFilter = null;
        }
    };
    private OkHttpClient client = new OkHttpClient();
    /**
     * Set when the activity is constructed. A back press less than a second after that counts as
     * the second press in exit().
     */
    private long exitTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole time this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_push);
        StatusBarUtil.setRootViewFitsSystemWindows(LivePushActivity.this, false);
        StatusBarUtil.setTranslucentStatus(LivePushActivity.this);
        // If the dark status bar theme reports failure, a semi-transparent black bar is used
        // instead.
        if (!StatusBarUtil.setStatusBarDarkTheme(LivePushActivity.this, true)) {
            StatusBarUtil.setStatusBarColor(LivePushActivity.this, 0x55000000);
        }

        mNetWork = NetworkUtils.getAPNType(this);
        btn_start_record = (Button) findViewById(R.id.btn_start_record);
        btn_exit_push = (Button) findViewById(R.id.btn_exit_push);
        sv_push = (SurfaceView) findViewById(R.id.sv_push);
        iv_crema = (ImageView) findViewById(R.id.iv_crema);
        iv_beauty = (ImageView) findViewById(R.id.iv_beauty);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_pushing = (TextView) findViewById(R.id.tv_pushing);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        Intent intent = getIntent();
        // Extras are null when the caller omits them. playUrl goes to startPush, liveId is
        // Base64-encoded in postRequest, and cookie is sent as member_id.
        playUrl = intent.getStringExtra("playUrl");
        liveId = intent.getStringExtra("liveId");
        cookie = intent.getStringExtra("cookie");

        initAliPush();
    }

    private void initAliPush() {
        // 创建推流配置
        mAlivcLivePushConfig = new AlivcLivePushConfig();
        // 设置推流视频720P
        mAlivcLivePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_720P);
        // 设置推流模式为清晰度优先模式
        mAlivcLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_RESOLUTION_FIRST);
        // 设置预览填充模式
        mAlivcLivePushConfig.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);
        // 网络较差时推送的图片
        mAlivcLivePushConfig.setNetworkPoorPushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/push_error.png");
        // 暂停推流时推送的图片
        mAlivcLivePushConfig.setPausePushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/push_pause.png");
        // 创建AlivcLivePusher
        mAlivcLivePusher = new AlivcLivePusher();
        // An init failure is told and ends the screen before the start is posted.
        try {
            // 初始化实例
            mAlivcLivePusher.init(getApplicationContext(), mAlivcLivePushConfig);
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            // Nulling lets onPause, onResume, onDestroy and onConfigurationChanged skip the
            // pusher, because each of them checks for null.
            mAlivcLivePusher = null;
            ToastUtil.showToastCenter(LivePushActivity.this, "开启直播异常，请重试！！！");
            finish();
            return;
        }

        // 第三方美颜集成，加入taobeauty初始化
        mAlivcLivePusher.setCustomDetect(customDetect);
        // The detect and filter hooks are attached after init and before the start is posted, so
        // they are in place when preview begins.
        mAlivcLivePusher.setCustomFilter(customFilter);
        // 注册推流状态回调
        if (mAlivcLivePusher != null) {
            // These three listeners drive the status text, the dialogs and the elapsed-time tick.
            mAlivcLivePusher.setLivePushNetworkListener(mPushNetworkListener);
            mAlivcLivePusher.setLivePushErrorListener(mPushErrorListener);
            mAlivcLivePusher.setLivePushInfoListener(mPushInfoListener);
        }

        try {
            // The start is posted on its own Handler rather than on the timer's handler, so the
            // timer's removeCallbacksAndMessages(null) cannot cancel it; onDestroy does. The
            // surrounding catch only covers the posting; anything thrown by startPreview or
            // startPush happens later, inside run(), and is not caught here.
            startHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Preview is started on the layout's surface before push begins on playUrl.
                    mAlivcLivePusher.startPreview(sv_push);
                    mAlivcLivePusher.startPush(playUrl);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Worked example: with seconds = 3725 the hour is 1, the minute is 62
                            // % 60 = 2 and the second is 5, giving "01:02:05". The value shown is
                            // the count before this tick increments it.
                            int hour = seconds / 3600;
                            int minite = (seconds % 3600) / 60;
                            int second = seconds % 60;
                            String time = String.format("%02d:%02d:%02d", hour, minite, second);
                            tv_time.setText(time);
                            seconds++;
                            // Several tick runnables can be queued (from onResume, the start, or
                            // reconnect callbacks). The first to run clears the rest, leaving a
                            // single one-second chain.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(this, 1000);
                        }
                    });
                }
            }, 100);
        } catch (Exception e) {
            ToastUtil.showToastCenter(LivePushActivity.this, "开启直播异常，请重试！！！");
            finish();
        }

        btn_start_record.setOnClickListener(this);
        btn_exit_push.setOnClickListener(this);
        iv_crema.setOnClickListener(this);
        iv_beauty.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
         // A failed pusher call, such as one made before init succeeded, is caught below and only
         // printed.
         switch (v.getId()) {
             case R.id.iv_crema:
                 mAlivcLivePusher.switchCamera();
                 break;
             case R.id.iv_beauty:
                 isBeauty = !isBeauty;
                 // Flips the SDK's beauty flag, then the icon and toast follow the new value.
                 mAlivcLivePusher.setBeautyOn(isBeauty);
                 if (isBeauty) {
                     iv_beauty.setImageResource(R.drawable.beauty_on);
                     ToastUtil.showToastCenter(LivePushActivity.this, "美颜开启");
                 } else {
                     iv_beauty.setImageResource(R.drawable.beauty_off);
                     ToastUtil.showToastCenter(LivePushActivity.this, "美颜关闭");
                 }
                 break;
             case R.id.btn_exit_push:
                 isExit();
                 break;
         }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否退出推流
     */
    private void isExit() {
        // Cancel only closes the dialog. Confirm sends the close request, which finishes the
        // activity once a response arrives.
        IosAlertDialog.getInstance(LivePushActivity.this)
                .setGone()
                .setMsg("是否确定结束直播？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postRequest(true);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TAG", "onPause: ");
        if (mAlivcLivePusher != null) {
            // Stopping the tick freezes the timer while the screen is in the background. seconds
            // keeps its value for onResume.
            handler.removeCallbacksAndMessages(null);
            try {
                mAlivcLivePusher.pause();
            } catch (Exception e) {
                // Before the delayed start has run, the pusher is not pushing yet and refuses pause.
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAlivcLivePusher != null) {
            try {
                // Restarts the tick from the stored seconds. This also runs on the first resume
                // after onCreate, before the delayed start posts its own tick, which then replaces
                // this one.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int hour = seconds / 3600;
                        int minite = (seconds % 3600) / 60;
                        int second = seconds % 60;
                        String time = String.format("%02d:%02d:%02d", hour, minite, second);
                        tv_time.setText(time);
                        seconds++;
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(this, 1000);
                    }
                });
                // Before the delayed start has run, resume can throw; that exception is swallowed
                // by the catch below.
                mAlivcLivePusher.resume();
            } catch (Exception e) {
                // 可能会出现状态异常crash，捕获后不处理，继续运行
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a start that has not run yet. Otherwise it would call startPreview on a pusher
        // that is nulled below.
        startHandler.removeCallbacksAndMessages(null);

        if (mAlivcLivePusher != null) {
            try {
                // Pause is attempted first, and separately from stopping, so that a failure here
                // does not skip stopPush and stopPreview.
                mAlivcLivePusher.pause();// 可以切换到后台推送默认图片
            } catch (Exception e) {
                // 可能会出现状态异常crash，捕获后不处理，继续运行
            }
            try {
                mAlivcLivePusher.stopPush();
                mAlivcLivePusher.stopPreview();
            } catch (Exception e) {
                // 可能会出现状态异常crash，捕获后不处理，继续运行
            }
            // The pusher is destroyed even if stopping threw, and then it is dropped.
            mAlivcLivePusher.destroy();
            mAlivcLivePusher.setLivePushInfoListener(null);
            mAlivcLivePusher = null;
        }
    }

    /**
     * 推流网络状态监听
     */
    AlivcLivePushNetworkListener mPushNetworkListener = new AlivcLivePushNetworkListener() {
        @Override
        public void onNetworkPoor(AlivcLivePusher pusher) {
            toast("当前网络质量差");
            Log.d("TAG", "当前网络质量差: ");
        }

        @Override
        public void onNetworkRecovery(AlivcLivePusher pusher) {
            Log.d("TAG", "网络恢复: ");
            toast("网络恢复");
        }

        @Override
        public void onReconnectStart(AlivcLivePusher pusher) {
            toast("开始重连");
            // The timer stops while reconnecting, and the status text changes to show the
            // broadcast as interrupted.
            handler.removeCallbacksAndMessages(null);
            updateTxt("直播中断");
        }

        @Override
        public void onReconnectFail(AlivcLivePusher pusher) {
            // After reconnection fails, the user chooses between a restart and ending the
            // broadcast.
            dialog();
        }

        @Override
        public void onReconnectSucceed(AlivcLivePusher pusher) {
            toast("重连成功");
            // Restarts the tick that onReconnectStart stopped, continuing from the stored seconds.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int hour = seconds / 3600;
                    int minite = (seconds % 3600) / 60;
                    int second = seconds % 60;
                    String time = String.format("%02d:%02d:%02d", hour, minite, second);
                    tv_time.setText(time);
                    seconds++;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(this, 1000);
                }
            });
            updateTxt("直播中");
        }

        @Override
        public void onSendDataTimeout(AlivcLivePusher pusher) {
            toast("发送数据超时");
        }

        @Override
        public void onConnectFail(AlivcLivePusher pusher) {
            // The failure dialog appears two seconds after the connect failure.
            dialogDelayed();
            Log.d("TAG", "onConnectFail: 连接失败");
        }

        @Override
        public void onConnectionLost(AlivcLivePusher pusher) {
            Log.d("TAG", "onConnectionLost: 推流断开");
        }

        @Override
        public String onPushURLAuthenticationOverdue(AlivcLivePusher pusher) {
            // Hands the SDK the same URL again; no new one is fetched.
            return playUrl;
        }

        @Override
        public void onSendMessage(AlivcLivePusher pusher) {
            Log.d("TAG", "onSendMessage: ");
        }

        @Override
        public void onPacketsLost(AlivcLivePusher pusher) {
            Log.d("TAG", "onPacketsLost:推流丢包通知");
        }
    };

    /**
     * 推流错误监听
     */
    AlivcLivePushErrorListener mPushErrorListener = new AlivcLivePushErrorListener() {
        @Override
        public void onSystemError(AlivcLivePusher livePusher, AlivcLivePushError error) {
            // Any non-null error ends the screen without sending the close request.
            if (error != null) {
                toast("开启直播出错，请重试!!!");
                finish();
            }
        }

        @Override
        public void onSDKError(AlivcLivePusher livePusher, AlivcLivePushError error) {
            if (error != null) {
                toast("开启直播出错，请重试!!!");
                finish();
            }
        }
    };

    /**
     * 推流状态监听
     */
    AlivcLivePushInfoListener mPushInfoListener = new AlivcLivePushInfoListener() {
        @Override
        public void onPreviewStarted(AlivcLivePusher pusher) {
            Log.d("TAG", "onPreviewStarted: 开始预览");
        }

        @Override
        public void onPreviewStoped(AlivcLivePusher pusher) {
            Log.d("TAG", "onPreviewStoped: 预览停止");
        }

        @Override
        public void onPushStarted(AlivcLivePusher pusher) {
            Log.d("TAG", "onPushStarted: 开始推流");
        }

        @Override
        public void onFirstAVFramePushed(AlivcLivePusher pusher) {

        }

        @Override
        public void onPushPauesed(AlivcLivePusher pusher) {
            Log.d("TAG", "onPushPauesed: 推流暂停");
        }

        @Override
        public void onPushResumed(AlivcLivePusher pusher) {
            Log.d("TAG", "onPushResumed: 恢复推流");
        }

        @Override
        public void onPushStoped(AlivcLivePusher pusher) {
            Log.d("TAG", "onPushStoped: 推流停止");
        }

        @Override
        public void onPushRestarted(AlivcLivePusher pusher) {
            Log.d("TAG", "onPushRestarted: 推流重启通知");
            toast("直播恢复");
            // Push restarts, including the one triggered after rotation, resume the timer and
            // status text.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int hour = seconds / 3600;
                    int minite = (seconds % 3600) / 60;
                    int second = seconds % 60;
                    String time = String.format("%02d:%02d:%02d", hour, minite, second);
                    tv_time.setText(time);
                    seconds++;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(this, 1000);
                }
            });
            updateTxt("直播中");
        }

        @Override
        public void onFirstFramePreviewed(AlivcLivePusher pusher) {

        }

        @Override
        public void onDropFrame(AlivcLivePusher pusher, int countBef, int countAft) {
            Log.d("TAG", "onDropFrame: ");
        }

        @Override
        public void onAdjustBitRate(AlivcLivePusher pusher, int curBr, int targetBr) {

        }

        @Override
        public void onAdjustFps(AlivcLivePusher pusher, int curFps, int targetFps) {

        }

    };

    /**
     * http请求
     */
    private void postRequest(Boolean isFinish) {
        // Host and close path joined into the endpoint.
        String url = "https://backend.example" + finish_url;
        // live_id carries the Base64 form of the intent's liveId. member_id carries the cookie
        // extra as it came in.
        RequestBody body = new FormBody.Builder()
                .add("live_id", Base64.encode(liveId))
                .add("member_id", cookie)
                .build();
        final Request request = new Request.Builder().url(url).post(body).build();
        // execute() blocks, and Android forbids network calls on the main thread, so the request
        // runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    // The result is set and the activity finished as soon as any HTTP response
                    // arrives, whatever its status. On an IOException no result is set, the
                    // failure is told and the activity stays open for another try.
                    if (isFinish) {
                        isCallBack(true);
                    }
                    if (response.isSuccessful()) {
                        // A successful body is read and discarded. Only the fact that a response
                        // arrived matters.
                        response.body().string();
                    }
                    // Closing the response frees its connection whatever the status.
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    toast("网络连接失败，请重试！");
                }
            }
        }).start();
    }

    /**
     * 通知上一级
     */
    private void isCallBack(boolean isFinish) {
        // The caller gets result code 3 with isFinish in the extras.
        Intent intent = new Intent();
        intent.putExtra("isFinish", isFinish);
        setResult(3, intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 获取当前设备默认显示方向
        int orientation = getWindowManager().getDefaultDisplay().getRotation();
        AlivcPreviewOrientationEnum previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
        if (mAlivcLivePusher != null) {
            // ROTATION_180 has no case, so it keeps the portrait value set above.
            switch (orientation) {
                case Surface.ROTATION_0:
                    previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT;
                    break;
                case Surface.ROTATION_270:
                    previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT;
                    break;
            }
            try {
                mAlivcLivePusher.setPreviewOrientation(previewOrientation);
                // The new orientation takes effect through a push restart. If the pusher is not in
                // a state that allows this, the IllegalStateException is ignored.
                mAlivcLivePusher.restartPush();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * 按返回键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        // Back is always consumed here, so the activity never closes through the default back
        // behaviour.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exit();    // 按下返回键触发的逻辑
            isHandle = true;    // 返回true表示該事件只有此Activity可以處理
        } else {
            isHandle = super.onKeyDown(keyCode, event);   // 其他事件按照默认逻辑进行处理
        }
        return isHandle;
    }

    private void exit() {
        // Example: a press at t = 5000 ms with exitTime = 0 gives 5000 > 1000, so it shows the
        // hint and sets exitTime = 5000. A press at 5600 gives 600, which sends the close request.
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            ToastUtil.showToastCenter(this, "再次确认退出直播");
            exitTime = System.currentTimeMillis();
        } else {
            postRequest(true);
        }
    }

    /**
     * 切换到主线程吐司
     */
    private void toast(final String text) {
        // Push callbacks may arrive off the main thread, so the toast is posted to the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastCenter(LivePushActivity.this, text);
            }
        });
    }

    private void updateTxt(final String text) {
        // The view is updated on the main looper, so callbacks from other threads can call this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                tv_pushing.setText(text);
            }
        });
    }

    /**
     * 即时重连提示框
     */
    private void dialog() {
        // Built on the main looper because dialog() is called from push callbacks and from
        // dialogDelayed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                IosAlertDialog.getInstance(LivePushActivity.this)
                        .setGone()
                        .setMsg("直播出错,请尝试刷新重新开始直播")
                        .setNegativeButton("刷新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Refresh restarts push only while the pusher still exists;
                                // success comes back through onPushRestarted.
                                if (mAlivcLivePusher != null) {
                                    mAlivcLivePusher.restartPush();
                                }
                            }
                        })
                        .setPositiveButton("结束直播", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ending the broadcast here finishes without sending the close
                                // request or setting a result.
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }
    private void dialogDelayed () {
        Handler handler = new Handler(Looper.getMainLooper());
        // Waits 2000 ms before showing the dialog; dialog() then posts to the main looper again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog();
            }
        }, 2000);
    }
}
