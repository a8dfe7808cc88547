/*
 * Holds the app's push receive permission name as a constant.
 */
package com.aliyun.tuan;

public final class Manifest {
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.aliyun.tuan.permission.MIPUSH_RECEIVE";
	}
}
