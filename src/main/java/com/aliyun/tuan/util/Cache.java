/*
 * Keeps favourite deals in one JSON file, mapping each gid to the text stored when it was added.
 * No copy is held in memory: every call reads the whole file again, and every change rewrites it
 * fully. A missing, empty or unreadable file reads as no favourites, and the next addFav replaces
 * it. getFav() turns each stored text into a DetailEntity and fills in the gid and picture fields
 * that list entries lack.
 */
package com.aliyun.tuan.util;

import android.util.Log;

import com.aliyun.tuan.entity.DetailEntity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Favourites kept beside StatusUtil's files, in one JSON object that maps each gid to the text
 * stored for it (a deal detail JSON, a list entry JSON, or ""), in the order they were added.
 */
public class Cache {
	private static final String TAG = "Cache";

	private static final String FAV_DIR = "/data/data/com.aliyun.tuan";
	private static final String FAV_FILE = FAV_DIR + "/fav_cache";

	/**
	 * 是否未收藏：gid 不在收藏中时返回 true
	 */
	public static boolean isNotFav(String gid) {
		// A null gid never counts as stored.
		if (gid == null) {
			return true;
		}
		return !read().has(gid);
	}

	/**
	 * 添加收藏
	 */
	public static void addFav(String gid, String content) {
		// Empty and null gids are ignored; adding an existing gid again replaces its stored text.
		if (gid == null || "".equals(gid)) {
			return;
		}
		JSONObject favs = read();
		try {
			favs.put(gid, content == null ? "" : content);
		} catch (Exception e) {
			Log.e(TAG, "addFav " + e);
			return;
		}
		write(favs);
	}

	/**
	 * 删除一个收藏
	 */
	public static void deleteFav(String gid) {
		if (gid == null) {
			return;
		}
		JSONObject favs = read();
		// The file is rewritten only when the gid was actually present.
		if (favs.remove(gid) != null) {
			write(favs);
		}
	}

	/**
	 * 删除所有收藏
	 */
	public static void deleteFav() {
		// read() treats the missing file as empty, so deleting it clears every favourite.
		new File(FAV_FILE).delete();
	}

	/**
	 * 所有收藏，按加入顺序
	 */
	public static List<DetailEntity> getFav() {
		List<DetailEntity> list = new ArrayList<DetailEntity>();
		JSONObject favs = read();
		Iterator<String> keys = favs.keys();
		while (keys.hasNext()) {
			String gid = keys.next();
			JSONObject json = null;
			try {
				// Entries added with "" content fail to parse and take the catch branch below.
				json = new JSONObject(favs.optString(gid));
			} catch (Exception e) {
				// Empty or unreadable content keeps at least the gid.
				json = new JSONObject();
			}
			try {
				// Ensures each entity has its gid. For example, entry "123" stored as "" becomes
				// {"product_group_id":"123"}.
				if ("".equals(json.optString("product_group_id"))) {
					json.put("product_group_id", gid);
				}
				// A list entry has its picture under "pic", a detail under "pics"/"spic".
				if (json.optJSONArray("pics") == null && "".equals(json.optString("spic"))
						&& !"".equals(json.optString("pic"))) {
					json.put("spic", json.optString("pic"));
				}
			} catch (Exception e) {
				Log.e(TAG, "getFav " + e);
			}
			list.add(new DetailEntity(json));
		}
		return list;
	}

	/**
	 * 一个收藏加入时存下的内容
	 */
	public static String getFav(String gid) {
		// Returns "" for a gid that is not stored, as well as for one stored with empty content.
		return read().optString(gid);
	}

	private static JSONObject read() {
		File file = new File(FAV_FILE);
		if (!file.exists()) {
			return new JSONObject();
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			// Reads in a loop because one read may return fewer bytes; it stops when the buffer is
			// full or the stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			String text = new String(data, 0, off, "UTF-8");
			// A blank file counts as no favourites rather than a parse error.
			if ("".equals(text.trim())) {
				return new JSONObject();
			}
			return new JSONObject(text);
		} catch (Exception e) {
			Log.e(TAG, "read " + e);
			// Any read or parse failure yields an empty object, so callers never see null.
			return new JSONObject();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static void write(JSONObject favs) {
		OutputStream out = null;
		try {
			// Creates the folder if needed; the file itself is then overwritten whole with the
			// current map.
			new File(FAV_DIR).mkdirs();
			out = new FileOutputStream(FAV_FILE);
			out.write(favs.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "write " + e);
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
