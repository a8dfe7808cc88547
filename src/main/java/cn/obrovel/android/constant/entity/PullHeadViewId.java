package cn.obrovel.android.constant.entity;

/**
 * 类作用: 下拉刷新头部所用的资源 id（由应用提供）
 */
public class PullHeadViewId {

	private int pullImageDrawable;
	private int headLayout;
	private int pullImage;
	private int progressBar;
	private int tipsText;
	private int updateText;

	/**
	 * @param pullImageDrawable 箭头图片 (drawable)
	 * @param headLayout 头部布局 (layout)
	 * @param pullImage 箭头 ImageView 的 id
	 * @param progressBar 刷新中 ProgressBar 的 id
	 * @param tipsText 提示文字 TextView 的 id
	 * @param updateText 最近更新时间 TextView 的 id
	 */
	public PullHeadViewId(int pullImageDrawable, int headLayout, int pullImage,
			int progressBar, int tipsText, int updateText) {
		this.pullImageDrawable = pullImageDrawable;
		this.headLayout = headLayout;
		this.pullImage = pullImage;
		this.progressBar = progressBar;
		this.tipsText = tipsText;
		this.updateText = updateText;
	}

	public int getPullImageDrawable() {
		return pullImageDrawable;
	}

	public int getHeadLayout() {
		return headLayout;
	}

	public int getPullImage() {
		return pullImage;
	}

	public int getProgressBar() {
		return progressBar;
	}

	public int getTipsText() {
		return tipsText;
	}

	public int getUpdateText() {
		return updateText;
	}
}
