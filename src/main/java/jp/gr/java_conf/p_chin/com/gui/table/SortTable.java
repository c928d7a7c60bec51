package jp.gr.java_conf.p_chin.com.gui.table;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import jp.gr.java_conf.p_chin.com.sort.SortConstants;

/**
 * ヘッダ部分からクリックするとソートが可能になるテーブルのクラスです. <br>
 * クリックするとトグルでソート順が昇順・降順に変わり、ヘッダアイコン表示が変化します. <br>
 * また別カラムをクリックするとアイコンの遷移はそのカラムに変わりますが
 * 他のカラムはアイコンが表示されなくなります.
 * 
 */
public class SortTable extends JTable 
{
	//----------------------------------
	//	カスタムリスナー
	//----------------------------------	
	protected static class SortableHeaderListener extends MouseAdapter
	{
		private final SortTable sortTable;

		protected SortableHeaderListener(SortTable sortTable)
		{
			this.sortTable = sortTable;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * マウスクリックにより現在の降順/昇順状態の反転と
		 * ソートのかけ直しを行います.
		 */
		public void mouseClicked(MouseEvent e)
		{
			// 左ボタン以外は無視
			if (SwingUtilities.isLeftMouseButton(e) == false)
			{
				return;
			}

			// Only an enhanced model gives the rows a sort model needs; other models are not sorted.
			if (!(sortTable.getModel() instanceof EnhancedTableModel))
			{
				return;
			}
			TableColumnModel columnModel = sortTable.getColumnModel();
			// getColumnIndexAtX returns -1 when the click is to the right of the last column.
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = sortTable.convertColumnIndexToModel(viewColumn);
			if (viewColumn == -1 || column == -1)
			{
				// 該当なし.
				return;
			}

			// Every column must be a SortTableColumn; createDefaultColumnsFromModel guarantees
			// this only for columns built from the model.
			SortTableColumn tc = (SortTableColumn) columnModel
					.getColumn(viewColumn);

			for (Enumeration e2 = columnModel.getColumns(); e2.hasMoreElements();)
			{
				SortTableColumn c = (SortTableColumn) e2.nextElement();
				if (c == tc)
				{
					// The first click on a column sorts ascending; each click after that reverses
					// the order.
					if (c.isOrderVisible() == true)
					{
						c.reverseOrder();
					}
					else
					{
						// 初期はアイコンを表示し，昇順にしておく
						c.setSortOrder(SortConstants.ASCENDING);
					}
					
					// このカラムはソート順アイコンを表示
					c.setOrderVisible(true);

					// ソートのかけ直し; a sort model in place is replaced, not wrapped again.
					EnhancedTableModel model = (EnhancedTableModel) sortTable.getModel();
					SortTableModel sortTableModel = sortTable
							.createSortTableModel(model instanceof SortTableModel
									? ((SortTableModel) model).model_ : model);

					// The sort model has the same columns, so they are kept with the order and
					// visibility set above instead of being built again by setModel. The field is
					// set directly because its setter builds the columns when turned back on.
					boolean autoCreate = sortTable.autoCreateColumnsFromModel;
					sortTable.autoCreateColumnsFromModel = false;
					sortTable.setModel(sortTableModel);
					sortTable.autoCreateColumnsFromModel = autoCreate;
					sortTableModel.sort(column, c.getSortOrder());
				}
				else
				{
					// 他のカラムはすべてソート順表示を消しておく
					c.setOrderVisible(false);
				}
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public void mousePressed(MouseEvent e)
		{
			// 左ボタン以外は無視
			if (SwingUtilities.isLeftMouseButton(e) == false)
			{
				return;
			}

			JTableHeader header = sortTable.getTableHeader();

			// カラムサイズ変更中なら無視
			if (header.getResizingColumn() != null)
			{
				return;
			}

			// リサイズカーソル表示中なら無視
			if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR)
			{
				return;
			}

			TableColumnModel columnModel = sortTable.getColumnModel();
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = sortTable.convertColumnIndexToModel(viewColumn);
			if (viewColumn == -1 || column == -1)
			{
				// 該当なし.
				return;
			}

			SortTableColumn tc = (SortTableColumn) columnModel
					.getColumn(viewColumn);

			tc.setHeaderPressed(true);
			
			// 押下表示を反映するためヘッダを再描画する.
			header.repaint();
		}

		/**
		 * {@inheritDoc}
		 */
		public void mouseReleased(MouseEvent e)
		{
			// 左ボタン以外は無視
			if (SwingUtilities.isLeftMouseButton(e) == false)
			{
				return;
			}

			TableColumnModel columnModel = sortTable.getColumnModel();
			for (Enumeration e2 = columnModel.getColumns(); e2.hasMoreElements();)
			{
				SortTableColumn c = (SortTableColumn) e2.nextElement();
				// Every column is cleared, not only the pressed one, because the pointer may be
				// released over a different column.
				c.setHeaderPressed(false);
			}
			
			// 押下表示を解除したため，ヘッダを再描画する.
			sortTable.getTableHeader().repaint();
		}
	}
	
	public SortTable(TableModel model)
	{
		super(model);
		JTableHeader header = getTableHeader();
		header.addMouseListener(new SortableHeaderListener(this));
	}

	/**
	 * 新しくモデルを生成した時に SortTableColumn を作成します.
	 */
	public void createDefaultColumnsFromModel()
	{
		TableModel m = getModel();
		if (m != null)
		{

			// 既存の TableColumn をすべて削除する.
			TableColumnModel cm = getColumnModel();
			while (cm.getColumnCount() > 0)
			{
				// Columns are always removed at index 0 until none remain; this way the loop is
				// not upset by indexes shifting during removal.
				cm.removeColumn(cm.getColumn(0));
			}

			// モデルから TableColumn を作成します.
			for (int i = 0; i < m.getColumnCount(); i++)
			{
				// Overriding this adds SortTableColumn instances, which the header listener's
				// casts need.
				addColumn(createSortTableColumn(i));
			}
		}
	}

	/**
	 * ソートのインデックス付きマーク矢印をすべてオフにします. <br>
	 * これはソートをかけ直すわけではなく 外見だけ元に戻す機能です.
	 */
	public void restoreSortHeaderTable()
	{
		// The loop runs to the model's column count and so expects the view to hold as many
		// columns, for example with none hidden.
		int count = this.getModel().getColumnCount();
		TableColumnModel columnModel = this.getColumnModel();
		for (int k = 0; k < count; k++)
		{
			SortTableColumn column = (SortTableColumn) columnModel.getColumn(k);
			column.setOrderVisible(false);
			column.setSortOrder(SortConstants.ASCENDING);
		}

		JTableHeader header = this.getTableHeader();

		// ヘッダ全体を再描画する.
		header.repaint();
	}

	/**
	 * 使用するSortTableColumnをオーバライドして送り出します. <br>
	 * クリックするカラムの位置により動作を替えたい場合は ここを override します.
	 * 
	 * @param modelIndex	カラムインデックス
	 * @return ソート表示ヘッダ
	 */
	protected SortTableColumn createSortTableColumn(int modelIndex)
	{
		return new SortTableColumn(modelIndex);
	}
	
	/**
	 * 使用するTableModelをオーバライドして送り出します. <br>
	 * ソートのしかたをかえたい場合構造を変えたい場合は ここを override します.
	 * 
	 * @param dataModel	モデル
	 * @return ソートモデル
	 */
	protected SortTableModel createSortTableModel(EnhancedTableModel dataModel)
	{
		return new SortTableModel(dataModel);
	}
}
