/*
 * Stores small string flags and cached text as one-line files under the app's data directory,
 * using plain FileReader and FileWriter calls. The four first-visit checks read their flag file
 * and then always overwrite it with "false". So only a call that finds the file missing or empty
 * returns "true". Three other flags are loaded once into static fields and then served from
 * memory; their setters update the field and the file together. The cache methods write, read and
 * delete text at four more paths. Every I/O error is caught, then either ignored or printed, so no
 * method throws to its caller.
 */
package com.aliyun.tuan.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

public class StatusUtil {

	private static final String IS_FIRST_HOME_FLAG = "/data/data/com.aliyun.tuan/is_first_home_flag";
	private static final String IS_FIRST_LIST_FLAG = "/data/data/com.aliyun.tuan/is_first_list_flag";
	private static final String IS_FIRST_DETAIL_FLAG = "/data/data/com.aliyun.tuan/is_first_detail_flag";
	private static final String IS_FIRST_BUY_FLAG = "/data/data/com.aliyun.tuan/is_first_buy_flag";
	private static final String FLOW_RATE_FLAG = "/data/data/com.aliyun.tuan/flow_rate_flag";
	private static final String POST_REPLAY_FLAG = "/data/data/com.aliyun.tuan/post_replay_flag";
	private static final String ADMIN_POERATE_FLAG = "/data/data/com.aliyun.tuan/admin_poerate_flag";

	private static final String WEIBO_CACHE_DIR = "/data/data/com.aliyun.tuan/weibo";
	private static final String QQ_CACHE_DIR = "/data/data/com.aliyun.tuan/qq";
	private static final String QQWEIBO_CACHE = "/data/data/com.aliyun.tuan/qq_weibo";
	private static final String QQWEIBO_TIME_CACHE = "/data/data/com.aliyun.tuan/qq_weibo_time";

	public static final String trueStr = "true";
	public static final String falseStr = "false";

	/**
	 * Null means "not loaded yet"; the matching getter reads the file only while its field is
	 * null, and its setter replaces the value.
	 */
	private static String flowRate = null;
	private static String postReplay = null;
	private static String adminPoerate = null;

	/**
	 * 首页是否首次启动:true为首次启动，false为非首次启动（读取后标记为非首次）
	 * 
	 * @return
	 */
	public static String isFirstHome() {
		// Starts as "true", so a missing file still yields "true": the FileNotFoundException is
		// caught and leaves re unchanged.
		String re = trueStr;
		try {
			File flag = new File(IS_FIRST_HOME_FLAG);
			FileReader fr = new FileReader(flag);
			BufferedReader br = new BufferedReader(fr);
			// A non-empty first line is returned exactly as stored, which is normally "false"
			// after the first call. Other text written to the file would pass through unchanged.
			if ((re = br.readLine()) == null || "".equals(re))
				re = trueStr;
			br.close();
			fr.close();
		} catch (Exception e) {
		}
		// The write runs even when the read failed, so the file now exists and holds "false".
		// Example: first call with no file returns "true" and creates the file; the second call
		// returns "false".
		try {
			File flag = new File(IS_FIRST_HOME_FLAG);
			FileWriter fw = new FileWriter(flag);
			fw.write(falseStr);
			fw.close();
		} catch (Exception e) {
		}
		return re;
	}

	/**
	 * 列表页页是否首次启动:true为首次启动，false为非首次启动（读取后标记为非首次）
	 * 
	 * @return
	 */
	public static String isFirstList() {
		// Same read-then-mark sequence as isFirstHome, applied to the list flag file.
		String re = trueStr;
		try {
			File flag = new File(IS_FIRST_LIST_FLAG);
			FileReader fr = new FileReader(flag);
			BufferedReader br = new BufferedReader(fr);
			if ((re = br.readLine()) == null || "".equals(re))
				re = trueStr;
			br.close();
			fr.close();
		} catch (Exception e) {
		}
		try {
			File flag = new File(IS_FIRST_LIST_FLAG);
			FileWriter fw = new FileWriter(flag);
			fw.write(falseStr);
			fw.close();
		} catch (Exception e) {
		}
		return re;
	}

