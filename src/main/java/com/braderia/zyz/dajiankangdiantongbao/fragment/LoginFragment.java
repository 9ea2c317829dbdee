/*
 * Runs a password login screen, with an optional picture code (captcha) step. initView inflates
 * the layout and binds the widgets, and initData reads the optional "wurl" argument and wires the
 * listeners. Pressing login sends one of two POST requests through HttpReqUtils: a plain login
 * (type 1), or, once the verify row is shown, a captcha login (type 6) carrying picCookie. Replies
 * come back as Messages to mHandler, which parses the JSON into LoginInfo. On success it stores
 * the session cookie and, after two seconds, calls LoginActivity.resultMain; the hosting activity
 * must be a LoginActivity for the casts to hold.
 */
package com.braderia.zyz.dajiankangdiantongbao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braderia.zyz.dajiankangdiantongbao.R;
import com.braderia.zyz.dajiankangdiantongbao.activity.LoginActivity;
import com.braderia.zyz.dajiankangdiantongbao.base.BaseFragment;
import com.braderia.zyz.dajiankangdiantongbao.bean.LoginInfo;
import com.braderia.zyz.dajiankangdiantongbao.http.HttpReqUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.BitmapUtil;
import com.braderia.zyz.dajiankangdiantongbao.utils.CheckRegex;
import com.braderia.zyz.dajiankangdiantongbao.utils.CookieCacheUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.EditToImageUtils;
import com.braderia.zyz.dajiankangdiantongbao.utils.LoadingDialog;
import com.braderia.zyz.dajiankangdiantongbao.utils.MD5Util;
import com.braderia.zyz.dajiankangdiantongbao.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 登录
 * 
 */
public class LoginFragment extends BaseFragment {

	private EditText username;
	private EditText password;
	private EditText verify;
	private Button login;
	private TextView registe;
	private TextView forgetPwd;
	private TextView loginFace;
	private ImageView imageCode;
	private RelativeLayout verifyLayout;
	private RelativeLayout bigLinear;
	private CheckBox eye;
	private Bitmap ivBitmap;
	private ImageButton clearUser;
	private ImageButton clearPwd;
	private LoadingDialog loading;
	/**
	 * Message codes that HttpReqUtils posts to mHandler; the two success codes tell plain and
	 * captcha replies apart, while the fail code is shared by both.
	 */
	private static final int REQUEST_LOGIN_BY_PWD_SUCC = 1002;
	private static final int REQUEST_LOGIN_BY_PWDCOOK_SUCC = 1003;
	private static final int REQUEST_LOGIN_FAIL = 10002;
	/**
	 * Login endpoint used by both request variants.
	 */
	private String url = "https://www.healthportal.example/rest/logins";
	/**
	 * Hashed with MD5 and mixed into the request token.
	 */
	private String turl = "healthportal.example";
	/**
	 * Hashed with MD5 to name the session cookie stored after a successful login.
	 */
	private String kurl = "dtb315";
	/**
	 * Endpoint for the captcha picture, fetched by BitmapUtil with replies posted to mHandler as
	 * what 0.
	 */
	private String purl = "https://www.healthportal.example/manage/public/verify.html";
	/**
	 * Comes from the fragment arguments; if it is still empty when a request is built, it is
	 * filled with a default and kept.
	 */
	private String wurl;
	/**
	 * Built as md5(kurl) + "=" + the reply's data, then saved through CookieCacheUtils under the
	 * key "cookie".
	 */
	private String cookie;
	private String key;
	/**
	 * Filled by mHandler case 0 together with the picture and sent as the cookie header of the
	 * type 6 request; it stays null until a picture has been fetched.
	 */
	private String picCookie;
	/**
	 * Static, so one value is shared by every instance; initView sets it to false.
	 */
	public static boolean flag = true;
	@SuppressWarnings("unused")
	private List<String> cookies = new ArrayList<>();
	private OkHttpClient client = new OkHttpClient();
	private HttpReqUtils httpReq;
	/**
	 * Both maps are reused and cleared at the start of each request, so a plain login does not
	 * carry the verify code or the picture cookie left by an earlier captcha login.
	 */
	private HashMap<String, String> reqMap = new HashMap<>();// post请求的键值对
	private HashMap<String, String> headMap = new HashMap<>();// post请求头
	Map<String, String> map = new HashMap<String, String>();

