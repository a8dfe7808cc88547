package com.aliyun.tuan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for times the server sends in epoch seconds.
 */
public class MTimeUtils {

	/**
	 * 秒数转为 yyyy.MM.dd
	 */
	public static String getDateString02(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
		return format.format(new Date(time * 1000));
	}
}