	/**
	 * 详情页页是否首次启动:true为首次启动，false为非首次启动（读取后标记为非首次）
	 * 
	 * @return
	 */
	public static String isFirstDetail() {
		// Same read-then-mark sequence as isFirstHome, applied to the detail flag file.
		String re = trueStr;
		try {
			File flag = new File(IS_FIRST_DETAIL_FLAG);
			FileReader fr = new FileReader(flag);
			BufferedReader br = new BufferedReader(fr);
			if ((re = br.readLine()) == null || "".equals(re))
				re = trueStr;
			br.close();
			fr.close();
		} catch (Exception e) {
		}
		try {
			File flag = new File(IS_FIRST_DETAIL_FLAG);
			FileWriter fw = new FileWriter(flag);
			fw.write(falseStr);
			fw.close();
		} catch (Exception e) {
		}
		return re;
	}

	/**
	 * 购买页页是否首次启动:true为首次启动，false为非首次启动（读取后标记为非首次）
	 * 
	 * @return
	 */
	public static String isFirstBuy() {
		// Same read-then-mark sequence as isFirstHome, applied to the buy flag file.
		String re = trueStr;
		try {
			File flag = new File(IS_FIRST_BUY_FLAG);
			FileReader fr = new FileReader(flag);
			BufferedReader br = new BufferedReader(fr);
			if ((re = br.readLine()) == null || "".equals(re))
				re = trueStr;
			br.close();
			fr.close();
		} catch (Exception e) {
		}
		try {
			File flag = new File(IS_FIRST_BUY_FLAG);
			FileWriter fw = new FileWriter(flag);
			fw.write(falseStr);
			fw.close();
		} catch (Exception e) {
		}
		return re;
	}

	/**
	 * 流量标记，首次读取后缓存，默认为true
	 * 
	 * @return
	 */
	public static String getFlowRate() {

		// The file is read only on the first call; later calls return the cached field, even if
		// the file changed on disk.
		if (flowRate == null) {

			// Set first so that a failure to open the file leaves the default "true" in place.
			flowRate = trueStr;

			try {
				File flag = new File(FLOW_RATE_FLAG);
				FileReader fr = new FileReader(flag);
				BufferedReader br = new BufferedReader(fr);
				// readLine overwrites the field, so an empty or blank file has to be mapped back
				// to "true" here.
				if ((flowRate = br.readLine()) == null || "".equals(flowRate))
					flowRate = trueStr;
				br.close();
				fr.close();
			} catch (Exception e) {
			}
		}

		return flowRate;
	}

	/**
	 * 流量标记，首次读取后缓存，默认为true
	 * 
	 * @return
	 */
	public static String getFlowRate(Context context) {

		// Same lazy load as getFlowRate(), and it shares the same field, so whichever overload
		// runs first fills the cache for both.
		if (flowRate == null) {

			flowRate = trueStr;

			try {
				File flag = new File(FLOW_RATE_FLAG);
				FileReader fr = new FileReader(flag);
				BufferedReader br = new BufferedReader(fr);
				if ((flowRate = br.readLine()) == null || "".equals(flowRate))
					flowRate = trueStr;
				br.close();
				fr.close();
			} catch (Exception e) {
			}
		}

		return flowRate;
	}

