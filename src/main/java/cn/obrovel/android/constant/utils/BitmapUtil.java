/*
 * Static helpers for the image cache directory and for bitmap conversion; the directory set here
 * is the one ImageAsyncTask reads and writes.
 */
package cn.obrovel.android.constant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	/**
	 * 图片缓存目录，相对于外部存储根目录
	 */
	private static String cacheDir;

	/**
	 * 设置图片缓存目录（相对于外部存储根目录，如 ".xxx/cache"）
	 */
	public static void setCacheDir(String dir) {
		cacheDir = dir;
	}

	/**
	 * 图片缓存目录；未设置时为 null
	 */
	public static File getCacheDir() {
		// Until setCacheDir is called there is no directory, and ImageAsyncTask then skips
		// caching.
		if (cacheDir == null) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), cacheDir);
	}

	/**
	 * 删除缓存目录里的图片
	 */
	public static void cleanCache(Context context) {
		File dir = getCacheDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Only plain files are deleted; subdirectories are left alone, and a file that
				// cannot be deleted is logged.
				if (f.isFile() && !f.delete()) {
					Log.e(TAG, "cannot delete " + f);
				}
			}
		}
		// The toast appears even when nothing was deleted or no directory is set.
		Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 图片转为 PNG 字节；bmp 为 null 时返回 null
	 * @param needRecycle 转换后是否回收 bmp
	 */
	public static byte[] getBitmapBytes(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling comes after compress, once the pixels are already written to the stream.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * 顺时针旋转 90 度
	 */
	public static Bitmap clockwise90(Bitmap bmp) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Width and height swap, e.g. a 100x50 bitmap becomes 50x100.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
