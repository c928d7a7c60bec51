/*
 * Collects the ExtractInfo rows found for one category and notifies observers each time a row
 * becomes visible. realList_ receives every added row, and save writes it to a per-category file
 * in the "last" directory. list_ holds only the rows that are absent from the list read by load,
 * so after a load only new results are shown. load must be called before add for that filtering to
 * apply; without it, every row is shown.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import jp.gr.java_conf.p_chin.page_scanner.Startup;

/**
 * 抜き出し情報リスト。
 */
public class ExtractInfoList extends Observable implements Cloneable {
	
	private List list_;
	/**
	 * Rows from the previously saved run; consulted only while lastIncluded_ is true.
	 */
	private List lastList_;
	private List realList_;
	private boolean lastIncluded_;
	
	/**
	 * コンストラクタ。
	 */
	public ExtractInfoList() {
		list_ = new ArrayList();
		realList_ = new ArrayList();
	}
	
	/**
	 * ファイル保存先を指定します。
	 * 
	 * @param c カテゴリ
	 * @return ファイル
	 * @throws IOException ファイルが作れない場合
	 */
	public static File makeFile(Category c) throws IOException {
		File base = Startup.makeAppUserHomeDir();
		File lastDir = new File(base, "last");
		if(!lastDir.exists() && !lastDir.mkdirs()) {
			throw new IOException(lastDir + " (Can't make the directory.)");
		}
		// The file name is the category name plus ".ser", so each category name maps to exactly
		// one file.
		return new File(lastDir, c.getCategoryName() + ".ser");
	}
	
	/**
	 * 前回の抜き出し情報をファイルから読み込みます。
	 * @param c カテゴリ
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	public void load(Category c) throws ClassNotFoundException, IOException {
		File file = makeFile(c);
		
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// If reading fails, the exception propagates and both lastList_ and lastIncluded_ keep
			// their earlier values.
			lastList_ = (List)in.readObject();
		} finally {
			try {
				if(in != null) {
					in.close();
				}
			} catch (IOException ex) {
			}
		}
		
		// A null or empty previous list turns filtering off.
		if(lastList_ == null || lastList_.size() == 0) {
			lastIncluded_ = false;
		} else {
			lastIncluded_ = true;
		}
	}
	
	/**
	 * 抜き出し情報をファイルへ保存します。
	 * @param c カテゴリ
	 * @throws IOException 
	 */
	public void save(Category c) throws IOException {
		File file = makeFile(c);
		
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			// realList_ is saved rather than list_, so the next run also filters out rows that
			// were hidden during this run.
			out.writeObject(realList_);
		} finally {
			try {
				if(out != null) {
					out.close();
				}
			} catch (IOException ex) {
			}
		}
	}
	
	/** 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Only the visible rows are deep-copied. realList_, lastList_ and the observers are not
		// carried over.
		ExtractInfoList eil = new ExtractInfoList();
		int size = list_.size();
		for(int i = 0; i < size; i++) {
			ExtractInfo ei = (ExtractInfo)((ExtractInfo)list_.get(i)).clone();
			eil.list_.add(ei);
		}
		return eil;
	}
	
	public int size() {
		return list_.size();
	}
	
	public ExtractInfo get(int index) {
		ExtractInfo ei = null;
		// An out-of-range index returns a new empty ExtractInfo instead of throwing.
		try {
			ei = (ExtractInfo)list_.get(index);
		} catch (IndexOutOfBoundsException ex) {
			ei = new ExtractInfo();
		}
		return ei;
	}

	public synchronized void add(ExtractInfo ei) {
		realList_.add(ei);
		// A row matches a previous one when word, page name and extract agree. Observers are
		// notified only for rows that actually enter list_.
		if(lastIncluded_ && lastList_.contains(ei)) {
			return;
		}
		list_.add(ei);
		
		setChanged();
		notifyObservers();
	}
	
	public boolean contains(ExtractInfo ei) {
		return list_.contains(ei);
	}
	
	public Iterator iterator() {
		return list_.iterator();
	}
	
	public void sort(Comparator c) {
		Collections.sort(list_, c);
	}
	
	/**
	 * 全ての情報を消去します。
	 */
	public void clear() {
		// lastList_ is kept, so filtering still applies to rows added after a clear.
		list_.clear();
		realList_.clear();
	}
}
