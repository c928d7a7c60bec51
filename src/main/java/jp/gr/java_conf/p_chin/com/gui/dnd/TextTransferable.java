/*
 * Offers text for drag and drop or the clipboard in the single string flavor, while each subclass
 * supplies the data itself from getTransferData.
 */
package jp.gr.java_conf.p_chin.com.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * 文字列を転送する Transferable の抽象クラスです.
 * 転送データはサブクラスの getTransferData で返します.
 */
public abstract class TextTransferable implements Transferable
{
	/**
	 * {@inheritDoc}
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { DataFlavor.stringFlavor };
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Only the string flavor is accepted, and a null flavor yields false because equals is
		// called on the constant.
		return DataFlavor.stringFlavor.equals(flavor);
	}
}
