package jp.gr.java_conf.p_chin.com.gui.table;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.TableModel;

import jp.gr.java_conf.p_chin.com.util.WildCard;

/**
 *  拡張TableModelの行をフィルタし編集機能を拡張するデコレータクラスです.
 */
public class FilterTableModel extends EnhancedTableModel
{
	protected EnhancedTableModel model_;
	protected ArrayList rowTableList_;
	protected boolean filtered_;

	/**
	 * defaultModel を用いてフィルタ機能を拡張するデコレータを生成します.
	 * @param defaultModel 拡張TableModel
	 */
	public FilterTableModel(EnhancedTableModel defaultModel)
	{
		model_ = defaultModel;
		rowTableList_ = new ArrayList();
	}
	
	/**
	 * 指定された行・列の値に対して完全一致のフィルタをかけます.
	 * @param filterRow フィルタされる行
	 * @param filterColumn フィルタする列
	 */
	public void filter(int filterRow, int filterColumn)
	{
		// The row is mapped through the current filter before the mapping is cleared; a new
		// filter then runs over every row of the model.
		Object filterValue = getValueAt(filterRow, filterColumn);
		rowTableList_.clear();
		filtered_ = false;
		
		if (filterValue == null)
		{
			// When the value is null the mapping list stays empty and every row is shown.
			return;
		}
		
		int rowNo = 0;
		int rowCount = getRowCount();
		for (int k = 0; k < rowCount; k ++)
		{
			RowValue rowValue = getRowValue(k);
			// The null check keeps equals() from being called with a null argument, so rows whose
			// cell is null never match.
			if (rowValue.getValue(filterColumn) != null && 
					filterValue.equals(rowValue.getValue(filterColumn)))
			{
				// k is the model row and rowNo is the next free view row, so view rows stay dense
				// and start at 0.
				rowTableList_.add(new ConvertRowTable(k, rowNo ++));
			}
		}
		
		filtered_ = true;
		
		fireTableDataChanged();
	}
	
