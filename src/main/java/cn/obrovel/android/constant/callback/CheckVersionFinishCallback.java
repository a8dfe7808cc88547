package cn.obrovel.android.constant.callback;

/**
 * 
 * 类作用: 升级判断
 */
public interface CheckVersionFinishCallback {

	/**
	 * 升级对话框点击取消、关闭
	 */
	public void close();
	/**
	 * 升级判断完成
	 */
	public void finish();
	
	/**
	 * 没有新版本
	 */
	public void notUpdate();
}
