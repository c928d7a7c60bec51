package jp.gr.java_conf.p_chin.com.sort;

import java.util.Comparator;

/**
 * <i>Class AbstractComparator</i><br>
 * <p>
 * 	比較クラスの抽象クラスです。
 * </p>
 */
public abstract class AbstractComparator implements Comparator
{
	/**
	 * ソート方法
	 */
	protected int order_;

	/**
	 * @param ord ソート方法
	 *
	 */
	public AbstractComparator(int ord)
	{
		order_ = ord;
	}


	/**
	 * ソート方法をセットします
	 * 
	 * @param ord ソート方法
	 */
	public void setOrder(int ord)
	{
		order_ = ord;
	}


	/**
	 * ソート方法を逆にします
	 */
	public void reverseOrder()
	{
		// Any value other than ASCENDING, including an unknown one, becomes ASCENDING.
		order_ = (order_ == SortConstants.ASCENDING) ? SortConstants.DECENDING : SortConstants.ASCENDING;
	}
}
