/*
 * Unchecked exception with a fixed message, for a search word group that cannot be found.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

/**
 * 検索語グループが見つからない場合。
 */
public class NoSuchSearchWordGroupException extends RuntimeException {
	
	public NoSuchSearchWordGroupException() {
		super("No Such SearchWordGroup...");
	}
}