	/**
	 * Keeps wurl in the argument bundle so it survives fragment re-creation; initData reads it
	 * back.
	 */
	public static LoginFragment newInstance(String wurl) {
		LoginFragment fragment = new LoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString("wurl", wurl);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.fragment_login, null);
		flag = false;
		loading = new LoadingDialog(context, R.style.CustomDialog);
		username = (EditText) view.findViewById(R.id.login_username);
		password = (EditText) view.findViewById(R.id.login_password);
		verify = (EditText) view.findViewById(R.id.login_verify);
		clearUser = (ImageButton) view.findViewById(R.id.clearuser);
		clearPwd = (ImageButton) view.findViewById(R.id.clearpwd);
		login = (Button) view.findViewById(R.id.login_btn);
		forgetPwd = (TextView) view.findViewById(R.id.forget_pwd);
		loginFace = (TextView) view.findViewById(R.id.login_face);
		registe = (TextView) view.findViewById(R.id.registe);
		eye = (CheckBox) view.findViewById(R.id.eye);
		imageCode = (ImageView) view.findViewById(R.id.imageCode);
		verifyLayout = (RelativeLayout) view.findViewById(R.id.error_yz);
		bigLinear = (RelativeLayout) view.findViewById(R.id.fragment_login);
		httpReq = new HttpReqUtils(mHandler);
		return view;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initData() {
		super.initData();
		Bundle args = getArguments();
		if (args != null) {
			wurl = args.getString("wurl");
		}
		// The shared helpers attach behaviour linking the two fields to the login button and to
		// their clear buttons.
		EditToImageUtils.onListenTwo(username, password, login);
		EditToImageUtils.setImageButton(username, clearUser);
		EditToImageUtils.setImageButton(password, clearPwd);
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The verify row's visibility is the only switch between the two login types; it
				// becomes visible only after a status "14" reply.
				if (verifyLayout.getVisibility() == View.GONE) {
					postRequest();
				} else {
					String verifyCode = verify.getText().toString();
					postRequest(verifyCode);
				}
			}
		});
		forgetPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetRequest();
			}
		});
		registe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				registeRequest();
			}
		});
		loginFace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceRequest();
			}
		});
		imageCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the picture fetches a new one; the reply replaces both the bitmap and
				// picCookie in mHandler case 0.
				BitmapUtil.getPicture(purl, mHandler);
			}
		});
		clearUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				username.setText("");
			}
		});
		clearPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				password.setText("");
			}
		});
		eye.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switches between visible and masked text by changing the input type flags.
				if (isChecked) {
					// 设置EditText的密码可见
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 设置EditText的密码隐藏
					password.setInputType((InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
				}
			}
		});
		// 设置焦点事件监听
		username.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear button shows only while the field has focus and holds text; losing
				// focus or being empty hides it.
				if (hasFocus && username.getText().length() > 0) {
					clearUser.setVisibility(ImageButton.VISIBLE);
				} else {
					clearUser.setVisibility(ImageButton.GONE);
				}
			}
		});
		password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && password.getText().length() > 0) {
					clearPwd.setVisibility(ImageButton.VISIBLE);
				} else {
					clearPwd.setVisibility(ImageButton.GONE);
				}
			}
		});

		// Any touch on the background moves focus to the container and hides the keyboard.
		// Returning false leaves the event unconsumed, so it passes on to other handling.
		bigLinear.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				bigLinear.setFocusable(true);
				bigLinear.setFocusableInTouchMode(true);
				bigLinear.requestFocus();
				EditToImageUtils.hideSoftKeyboard((Activity) context);
				return false;
			}
		});
	}

	// 注册
	private void registeRequest() {
		// The casts here and in the two methods below throw ClassCastException if the fragment is
		// hosted by another activity.
		LoginActivity activity = (LoginActivity) context;
		activity.intentRegiste();
	}

	// 忘记密码
	private void forgetRequest() {
		LoginActivity activity = (LoginActivity) context;
		activity.intentForget();
	}

	// 人脸登录
	private void faceRequest() {
		LoginActivity activity = (LoginActivity) context;
		activity.intentLoginPhone();
	}

	/**
	 * Plain login. Only the password is checked; on a failed check focus and the keyboard go back
	 * to the password field and nothing is sent.
	 */
	private void postRequest() {
		EditToImageUtils.hideSoftKeyboard((Activity) context);
		String userName = username.getText().toString();
		String passWord = password.getText().toString();
		if (!CheckRegex.isPassword(passWord)) {
			ToastUtil.showToastCenter(context, "密码含非法字符");
			password.setFocusable(true);
			password.setFocusableInTouchMode(true);
			password.requestFocus();
			CheckRegex.showKeyboard(password);
		} else {
			// The loading dialog stays up until mHandler dismisses it on a success or fail reply.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading.show();
				}
			});
			// The token is the current time in whole seconds followed by MD5(turl), Base64-encoded
			// twice; at 1000 seconds the string starts with "1000" before the hash. The same token
			// goes in both the body and the header.
			String time = String.valueOf((System.currentTimeMillis() / 1000))
					+ MD5Util.MD5(turl);
			String base = MD5Util.BASE64(MD5Util.BASE64(time));
			if (TextUtils.isEmpty(wurl)) {
				wurl = "https://www.healthportal.example";
			}
			reqMap.clear();
			headMap.clear();
			reqMap.put("type", "1");
			reqMap.put("token", base);
			reqMap.put("url", wurl);
			reqMap.put("username", userName);
			reqMap.put("password", passWord);
			headMap.put("token", base);
			httpReq.postReqToken(reqMap, headMap, url,
					REQUEST_LOGIN_BY_PWD_SUCC, REQUEST_LOGIN_FAIL);
		}
	}

	/**
	 * Captcha login: same as the plain variant, except for type "6", the typed code, the picture
	 * cookie header and its own success code.
	 */
	private void postRequest(String verifyCode) {
		EditToImageUtils.hideSoftKeyboard(getActivity());
		String userName = username.getText().toString();
		String passWord = password.getText().toString();
		if (!CheckRegex.isPassword(passWord)) {
			ToastUtil.showToastCenter(context, "密码含非法字符");
			password.setFocusable(true);
			password.setFocusableInTouchMode(true);
			password.requestFocus();
			CheckRegex.showKeyboard(password);
		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading.show();
				}
			});
			String time = String.valueOf((System.currentTimeMillis() / 1000))
					+ MD5Util.MD5(turl);
			String base = MD5Util.BASE64(MD5Util.BASE64(time));
			if (TextUtils.isEmpty(wurl)) {
				wurl = "https://www.healthportal.example";
			}
			reqMap.clear();
			headMap.clear();
			reqMap.put("type", "6");
			reqMap.put("token", base);
			reqMap.put("url", wurl);
			reqMap.put("username", userName);
			reqMap.put("password", passWord);
			reqMap.put("verify", verifyCode);
			headMap.put("token", base);
			// Ties the typed code to the picture session; it is null if no picture has been
			// fetched yet.
			headMap.put("cookie", picCookie);// 验证码的cookie
			httpReq.postReqToken(reqMap, headMap, url,
					REQUEST_LOGIN_BY_PWDCOOK_SUCC, REQUEST_LOGIN_FAIL);
		}

	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Picture reply: the bundle carries the bitmap and the cookie that the next type 6
			// request must send.
			case 0:
				Bundle bundle = msg.getData();
				ivBitmap = bundle.getParcelable("bitmap");
				picCookie = bundle.getString("picCookie");
				imageCode.setImageBitmap(ivBitmap);
				break;
			case REQUEST_LOGIN_FAIL:
				loading.dismiss();
				ToastUtil.showToast(context, "登录出错，请您重新登录！");
				break;
			case REQUEST_LOGIN_BY_PWD_SUCC:
				loading.dismiss();
				String json = (String) msg.obj;
				LoginInfo returnInfo = new Gson().fromJson(json, LoginInfo.class);
				// The cookie string is built before the status is checked, so the field changes
				// even on failure, but it is saved only for status "1". For data "abc" it reads
				// "<md5 of kurl>=abc".
				String cookieName = MD5Util.md5(kurl);
				StringBuffer sb = new StringBuffer(cookieName);
				sb.append("=" + returnInfo.getData());
				cookie = sb.toString();
				// Status "14" reveals the captcha row and fetches a picture, "1" saves the cookie
				// and leaves the screen, and "9" sends focus back to the password. An info of
				// "token is error" closes the activity; anything else only shows the info.
				if (returnInfo.getStatus().equals("14")) {
					ToastUtil.showToastCenter(context, returnInfo.getInfo());
					verifyLayout.setVisibility(View.VISIBLE);
					// 获取验证码
					BitmapUtil.getPicture(purl, mHandler);
				} else if (returnInfo.getStatus().equals("1")) {
					ToastUtil.showToastCenter(context, returnInfo.getInfo());
					// 存入cookie
					CookieCacheUtils.putCookie(context, "cookie",
							cookie);
					// Waits two seconds on a background thread so the toast stays visible before
					// resultMain runs.
					new Thread() {
						public void run() {
							super.run();
							try {
								Thread.sleep(2000);
								EditToImageUtils.hideSoftKeyboard((Activity) context);
								LoginActivity activity = (LoginActivity) context;
								activity.resultMain();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				} else if (returnInfo.getStatus().equals("9")) {
					ToastUtil.showToastCenter(context, returnInfo.getInfo());
					password.setFocusable(true);
					password.setFocusableInTouchMode(true);
					password.requestFocus();
					CheckRegex.showKeyboard(password);
				} else if (returnInfo.getInfo().equals("token is error")) {
					ToastUtil.showToastCenter(context, "登录出错,请您重新登录!");
					getActivity().finish();
				} else {
					ToastUtil.showToastCenter(context, returnInfo.getInfo());
				}
				break;
			// Captcha reply: the info is always shown. On success the cookie is built the same way
			// as for plain login.
			case REQUEST_LOGIN_BY_PWDCOOK_SUCC:
				loading.dismiss();
				String cookJson = (String) msg.obj;
				LoginInfo cookLoginInfo = new Gson().fromJson(cookJson, LoginInfo.class);
				ToastUtil.showToastCenter(context, cookLoginInfo.getInfo());
				if (cookLoginInfo.getStatus().equals("1")) {
					cookie = MD5Util.md5(kurl) + "=" + cookLoginInfo.getData();
					// 存入cookie
					CookieCacheUtils.putCookie(context, "cookie",
							cookie);
					new Thread() {
						public void run() {
							super.run();
							try {
								Thread.sleep(2000);
								LoginActivity activity = (LoginActivity) context;
								activity.resultMain();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				} else {
					// 获取验证码
					BitmapUtil.getPicture(purl, mHandler);
					// Every failure fetches a new picture, so the next attempt gets a fresh code
					// and picCookie. Status "0" focuses the code field; other failures focus the
					// password field.
					if (cookLoginInfo.getStatus().equals("0")) {
						verify.setFocusable(true);
						verify.setFocusableInTouchMode(true);
						verify.requestFocus();
						CheckRegex.showKeyboard(verify);
					} else {
						password.setFocusable(true);
						password.setFocusableInTouchMode(true);
						password.requestFocus();
						CheckRegex.showKeyboard(password);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 8) {
				LoginInfo returnInfo = (LoginInfo) msg.obj;
				ToastUtil.showToastCenter(context, returnInfo.getInfo());
				if (!returnInfo.getStatus().equals("1")) {
					BitmapUtil.getPicture(purl, mHandler);
					if (returnInfo.getStatus().equals("0")) {
						verify.setFocusable(true);
						verify.setFocusableInTouchMode(true);
						verify.requestFocus();
						CheckRegex.showKeyboard(verify);
					} else {
						password.setFocusable(true);
						password.setFocusableInTouchMode(true);
						password.requestFocus();
						CheckRegex.showKeyboard(password);
					}
				} else {
					// 存入cookie
					CookieCacheUtils.putCookie(context, "cookie",
							cookie);
					new Thread() {
						public void run() {
							super.run();
							try {
								Thread.sleep(2000);
								LoginActivity activity = (LoginActivity) context;
								activity.resultMain();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		}
	};

}
