package jp.gr.java_conf.p_chin.page_scanner.category;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 無視するURLのリスト。
 */
public class IgnoredURLList implements Cloneable {

	private List constant_;
	private List temporary_;
 
	/**
	 * コンストラクタ。
	 */
	public IgnoredURLList() {
		constant_ = new ArrayList();
		temporary_ = new ArrayList();
	}
	
	/** 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Only the constant entries are copied; the temporary URLs start empty in the copy.
		IgnoredURLList iul = new IgnoredURLList();
		int size = constant_.size();
		for(int i = 0; i < size; i++) {
			IgnoredURL iu = (IgnoredURL)constant_.get(i);
			iul.constant_.add(iu.clone());
		}
		return iul;
	}
	
	/**
	 * 設定する無視するURL（定数）の集合から、uが無視されるものかどうか調べます。
	 * 
	 * @param u 調べるURL。
	 * @return 無視されるものか。
	 */
	private boolean isConstIgnored(URL u) {
		boolean rtn = false;
		if(isDefaultIgnored(u)) {
			rtn = true;
		} else {
			int size = constant_.size();
			for(int i = 0; i < size; i++) {
				try {
					IgnoredURL iu = (IgnoredURL)constant_.get(i);
					if(iu.isRegex()) {
						// The pattern is compiled on every check and must match the whole external
						// form of the URL.
						Pattern p = Pattern.compile(iu.getInput());
						Matcher m = p.matcher(u.toExternalForm());
						if(m.matches()) {
							rtn = true;
							break;
						}
					} else {
						URL url = new URL(iu.getInput());
						if(u.sameFile(url)) {
							rtn = true;
							break;
						}
					}
				} catch (MalformedURLException | PatternSyntaxException e) {
					// An entry that is no valid URL or pattern ignores nothing.
					continue;
				}
			}
		}
		return rtn;
	}
	
	/**
	 * 設定する無視するURL（可変）の集合から、uが無視されるものかどうか調べます。
	 * 
	 * @param u 調べるURL。
	 * @return 無視されるものか。
	 */
	public boolean isTmpIgnored(URL u) {
		boolean rtn = false;
		int size = temporary_.size();
		for(int i = 0; i < size; i++) {
			URL url = (URL)temporary_.get(i);
			if(u.sameFile(url)) {
				rtn = true;
				break;
			}
		}
		return rtn;
	}

	/**
	 * 設定する無視するURL（定数＋可変）の集合から、uが無視されるものかどうか調べます。
	 * 
	 * @param u 調べるURL。
	 * @return 無視されるものか。
	 */
	public boolean isIgnored(URL u) {
		// The temporary list is checked first, so the costlier constant check runs only when
		// needed.
		if(isTmpIgnored(u)) {
			return true;
		}
		return isConstIgnored(u);
	}
	
	/**
	 * ページ捜査中はチェックの対象とならない場合。
	 * 
	 * @param u 対象ページ。
	 * @return  無視されるものか。
	 */
	private boolean isDefaultIgnored(URL u) {
		// Executable links, any URL ending in .exe in any case, are always ignored.
		if(u.toString().toLowerCase().endsWith(".exe")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 定数としてURLを初期化します。
	 * 
	 * @param l	定数として初期化するリスト。
	 */
	public void setConstant(List l) {
	}
	
	/**
	 * 定数としての設定されたURLのリストを返します。
	 */
	public List getConstant() {
		return constant_;
	}
	
	/**
	 * 定数を追加します。
	 * 
	 * @param ignored 無視URL。
	 */
	public void addConstant(IgnoredURL ignored) {
		constant_.add(ignored);
	}
	
	/**
	 * 定数を取り除きます。
	 * 
	 * @param ignored 無視URL。
	 */
	public void removeConstant(IgnoredURL ignored) {
		constant_.remove(ignored);
	}
	
	/**
	 * 定数数を返します。
	 * 
	 * @return 定数数。
	 */
	public int constSize() {
		return constant_.size();
	}
	
	/**
	 * indexで指定された定数を返します。
	 * 
	 * @param index 添字。
	 * @return 定数。
	 */
	public IgnoredURL getConst(int index) {
		return (IgnoredURL)constant_.get(index);
	}
	
	/**
	 * 可変のURLを追加します。
	 * 
	 * @param url 追加するURL。
	 */
	public void addTemporary(URL url) {
		temporary_.add(url);
	}
	
	/**
	 * 可変のURLを取り除きます。
	 */
	public void clearTemporary() {
		temporary_.clear();
	}
}
