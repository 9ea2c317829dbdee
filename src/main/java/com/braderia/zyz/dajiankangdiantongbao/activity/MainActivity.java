/*
 * Hosts a hybrid app shell: one full-screen web view shows a local start page and then the portal
 * site, while native code handles what the page cannot do itself. On API 24 and above the platform
 * WebView (taken from WebViewPool) is used, and below that the Tencent X5 WebView; every method
 * that touches the page repeats this SDK split. Navigation callbacks intercept logout, avatar
 * upload, home-page and Alipay URLs, and a JavaScriptInterface is registered under the name dtb.
 * Network replies, download progress and video orientation changes return as Messages on two
 * main-looper handlers. Startup runs a timed splash, then the policy and permission checks, then a
 * version check that can download, signature-check and install an APK.
 */
package com.braderia.zyz.dajiankangdiantongbao.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.app.AppManager;
import com.braderia.zyz.dajiankangdiantongbao.base.BaseMainActivity;
import com.braderia.zyz.dajiankangdiantongbao.base.PicInfo;
import com.braderia.zyz.dajiankangdiantongbao.bean.ApkInfo;
import com.braderia.zyz.dajiankangdiantongbao.bean.HisLocationBean;
import com.braderia.zyz.dajiankangdiantongbao.bean.MainShareInfo;
import com.braderia.zyz.dajiankangdiantongbao.bean.ShareBean;
import com.braderia.zyz.dajiankangdiantongbao.bean.UploadFileInfo;
import com.braderia.zyz.dajiankangdiantongbao.http.HttpClient;
import com.braderia.zyz.dajiankangdiantongbao.http.HttpReqUtils;
import com.braderia.zyz.dajiankangdiantongbao.model.WebUrl;
import com.braderia.zyz.dajiankangdiantongbao.receiver.NetworkBroadcastReveiver;
import com.braderia.zyz.dajiankangdiantongbao.utils.Apputil;
import com.braderia.zyz.dajiankangdiantongbao.utils.BitmapUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.CheckAppPackage;
import com.braderia.zyz.dajiankangdiantongbao.utils.CookieCacheUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.FileUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.JavaScriptInterface;
import com.braderia.zyz.dajiankangdiantongbao.utils.LoadingDialog;
import com.braderia.zyz.dajiankangdiantongbao.utils.MD5Util;
import com.braderia.zyz.dajiankangdiantongbao.utils.PermissionUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.SilentInstall;
import com.braderia.zyz.dajiankangdiantongbao.utils.SpUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.StringUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.WebViewPool;
import com.braderia.zyz.dajiankangdiantongbao.view.ActionSheetDialog;
import com.braderia.zyz.dajiankangdiantongbao.view.IosAlertDialog;
import com.braderia.zyz.dajiankangdiantongbao.view.LoadingUploadDialog;
import com.braderia.zyz.dajiankangdiantongbao.view.NavigationPopup;
import com.braderia.zyz.dajiankangdiantongbao.view.NumberProgressBar;
import com.braderia.zyz.dajiankangdiantongbao.view.ProgressWebView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.smtt.sdk.WebSettings;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Build.VERSION_CODES.M is 23, so "SDK_INT > M" selects the platform WebView only from API 24 on.
 * Exactly one of mainAndroidWebview and mainX5Webview is created in onCreate, and the other stays
 * null. Any new code that reaches the page must use the same comparison, or it will dereference
 * the null field.
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Appended to getFilesDir() in initX5WebView to build the X5 app-cache path, which is why it
     * starts with a slash.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    /**
     * Created in showUpdateProgressDialog and updated from setProgressDialog. It stays null until
     * the user accepts an update.
     */
    private NumberProgressBar bnp;// 显示下载的进度条
    /**
     * Permission request code for the startup permission set in checkAppPermission.
     * onRequestPermissionsResult reads its grant results by position.
     */
    private static final int MAIN_CODE = 123;
    /**
     * LOGIN_CODE starts LoginActivity from LoginApp. The cookie branch of onActivityResult runs
     * only when that request comes back with the result code 324 held in RESULT_CODE.
     */
    private static final int RESULT_CODE = 324;
    private static final int LOGIN_CODE = 323;
    /**
     * "what" code for mhandler. downloadApk's progress callback sends it with an Integer
     * percentage in obj.
     */
    private static final int DOWNLOAD_PROGRESS = 111;
    /**
     * Request code for the chooser built in take(). onActivityResult routes it to whichever web
     * view callback field is pending.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int HAVE_PIC = 88;
    /**
     * These four codes are passed to httpReq.postReq. They come back on mHandler, which reads
     * msg.obj as the response text: 91/92 for the share-credit report, 95/96 for the home-share
     * lookup.
     */
    private static final int REQUEST_SUCCESS = 91;
    private static final int REQUEST_FAIL = 92;
    private static final int MAIN_SHARE_REQUEST_SUCC = 95;
    private static final int MAIN_SHARE_REQUEST_FAIL = 96;
    /**
     * Sent by sendHandler with an Integer progress in obj. The handler only redraws the loading
     * label on multiples of 5.
     */
    private static final int TEXT_CHANGE = 113;
    /**
     * Posted from both videoPlayMode and showCustomView. The handler unlocks rotation only once
     * both isFullscreen and isLandscape are true.
     */
    private static final int VIDEO_PLAY_CODE = 201;
    /**
     * Permission request code used by livePush for the camera and microphone pair in
     * permissionManifest.
     */
    private static final int LIVE_PUSH_CODE = 223;
    /**
     * True until the delayed runnable in showWebview runs. While it is set, navigation does not
     * show the loading dialog and the Android client skips the video-script injection.
     */
    private boolean first = true;
    /**
     * Splash-ad image fetched on a worker thread in getPicFromServer. onClick uses it as the sign
     * that the ad is ready and resets it to null after one click.
     */
    private Bitmap bitmap;
    private String huoPic;
    private GifDrawable gifDrawable;
    private GifImageView gifImageView;
    private FrameLayout flQidongye;
    private LinearLayout wifi_error;
    private Button reload_webview;
    /**
     * mUploadMessage and mUploadCallbackAboveL hold the X5 file-chooser callbacks. The two
     * mAndroid fields hold the platform WebView's callbacks. At most one is expected to be pending
     * at a time, and each is set to null once it has been answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mAndroidUploadMessage;
    private ValueCallback<Uri[]> mAndroidUploadCallbackAboveL;
    /**
     * Written by the constructor and cleared in onDestroy only if it still points at the destroyed
     * instance. A newer activity that already replaced it therefore keeps its entry.
     */
    private static volatile MainActivity mainActivity;
    private HttpReqUtils httpReq;
    /**
     * One map shared by postRequest, getShareInfo and postUploadPic. Each caller clears it before
     * filling it, so the last caller decides the parameters.
     */
    private HashMap<String, String> httpMap = new HashMap<String, String>();
    /**
     * Remembered by share() so umShareListener.onResult can report which URL was shared.
     * postRequest empties it again.
     */
    public String share_url;
    private ShareAction mShareAction;
    private String curl = "https://www.portal.example";
    /**
     * Local asset page loaded first. It is also substituted when the page navigates to one of the
     * portal's home URLs, and the back key exits when exitUrl equals it.
     */
    private String mainUrl = "file:///android_asset/main.html";
    /**
     * Cookie domain used by setCookies. The leading dot makes the cookie apply to subdomains as
     * well.
     */
    private String cookieUrl = ".portal.example";
    private String points_url = "https://jiaxiao.portal.example/api/share/share.html";//分享修改积分
    private String upload_url = "https://www.portal.example/api/upload/app_file";//头像上传
    private String reqShareUrl = "https://www.portal.example/api/Share/app_share";//请求分享内容
    private String toLoginUrl = "https://www.portal.example/home/common/index.html?login_form=1&url=";
    /**
     * Set on every shouldOverrideUrlLoading call and cleared in onPageStarted. It is still true in
     * onPageFinished only if an override happened after the last page start.
     */
    private boolean isRefresh = false;
    /**
     * Set after a login cookie has been applied. The next back press clears the web cache once and
     * then resets it.
     */
    private boolean isReload = false;
    /**
     * Taken from the server's ApkInfo in checkApp. Combined with clearflag, it clears the web view
     * cache on the first page start after startup.
     */
    private boolean isClearCache = false;
    /**
     * Starts at 1 and becomes 2 after the first clear. This limits the isClearCache purge to once
     * per activity instance.
     */
    private int clearflag = 1;
    /**
     * True between onResume and onPause. LoginApp only opens LoginActivity while it is set, so a
     * login request that arrives in the background is dropped.
     */
    private boolean load_login = true;
    /**
     * Toggled by networkError and networkOk. onPageFinished swaps to the wifi_error layout when it
     * is true and isShowProgress is already on.
     */
    private boolean isError = false;
    /**
     * Makes showWebview run checkPolicy only once, even if showWebview were called again.
     */
    private boolean isCheck = true;
    /**
     * Filled in checkApp from Apputil and compared with the server's version code. An update is
     * offered only when the server's value is strictly greater.
     */
    private int mLocalVersionCode = 0;
    /**
     * Stored by LoginApp and used after login returns. It may still be percent-encoded, which
     * onActivityResult partly decodes.
     */
    private String login_url;
    /**
     * Default name of the downloaded package. uploadApk replaces it with a name derived from the
     * ApkInfo before downloading.
     */
    private String fileName = "braderia.apk";
    /**
     * Resolved once when the instance is constructed, under the shared external storage root. The
     * download and installApk both build their path from it plus fileName.
     */
    private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/braderia/";//生成系统全路径

    /**
     * Request codes for the avatar flow: camera capture, gallery pick, crop screen, the two
     * storage permission prompts, and the upload reply on mHandler.
     */
    private static final int REQUEST_CAPTURE = 147;
    private static final int REQUEST_PICK = 148;
    private static final int REQUEST_CROP_PHOTO = 149;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 150;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 151;
    private static final int REQUEST_UPLOAD_FILE_SUCCESS = 152;
    private static final int REQUEST_UPLOAD_FILE_FAIL = 153;
    /**
     * Output file for the camera in the avatar flow. gotoCamera sets it before launching, and the
     * REQUEST_CAPTURE result reads it back, so the launch must come first.
     */
    private File tempFile;

    /**
     * Both dialogs come from getInstance factories bound to this activity. onDestroy and the
     * upload reply call their dialogToNull methods to drop those instances.
     */
    private LoadingDialog loading;
    private LoadingUploadDialog uploadDialog;

    /**
     * Publishes each newly constructed instance through the static field that getInstance returns.
     */
    public MainActivity() {
        mainActivity = this;
    }

    /**
     * Handles only DOWNLOAD_PROGRESS, forwarding the percentage to setProgressDialog on the main
     * thread. The injection runnable in onPageFinished calls removeCallbacksAndMessages(null) on
     * this handler, which also drops any progress messages still queued.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_PROGRESS:
                    setProgressDialog((Integer) msg.obj);
                    break;
            }
        }
    };

    /**
     * Main-looper handler for the replies of httpReq, loading-label progress and video
     * orientation. It is also used for the startup postDelayed runnables, so calling
     * removeCallbacksAndMessages(null) on it, as onPageFinished and onClick do, cancels those
     * runnables if they have not yet run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply to the share-credit report. It first dismisses the dialog shown by
                // postRequest, then picks a toast from the parsed body.
                case REQUEST_SUCCESS:
                    loading.dismiss();
                    String info = (String) msg.obj;
                    try {
                        final ShareBean bean = parseJSONWithGson(info);
                        // A status of "1" means credit was granted, and the toast shows
                        // bean.getData() as the amount. Any other status, or a body that fails to
                        // parse, still shows the plain success toast, because the share itself has
                        // already completed.
                        if (bean.getStatus().equals("1")) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToastCenter(MainActivity.this, "分享成功，学分+" + bean.getData());
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(MainActivity.this, "分享成功");
                                }
                            });
                        }
                    } catch (Exception e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(MainActivity.this, "分享成功");
                            }
                        });
                    }
                    break;

                // The credit report failed, but the share before it succeeded, so the user still
                // sees the success text.
                case REQUEST_FAIL:
                    loading.dismiss();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(MainActivity.this, "分享成功");
                        }
                    });
                    break;

                // Reply to getShareInfo. Only the wx_url field is taken from the reply. Title and
                // description are fixed strings, the thumbnail is left null so share() falls back
                // to the bundled image, and all four platforms are offered.
                case MAIN_SHARE_REQUEST_SUCC:
                    loading.dismiss();
                    String json = (String) msg.obj;
                    try {
                        MainShareInfo mainShareInfo = new Gson().fromJson(json, MainShareInfo.class);
                        String title = "慧联网·点通宝首页";
                        String shareUrl = mainShareInfo.getData().getWx_url();
                        String descr = "---来自慧联网·点通宝综合服务平台";
                        share(title, shareUrl, descr, null, true);
                    } catch (Exception e) {
                        ToastUtil.showToast(MainActivity.this, "分享失败！");
                    }
                    break;

                // The home-share lookup failed. The only effect is dismissing the dialog and
                // asking the user to retry.
                case MAIN_SHARE_REQUEST_FAIL:
                    loading.dismiss();
                    ToastUtil.showToast(MainActivity.this, "网络出错，请您重新尝试！");
                    break;

                // Only multiples of 5 update the label. For example, 37 leaves the text unchanged
                // and 40 sets it to "加载进度：40%".
                case TEXT_CHANGE:
                    int s = (Integer) msg.obj;
                    if (s % 5 == 0) {
                        txtLoading.setText("加载进度：" + s + "%");
                    }
                    break;

                // Reply to postUploadPic. Dismissing and then nulling the upload dialog lets the
                // next upload create a fresh dialog.
                case REQUEST_UPLOAD_FILE_SUCCESS:
                    uploadDialog.dismiss();
                    LoadingUploadDialog.dialogToNull();
                    String f_info = (String) msg.obj;
                    try {
                        UploadFileInfo fileInfo = new Gson().fromJson(f_info, UploadFileInfo.class);
                        // Code 200 reloads the page so the new avatar appears. A body that does
                        // not parse also triggers a reload instead of a failure toast.
                        if (fileInfo.getCode() == 200) {
                            ToastUtil.showToastCenter(MainActivity.this, "头像上传成功");
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                mainAndroidWebview.reload();
                            } else {
                                mainX5Webview.reload();
                            }
                        } else {
                            ToastUtil.showToastCenter(MainActivity.this, "头像上传失败");
                        }
                    } catch (Exception e) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            mainAndroidWebview.reload();
                        } else {
                            mainX5Webview.reload();
                        }
                    }
                    break;

                // The upload request itself failed, so the page is left as it is.
                case REQUEST_UPLOAD_FILE_FAIL:
                    uploadDialog.dismiss();
                    LoadingUploadDialog.dialogToNull();
                    ToastUtil.showToastCenter(MainActivity.this, "头像上传失败");
                    break;

                // Rotation is unlocked only if the player is fullscreen, the video is landscape,
                // and the activity is still locked to portrait. hideCustomView undoes this.
                case VIDEO_PLAY_CODE:
                    if (isFullscreen && isLandscape) {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Wraps an Integer progress in a TEXT_CHANGE message, so the label update always runs on the
     * main looper whatever thread calls this.
     */
    public void sendHandler(int current) {
        Message message = mHandler.obtainMessage();
        message.obj = current;
        message.what = TEXT_CHANGE;
        mHandler.sendMessage(message);
    }

    /**
     * Double-checked locking on the volatile field. It returns the instance recorded by the
     * constructor and constructs one only when the field is empty.
     */
    public static MainActivity getInstance() {
        if (mainActivity == null) {
            synchronized (MainActivity.class) {
                if (mainActivity == null) {
                    mainActivity = new MainActivity();
                }
            }
        }
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The timed startup sequence: GIF visible after 200 ms, showWebview(200) after 2500 ms,
        // and the splash hidden about 200 ms later. So the splash ends roughly 2700 ms after
        // onCreate if nothing cancels mHandler's callbacks first.
        super.onCreate(savedInstanceState);

        // Status bar colouring needs API 21. Translucency is cleared first so that the colour is
        // actually drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_status));
        }
        // Portrait is the default lock. VIDEO_PLAY_CODE switches to the sensor only for landscape
        // fullscreen video, and hideCustomView switches back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        // The dialogs and httpReq must exist before either web view is created, because the
        // navigation callbacks and the handler use them.
        loading = LoadingDialog.getInstance(this, R.style.CustomDialog);
        uploadDialog = LoadingUploadDialog.getInstance(this, R.style.CustomDialog);
        finishQQAdvance();
        initHardwareAccelerate();
        httpReq = new HttpReqUtils(mHandler);
        // The pool is capped at two web views. The platform view is taken from it here and handed
        // back in onDestroy.
        webViewPool = WebViewPool.getInstance();
        WebViewPool.init(this);
        webViewPool.setMaxPoolSize(2);
        flMain = (FrameLayout) findViewById(R.id.fl_main);

        // The two engines are attached in a different order: the platform view is added to flMain
        // before its clients are set, while the X5 view is fully configured before it is added.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mainAndroidWebview = webViewPool.getAndroidWebView(this);
            flMain.addView(mainAndroidWebview);
            initWebView();
        } else {
            mainX5Webview = new com.tencent.smtt.sdk.WebView(this);
            initX5WebView();
            flMain.addView(mainX5Webview);
        }

        // The connectivity receiver is registered here and unregistered in onDestroy. Those two
        // calls must stay paired.
        networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkBroadcastReveiver = new NetworkBroadcastReveiver();
        registerReceiver(networkBroadcastReveiver, networkIntentFilter);
        imQidong = (ImageView) findViewById(R.id.im_qidong);
        gifImageView = (GifImageView) findViewById(R.id.gif_qidong);
        wifi_error = (LinearLayout) findViewById(R.id.wifi_error);
        webProgress = (ProgressWebView) findViewById(R.id.web_loading);
        webProgress.setColor(Color.WHITE);
        webProgress.show();
        txtLoading = (TextView) findViewById(R.id.txt_loading);
        flQidongye = (FrameLayout) findViewById(R.id.fl_qidongye);
        reload_webview = (Button) findViewById(R.id.reload_webview);
        reload_webview.setOnClickListener(this);
        fullVideo = (FrameLayout) findViewById(R.id.fl_video_full);
        // Assumes the layout's gif_qidong drawable is a GifDrawable. With a loop count of 1, the
        // splash animation plays once and stops.
        gifDrawable = (GifDrawable) gifImageView.getDrawable();
        gifDrawable.setLoopCount(1);

        // Reveals the GIF after 200 ms, keeping it hidden for the first frames after the layout is
        // shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gifImageView.setVisibility(View.VISIBLE);
            }
        }, 200);

        // After 2.5 s of splash, showWebview makes the main frame visible. Its own 200 ms delay
        // then hides the splash and starts the policy check.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWebview(200);
            }
        }, 2500);
    }

    /**
     * A stored "AgreePolicy" of true goes straight to the permission check. Otherwise the policy
     * dialog is shown and checkPermission is not called from here.
     */
    private void checkPolicy() {
        boolean isAgreePolicy = SpUtils.getBoolean(this, "AgreePolicy", false);
        if (isAgreePolicy) {
            checkPermission();
        } else {
            PermissionUtils.PolicyDialog(this);
        }

    }

    /**
     * Parses the string SDK field and compares it with Honeycomb (API 11). Any parse failure is
     * swallowed, which leaves the window without the hardware flag.
     */
    private void initHardwareAccelerate() {
        try {
            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the session cookies in the platform CookieManager with the given cookie string for
     * cookieUrl. Before API 21 it creates and syncs CookieSyncManager, which later versions no
     * longer need.
     */
    @SuppressWarnings("deprecation")
    public void setCookies(Context context, String cookie) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Session cookies are removed before the new one is set. A stale login from an earlier
            // session therefore cannot stay next to it.
            cookieManager.removeSessionCookie();
        } else {
            cookieManager.removeSessionCookies(null);
        }
        cookieManager.setCookie(cookieUrl, cookie);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
    }

    public void setCookies(String cookiesPath) {

    }

    /**
     * URL of the last page that finished loading, written by both clients' onPageFinished.
     * onKeyDown reads it to decide whether the back key should exit.
     */
    private String exitUrl; //退出程序的Url

    /**
     * Re-enables LoginApp's launch of LoginActivity and clears any loading dialog left open when
     * the activity went to the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load_login = true;
        if (loading.isShowing())
            loading.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        load_login = false;
    }

    /**
     * 隐藏QQ浏览器注入的广告视图
     */
    private void finishQQAdvance() {
        // The check runs on every layout change of the decor view, because the foreign view can be
        // attached at any time. Only the first view whose text matches the literal is hidden.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ArrayList<View> outView = new ArrayList<View>();
                getWindow().getDecorView().findViewsWithText(outView, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                if (outView != null && outView.size() > 0) {
                    outView.get(0).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Configures the platform WebView: a JavaScript bridge, URL interception, page lifecycle
     * hooks, fullscreen video and file choosing. The settings are not set here and are taken from
     * the pool's view, unlike initX5WebView.
     */
    private void initWebView() {
        JavaScriptInterface dtb = new JavaScriptInterface(this);
        // The bridge object is exposed to page script under the name "dtb". The injected video
        // script calls dtb.videoPlayMode through it.
        mainAndroidWebview.addJavascriptInterface(dtb, "dtb");
        mainAndroidWebview.clearCache(true);
        mainAndroidWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Marks that an override happened since the last page start. onPageFinished uses
                // this to reload one route.
                isRefresh = true;
                // A logout URL clears every cookie but still falls through, so the page's own
                // logout navigation proceeds.
                if (url.contains("/common/logout")) {
                    clearCookie();
                } else if (url.contains("member/personal/portrait.html")) {
                    // The portrait page is never loaded. The native avatar action sheet is shown
                    // instead, posted to the main looper.
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadHeadImage();
                        }
                    });
                    return true;
                } else if (url.equals("https://www.portal.example/") || url.equals("https://www.portal.example/home/index/index.html")
                        || url.equals("https://www.portal.example/index/index") || url.equals("https://www.portal.example/home/index/index")) {
                    // Any of the four exact home URLs is swapped for the local asset page. Query
                    // strings or extra paths make the match fail.
                    view.loadUrl(mainUrl);
                    return true;
                } else if (url.contains("mclient.alipay.com")) {
                    //判断支付宝客户端 是否安装再决定是否调用？？？
                    view.goBack();
                    // The Alipay SDK takes over the H5 cashier URL. The web view has already been
                    // sent back, so the cashier page does not stay in history. The boolean asks
                    // the SDK to show its own loading.
                    final PayTask task = new PayTask(MainActivity.this);
                    task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            final String url = result.getReturnUrl();
                            // Each listed result code maps to one toast, and any other code shows
                            // none. All toasts go through runOnUiThread because this callback may
                            // run off the main thread.
                            switch (result.getResultCode()) {
                                case "9000":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "支付成功！");
                                        }
                                    });
                                    break;
                                case "8000":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "订单正在处理中！");
                                        }
                                    });
                                    break;
                                case "4000":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "支付失败！");
                                        }
                                    });
                                    break;
                                case "5000":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "重复支付！");
                                        }
                                    });
                                    break;
                                case "6001":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "取消支付！");
                                        }
                                    });
                                    break;
                                case "6002":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "网络连接出错,请重新支付！");
                                        }
                                    });
                                    break;
                            }
                            // After the toast, the page leaves the cashier: it loads the SDK's
                            // return URL only if it is non-empty and the Alipay client is
                            // installed, otherwise the fixed order-list page.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(url)) {
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (CheckAppPackage.isAliPayInstalled(MainActivity.this)) {
                                                    view.loadUrl(url);
                                                } else
                                                    view.loadUrl("https://www.portal.example/member/order/index.html");
                                            }
                                        });
                                    } else {
                                        view.loadUrl("https://www.portal.example/member/order/index.html");
                                    }
                                }
                            });

                        }
                    });
                    return true;
                }
                // After startup, every URL that reaches this point shows the loading dialog,
                // including http/https loads, which return false and are loaded by the web view.
                // onPageCommitVisible or onPageFinished dismisses it.
                if (!first) {
                    loading.show();
                }
                // While a page is loading, every URL is left to the web view. When idle, only http
                // and https are; any other scheme is handed to the system.
                if (!mIsPageLoading) {
                    if (url != null && url.startsWith("http:")) {
                        return false;
                    }

                    if (url != null && url.startsWith("https:")) {
                        return false;
                    } else {
                        // Non-web schemes such as tel: or an app scheme become an ACTION_VIEW
                        // intent. If no activity handles it, the exception is logged and true is
                        // still returned, so the web view does not try to load it.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("hahahah", "onPageStarted：" + url);
                // Marks a load in progress and clears isRefresh, so isRefresh only survives to
                // onPageFinished if an override came later.
                mIsPageLoading = true;
                isRefresh = false;
                // Purges the cache at the first page start after startup when the server asked for
                // it. clearflag then blocks any further purge.
                if (!first && isClearCache) {
                    if (clearflag == 1) {
                        mainAndroidWebview.clearCache(true);
                        clearflag = clearflag + 1;
                    }
                }
                // This client matches any URL containing "/logout", which is broader than the
                // "/common/logout" check in shouldOverrideUrlLoading.
                if (url.contains("/logout")) {
                    clearCookie();
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Dismisses the loading dialog as soon as the new page is visible, before
                // onPageFinished. Clearing mHandler also drops any startup runnable that has not
                // yet run.
                super.onPageCommitVisible(view, url);
                if (loading.isShowing()) {
                    loading.dismiss();
                    mHandler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The finished URL and the cleared loading flag are recorded first, because the
                // back key and the next shouldOverrideUrlLoading read them.
                exitUrl = url;
                mIsPageLoading = false;
                // The error layout switch only applies after startup. If isError is set, the page
                // area is hidden and wifi_error shown; if the network is back and the page area
                // was hidden, it is restored.
                if (isShowProgress) {
                    if (isError) {
                        flMain.setVisibility(View.GONE);
                        flQidongye.setVisibility(View.GONE);
                        wifi_error.setVisibility(View.VISIBLE);
                        loading.dismiss();
                    } else if (!first && flMain.getVisibility() == View.GONE) {
                        flMain.setVisibility(View.VISIBLE);
                        flQidongye.setVisibility(View.GONE);
                        wifi_error.setVisibility(View.GONE);
                    }
                }
                // After startup, the video script in js is injected 1400 ms after each finished
                // page. Clearing mhandler first removes an earlier injection that is still
                // pending, so only the newest page gets the script.
                if (!first) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mhandler.removeCallbacksAndMessages(null);
                            mainAndroidWebview.loadUrl("javascript:" + js);
                        }
                    }, 1400);
                }

                // The "zixun-project" route is reloaded only if an override happened after the
                // page last started.
                if (isRefresh && url.contains("/#/zixun/1/zixun-project/")) {
                    mainAndroidWebview.reload();
                }
                // After each non-cashier page, three page functions are called. The WeChat login
                // hook is called only when the package name is the "zixuntong" variant.
                if (!TextUtils.isEmpty(url) && !url.contains("//mclient.alipay.com")) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("com.braderia.zyz.zixuntong".equals(getPackageName())) {
                                mainAndroidWebview.loadUrl("javascript:showWechatLogin()");
                            }
                            mainAndroidWebview.loadUrl("javascript:changeContextVal()");
                            mainAndroidWebview.loadUrl("javascript:navtiveApp.take()");
                        }
                    });
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });

        // The chrome client handles fullscreen video and file choosing for the platform WebView.
        mainAndroidWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A fresh 1×1 ARGB bitmap has all-zero pixels, which makes it transparent. This
                // replaces the default poster shown before a video plays.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                hideCustomView();
            }

            // Fullscreen video is delegated to showCustomView and hideCustomView, which move the
            // player into fl_video_full.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                showCustomView(view, callback);
            }

            // API 21+ file input. The callback is stored and answered in onActivityResultAboveL,
            // and returning true tells the web view the chooser was handled.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                mAndroidUploadCallbackAboveL = filePathCallback;
                take();
                return true;
            }

            // Older versions call these file-input hooks, which are not overrides; they have to
            // keep these exact signatures to be found. The two longer variants ignore the accept
            // type and capture hints.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mAndroidUploadMessage = uploadMsg;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }
        });
        // The asset start page loads only after both clients are set, so its first navigation
        // already goes through them.
        mainAndroidWebview.loadUrl(mainUrl);
    }

    /**
     * Configures the X5 view before it is attached: full-size layout, JavaScript, DOM storage and
     * an 8 MiB app cache. The clients largely mirror initWebView's.
     */
    private void initX5WebView() {
        JavaScriptInterface dtb = new JavaScriptInterface(this);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainX5Webview.setLayoutParams(params);
        com.tencent.smtt.sdk.WebSettings webSettings = mainX5Webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ HTTPS pages may not load HTTP subresources.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        // 8 × 1024 × 1024 = 8,388,608 bytes for the app cache kept under filesDir/webcache.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        webSettings.setAppCachePath(cacheDirPath);
        // 设置WebView背景颜色
        mainX5Webview.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        // The transparent colour set just before is replaced by the white resource, so the view
        // shows white.
        mainX5Webview.setBackgroundResource(R.color.white);
        mainX5Webview.addJavascriptInterface(dtb, "dtb");
        mainX5Webview.clearCache(true);
        // Same URL routing as the platform client. The differences: onPageStarted matches only
        // "/common/logout", onPageFinished dismisses loading regardless of first, and no video
        // script is injected.
        mainX5Webview.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                isRefresh = true;
                if (url.contains("/common/logout")) {
                    clearCookie();
                } else if (url.contains("member/personal/portrait.html")) {
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadHeadImage();
                        }
                    });
                    return true;
                } else if (url.equals("https://www.portal.example/") || url.equals("https://www.portal.example/home/index/index.html")
                        || url.equals("https://www.portal.example/index/index") || url.equals("https://www.portal.example/home/index/index")) {
                    view.loadUrl(mainUrl);
                    return true;
                } else if (url.contains("mclient.alipay.com")) {
                    //判断支付宝客户端 是否安装再决定是否调用？？？
                    view.goBack();
                    final PayTask task = new PayTask(MainActivity.this);
                    task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            final String url = result.getReturnUrl();
                            switch (result.getResultCode()) {
                                case "9000":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "支付成功！");
                                        }
                                    });
                                    break;
                                case "8000":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "订单正在处理中！");
                                        }
                                    });
                                    break;
                                case "4000":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "支付失败！");
                                        }
                                    });
                                    break;
                                case "5000":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "重复支付！");
                                        }
                                    });
                                    break;
                                case "6001":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "取消支付！");
                                        }
                                    });
                                    break;
                                case "6002":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastCenter(MainActivity.this, "网络连接出错,请重新支付！");
                                        }
                                    });
                                    break;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(url)) {
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (CheckAppPackage.isAliPayInstalled(MainActivity.this)) {
                                                    view.loadUrl(url);
                                                } else
                                                    view.loadUrl("https://www.portal.example/member/order/index.html");
                                            }
                                        });
                                    } else {
                                        view.loadUrl("https://www.portal.example/member/order/index.html");
                                    }
                                }
                            });

                        }
                    });
                    return true;
                }
                if (!first) {
                    loading.show();
                }
                if (!mIsPageLoading) {
                    if (url != null && url.startsWith("http:")) {
                        return false;
                    }

                    if (url != null && url.startsWith("https:")) {
                        return false;
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mIsPageLoading = true;
                isRefresh = false;
                if (!first && isClearCache) {
                    if (clearflag == 1) {
                        mainX5Webview.clearCache(true);
                        clearflag = clearflag + 1;
                    }
                }
                if (url.contains("/common/logout")) {
                    clearCookie();
                }
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                exitUrl = url;
                mIsPageLoading = false;
                if (isShowProgress) {
                    if (isError) {
                        flMain.setVisibility(View.GONE);
                        flQidongye.setVisibility(View.GONE);
                        wifi_error.setVisibility(View.VISIBLE);
                        loading.dismiss();
                    } else if (!first && flMain.getVisibility() == View.GONE) {
                        flMain.setVisibility(View.VISIBLE);
                        flQidongye.setVisibility(View.GONE);
                        wifi_error.setVisibility(View.GONE);
                    }
                }
                // Unlike the platform client, this dismissal is not gated on first. It can
                // therefore clear mHandler, and with it the startup runnables, while the splash is
                // still running.
                if (loading.isShowing()) {
                    loading.dismiss();
                    mHandler.removeCallbacksAndMessages(null);
                }
                if (isRefresh && url.contains("/#/zixun/1/zixun-project/")) {
                    mainX5Webview.reload();
                }
                if (!TextUtils.isEmpty(url) && !url.contains("//mclient.alipay.com")) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("com.braderia.zyz.zixuntong".equals(getPackageName())) {
                                mainX5Webview.loadUrl("javascript:showWechatLogin()");
                            }
                            mainX5Webview.loadUrl("javascript:changeContextVal()");
                            mainX5Webview.loadUrl("javascript:navtiveApp.take()");
                        }
                    });
                }
            }

            @Override
            public void onLoadResource(com.tencent.smtt.sdk.WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        mainX5Webview.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            // X5's API 21+ file chooser path. It is answered through mUploadCallbackAboveL in
            // onActivityResultAboveL.
            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                take();

                return true;
            }

            // Unlike the platform client, each variant stores the callback itself, so any of the
            // three leaves mUploadMessage set for onActivityResult.
            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                take();
            }

            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                take();
            }

            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                take();
            }

        });
        // As in initWebView, the start page is loaded only after both clients are set.
        mainX5Webview.loadUrl(mainUrl);
    }

    /**
     * Called with networkOk to track connectivity. Only the flag changes here, and onPageFinished
     * decides which layout to show.
     */
    public void networkError() {
        isError = true;
    }

    public void networkOk() {
        isError = false;
    }

    /**
     * flMain is shown at once. After the delay the splash and error layouts are hidden, first is
     * cleared, the policy check runs once, and error handling in onPageFinished is enabled.
     */
    private void showWebview(long delayed) {
        flMain.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flQidongye.setVisibility(View.GONE);
                wifi_error.setVisibility(View.GONE);
                first = false;
                if (isCheck) {
                    checkPolicy();
                    isCheck = false;
                }
                isShowProgress = true;
            }
        }, delayed);

    }

    /**
     * Dispatches by request code: the web view file chooser, LivePushActivity (code 3), login, and
     * the three avatar steps. The share library sees every result first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The share SDK gets every result before routing, because its login and share callbacks
        // use activity results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // With no pending callback there is nothing to answer, so the result is dropped.
                if (null == mAndroidUploadMessage && null == mAndroidUploadCallbackAboveL) return;
                if (mAndroidUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mAndroidUploadMessage != null) {
                    if (RESULT_OK == resultCode) {
                        // Camera shots go through the media scanner before being returned. When
                        // the camera wrote to EXTRA_OUTPUT and returned no Intent, imageUri from
                        // take() is used as the answer.
                        updatePhotos();
                        if (null != data) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                mAndroidUploadMessage.onReceiveValue(uri);
                            } else
                                mAndroidUploadMessage.onReceiveValue(null);
                        } else {
                            mAndroidUploadMessage.onReceiveValue(imageUri);
                        }
                    } else {
                        mAndroidUploadMessage.onReceiveValue(null);
                    }
                    // Clearing the field makes sure a callback is answered once. A second result
                    // for the same request is then ignored.
                    mAndroidUploadMessage = null;
                }
            } else {
                if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mUploadMessage != null) {
                    if (RESULT_OK == resultCode) {
                        updatePhotos();
                        if (null != data) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                mUploadMessage.onReceiveValue(uri);
                            } else
                                mUploadMessage.onReceiveValue(null);
                        } else {
                            mUploadMessage.onReceiveValue(imageUri);
                        }
                    } else {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
            }
        } else if (requestCode == 3 && resultCode == 3) {
            // From LivePushActivity. When it reports isFinish, the page goes back and reloads 500
            // ms later, after the back navigation has begun.
            final boolean isGoback = data.getBooleanExtra("isFinish", false);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isGoback) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                            mainAndroidWebview.goBack();
                        else
                            mainX5Webview.goBack();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    mainAndroidWebview.reload();
                                } else {
                                    mainX5Webview.reload();
                                }
                            }
                        }, 500);
                    }
                }
            });
        } else if (requestCode == LOGIN_CODE && resultCode == RESULT_CODE) {
            // Reads the cookie saved by the login screen from CookieCacheUtils. With both the
            // target URL and the cookie present, the cookie is installed and the target loaded;
            // with only a cookie, the current page is reloaded.
            String cookie = CookieCacheUtils.getCookie(MainActivity.this, "cookie");
            if (!TextUtils.isEmpty(login_url) && !TextUtils.isEmpty(cookie)) {
                try {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setCookies(MainActivity.this, cookie);
                            if (login_url.contains("%3A")) {
                                final String lurl = login_url.replaceAll("%3A", ":").replaceAll("%2F", "/");
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    mainAndroidWebview.loadUrl(lurl);
                                } else {
                                    mainX5Webview.loadUrl(lurl);
                                }
                            } else {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    mainAndroidWebview.loadUrl(login_url);
                                } else
                                    mainX5Webview.loadUrl(login_url);
                            }
                            // The next back press will clear the web cache once, so the page is
                            // not shown from its pre-login cache.
                            isReload = true;
                        }
                    });
                } catch (Exception e) {
                    // If posting fails, the cookie is applied directly and the reload is delayed
                    // 1.5 s on a worker thread. The UI work still runs through runOnUiThread.
                    if (!TextUtils.isEmpty(cookie)) {
                        setCookies(MainActivity.this, cookie);
                        new Thread() {
                            public void run() {
                                try {
                                    sleep(1500);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                                mainAndroidWebview.clearCache(true);
                                                mainAndroidWebview.reload();
                                            } else {
                                                mainX5Webview.clearCache(true);
                                                mainX5Webview.reload();
                                            }
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            } else {
                // No saved login URL: the cookie is installed, then after 1.5 s the cache is
                // cleared and the current page reloaded, so it is fetched again with the new
                // cookie.
                if (!TextUtils.isEmpty(cookie)) {
                    setCookies(MainActivity.this, cookie);
                    new Thread() {
                        public void run() {
                            try {
                                sleep(1500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                            mainAndroidWebview.clearCache(true);
                                            mainAndroidWebview.reload();
                                        } else {
                                            mainX5Webview.clearCache(true);
                                            mainX5Webview.reload();
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            // The camera wrote to tempFile, which gotoCamera set. Its file URI is sent to the crop
            // screen.
            if (resultCode == RESULT_OK) {
                gotoClipActivity(Uri.fromFile(tempFile));
            }
        } else if (requestCode == REQUEST_PICK) {
            // The gallery returns a content URI in the Intent. gotoClipActivity ignores a null
            // URI.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                gotoClipActivity(uri);
            }
        } else if (requestCode == REQUEST_CROP_PHOTO) {
            // The crop screen returns a URI. It is resolved to a path and decoded, then written to
            // a file by BitmapUtil and uploaded.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    String cropImagePath = FileUtil.getRealFilePathFromUri(getApplicationContext(), uri);
                    Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                    File bmFile = BitmapUtil.getFile(bitMap);
                    postUploadPic(bmFile);
                }
            }
        }
    }

    /**
     * Array-based file-chooser answer, used on both engines. The same SDK test as elsewhere picks
     * which stored callback to answer.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (requestCode == FILECHOOSER_RESULTCODE && mAndroidUploadCallbackAboveL != null) {
                if (resultCode == RESULT_OK) {
                    updatePhotos();
                    if (data != null) {
                        Uri uriData = data.getData();
                        if (uriData != null) {
                            // A pick returns its URI as a one-element array. A null Intent means
                            // the camera wrote to imageUri, so that is returned instead.
                            Uri[] results = new Uri[]{uriData};
                            mAndroidUploadCallbackAboveL.onReceiveValue(results);
                        } else
                            mAndroidUploadCallbackAboveL.onReceiveValue(null);
                    } else {
                        mAndroidUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                    }
                } else {
                    mAndroidUploadCallbackAboveL.onReceiveValue(null);
                }
                // Setting the field to null means onActivityResult's early return will skip any
                // further result for this request.
                mAndroidUploadCallbackAboveL = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE && mUploadCallbackAboveL != null) {
                if (resultCode == RESULT_OK) {
                    updatePhotos();
                    if (data != null) {
                        Uri uriData = data.getData();
                        if (uriData != null) {
                            Uri[] results = new Uri[]{uriData};
                            mUploadCallbackAboveL.onReceiveValue(results);
                        } else
                            mUploadCallbackAboveL.onReceiveValue(null);
                    } else {
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                    }
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
                mUploadCallbackAboveL = null;
            }
        }
    }

    /**
     * Asks the media scanner to index the camera output path from take(), so the new photo appears
     * in galleries.
     */
    private void updatePhotos() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        sendBroadcast(intent);
    }

    /**
     * 清除缓存
     */
    @SuppressLint("NewApi")
    public void clearWebViewCache() {
        // Clears the resource cache, including disk files, and the back history of whichever
        // engine is active.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mainAndroidWebview.clearCache(true);
            mainAndroidWebview.clearHistory();
        } else {
            mainX5Webview.clearCache(true);
            mainX5Webview.clearHistory();
        }
    }

    /**
     * 清除cookie即退出登录
     */
    @SuppressLint("NewApi")
    public void clearCookie() {
        // Removes every cookie, session and persistent, in the active engine's CookieManager. This
        // logs the user out of the site.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            CookieSyncManager.createInstance(mainAndroidWebview.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        } else {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(mainX5Webview.getContext());
            com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Deletes depth-first: each child of a directory is removed before the directory itself. A
     * missing file is skipped.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * The injected script passes "横屏" when the video's width is at least its height. For a
     * 1920×1080 video this sets isLandscape and queues VIDEO_PLAY_CODE; anything else only clears
     * the flag.
     */
    public void videoPlayMode(String mode) {
        if (mode.equals("横屏")) {
            isLandscape = true;
            mHandler.sendEmptyMessage(VIDEO_PLAY_CODE);
        } else
            isLandscape = false;
    }

    // 揭示全屏所使用的View
    protected View customView;
    /**
     * Container that receives the fullscreen player view while flMain is hidden.
     */
    private FrameLayout fullVideo;
    /**
     * Callback from the web view, answered in hideCustomView so the engine can take its player
     * view back.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Together with isLandscape, both must be true before VIDEO_PLAY_CODE unlocks rotation.
     */
    private boolean isFullscreen = false;
    private boolean isLandscape = false;
    /**
     * Top progress bar from the layout, tinted white and shown in onCreate.
     */
    private ProgressWebView webProgress;

    /**
     * 显示全屏
     *
     * @param view
     * @param callback
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // 如果当前已经处于全屏化，则回调onCustomViewHidden()方法
        if (customView != null) {
            // A second fullscreen request while one is showing is refused at once by telling its
            // callback the view is hidden.
            callback.onCustomViewHidden();
        } else {
            // The player view replaces the page until hideCustomView. The window goes fullscreen
            // and VIDEO_PLAY_CODE is queued in case the video was already reported as landscape.
            customView = view;
            customViewCallback = callback;
            fullVideo.addView(customView);
            flMain.setVisibility(View.GONE);
            fullVideo.setVisibility(View.VISIBLE);
            isFullscreen = true;
            fullVideo.bringToFront();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mHandler.sendEmptyMessage(VIDEO_PLAY_CODE);
        }
    }

    /**
     * 退出全屏
     */
    private void hideCustomView() {
        // Reverses showCustomView in the opposite order: the view is detached, the page restored
        // and the engine notified.
        if (customView != null) {
            fullVideo.removeView(customView);
            customView = null;
            flMain.setVisibility(View.VISIBLE);
            fullVideo.setVisibility(View.GONE);
            isFullscreen = false;
            // Any exception from the engine's callback is ignored, so the layout and orientation
            // below are still restored.
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception e) {

            }
            // Only a SENSOR lock, which VIDEO_PLAY_CODE set, is turned back to portrait. Any other
            // orientation request is left alone.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Opens the share board. When a platform is tapped, the listener builds a web link with title,
     * description and thumbnail and shares it. The outcome goes to umShareListener, which reports
     * successful shares to the credit endpoint.
     */
    public void share(final String title, final String shareUrl, final String descr, final String thumImage, boolean isQQ) {
        ShareBoardConfig config = new ShareBoardConfig();
        ShareBoardlistener boardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                UMWeb web = new UMWeb(shareUrl);
                // Moments-style platforms get a two-space description instead of descr, while
                // other platforms show the full text.
                if (share_media.toString().equals("QZONE") || share_media.toString().equals("WEIXIN_CIRCLE")) {
                    web.setTitle(title);
                    web.setDescription("  ");
                } else {
                    web.setTitle(title);
                    web.setDescription(descr);
                }
                // A non-empty thumbnail is loaded as an image URL. Otherwise the bundled show_img
                // bitmap is decoded and used.
                if (!TextUtils.isEmpty(thumImage)) {
                    web.setThumb(new UMImage(MainActivity.this, thumImage));
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.show_img);
                    web.setThumb(new UMImage(MainActivity.this, bitmap));
                }
                new ShareAction(MainActivity.this).withMedia(web).setPlatform(share_media)
                        .setCallback(umShareListener).share();
            }
        };
        // Stored before the board opens, so the success callback knows which URL to report.
        share_url = shareUrl;
        // isQQ true shows four platforms (two WeChat, QQ and Qzone). False shows only the two
        // WeChat ones.
        if (isQQ) {
            mShareAction = new ShareAction(this)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                    .setShareboardclickCallback(boardlistener);
        } else {
            mShareAction = new ShareAction(this)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setShareboardclickCallback(boardlistener);
        }
        mShareAction.open();
    }

    /**
     * Receives the outcome of each share started from the board. Only success leads to a network
     * request.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }


        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Reports the stored URL to the credit endpoint. postRequest empties share_url as it
            // starts.
            postRequest(share_url);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // For the platforms listed here no failure toast is shown. For all others the error is
            // reported on the main looper.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                android.os.Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(MainActivity.this, "分享失败");
                    }
                });
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            android.os.Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToastCenter(MainActivity.this, "取消分享");
                }
            });
        }
    };

    /**
     * Two click targets: the splash image opens the campaign URL, and the error layout's button
     * reloads the page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_qidong:
                // Acts only once the ad bitmap has loaded and a campaign URL exists. It then
                // clears both handlers, which cancels the pending splash timing.
                if (bitmap != null && !TextUtils.isEmpty(huoDongUrl)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        mainAndroidWebview.loadUrl(huoDongUrl);
                    } else {
                        mainX5Webview.loadUrl(huoDongUrl);
                    }
                    bitmap = null;
                    mHandler.removeCallbacksAndMessages(null);
                    mhandler.removeCallbacksAndMessages(null);
                }
                break;
            // Reloading after an error lets onPageFinished restore flMain once networkOk has
            // cleared isError.
            case R.id.reload_webview:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    mainAndroidWebview.reload();
                } else {
                    mainX5Webview.reload();
                }
                break;
        }
    }

    /**
     * post分享
     *
     * @param url
     */
    public void postRequest(String url) {
        // Sends the shared URL and the login cookie value to points_url. Without a cookie value
        // nothing is sent and no dialog appears, so a logged-out share earns no credit.
        share_url = "";
        String cookie_value = getWebCookie();
        if (!TextUtils.isEmpty(cookie_value)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.show();
                }
            });
            httpMap.clear();
            httpMap.put("url", url);
            httpMap.put("key", cookie_value);
            httpReq.postReq(httpMap, points_url, REQUEST_SUCCESS, REQUEST_FAIL);
        }
    }

    /**
     * 首页分享
     *
     * @param shareUrl
     */
    public void mainShare(String shareUrl) {
        // With no login cookie, a dialog offers to open the portal login page with the loading
        // dialog shown. With one, the share link is requested from the server and the board opens
        // on MAIN_SHARE_REQUEST_SUCC.
        String cookie = getWebCookie();
        if (TextUtils.isEmpty(cookie)) {
            IosAlertDialog.getInstance(this).setGone()
                    .setTitle("温馨提示")
                    .setMsg("使用分享功能需要前往登录")
                    .setNegativeButton("好的", null)
                    .setPositiveButton("立即前往", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.show();
                                        mainAndroidWebview.loadUrl(toLoginUrl);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.show();
                                        mainX5Webview.loadUrl(toLoginUrl);
                                    }
                                });

                            }
                        }
                    }).setCancelable(false).show();
        } else {
            getShareInfo(shareUrl, cookie);
        }
    }

    /**
     * 分享说明
     *
     * @param shareUrl 请求地址
     * @param cookie   cookie
     */
    private void getShareInfo(String shareUrl, final String cookie) {
        // Shows loading on the UI thread and posts the cookie and page URL to reqShareUrl. The
        // reply comes back as MAIN_SHARE_REQUEST_SUCC or MAIN_SHARE_REQUEST_FAIL.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.show();
            }
        });
        httpMap.clear();
        httpMap.put("key", cookie);
        httpMap.put("url", shareUrl);
        httpReq.postReq(httpMap, reqShareUrl, MAIN_SHARE_REQUEST_SUCC, MAIN_SHARE_REQUEST_FAIL);
    }

    /**
     * 上传头像
     *
     * @param file
     */
    private void postUploadPic(File file) {
        // Uploads the cropped image to upload_url with the cookie value as "key". Without a cookie
        // nothing is sent and no dialog is shown.
        String cookie = getWebCookie();
        if (!TextUtils.isEmpty(cookie)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadDialog.show();
                }
            });
            httpMap.clear();
            httpMap.put("key", cookie);
            httpReq.postFileReq(file, httpMap, upload_url, REQUEST_UPLOAD_FILE_SUCCESS, REQUEST_UPLOAD_FILE_FAIL);
        }
    }

    /**
     * http request cookie
     *
     * @return
     */
    public static String getWebCookie() {
        // Extracts one cookie's value from the active engine's cookie string for the portal
        // domain. Its name is the MD5 of a fixed string.
        String cookieStr;
        String value = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cookieStr = CookieManager.getInstance().getCookie(".portal.example");
        } else {
            cookieStr = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(".portal.example");
        }
        try {
            // The substring runs from the digest to the next ";" or to the end, and the text after
            // "=" is kept with "%25" turned into "%". For example, "a=1; <name>=x%25y; b=2" gives
            // "x%y". A missing cookie makes indexOf return -1 and substring throw, and a null
            // string throws too; both are caught and return "".
            int i = cookieStr.indexOf(MD5Util.md5("dtb315"));
            String cook = cookieStr.substring(i);
            String cookies;
            if (cook.indexOf(";") == -1) {
                cookies = cook;
            } else {
                int f = cookieStr.indexOf(";", i);
                cookies = cookieStr.substring(i, f);
            }
            value = cookies.split("=")[1].replace("%25", "%");
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /**
     * Parses the share-credit reply into a ShareBean. Gson throws on malformed JSON, which the
     * caller catches.
     */
    private ShareBean parseJSONWithGson(String jsonData) {
        Gson gson = new Gson();
        return gson.fromJson(jsonData, ShareBean.class);
    }

    /**
     * The page's login request: the web view goes back off the login page, and the native login
     * screen opens with the target URL. After login, onActivityResult applies the cookie and loads
     * login_url.
     */
    public void LoginApp(String data) {
        login_url = data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    mainAndroidWebview.goBack();
                } else {
                    mainX5Webview.goBack();
                }
            }
        });

        loading.dismiss();

        // Only while resumed. The URL is stored regardless, but no login screen opens if the
        // activity is in the background.
        if (load_login) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("loginUrl", data);
            startActivityForResult(intent, LOGIN_CODE);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending handler work is dropped first, so no queued runnable touches views that are
        // being torn down.
        mhandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        flMain.removeAllViews();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // The platform view goes back to the pool. The X5 view is blanked, stopped, stripped
            // of its clients, cleared and released.
            webViewPool.removeAndroidWebView(mainAndroidWebview);
        } else {
            mainX5Webview.loadUrl("");
            mainX5Webview.stopLoading();
            mainX5Webview.setWebChromeClient(null);
            mainX5Webview.setWebViewClient(null);
            mainX5Webview.clearCache(true);
            mainX5Webview.clearHistory();
            mainX5Webview = null;
        }
        System.gc();
        LoadingDialog.dialogToNull();
        AppManager.getAppManager().finishActivity(this);
        unregisterReceiver(networkBroadcastReveiver);
        // Clears the static field only if it still points here, so a newer instance stays
        // published.
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }

    private String getDomain(String url) {
        url = url.replace("http://", "").replace("https://", "");
        if (url.contains("/")) {
            int t = url.indexOf('/');
            url = url.substring(0, t);
        }
        return url;
    }

    /**
     * Calls the page's closeShade function in the active engine.
     */
    public void fishpage() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mainAndroidWebview.loadUrl("javascript:closeShade()");
        } else {
            mainX5Webview.loadUrl("javascript:closeShade()");
        }
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It exits, with the double-press rule, when the view has
        // no history, when a home page or the asset page is shown, or, for the platform view,
        // closes fullscreen video first.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!mainAndroidWebview.canGoBack()) {
                    exit();
                } else {
                    if (customView != null) {
                        hideCustomView();
                    } else if (exitUrl.contains("https://www.portal.example/home/index/main") ||
                            mainUrl.equals(exitUrl)) {
                        exit();
                    } else {
                        // The cache is cleared once after a login, so the page we go back to is
                        // not shown from its pre-login cache.
                        if (isReload) {
                            mainAndroidWebview.clearCache(true);
                            isReload = false;
                        }
                        // If one step back leaves the same URL and that URL contains "redirect", a
                        // second step is taken, so the user is not returned to a page that only
                        // forwards again.
                        String url = mainAndroidWebview.getUrl();
                        mainAndroidWebview.goBack();
                        if (mainAndroidWebview.getUrl().equals(url) && url.contains("redirect")) {
                            mainAndroidWebview.goBack();
                        }
                    }
                }
            } else {
                if (!mainX5Webview.canGoBack()) {
                    exit();
                } else {
                    if (exitUrl.contains("https://www.portal.example/home/index/main") ||
                            mainUrl.equals(exitUrl)) {
                        exit();
                    } else {
                        if (isReload) {
                            mainX5Webview.clearCache(true);
                            isReload = false;
                        }
                        String url = mainX5Webview.getUrl();
                        mainX5Webview.goBack();
                        if (mainX5Webview.getUrl().equals(url) && url.contains("redirect")) {
                            mainX5Webview.goBack();
                        }
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出App功能
     */
    private long exitTime = System.currentTimeMillis();

    /**
     * A press more than 1000 ms after the last recorded time shows a toast and records the time. A
     * second press within 1000 ms exits the app through AppManager. Because exitTime starts at
     * construction, a press within a second of construction exits at once.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            ToastUtil.showToast(MainActivity.this, "再按一次退出");
            exitTime = System.currentTimeMillis();
        } else {
            AppManager.getAppManager().AppExit(MainActivity.this);
        }
    }

    /**
     * Camera output URI created in take(). It is returned to the web view when the camera reports
     * no Intent, and media-scanned after a result.
     */
    private Uri imageUri;

    /**
     * Builds a chooser for the web page's file input: gallery or file pick for images, plus one
     * explicit intent per installed camera app, each writing to a new timestamped JPEG under
     * Pictures/braderia.
     */
    private void take() {
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                , "braderia");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        File file = new File(
                imageStorageDir + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis())
                        + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, "com.braderia.zyz.dajiankangdiantongbao.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
                captureIntent, 0);
        // Each camera intent names its component and is granted write access to imageUri, so the
        // camera app can save the full-size photo there.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            i.setPackage(packageName);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(i);

        }
        // Filesystem.
        final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(i,
                "Image Chooser");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[]{}));

        // Answered in onActivityResult under FILECHOOSER_RESULTCODE, which hands the URI to the
        // stored web view callback.
        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE);
    }

    /**
     * Avatar action sheet: "拍照" needs write storage permission before the camera, and "从相册选择"
     * needs read permission before the gallery. A denied permission is requested, and
     * onRequestPermissionsResult continues the same step once it is granted.
     */
    private void uploadHeadImage() {
        ActionSheetDialog sheetDialog = ActionSheetDialog.getInstance(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle("上传头像");
        sheetDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                        } else {
                            gotoCamera();
                        }
                    }
                });
        sheetDialog.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    READ_EXTERNAL_STORAGE_REQUEST_CODE);
                        } else {
                            gotoPhoto();
                        }
                    }
                });
        sheetDialog.show();
    }

    /**
     * The gallery chooser's result arrives under REQUEST_PICK and goes on to the crop screen.
     */
    private void gotoPhoto() {
        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                "请选择图片"), REQUEST_PICK);
    }

    /**
     * tempFile gets a random UUID name under external storage's image folder. It must be set
     * before the camera starts, because the REQUEST_CAPTURE result reads it.
     */
    private void gotoCamera() {
        tempFile = new File(FileUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), UUID.randomUUID().toString() + ".jpg");
        //启动相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 the camera gets a FileProvider URI with write permission granted. Older
        // versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.braderia.zyz.dajiankangdiantongbao.fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * The crop screen receives the image as the Intent's data, and its result comes back as
     * REQUEST_CROP_PHOTO. A null URI, such as a pick with no data, does nothing.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * Permissions needed before live streaming: camera and microphone.
     */
    private final String[] permissionManifest = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO
    };

    /**
     * PermissionChecker returns 0 for granted and a negative value for each kind of denial, so the
     * sum is 0 only if every entry is granted. For example, camera granted and microphone denied
     * gives 0 + (-1) = -1, which returns false.
     */
    private boolean permissionCheck() {
        int permissionCheck = 0;
        for (int i = 0; i < permissionManifest.length; i++) {
            String permission = permissionManifest[i];
            permissionCheck = permissionCheck + PermissionChecker.checkSelfPermission(MainActivity.this, permission);
        }
        return permissionCheck == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 开启直播
     *
     * @param data
     */
    public void livePush(String data) {
        // Without both permissions, a request is made on API 23+ and nothing else happens. With
        // them, play_url and live_id are read from the JSON and LivePushActivity is started with
        // the cookie under request code 3; a malformed JSON is only logged.
        if (!permissionCheck()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        permissionManifest,
                        LIVE_PUSH_CODE
                );
            }
        } else {
            try {
                JSONObject json = new JSONObject(data);
                String playUrl = json.getString("play_url");
                String liveId = json.getString("live_id");
                String cookie = getWebCookie();
                Intent intent = new Intent(this, LivePushActivity.class);
                intent.putExtra("playUrl", playUrl);
                intent.putExtra("liveId", liveId);
                intent.putExtra("cookie", cookie);
                // Request code 3 matches the onActivityResult branch that can go back and reload
                // after streaming ends.
                startActivityForResult(intent, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Continues flows after permission prompts. Storage grants resume the pending camera or
     * gallery step, and the startup set starts the version check only when its first three
     * permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MAIN_CODE:
                try {
                    // Indices 0 to 2 line up with the first three entries of checkAppPermission:
                    // write storage, read storage and phone state. Results for the remaining
                    // entries are not read. An interrupted prompt gives an empty array, and the
                    // try/catch absorbs the index error.
                    boolean SDWriteAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean SDReadAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean PhoneAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    // All three denied gives one combined settings dialog. Otherwise checkApp runs
                    // only if all three were granted, and each denied permission gets its own
                    // dialog.
                    if (!SDWriteAccepted && !SDReadAccepted && !PhoneAccepted) {
                        PermissionUtils.settingPermissionDialog(this, "为保证应用正常运行，请打开读写手机存储权限，以及手机信息获取权限");
                    } else {
                        if (SDWriteAccepted && SDReadAccepted && PhoneAccepted)
                            checkApp();
                        if (!SDWriteAccepted) {
                            PermissionUtils.settingPermissionDialog(this, "为保证应用正常运行，请打开读写手机存储权限");
                        }
                        if (!SDReadAccepted) {
                            PermissionUtils.settingPermissionDialog(this, "为保证应用正常运行，请打开读写手机存储权限");
                        }
                        if (!PhoneAccepted) {
                            PermissionUtils.settingPermissionDialog(this, "为保证应用正常运行，请打开设备信息获取权限");
                        }
                    }
                } catch (Exception e) {

                }
                break;
            // A granted read permission continues straight to the gallery; a denial asks the user
            // to enable it in settings.
            case READ_EXTERNAL_STORAGE_REQUEST_CODE:
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        gotoPhoto();
                    } else {
                        PermissionUtils.settingPermissionDialog(this, "上传头像需要打开读写手机存储权限");
                    }
                } catch (Exception e) {

                }
                break;

            // A granted write permission continues to the camera capture that the action sheet
            // started.
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        gotoCamera();
                    } else {
                        PermissionUtils.settingPermissionDialog(this, "上传头像需要打开读写手机存储权限");
                    }
                } catch (Exception e) {

                }
                break;

            // Denials show dialogs. Grants show nothing, so livePush must be called again to start
            // streaming.
            case LIVE_PUSH_CODE:
                boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean recordAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (!cameraAccepted && !recordAccepted) {
                    PermissionUtils.settingPermissionDialog(this, "使用直播功能需要打开相机和录音权限");
                } else {
                    if (!cameraAccepted) {
                        PermissionUtils.settingPermissionDialog(this, "使用直播功能需要打开相机权限");
                    }
                    if (!recordAccepted) {
                        PermissionUtils.settingPermissionDialog(this, "使用直播功能需要打开录音权限");
                    }
                }
                break;
        }
    }

    /**
     * 需要检查的动态权限
     */
    private final String[] checkAppPermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SET_DEBUG_APP,//系统
            Manifest.permission.READ_LOGS,//系统
            Manifest.permission.SYSTEM_ALERT_WINDOW,//系统
            Manifest.permission.GET_ACCOUNTS,//系统
            Manifest.permission.WRITE_APN_SETTINGS//系统
    };

    /**
     * Uses the same sum rule as permissionCheck, across every entry of checkAppPermission. One
     * non-granted entry makes the sum negative and triggers a new request.
     */
    private boolean permissionCheckApp() {
        int permissionCheck = 0;
        for (int i = 0; i < checkAppPermission.length; i++) {
            String permission = checkAppPermission[i];
            permissionCheck = permissionCheck + PermissionChecker.checkSelfPermission(MainActivity.this, permission);
        }
        return permissionCheck == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Called after policy acceptance. If anything in the set is missing on API 23+, the version
     * check waits for the permission result. Below API 23, or with everything granted, it runs
     * immediately.
     */
    public void checkPermission() {
        if (!permissionCheckApp()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        checkAppPermission,
                        MAIN_CODE
                );
            } else {
                checkApp();
            }
        } else {
            checkApp();
        }
    }

    /**
     * 更新app
     */
    private void checkApp() {
        // Posts to the package's download URL from WebUrl and compares the returned version code
        // with the installed one. For example, 12 installed and 13 returned opens the update
        // dialog. Network errors are ignored silently.
        mLocalVersionCode = Apputil.getLocalVersion(getApplication());
        String downLoadUrl = WebUrl.getDownLoadUrl(getPackageName());
        HttpClient.httpPostRequest(downLoadUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    ApkInfo info = parseJson(response, ApkInfo.class);
                    int versionCode = info.getVersionCode();
                    // A missing or failing clear-cache flag falls back to false, so the rest of
                    // the reply is still used.
                    try {
                        isClearCache = info.isClearCache();
                    } catch (Exception e) {
                        isClearCache = false;
                    }
                    // An equal or lower server version opens nothing. Parse failures are caught
                    // and logged by the outer try.
                    if (info != null && (versionCode > mLocalVersionCode)) {
                        uploadApk(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查更新APP
     * @param info
     */
    private void uploadApk(final ApkInfo info) {
        // Non-cancelable prompt showing the server's description. "立即更新" opens the progress
        // dialog, removes any old file with the same name, and starts the download; "稍后再说" just
        // closes it.
        IosAlertDialog.getInstance(this).setGone()
                .setTitle("有新的版本可以更新了")
                .setMsg(info.getVersionDes())
                .setCancelable(false)
                .setNegativeButton("稍后再说", null)
                .setPositiveButton("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateProgressDialog(); // 显示下载进度条对话框
                        // The file name comes from the ApkInfo via StringUtil. Deleting first
                        // keeps an earlier partial file from being reused.
                        fileName = StringUtil.spilteString(info);
                        FileUtil.deleteFile(filePath + fileName);
                        downloadApk(info.getDownloadUrl());
                    }
                }).show();
    }

    private void downloadApk(String url) {
        // Downloads to filePath/fileName. Progress messages go to mhandler, and the install is
        // triggered when they reach 100, not in onResponse. A failure closes the dialog and shows
        // a toast.
        HttpClient.downLoadFile(url, new FileCallBack(filePath, fileName) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissUpdateProgressDialog();
                ToastUtil.showToast(MainActivity.this, "网络连接失败，请重试！");
            }

            @Override
            public void onResponse(File response, int id) {

            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Progress arrives as a 0 to 1 fraction and is turned into a whole percentage. For
                // example, 0.456 becomes 45, and only exactly 1.0 gives 100.
                Message message = Message.obtain();
                message.what = DOWNLOAD_PROGRESS;
                message.obj = (int) (progress * 100);
                mhandler.sendMessage(message);
            }
        });
    }

    /**
     * At 100 or more, the dialog closes and the install step runs once the bar is full.
     */
    private void setProgressDialog(int percent) {
        bnp.setProgress(percent);
        if (percent >= 100) {
            dismissUpdateProgressDialog();
            installApk();
        }
    }

    /**
     * The package is installed only if it carries this app's package name and signatures.
     * Otherwise the file is deleted and a verification-failed toast is shown.
     */
    private void installApk() {
        String apkPath = filePath + fileName;
        if (!isSignedAsThisApp(apkPath)) {
            FileUtil.deleteFile(apkPath);
            ToastUtil.showToast(MainActivity.this, "安装包校验失败");
            return;
        }
        SilentInstall.install(this, apkPath);
    }

    /**
     * Reads the archive's signatures and compares them in order with the installed app's.
     * Arrays.equals calls Signature.equals, which compares the bytes. A missing archive, no
     * signatures, a different package name or any exception returns false.
     */
    @SuppressWarnings("deprecation")
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // A package name check comes first, so an archive signed by the same key but for
            // another app is still rejected.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The dialog exists only after showUpdateProgressDialog, hence the null check.
     */
    private void dismissUpdateProgressDialog() {
        if (progressBarDialog != null) {
            progressBarDialog.dismiss();
        }
    }

    private Dialog progressBarDialog;

    /**
     * Builds the update dialog around the number progress layout, starting at 0. bnp is assigned
     * here, so setProgressDialog must not run before this method.
     */
    private void showUpdateProgressDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.number_progress, null);
        view.setBackgroundResource(R.drawable.corners_progress);
        bnp = (NumberProgressBar) view.findViewById(R.id.progress);
        bnp.setProgress(0);
        progressBarDialog = new Dialog(this);
        progressBarDialog.setContentView(view);
        // The dialog cannot be dismissed by back or by touching outside, so it stays until the
        // download finishes or fails.
        progressBarDialog.setCancelable(false);//设置点返回键和对话框以外的部分不影响对话框
        progressBarDialog.setCanceledOnTouchOutside(false);
        progressBarDialog.show();
    }

    /**
     * Created on first use by parseJson and then reused for every later parse.
     */
    private Gson gson;

    /**
     * Generic Gson parse. Malformed JSON throws a JsonSyntaxException, which every caller here
     * catches.
     */
    protected <T> T parseJson(String json, Class<T> clazz) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(json, clazz);
    }

    /**
     * Campaign URL from the startup image reply, opened when the splash image is clicked.
     */
    private String huoDongUrl;
    private IntentFilter networkIntentFilter;
    private NetworkBroadcastReveiver networkBroadcastReveiver;

    /**
     * 调起地图导航
     *
     * @param data
     */
    public void popupNavigation(String data) {
        // Expects JSON with "end" as "lat,lon" and "end_name". For example, "30.5,114.3" gives
        // latitude 30.5 and longitude 114.3, passed to HisLocationBean with longitude first. Only
        // JSONException is caught, so an "end" without a comma throws out of this method.
        try {
            JSONObject json = new JSONObject(data);
            String end = json.getString("end");//终点
            String endName = json.getString("end_name"); //终点名称
            String[] ends = end.split(",");
            String endLat = ends[0];
            String endLon = ends[1];
            HisLocationBean bean = new HisLocationBean(endLon, endLat, endName);
            NavigationPopup.showChooseMap(this, bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取服务器启动图片地址
     */
    private void getPicFromServer() {
        // The request body is the current time in seconds followed by a fixed digest,
        // Base64-encoded twice.
        String time = String.valueOf(System.currentTimeMillis() / 1000) + MD5Util.MD5("portal.example");
        String base = MD5Util.BASE64(MD5Util.BASE64(time));
        HttpClient.httpPostRequest("http://www.portal.example/rest/start_up", base, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    initWebView();
                } else {
                    initX5WebView();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // Unwraps JSON that the server sent as a quoted string. For example,
                // "\"{\\\"code\\\":200}\"" loses its backslashes and then the quotes around the
                // braces, giving {"code":200}.
                String json = response.replace("\\", "")
                        .replace("\"{", "{")
                        .replace("}\"", "}");
                // Only the dajiankangdiantongbao package uses the startup image. Every other
                // package just initializes the web view.
                if (!"com.braderia.zyz.dajiankangdiantongbao".equals(getPackageName())) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        initWebView();
                    } else {
                        initX5WebView();
                    }
                } else {
                    PicInfo info = null;
                    try {
                        info = parseJson(json, PicInfo.class);
                    } catch (JsonSyntaxException e) {

                    }
                    // Each path, including onError, initializes the web view exactly once. With a
                    // valid reply this waits until the image download on the worker thread has
                    // finished.
                    if (info != null && info.getCode() == 200 && info.getData() != null) {
                        huoPic = info.getData().getAndroid_image();
                        // The image is fetched off the main thread. The web view setup is posted
                        // back to the main looper, where views may be touched.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                bitmap = BitmapUtil.getBitMBitmap(huoPic);
                                if (bitmap != null)
                                    mhandler.sendEmptyMessage(HAVE_PIC);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                            initWebView();
                                        } else {
                                            initX5WebView();
                                        }
                                    }
                                });
                            }
                        }).start();
                        // Assigned right after the thread starts, so it may be set before or after
                        // the bitmap arrives.
                        huoDongUrl = info.getData().getUrl();
                    } else {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            initWebView();
                        } else {
                            initX5WebView();
                        }
                    }
                }
            }
        });
    }

    /**
     * Set in onPageStarted and cleared in onPageFinished. While it is true,
     * shouldOverrideUrlLoading lets the web view load every URL itself.
     */
    private boolean mIsPageLoading;
    private ImageView imQidong;
    private TextView txtLoading;
    private com.tencent.smtt.sdk.WebView mainX5Webview;
    private FrameLayout flMain;
    private WebView mainAndroidWebview;
    /**
     * Static pool shared across instances, set up in onCreate with a cap of two views.
     */
    private static WebViewPool webViewPool;
    /**
     * Stays false until startup ends. Until then onPageFinished never switches to the error
     * layout, so the splash is not replaced by the error screen.
     */
    private boolean isShowProgress = false;

    /**
     * Injected after each finished page by the platform client. For every video it pauses the
     * other videos when one starts playing, and reports the orientation through dtb.videoPlayMode
     * when play begins.
     */
    private String js = "var script = document.createElement('script');" +
            "script.type = 'text/javascript';" +
            "var v = document.getElementsByTagName('video');\n" +
            "\t    for (var i = v.length - 1; i >= 0; i--) {\n" +
            "\t    \tv[i].addEventListener(\"playing\", function(){\n" +
            "\t        \tvar this1=this;\n" +
            "\t        \tthis.play();\n" +
            "\t        \tfor(var b=0;b<v.length;b++){\n" +
            "\t            \tvar this2=v[b];\n" +
            "\t            \tif(this1!==this2){\n" +
            "\t                \tthis2.pause();\n" +
            "\t            \t}\n" +
            "\t        \t}\n" +
            "\t    \t});\n" +
            "\n" +
            "\t    \tv[i].addEventListener('play', function () {\n" +
            "\t\t    \tvar width = this.videoWidth;\n" +
            "\t\t    \tvar height = this.videoHeight;\n" +
            "\t\t    \tif (width >= height) {\n" +
            "\t\t    \t\tvideoPlay(\"横屏\");\n" +
            "\n" +
            "\t\t   \t\t}else{\n" +
            "\t\t    \t\tvideoPlay(\"竖屏\");\n" +
            "\t\t    \t}\n" +
            "\t    \t\n" +
            "\t\t\t});\n" +
            "\t    }\n" +
            "\n" +
            "\t    function videoPlay(x){\n" +
            "\t    \tdtb.videoPlayMode(x);\n" +
            "\t    }" +
            "document.body.appendChild(script);";
}
