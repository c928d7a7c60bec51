/*
 * Lets a file chooser show folders and files ending in .html or .htm, and names html as the
 * extension to use by default.
 */
package jp.gr.java_conf.p_chin.com.gui.filechooser;

import java.io.File;

/**
 * HTMLファイルを絞り込むファイルフィルタです.
 */
public class HTMLFileFilter extends ExtendedFileFilter
{
	/**
	 * {@inheritDoc}
	 */
	public boolean accept(File f)
	{
		String name = f.getName().toLowerCase();
		// Directories always pass so the user can still move between folders, and the name is
		// lowercased first so INDEX.HTM also matches.
		return f.isDirectory() || name.endsWith(".html") || name.endsWith(".htm");
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription()
	{
		return "HTML File (*.html, *.htm)";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDefaultExtension()
	{
		return "html";
	}
}
