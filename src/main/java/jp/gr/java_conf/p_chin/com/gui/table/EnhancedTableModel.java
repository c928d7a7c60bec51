package jp.gr.java_conf.p_chin.com.gui.table;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * 機能拡張TableModelを使用するための抽象クラスです.
 * 行単位でオブジェクトを取り扱えるようにするRowValueを管理します.
 *
 */
public abstract class EnhancedTableModel extends AbstractTableModel
{
	/**
	 * 設定したものを使用しやすいように デコレータを外し 元のTableModelを返します. <br>
	 * デフォルトはEnhancedTableModel自身を返します.
	 * @return 自身のTableModel
	 */
	public TableModel getDecoratedModel()
	{
		// Decorators override this so that repeated unwrapping reaches the innermost model.
		return this;	
	}
	
	/**
	 *  行単位のオブジェクトを取り出します.
	 * @param row	行番号
	 * @return 行単位のオブジェクト
	 */
	public abstract RowValue getRowValue(int row);
	
	/**
	 * 行を追加します.
	 */
	public abstract void addRow();
	
	/**
	 * 指定された行を挿入します.
	 * @param row	該当行
	 */
	public abstract void insertRow(int row);
	
	/**
	 *  指定された行をすべて削除します.
	 * @param rows	該当行
	 */
	public abstract void removeRow(int[] rows);
	
	/**
	 *  すべて削除します.
	 */
	public abstract void removeAll();

}
