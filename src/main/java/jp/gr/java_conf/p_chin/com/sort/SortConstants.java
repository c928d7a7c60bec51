/*
 * Integer flags for the order of the sort comparators.
 */
package jp.gr.java_conf.p_chin.com.sort;

public interface SortConstants
{
	/**
	 * 昇順ソートオプション
	 */
	public static final int ASCENDING = 0;
	/**
	 * 降順ソートオプション
	 */
	public static final int DECENDING = 1;
}
