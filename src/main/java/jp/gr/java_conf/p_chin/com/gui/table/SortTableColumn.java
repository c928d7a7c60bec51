package jp.gr.java_conf.p_chin.com.gui.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jp.gr.java_conf.p_chin.com.sort.SortConstants;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;

/**
 * SortTable に表示するソートのインデックス付きのヘッダクラスです.
 * SortTableColumnは 文字列を中央揃えにする通常のヘッダレンダラの機能に加え、
 * クリックでの降順・昇順のかけ替えを行います. <br>
 * 
 */
public class SortTableColumn extends TableColumn 
{ 
    
    private static class SortHeaderRenderer extends DefaultTableCellRenderer 
    {
    	private final SortTableColumn column;
    	private SortHeaderRenderer(SortTableColumn column) 
    	{
    		this.column = column;		
    	}

    	public Component getTableCellRendererComponent(JTable table,
    			Object value, boolean isSelected, boolean hasFocus,
    			int row, int col) 
    	{
    		if (table != null)
    		{
    			JTableHeader header = table.getTableHeader();
    			if (header != null)
    			{
    				setForeground(header.getForeground());
    				setBackground(header.getBackground());
    				setFont(header.getFont());
    			}
    		}
    		
    		setText((value == null) ? "" : value.toString());
    		// The sort icon is shown only while orderVisible_ is set; any order other than
    		// ASCENDING is shown as descending.
    		if (column.orderVisible_) 
    		{
    			if (column.sortOrder_ == SortConstants.ASCENDING)
    			{
    				// 昇順ソート
    				setIcon(column.ascendingIcon_);
    			} 
    			else
    			{
    				// 降順ソート
    				setIcon(column.decendingIcon_);
				}
    		} 
    		else 
    		{
    			// ソート順非表示時はアイコンなし
    			setIcon(null);
    		}
    		
    		// ヘッダ押下中は凹んだ枠線で表示する.
    		if (column.headerPressed_ == true) 
    		{
    			setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    		}
    		else 
    		{
    			// The border is restored from the look and feel on every call, because this single
    			// renderer instance is reused for every paint.
    			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    		}
    		
    		setHorizontalAlignment(SwingConstants.CENTER);
    		
    		return this;
    	}
	
    }
	
	// フラグ
    protected boolean orderVisible_;
    protected boolean headerPressed_;

    // ソートの順序
    protected int sortOrder_;

    // 昇順・降順の表示用アイコンイメージ
    protected Icon ascendingIcon_;
    protected Icon decendingIcon_;

    /**
     * デフォルトのコンストラクタです.
     * @param modelIndex	モデルカラムインデックス
     */
    public SortTableColumn(int modelIndex)
    {
        // 75 is the width given to the base TableColumn; the renderer and editor stay null.
        this(modelIndex, 75, null, null);
    }

    /**
     * TableColumn(int, int) コンストラクタのプロキシです.
     * @param modelIndex	モデルカラムインデックス
     * @param width	幅
     */
    public SortTableColumn(int modelIndex, int width)
    {
        this(modelIndex, width, null, null);
    }

    /**
     * セルレンダラを指定するコンストラクタです.
     * @param modelIndex	モデル カラム インデックス
     * @param width	幅
     * @param cellRenderer	セルレンダラ
     */
    public SortTableColumn(int modelIndex, int width, 
    		TableCellRenderer cellRenderer)
    {
    	this(modelIndex, width, cellRenderer, null);
    }

    /**
     * TableColumn(int, int, javax.swing.table.TableCellRenderer, javax.swing.table.TableCellEditor) コンストラクタのプロキシです.
     * @param modelIndex	モデルカラムインデックス
     * @param width	幅
     * @param cellRenderer	セルレンダラ
     * @param cellEditor	セルエディタ
     */
    public SortTableColumn(int modelIndex, int width, 
    		TableCellRenderer cellRenderer, TableCellEditor cellEditor)
    {
        super(modelIndex, width, cellRenderer, cellEditor);

        // 昇順
        sortOrder_ = SortConstants.ASCENDING;

        orderVisible_ = false;
        headerPressed_ = false;

		// Each column loads its own pair of icons through JarResourceSupplier.
		ascendingIcon_ = JarResourceSupplier
			.getIcon("jp/gr/java_conf/p_chin/com/gui/img/ascending.png");
		
		decendingIcon_ = JarResourceSupplier
			.getIcon("jp/gr/java_conf/p_chin/com/gui/img/decending.png");

		// ヘッダレンダラはオリジナル
		headerRenderer = new SortHeaderRenderer(this);
    }
    
    /**
     * ソート表示アイコンの表示状態を設定します. <br>
     * 非表示時は通常のレンダラ表示処理のみを実行します.
     * @param flag	表示状態
     */
    public void setOrderVisible(boolean flag)
    {
    	orderVisible_ = flag;
    }
    
    /**
     * ソートアイコン表示を返します.
     * @return 表示状態
     */
	public boolean isOrderVisible()
	{
		return orderVisible_;
	}

	/**
	 * ヘッダの押下状態を設定します.
	 * @param flag	押下状態
	 */
	public void setHeaderPressed(boolean flag)
	{
		headerPressed_ = flag;
	}
	
	/**
	 * ヘッダが押下状態かを返します.
	 * @return true：押下状態
	 */
	public boolean isHeaderPressed()
	{
		return headerPressed_;
	}
	
	/**
	 * ソート順序を設定します.
	 * @param order	順序
	 */
	public void setSortOrder(int order)
	{
		sortOrder_ = order;
	}
	
	/**
	 * ソート順序定数を返します.
	 * @return 順序
	 */
	public int getSortOrder()
	{
		return sortOrder_;
	}
	
    /**
     * Any order other than ASCENDING becomes ASCENDING, so reversing moves between the two orders.
     */
    public void reverseOrder()
    {
        if (sortOrder_ == SortConstants.ASCENDING)
        {
            sortOrder_ = SortConstants.DECENDING;
        }
        else
        {
            sortOrder_ = SortConstants.ASCENDING;
        }
    }
}
