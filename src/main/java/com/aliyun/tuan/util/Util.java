package com.aliyun.tuan.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes pictures to local files.
 */
public class Util {
	private static final String TAG = "Util";

	/**
	 * 保存图片到本地文件（JPEG），覆盖旧文件
	 */
	public static void savePicToLocal(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			Log.e(TAG, "savePicToLocal " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
