package jp.gr.java_conf.p_chin.com.sort;

/**
 * <i>Class DefaultComparator</i><br>
 * <p>
 * 	デフォルトの比較を行うクラスです。
 * </p>
 */
public class DefaultComparator extends AbstractComparator
{
	/**
	 * @param order ソート方法
	 */
	public DefaultComparator(int order)
	{
		super(order);
	}


	/**
	 * 2つのオブジェクトの大小関係を判定します
	 * 
	 *  @param lv 比較オブジェクト1
	 *  @param rv 比較オブジェクト2
	 *  @return lvがrvより大きいときは正の整数、lvとrvが等しいときは0、lvがrvより小さいときは負の整数
	 */
	@Override
	public int compare(Object lv, Object rv)
	{
		// String.valueOf turns null into "null" and compares the text forms. So 10 sorts before 9,
		// because "10" < "9".
		String left = String.valueOf(lv);
		String right = String.valueOf(rv);

		// Unknown order values return 0 and treat every pair as equal.
		int order = 0;
		if(order_ == SortConstants.ASCENDING) {
			order = left.compareTo(right);
		} else if(order_ == SortConstants.DECENDING) {
			order = right.compareTo(left);
		}
		return(order);
	}
}
