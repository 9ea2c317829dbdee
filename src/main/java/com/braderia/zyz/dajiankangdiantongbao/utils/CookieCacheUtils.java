/*
 * Stores and reads string values by key in the private SharedPreferences file "dtb"; commit()
 * writes synchronously, and an unknown key reads back as an empty string.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.Context;
import android.content.SharedPreferences;

//数据存储工具类


public class CookieCacheUtils {

	public static void putCookie(Context context, String key, String value){
		SharedPreferences sp = context.getSharedPreferences("dtb",Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static String  getCookie(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences("dtb",Context.MODE_PRIVATE);
		String result = sp.getString(key,"");
		return result;
	}


}
