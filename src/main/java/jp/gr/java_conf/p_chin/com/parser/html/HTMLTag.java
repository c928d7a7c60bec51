package jp.gr.java_conf.p_chin.com.parser.html;

import java.util.ArrayList;
import java.util.List;

/**
 * <i>Class HTMLTag</i><br>
 * <p>
 * 	HTMLタグを表すクラスです。
 * </p>
 */
public class HTMLTag
{
	/**
	 * タグ名
	 */
	private String name_;
	/**
	 * 属性リスト
	 */
	private List attrList_;


	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名
	 */
	public HTMLTag(String name)
	{
		// A null name leaves the tag name null. Any other name is stored in lower case, so getName
		// never returns upper-case letters.
		super();
		if(name != null) {
			name_ = name.toLowerCase();
		}
		attrList_ = new ArrayList();
	}


	/**
	 * タグ名を返します。
	 * 
	 * @return タグ名
	 */
	public String getName()
	{
		return(name_);
	}


	/**
	 * タグ名をセットします。
	 * 
	 * @param name タグ名
	 */
	void setName(String name)
	{
		// A null name is ignored and the current name is kept.
		if(name != null) {
			name_ = name.toLowerCase();
		}
	}


	/**
	 * 属性数を返します。
	 * 
	 * @return 属性数
	 */
	public int attrSize()
	{
		return(attrList_.size());
	}


	/**
	 * リストからインデックス番号で指定された属性を返します。
	 * 
	 * @param index インデックス番号
	 * @return 属性
	 */
	public HTMLAttribute getAttribute(int index)
	{
		// The index must be from 0 to attrSize() - 1, otherwise the list throws.
		return((HTMLAttribute) attrList_.get(index));
	}


	/**
	 * リスト中からname属性で指定された属性を返します。
	 * 
	 * @param name name属性
	 * @return 属性
	 */
	public HTMLAttribute getAttribute(String name)
	{
		if(name == null) {
			return(null);
		}

		// The lookup ignores case only on this side, so an attribute matches only if its stored
		// name is already lower case.
		name = name.toLowerCase();
		int size = attrList_.size();
		HTMLAttribute attr = null;
		for(int i = 0; i < size; i++) {
			attr = (HTMLAttribute) attrList_.get(i);
			// Duplicates are allowed, so the first attribute added with this name wins.
			if(name.equals(attr.getName())) {
				return(attr);
			}
		}
		return(null);
	}


	/**
	 * 属性を追加します。
	 * 
	 * @param attr 属性
	 */
	public void addAttribute(HTMLAttribute attr)
	{
		attrList_.add(attr);
	}
}
