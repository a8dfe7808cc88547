package cn.obrovel.android.constant.listener;

import java.util.List;

/**
 * 类作用: 解析一页数据并加入列表
 */
public interface OnDataHandlerListener {

	/**
	 * @param list 列表的数据
	 * @param content 服务器返回内容，失败时为 ""
	 * @return true 还可能有下一页；false 没有更多数据
	 */
	public boolean onDataHandler(List<Object> list, String content);
}
