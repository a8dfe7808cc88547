package cn.obrovel.android.constant.listener;

import android.view.View;

/**
 * 类作用: 为列表的一行创建视图
 */
public interface OnCreateViewListener {

	/**
	 * @param obj 该行对应的数据
	 * @param index 行号
	 */
	public View onCreate(Object obj, int index);
}
