package jp.gr.java_conf.p_chin.page_scanner.category;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.com.xml.EmbeddedIdXMLDecoder;
import jp.gr.java_conf.p_chin.com.xml.EmbeddedIdXMLEncoder;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.convert.AgentCategory2005001;
import jp.gr.java_conf.p_chin.page_scanner.convert.ConvertAgent;
import jp.gr.java_conf.p_chin.page_scanner.convert.XMLConverter;

import org.xml.sax.SAXParseException;

/**
 * カテゴリーリスト。
 */
public class CategoryList {
	
	/**
	 * Lazily created single instance; getInstance has no lock, so two threads calling it first at
	 * the same time could each build one.
	 */
	private static CategoryList categoryList_ = null;
	private List list_;
	private boolean exceptionThrown_;
	
	/*
	 * コンストラクタ。
	 */
	private CategoryList() {
		exceptionThrown_ = false;
		list_ = new LinkedList();
	}
	
	/**
	 * CategoryListのインスタンスを返します。
	 * 
	 * @return		CategoryListのインスタンス
	 */
	public static CategoryList getInstance() {
		if(categoryList_ == null) {
			categoryList_ = new CategoryList();
		}
		return categoryList_;
	}
	
	/**
	 * CategoryListをXMLファイルへ保存します。
	 *
	 * @exception IOException 入出力例外
	 */
	public synchronized void store() throws IOException {
		// Only non-simple categories are written, so simple ones are rebuilt elsewhere and never
		// reach category.xml.
		List temp = new LinkedList();
		for (int i = 0; i < list_.size(); i++) {
			Category category = (Category) list_.get(i);
			if(!category.isSimple()) {
				temp.add(category);
			}
		}
		// The file always lands in the application home directory, overwriting any earlier
		// category.xml there.
		File appHome = Startup.makeAppUserHomeDir();
		EmbeddedIdXMLEncoder e = null;
		try {
			e = new EmbeddedIdXMLEncoder(new File(appHome, "category.xml"));
			e.writeObjectWithId(temp);
		} finally {
			if(e != null) {
				e.close();
			}
		}
	}
	
	/**
	 * CategoryListをXMLファイルから読み込みます。
	 *
	 * @exception SAXParseException SAX例外
	 */
	public void load() throws SAXParseException {
		// If the home directory cannot be made, base stays null and the file is looked up relative
		// to the working directory.
		File base = null;
		try {
			base = Startup.makeAppUserHomeDir();
		} catch (Exception e) {
		}

		// The flag is reset before each load, so a failure seen by an earlier decoder does not
		// leak into this one.
		exceptionThrown_ = false;
		XMLDecoder d = null;
		try {
			d = new EmbeddedIdXMLDecoder(new File(base, "category.xml"), new ExceptionListener() {
					public void exceptionThrown(Exception e) {
						exceptionThrown_ = true;
					}
				});
			// The decoder parses inside readObject, so the flag is tested after it; any error
			// reported there aborts the load with an unchecked exception, leaving list_ unchanged.
			// The loaded list replaces the current one outright; if the file is absent the old
			// list is kept.
			List list = (List) d.readObject();
			if(exceptionThrown_) {
				throw new UnsupportedOperationException();
			}
			list_ = list;
		} catch (FileNotFoundException e) {
			
		} finally {
			if(d != null) {
				d.close();
			}
		}
			
		if(list_ == null) {
			list_ = new LinkedList();
		}
	}
	
	/**
	 * CategoryListの大きさ（カテゴリの数）を返します。
	 *
	 * @return	大きさ
	 */
	public int size() {
		return list_.size();
	}
	
	/**
	 * indexsで指定されたカテゴリを返します。
	 *
	 * @param index 添字
	 * @return		カテゴリ
	 */
	public Category get(int index) {
		return (Category) list_.get(index);
	}
	
	/**
	 * 引数categoryをリストの末尾に追加します。
	 * 
	 * @param category カテゴリ
	 */
	public void add(Category category) {
		list_.add(category);
	}
	
	/**
	 * 引数categoryをリストのindex番に追加します。
	 * 
	 * @param index		添字
	 * @param category	カテゴリ
	 */
	public void add(int index, Category category) {
		list_.add(index, category);
	}
	
	/**
	 * index番のカテゴリを取り除きます。
	 * 
	 * @param index	添字
	 * @return		取り除いたカテゴリ
	 */
	public Category remove(int index) {
		return (Category) list_.remove(index);
	}
	
	/**
	 * categoryと同じカテゴリを取り除きます。
	 * 
	 * @param category	カテゴリ
	 * @return			取り除いた場所の添字
	 */
	public int remove(Category category) {
		// If category is not present, indexOf gives -1 and the remove call throws
		// IndexOutOfBoundsException.
		int index = list_.indexOf(category);
		list_.remove(index);
		return index;
	}
	
	/**
	 * 全てのカテゴリを取り除きます。
	 */
	public void clear() {
		list_.clear();
	}
	
	/**
	 * ソートします。
	 */
	public void sort() {
		Comparator c = new Comparator() {
			public int compare(Object o1, Object o2) {
				Category c1 = (Category) o1;
				Category c2 = (Category) o2;

				// Simple categories sort before all others, and the rest sort by name.
				if(c1.isSimple()) {
					return c2.isSimple() ? 0 : -1;
				} else if (c2.isSimple()) {
					return 1;
				} else {
					return c1.getCategoryName().compareTo(c2.getCategoryName());
				}
			}
		};
		
		Collections.sort(list_, c);
	}
	
	/**
	 * 変換処理。
	 */
	public void convert() {
		Logger logger = Logger.getLogger("page_scanner");
		File base = null;
		try {
			base = Startup.makeAppUserHomeDir();
		} catch (Exception e) {
		}
		String name = "category.xml";
		File source = new File(base, name);
		// Conversion writes to new_category.xml; after the loop the original becomes
		// old_category.xml and the new file takes its name.
		File f = new File(base, "new_" + name);
		boolean written = false;
		try {
			XMLConverter converter = new XMLConverter(source, f);
			
			int number = converter.getReleasedNumber();
			// A released number of -1 means the file version could not be read, which is logged as
			// a format error.
			if(number == -1) {
				throw new Exception(ResourceSupplier.get("msg.err.format.catego_file"));
			}
			
			ConvertAgent[] agents = {
				new AgentCategory2005001()
			};
			for (int i = 0; i < agents.length; i++) {
				if(agents[i].isApply(number)) {
					logger.info(ResourceSupplier.get("msg.info.catego_conv"));
					converter.convert(agents[i]);
					converter.output();
					written = true;
				}
			} 
		} catch (Exception e) {
			logger.warning(ResourceSupplier.get("msg.err.fault.conv_file", e));
		}
		
		// The original is moved aside only when a converted file was written to replace it.
		if(!written) return;
		File old = new File(base, "old_" + name);
		source.renameTo(old);
		f.renameTo(new File(base, name));
		return;
	}
}
