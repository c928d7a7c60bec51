package jp.gr.java_conf.p_chin.com.gui.filechooser;

import javax.swing.filechooser.FileFilter;

/**
 * FileFilter に getDefaultExtensionメソッドを付加した拡張ファイルフィルタの 抽象クラスです.
 * ファイルフィルタで表示拡張子を取り扱いたい場合に使用します.
 * 
 */
public abstract class ExtendedFileFilter extends FileFilter
{
	/**
	 * デフォルト拡張子を返します.
	 * 
	 * @return デフォルト拡張子
	 */
	public abstract String getDefaultExtension();
}
