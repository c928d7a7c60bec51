/*
 * Lets a file chooser show folders and files ending in .xml, and names xml as the extension to use
 * by default.
 */
package jp.gr.java_conf.p_chin.com.gui.filechooser;

import java.io.File;

/**
 * XMLファイルを絞り込むファイルフィルタです.
 */
public class XMLFileFilter extends ExtendedFileFilter
{
	/**
	 * {@inheritDoc}
	 */
	public boolean accept(File f)
	{
		String name = f.getName().toLowerCase();
		// Directories always pass so the user can still move between folders, and the name is
		// lowercased so DATA.XML matches.
		return f.isDirectory() || name.endsWith(".xml");
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription()
	{
		return "XML File (*.xml)";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDefaultExtension()
	{
		return "xml";
	}
}
