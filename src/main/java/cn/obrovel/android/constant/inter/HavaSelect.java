/*
 * Lets a list tell a row view which row index it is showing.
 */
package cn.obrovel.android.constant.inter;

/**
 * 类作用: 列表行视图实现此接口时，列表会告诉它所在的行号
 */
public interface HavaSelect {

	public void setViewIndex(int index);
}
