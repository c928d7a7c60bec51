package jp.gr.java_conf.p_chin.com.gui.table;

/**
 * 行単位でオブジェクトを構成するためのインタフェースです.
 * 
 */
public interface RowValue
{
	/**
	 * 指定された列の値を取り出します.
	 * @param column 列番号
	 * @return 値
	 */
	public Object getValue(int column);

	/**
	 * 指定された列に値を設定します.
	 * @param value 値
	 * @param column 列
	 */
	public void setValue(Object value, int column);
}
