/*
 * Represents one row of extraction results: search word, group, title, level, page name, URL,
 * extracted text and comment. getValue exposes these as table columns using the constants WORD
 * through COMMENT. Custom deserialization accepts streams in which extract_ was stored as a plain
 * string and wraps it in a KIND_NORMAL Extract. clone copies the row field by field, and equals
 * looks only at word, page name and extract.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import jp.gr.java_conf.p_chin.com.gui.table.RowValue;

/**
 * 抜き出し情報一つ一つを表現するクラス。
 */
public class ExtractInfo
	implements RowValue, Cloneable, Serializable {
	
	/**
	 * Kept fixed so that streams written earlier still match this class during deserialization.
	 */
	static final long serialVersionUID = -2782264898312086743L;
	
	/** 列番号 */
	public static final int WORD = 0;
	/** 列番号 */
	public static final int GROUP_NAME = 1;
	/** 列番号 */
	public static final int TITLE = 2;
	/** 列番号 */
	public static final int LEVEL = 3;
	/** 列番号 */
	public static final int PAGE_NAME = 4;
	/** 列番号 */
	public static final int URL = 5;
	/** 列番号 */
	public static final int EXTRACT = 6;
	/** 列番号 */
	public static final int COMMENT = 7;

	private String word_;
	private String groupName_;
	private String title_;
	private int level_;
	private String pageName_;
	private String url_;
	/**
	 * Typed as Extract, but readObject also accepts a stream value of another type for this field
	 * and converts it.
	 */
	private Extract extract_;
	private String comment_;
	
	/**
	 * コンストラクタ。
	 */
	public ExtractInfo() {
	}
	
	/**
	 * wordを設定する。
	 * 
	 * @param	wordを
	 */
	public void setWord(String word) {
		this.word_ = word;
	}
	
	/**
	 * wordを返す。
	 * 
	 * @return word
	 */
	public String getWord() {
		return word_;
	}

	/**
	 * groupNameを設定する。
	 * 
	 * @param	groupNameを
	 */
	public void setGroupName(String groupName) {
		this.groupName_ = groupName;
	}
	
	/**
	 * groupNameを返す。
	 * 
	 * @return groupName
	 */
	public String getGroupName() {
		return groupName_;
	}
	
	/**
	 * titleを設定する。
	 * 
	 * @param	titleを
	 */
	public void setTitle(String title) {
		this.title_ = title;
	}
	
	/**
	 * titleを返す。
	 * 
	 * @return title
	 */
	public String getTitle() {
		return title_;
	}
	
	/**
	 * levelを設定する。
	 * 
	 * @param	levelを
	 */
	public void setLevel(int level) {
		this.level_ = level;
	}
	
	/**
	 * levelを返す。
	 * 
	 * @return level
	 */
	public int getLevel() {
		return level_;
	}
	
	/**
	 * pageNameを設定する。
	 * 
	 * @param	pageNameを
	 */
	public void setPageName(String pageName) {
		this.pageName_ = pageName;
	}
	
	/**
	 * pageNameを返す。
	 * 
	 * @return pageName
	 */
	public String getPageName() {
		return pageName_;
	}
	
	/**
	 * URLを設定する。
	 * 
	 * @param	URLを
	 */
	public void setURL(String url) {
		this.url_ = url;
	}
	
	/**
	 * URLを返す。
	 * 
	 * @return URL
	 */
	public String getURL() {
		return url_;
	}
	
	/**
	 * extractを設定する。
	 * 
	 * @param	extractを
	 */
	public void setExtract(Extract extract) {
		this.extract_ = extract;
	}
	
	/**
	 * extractを返す。
	 * 
	 * @return extract
	 */
	public Extract getExtract() {
		return extract_;
	}
	
	/**
	 * commentを設定する。
	 * 
	 * @param	commentを
	 */
	public void setComment(String comment) {
		this.comment_ = comment;
	}
	
	/**
	 * commentを返す。
	 * 
	 * @return comment
	 */
	public String getComment() {
		return comment_;
	}

	/** 
	 * 直列化された状態を読み込みます。
	 * extract_が文字列で保存されている場合はExtractに変換します。
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		// readFields is used so that each field can be fetched by name and extract_ can be checked
		// for its stored type before it is assigned. Fields that are absent from the stream get
		// the given defaults, null or 0.
		ObjectInputStream.GetField fields = in.readFields();
		Object extract = fields.get("extract_", null);
		if(extract instanceof Extract) {
			this.extract_ = (Extract)extract;
		} else {
			// An extract saved as the string "abc" becomes new Extract("abc"), with kind
			// KIND_NORMAL.
			this.extract_ = new Extract(extract.toString());
		}
		this.word_ = (String)fields.get("word_", null);
		this.groupName_ = (String)fields.get("groupName_", null);
		this.pageName_ = (String)fields.get("pageName_", null);
		this.title_ = (String)fields.get("title_", null);
		this.level_ = fields.get("level_", 0);
		this.url_ = (String)fields.get("url_", null);
		this.comment_ = (String)fields.get("comment_", null);
	}

	/** 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		ExtractInfo ei = new ExtractInfo();
		// groupName_, title_ and comment_ may be null and stay null in the copy. The other String
		// fields are copied with new String directly.
		ei.word_ = new String(this.word_);
		if(this.groupName_ != null) {
			ei.groupName_ = new String(this.groupName_);
		}
		if(this.title_ != null) {
			ei.title_ = new String(this.title_);
		}
		ei.level_ = this.level_;
		ei.pageName_ = new String(this.pageName_);
		ei.url_ = new String(this.url_);
		// The Extract is cloned as well, so cutting the copy's text leaves the original's text
		// unchanged.
		ei.extract_ = (Extract)this.extract_.clone();
		if(this.comment_ != null) {
			ei.comment_ = new String(this.comment_);
		}
		return ei;
	}

	/** 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Only word, page name and extract are compared, so two rows that differ only in group,
		// title, level, URL or comment are equal. ExtractInfoList.add relies on this through
		// List.contains when it filters out rows seen before.
		ExtractInfo ei = (ExtractInfo)obj;
		if(!word_.equals(ei.word_)) {
			return false;
		}
		if(!pageName_.equals(ei.pageName_)) {
			return false;
		}
		if(!extract_.equals(ei.extract_)) {
			return false;
		}
		return true;
	}

	/** 
	 * @see jp.gr.java_conf.p_chin.com.gui.table.RowValue#getValue(int)
	 */
	public Object getValue(int column) {
		// Column indexes outside WORD through COMMENT return null.
		Object rtn = null;
		switch (column) {
			case WORD: rtn = word_; break;
			case GROUP_NAME: rtn = groupName_; break;
			case TITLE: rtn = title_; break;
			// Level is boxed into an Integer because getValue returns Object.
			case LEVEL: rtn = new Integer(level_); break;
			case PAGE_NAME: rtn = pageName_; break;
			case URL: rtn = url_; break;
			case EXTRACT: rtn = extract_; break;
			case COMMENT: rtn = comment_; break;
			default: break;
		}
		return rtn;
	}

	/** 
	 * @see jp.gr.java_conf.p_chin.com.gui.table.RowValue#setValue(java.lang.Object, int)
	 */
	public void setValue(Object value, int column) {
	}
}
