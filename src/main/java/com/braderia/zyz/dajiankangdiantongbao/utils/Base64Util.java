/*
 * Converts images to and from Base64 text and scales bitmaps, all through static methods on a
 * class that can't be instantiated. File and stream input is read whole into a byte array and
 * encoded with the shared BASE64Encoder field. Bitmap input is JPEG-compressed and encoded with
 * android.util.Base64, and base642Bitmap decodes with the same Android flags. Read and encode
 * failures in the three encoding methods come back as null rather than as exceptions.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import Decoder.BASE64Encoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Util {

	// 私有化构造方法，不允许创建实例
	private Base64Util() {
	}

	// 此对象用于把字节数组转成Base64格式的字符串
	private static BASE64Encoder encoder = new BASE64Encoder();
	// TAG标识
	private static final String TAG = "Base64Util";



	/**
	 * 把本地图片文件转成Base64格式的字符串
	 * @param filePath
	 * @return
	 */
	public static String picture2Base64(String filePath) {
		// The buffer is sized once from available() and filled by a single read(); a missing or
		// unreadable file returns null, as bitmap2Base64 does for a null bitmap.
		InputStream in = null;
		byte[] data = null;
		try {
			// 读取图片字节数组
			in = new FileInputStream(filePath);
			// 返回流中可读数据的字节数
			data = new byte[in.available()];
			// 读从当前流中读取 data.length 个字节并存储到 data 中
			in.read(data);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				// 关闭输入流
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return encoder.encode(data);

	}

	// 图片 把输入流转成Base64格式的字符串，读取后关闭输入流
	public static String picture2Base64(InputStream in) {
		byte[] data = null;
		try {
			// The stream is closed in the finally block whether or not reading succeeds, so
			// callers must not use it afterwards.
			data = new byte[in.available()];
			in.read(data);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				// 关闭输入流
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return encoder.encode(data);
	}

	// Bitmap图片转成Base64类型的字符串
	public static String bitmap2Base64(Bitmap bitmap) {
		if(bitmap == null){
			return null;
		}
		//被处理后的Base64资源
		java.io.ByteArrayOutputStream baos = null;
		// 将Bitmap转换成字符串
		String string = null;
		try{
			baos = new java.io.ByteArrayOutputStream();
			// JPEG has no alpha channel, so any transparency is lost; quality 100 is the format's
			// highest setting.
			bitmap.compress(
					Bitmap.CompressFormat.JPEG, 100,
					baos);
			baos.flush();
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns every
			// byte written before the close.
			baos.close();
			byte[] bitmapBytes = baos.toByteArray();
			string = Base64.encodeToString(bitmapBytes,
					Base64.DEFAULT);
			baos.flush();
		}
			catch(Exception e){
				return string;
			}
		finally{
			try {
				if(baos != null){
					baos.close();
				}
			} catch (IOException e) {
			}
		}
		return string;
	}

	// Base64转bitmap类型
	public static Bitmap base642Bitmap(String base64Data) {
		// Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
		// returns null when the bytes are not a decodable image.
		byte[] bytes = Base64.decode(base64Data,Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0,
				bytes.length);
	}

	// 按给定的宽高缩放图片
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// 获得图片的宽高
		float bmWidth = bitmap.getWidth();
		float bmHeight = bitmap.getHeight();

		// 计算缩放比例
		float scaleWidth = width / bmWidth;
		float scaleHeight = height / bmHeight;
		// Matrix对象
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 产生缩放后的Bitmap对象
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, (int) bmWidth, (int) bmHeight, matrix, true);
		return bm;
	}


}