	/**
	 * 指定された列の値に対して部分一致・前方一致・後方一致に対応したワイルドカード文字のフィルタをかけます.
	 * @param filterColumn フィルタする列
	 * @param wildCard ワイルドカード文字
	 */
	public void filter(int filterColumn, WildCard wildCard)
	{
		// A new filter runs over every row of the model.
		rowTableList_.clear();
		filtered_ = false;
		
		if (wildCard == null)
		{
			return;
		}
		
		int rowNo = 0;
		int rowCount = getRowCount();
		for (int k = 0; k < rowCount; k ++)
		{
			RowValue rowValue = getRowValue(k);
			if (rowValue.getValue(filterColumn) != null && 
					wildCard.equals(rowValue.getValue(filterColumn)))
			{
				rowTableList_.add(new ConvertRowTable(k, rowNo ++));
			}
		}
		
		filtered_ = true;
		
		fireTableDataChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRowCount()
	{
		if (! filtered_)
		{
			return model_.getRowCount();
		}
		else
		{
			return rowTableList_.size();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public RowValue getRowValue(int row)
	{
		return model_.getRowValue(getRow(row));
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object getValueAt(int row, int col)
	{
		return model_.getValueAt(getRow(row), col);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setValueAt(Object value, int row, int col)
	{
		model_.setValueAt(value, getRow(row), col);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isCellEditable(int row, int col)
	{
		return model_.isCellEditable(getRow(row), col);		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public TableModel getDecoratedModel()
	{
		return model_.getDecoratedModel();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getColumnCount()
	{
		return model_.getColumnCount();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getColumnName(int col)
	{
		return model_.getColumnName(col);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Class getColumnClass(int col)
	{
		return model_.getColumnClass(col);
	}
	
	/*
	 * テーブルのビューインデックスが、モデルのどのインデックスにあたるかを探す。
	 */
	protected int getRow(int viewRow)
	{
		if (! filtered_)
		{
			return viewRow;
		}
		
		for (int k = 0; k < rowTableList_.size(); k ++)
		{
			ConvertRowTable convertRow = 
				(ConvertRowTable) rowTableList_.get(k);
			if (viewRow == convertRow.filteredRow)
			{
				return convertRow.row;
			}
		}
		
		// -1 is returned for a view row that has no entry in the mapping.
		return -1;  //code error.
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void addRow()
	{
		if (! filtered_)
		{
			model_.addRow();
		}
		else
		{
			// The new entry points to the model row that addRow() is about to create, at the next
			// view index; the event is fired once the row exists.
			rowTableList_.add(new ConvertRowTable(model_.getRowCount(), getRowCount()));
			model_.addRow();
			fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
		}
	}
	
	/**
	 *  {@inheritDoc}
	 *  フィルタリング時は非サポート.
	 */
	public void insertRow(int row)
	{
		if (! filtered_)
		{
			model_.insertRow(row);
		}
		else
		{
			//フィルタリングモードでは挿入機能をサポートしない.
			throw new UnsupportedOperationException("unsupported mothod.");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeRow(int[] rows)
	{
		if (! filtered_)
		{
			model_.removeRow(rows);
		}
		else
		{
			int length = rows.length;
			int[] convertRows = new int[length];
			for (int k = 0; k < length; k ++)
			{
				convertRows[k] = getRow(rows[k]);
			}
			
			// Every row is mapped to its model index before any mapping entry is removed, because
			// getRow reads the list that the loop below changes.
			model_.removeRow(convertRows);
			
			// Removing from the highest index down keeps the lower indexes valid, so rows [1, 3]
			// remove entry 3 and then entry 1.
			Arrays.sort(rows);
			for (int k = length - 1; k >= 0; k --)
			{
				rowTableList_.remove(rows[k]);
				fireTableRowsDeleted(rows[k], rows[k]);
			}
			
			//残りの行のfilteredRow振りなおし.
			for (int k = 0; k < rowTableList_.size(); k ++)
			{
				ConvertRowTable convertRow = 
					(ConvertRowTable) rowTableList_.get(k);
				if (k != convertRow.filteredRow)
				{
					// This assumes each earlier removed row sat below the entry both in the view
					// and in the model: an entry at view 4 and model 10 that falls to index 2
					// becomes model 8.
					convertRow.row -= (convertRow.filteredRow - k);
					convertRow.filteredRow = k;
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeAll()
	{
		if (! filtered_)
		{
			model_.removeAll();
		}
		else
		{
			int size = rowTableList_.size();
			int[] allRow = new int[size];
			for (int k = 0; k < size; k ++)
			{
				ConvertRowTable convertRow = 
					(ConvertRowTable) rowTableList_.get(k);
				allRow[k] = convertRow.row;
			}
			model_.removeRow(allRow);
			
			rowTableList_.clear();
			// The event range ends at the last deleted index.
			fireTableRowsDeleted(0, size - 1);
		}
	}
	
	/*
	 * テーブル->モデルの行の対応関係を出力します.
	 */
	protected void showConvertRowTable(String debugMsg)
	{
		System.out.println(debugMsg + "(" + getClass() + ")");
		System.out.println("\t[real]\t[filter]");
		for (int k = 0; k < rowTableList_.size(); k ++)
		{
			ConvertRowTable tmp = (ConvertRowTable) rowTableList_.get(k);
			System.out.println("\t " + tmp.row + "\t " + tmp.filteredRow);
		}
		System.out.println();
	}
	
	/**
	 * 行フィルタリングしたときの行対応表のデータエントリです.
	 *
	 */
	public class ConvertRowTable
	{
		/** モデル上の行位置	*/
		public int row;
		
		/** 絞り込み時のビュー上の行位置	*/
		public int filteredRow;
		
		/**
		 * ConvertRowTableクラスを生成します.
		 * @param row	モデル上の行位置
		 * @param filtered	絞り込み時のビュー上の行位置
		 */
		public ConvertRowTable(int row, int filtered)
		{
			this.row = row;
			this.filteredRow = filtered;
		}
	}
}
