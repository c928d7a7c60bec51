package jp.gr.java_conf.p_chin.com.sort;

/**
 * <i>Class IntegerComparator</i><br>
 * <p>
 * 	数値の比較を行うクラスです。
 * </p>
 */
public class IntegerComparator extends AbstractComparator
{
	/**
	 * @param order ソート方法
	 */
	public IntegerComparator(int order)
	{
		super(order);
	}


	/**
	 * 2つのオブジェクトの大小関係を判定します
	 * 
	 * @param lv 比較オブジェクト1
	 * @param rv 比較オブジェクト2
	 * @return lvがrvより大きいときは正の整数、
	 *  　　　　 lvとrvが等しいときは0、
	 * 	 　　　　lvがrvより小さいときは負の整数
	 */
	@Override
	public int compare(Object lv, Object rv)
	{
		// A null counts as 0, so it sorts with zero values. A non-Integer argument throws
		// ClassCastException.
		Integer left = (lv != null) ? (Integer) lv : new Integer(0);
		Integer right = (rv != null) ? (Integer) rv : new Integer(0);

		int order = 0;
		if(order_ == SortConstants.ASCENDING) {
			// Integer.compare avoids the overflow that subtraction would give. For example,
			// MIN_VALUE - 1 wraps to a positive value.
			order = Integer.compare(left.intValue(), right.intValue());
		} else if(order_ == SortConstants.DECENDING) {
			order = Integer.compare(right.intValue(), left.intValue());
		}
		return(order);
	}
}
