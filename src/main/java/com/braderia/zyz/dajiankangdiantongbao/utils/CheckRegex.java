/*
 * Validates user input with full-string regex matches, tells whether a WebView URL belongs to one
 * of three hidden page groups, and shows or hides the soft keyboard through InputMethodManager.
 * Every validator uses Pattern.matches, which compiles the pattern on each call and requires the
 * whole string to match. The length checks count characters only and mirror the length ranges of
 * the username and password patterns.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Pattern;

public class CheckRegex {

	// 验证码正则表达式
	public static final String REGEX_CODE = "^\\d{4}$";
	// 手机号的正则表达式
	public static final String REGEX_Phone = "^(13|15|18|16|17|12|14|19)\\d{9}$";
	// 密码的正则表达式
	public static final String REGEX_PASSWORD = "^[\\x21-\\x7e]{6,16}$";
	// 注册密码
	public static final String REGEX_Register = "^[\\x21-\\x7e]{8,16}$";
	public static final String REGEX_USERNAME = "^\\d{5,14}$";


	public static final String Password_Length = "^{6,16}$";
	public static final String Phone_Length= "^{5,14}$";

	/**
	 * The leading and trailing .* turn a full match into a contains test; for example, a URL
	 * containing /grow12short3 matches the second pattern.
	 */
	public static final String REGEX_STRING_1 = ".*/zixun.*";
	public static final String REGEX_STRING_2 = ".*/grow\\d+short\\d+.*";
	public static final String REGEX_STRING_3 = ".*/ecosystem.*";

	// 用户名（现在只能是数字组成，并且是5到14位）
	public static boolean isUsername(String username) {
		return Pattern.matches(REGEX_USERNAME, username);
	}

	// 密码（这里的正则表达式包括的范围是：6-16个长度的字符、数字、标点、所有英文字母的大小写字母）
	public static boolean isPassword(String password) {
		return Pattern.matches(REGEX_PASSWORD, password);
	}

	// 注册密码
	public static boolean isRegisterPwd(String password) {
		return Pattern.matches(REGEX_Register, password);
	}

	// 验证码
	public static boolean isCode(String code) {
		return Pattern.matches(REGEX_CODE, code);
	}

	// 手机号
	public static boolean isPhone(String phone) {
		return Pattern.matches(REGEX_Phone, phone);
	}

	//用户名密码长度限制
	public static boolean isPhone_length(String phone){
		// Accepts 5 to 14 characters inclusive, without checking that they are digits.
		return phone.length()>4&&phone.length()<15;
	}

	public static boolean isPassword_length(String password){
		return password.length()>5&&password.length()<17;
	}


	/**
	 * 判断webview的历史网页是否显示的时候调用
	 * 第一个:只要后面含有zixun的字段都隐藏
	 * 第二个:只要后面是grow加数字加short再加数字都隐藏
	 * 第三个:只要后面是含有ecosystem字段都隐藏
	 * 
	 * @param url
	 * @return boolean
	 */
	public static boolean isString(String url) {
		return Pattern.matches(REGEX_STRING_1, url) || Pattern.matches(REGEX_STRING_2, url) || Pattern.matches(REGEX_STRING_3, url);
	}

	public static void showKeyboard(Activity activity) {
		/* 显示软键盘 */
		View view = activity.getCurrentFocus();// 获取当前所在的view
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Focus is requested before showSoftInput so the keyboard targets this view.
			view.requestFocus();
			imm.showSoftInput(view, 0);
		}
	}

	public static void showKeyboard(EditText editText) {
		/* 切换软键盘 */
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// With HIDE_NOT_ALWAYS as the hide flag, a keyboard that was shown with SHOW_FORCED
			// stays up.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideKeyboard(Activity activity) {
		/* 隐藏软键盘 */
		View view = activity.getCurrentFocus();// 获取当前所在的view
		if (view == null) return; // with no focused view, no keyboard is open for this window
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 打开或关闭软键盘
	 * 
	 * @param view
	 */
	public static void toggleSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(0, 0);
		}
	}


}
