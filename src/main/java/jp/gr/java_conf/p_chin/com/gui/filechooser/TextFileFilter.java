/*
 * Lets a file chooser show folders and files ending in .txt, and names txt as the extension to use
 * by default.
 */
package jp.gr.java_conf.p_chin.com.gui.filechooser;

import java.io.File;

/**
 * テキストファイルを絞り込むファイルフィルタです.
 */
public class TextFileFilter extends ExtendedFileFilter
{
	/**
	 * {@inheritDoc}
	 */
	public boolean accept(File f)
	{
		String name = f.getName().toLowerCase();
		// Directories always pass so the user can still move between folders, and the name is
		// lowercased so NOTES.TXT matches.
		return f.isDirectory() || name.endsWith(".txt");
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription()
	{
		return "Text File (*.txt)";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDefaultExtension()
	{
		return "txt";
	}
}
