package jp.gr.java_conf.p_chin.com.sort;

import java.util.Date;

/**
 * <i>Class DateComparator</i><br>
 * <p>
 * 	日付を比較するクラスです。
 * </p>
 */
public class DateComparator extends AbstractComparator
{
	/**
	 * @param order ソート方法
	 */
	public DateComparator(int order)
	{
		super(order);
	}


	/**
	 * 2つのオブジェクトの大小関係を判定します
	 * 
	 *  @param lv 比較オブジェクト1
	 *  @param rv 比較オブジェクト2
	 *  @return lvがrvより大きいときは正の整数、
	 *  　　　　 lvとrvが等しいときは0、
	 *  　　　　 lvがrvより小さいときは負の整数
	 */
	@Override
	public int compare(Object lv, Object rv)
	{
		// A null is treated as the epoch (new Date(0)), so it sorts before later dates. A non-Date
		// argument throws ClassCastException.
		Date left = (lv != null) ? (Date) lv : new Date(0);
		Date right = (rv != null) ? (Date) rv : new Date(0);

		// An order other than the two constants leaves 0, so all elements compare equal.
		int order = 0;
		if(order_ == SortConstants.ASCENDING) {
			order = left.compareTo(right);
		} else if(order_ == SortConstants.DECENDING) {
			order = right.compareTo(left);
		}
		return(order);
	}
}
