package jp.gr.java_conf.p_chin.com.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * <i>Class JarResourceSupplier</i><br>
 * <p>
 * 	Jar内のリソースを提供します。
 * </p>
 */
public class JarResourceSupplier
{
	/**
	 * Jarファイル名
	 */
	private static String jarName_;

	/**
	 * Jarファイル名をセットします。
	 * @param name Jarファイル名
	 */
	public static void setJarName(String name)
	{
		jarName_ = name;
	}


	/**
	 * アイコンイメージを返します。
	 * @param name イメージアドレス
	 * @return アイコンイメージ
	 */
	public static ImageIcon getIcon(String name)
	{
		URL url = null;
		try {
			File file = new File(name);
			// A file at this path, relative to the working directory, takes precedence over the
			// jar entry.
			if(file.exists()) {
				url = file.toURI().toURL();
			} else {
				// setJarName must be called before this. For example, "app.jar" and "img/a.png"
				// give jar:file:app.jar!/img/a.png.
				url = new URL("jar:file:" + jarName_ + "!/" + name);
			}
		} catch(MalformedURLException e) {
		}
		return(new ImageIcon(url));
	}
}