	/**
	 * 保存流量标记
	 */
	public static void setFlowRate(String flag) {

		// The field is updated before the write, so getters in this process see the new value even
		// if writing fails. With a null flag, write throws and is caught, and the null field makes
		// the next getter reread the file.
		flowRate = flag;
		try {
			File flow = new File(FLOW_RATE_FLAG);
			FileWriter fw = new FileWriter(flow);
			fw.write(flag);
			fw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 是否回帖
	 * 
	 * @return
	 */
	public static String getPostReplay() {

		// Same lazy load and "true" default as getFlowRate, using the reply flag file.
		if (postReplay == null) {

			postReplay = trueStr;
			try {
				File flag = new File(POST_REPLAY_FLAG);
				FileReader fr = new FileReader(flag);
				BufferedReader br = new BufferedReader(fr);
				if ((postReplay = br.readLine()) == null || "".equals(postReplay))
					postReplay = trueStr;
				br.close();
				fr.close();
			} catch (Exception e) {	
			}
		}
		return StatusUtil.postReplay;
	}

	/**
	 * 是否回帖
	 */
	public static void setPostReplay(String flag) {

		// Same update order as setFlowRate: the field first, then the file.
		postReplay = flag;
		try {
			File file = new File(POST_REPLAY_FLAG);
			FileWriter fw = new FileWriter(file);
			fw.write(flag);
			fw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 管理员操作标记，首次读取后缓存，默认为true
	 * 
	 * @return
	 */
	public static String getAdminPoerate() {

		// Same lazy load and "true" default as getFlowRate, using the admin flag file.
		if (adminPoerate == null) {
			adminPoerate = trueStr;
			try {
				File flag = new File(ADMIN_POERATE_FLAG);
				FileReader fr = new FileReader(flag);
				BufferedReader br = new BufferedReader(fr);
				if ((adminPoerate = br.readLine()) == null || "".equals(adminPoerate))
					adminPoerate = trueStr;
				br.close();
				fr.close();
			} catch (Exception e) {
			}
		}
		return StatusUtil.adminPoerate;
	}

	/**
	 * 保存管理员操作标记
	 */
	public static void setAdminPoerate(String flag) {

		// Same update order as setFlowRate: the field first, then the file.
		adminPoerate = flag;
		try {
			File file = new File(ADMIN_POERATE_FLAG);
			FileWriter fw = new FileWriter(file);
			fw.write(flag);
			fw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 缓存微博信息
	 * 
	 * @param content
	 */
	public static void cacheWeibo(String content) {

		// FileWriter truncates the file, so each call replaces the earlier cached text instead of
		// appending.
		File cachefile = new File(WEIBO_CACHE_DIR);
		try {
			FileWriter fw = new FileWriter(cachefile);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存的微博信息
	 */
	public static String getWeibo() {
		String content = "";
		File cachefile = new File(WEIBO_CACHE_DIR);
		// Returns "" when no cache exists. An existing but empty file instead yields null, because
		// readLine returns null.
		if (cachefile.exists()) {
			try {
				FileReader fr = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(fr);
				// Only the first line is returned, so text cached with line breaks comes back cut
				// at the first break.
				content = br.readLine();
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * 读取缓存的QQ信息
	 */
	public static String getQQ() {
		String content = "";
		// Same read pattern as getWeibo, using the QQ cache file.
		File cachefile = new File(QQ_CACHE_DIR);
		if (cachefile.exists()) {
			try {
				FileReader fr = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(fr);
				content = br.readLine();
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * 删除缓存的微博信息
	 */
	public static void delWeibo() {

		File cachefile = new File(WEIBO_CACHE_DIR);
		try {
			// delete reports failure through its boolean result, which is not checked here, so a
			// missing file is silently accepted.
			cachefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存QQ信息
	 * 
	 * @param content
	 */
	public static void cacheQQ(String content) {

		File cachefile = new File(QQ_CACHE_DIR);
		try {
			FileWriter fw = new FileWriter(cachefile);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除缓存的QQ信息
	 */
	public static void delQQ() {

		File cachefile = new File(QQ_CACHE_DIR);
		try {
			cachefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getQQWeibo() {
		String content = "";
		// Same read pattern as getWeibo, using the QQ weibo cache file.
		File cachefile = new File(QQWEIBO_CACHE);
		if (cachefile.exists()) {
			try {
				FileReader fr = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(fr);
				content = br.readLine();
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * 缓存腾讯微博信息
	 * 
	 * @param content
	 */
	public static void cacheQQWeibo(String content) {

		File cachefile = new File(QQWEIBO_CACHE);
		try {
			FileWriter fw = new FileWriter(cachefile);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除缓存的腾讯微博信息
	 */
	public static void delQQWeibo() {

		File cachefile = new File(QQWEIBO_CACHE);
		try {
			cachefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getQQWeiboTime() {
		String content = "";
		// The time is stored and returned as text. The same one-line and empty-file rules as
		// getWeibo apply.
		File cachefile = new File(QQWEIBO_TIME_CACHE);
		if (cachefile.exists()) {
			try {
				FileReader fr = new FileReader(cachefile);
				BufferedReader br = new BufferedReader(fr);
				content = br.readLine();
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * 缓存腾讯微博时间
	 * 
	 * @param content
	 */
	public static void cacheQQWeiboTime(String content) {

		// Overwrites the stored time. No method here deletes this file, so it outlives delQQWeibo.
		File cachefile = new File(QQWEIBO_TIME_CACHE);
		try {
			FileWriter fw = new FileWriter(cachefile);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
