/*
 * A file chooser that takes only ExtendedFileFilter instances and uses its own accept-all filter
 * in place of the standard one. In save dialogs it appends the current filter's default extension
 * to any name that filter rejects. approveSelection reads that adjusted file and, before a save
 * goes through, stops on an existing unwritable file or asks before overwriting.
 * showOpenDialogWithCheck places the chooser in its own modal dialog with a check box and
 * Open/Cancel buttons. The button listeners set retValue_ and dispose dialog_, and isSelected
 * later reports the box's state.
 */
package jp.gr.java_conf.p_chin.com.gui.filechooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * javax.swing.JFileChooserの 機能を拡張した独自のファイル選択コンポーネント クラスです.
 * ExtendedFileFilter以外のフィルタの追加を不可とするとともに、 保存ダイアログでは 保存対象ファイルが
 * 絞り込みフィルタの拡張子と異なる場合に保存対象ファイル名に 絞り込みフィルタの拡張子を自動的に付与する機能を提供します.
 * また、ダイアログボックスに チェックボックスを配置する showOpenDialogWithCheckメソッドを追加します.
 */
public class ExtendedFileChooser extends JFileChooser
{
	/**
	 * Loaded once for the class and read only by approveSelection; a missing bundle is swallowed,
	 * leaving this field null.
	 */
	protected static ResourceBundle bundle_;
	static 
	{
		try
		{
			bundle_ = ResourceBundle
				.getBundle("jp.gr.java_conf.p_chin.com.resource.com_resource");
		}
		catch (MissingResourceException e)
		{
		}
	}
	
	private ExtendedFileFilter allFilter_ = new AllFileFilter(this);
	/**
	 * Modal dialog built by showOpenDialogWithCheck; every close path disposes it and clears this
	 * reference.
	 */
	JDialog dialog_ = null;
	private JCheckBox check_;
	
	/**
	 * Result of the last showOpenDialogWithCheck call: reset to CANCEL_OPTION at its start and
	 * changed only by the Open button.
	 */
	private int retValue_;

	// 渡されるFileFilterは ExtendedFileFilterとする.
	/**
	 * ExtendedFileChooserを生成します.
	 * 
	 * @param currentDirectoryPath カレントディレクトリパス
	 */
	public ExtendedFileChooser(String currentDirectoryPath)
	{
		super(currentDirectoryPath);
		// Calls JFileChooser's version directly to drop the standard accept-all filter, because
		// the override below only toggles allFilter_.
		super.setAcceptAllFileFilterUsed(false);
		addChoosableFileFilter(allFilter_);
	}

	/**
	 * ExtendedFileChooserを生成します.
	 * 
	 * @param currentDirectory カレントディレクトリ
	 */
	public ExtendedFileChooser(File currentDirectory)
	{
		super(currentDirectory);
		super.setAcceptAllFileFilterUsed(false);
		addChoosableFileFilter(allFilter_);
	}

	// ExtendedFileFilter以外のフィルタは追加しないように追加メソッドをオーバライドする.
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addChoosableFileFilter(FileFilter filter)
	{
		try
		{
			// The cast serves only as a type test; any other filter type throws here and is
			// dropped without being added.
			ExtendedFileFilter extendedFilter = (ExtendedFileFilter) filter;
		}
		catch (ClassCastException e)
		{
			return;
		}
		super.addChoosableFileFilter(filter);
		// The added filter becomes the current one, so a save dialog adds its extension.
		setFileFilter(filter);
	}

	// AllFileは常にトグルの対象とする.
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAcceptAllFileFilterUsed(boolean b)
	{
		// Routes the flag to allFilter_, so passing true re-adds it through the override above and
		// makes it the current filter.
		if (b == true)
		{
			addChoosableFileFilter(allFilter_);
		}
		else
		{
			removeChoosableFileFilter(allFilter_);
		}
	}

	// 保存時に選択中のフィルタの拡張子でファイルを保存するように
	// ファイル名を変換する.
	/**
	 * {@inheritDoc}
	 */
	@Override
	public File getSelectedFile()
	{
		File file = super.getSelectedFile();

		// 保存時にかぎりファイル名を修正する.
		if (file != null && this.getDialogType() == SAVE_DIALOG)
		{
			// Example: under a filter whose default extension is txt, a rejected name "report"
			// becomes "report.txt" in the same parent, and "report.csv" becomes "report.csv.txt".
			// allFilter_ accepts every file, so names are never changed while it is current.
			ExtendedFileFilter filter = (ExtendedFileFilter) getFileFilter();
			if (filter.accept(file) == false)
			{
				String name = file.getName();
				File parent = file.getParentFile();
				String ext = filter.getDefaultExtension();
				file = new File(parent, name + "." + ext);
			}
		}
		return file;
	}

	// すでにファイルが存在する場合は上書き確認のダイアログを表示する.
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void approveSelection()
	{
		// 保存時にかぎり上書き確認する.
		if (getDialogType() == SAVE_DIALOG)
		{
			// Goes through the override above, so the existence and overwrite checks apply to the
			// name with the extension added.
			File file = getSelectedFile();
			if (file.exists() == true)
			{
				// ファイルへの書き込み権限がない場合.
				if (file.canWrite() == false)
				{
					String errorMsg = bundle_
						.getString("file.not_writable");
					
					JOptionPane.showMessageDialog(this, errorMsg, "Error Dialog",
							JOptionPane.ERROR_MESSAGE);
					// Returning without calling super.approveSelection keeps the chooser open so
					// the user can pick another file.
					return;
				}

				// 既に存在する場合.
				else
				{
					String confirmMsg = bundle_
						.getString("file.overwrite");
					int result = JOptionPane.showConfirmDialog(this, confirmMsg,
							"Confirm Dialog", JOptionPane.YES_NO_OPTION);
					if (result != JOptionPane.YES_OPTION)
					{
						return;
					}
				}
			}
		}
		super.approveSelection();
	}

	/**
	 * チェックボックスがオンの場合にtrueを返します.
	 * 
	 * @return チェックボックスオン：true	チェックボックスオフ：false
	 */
	public boolean isSelected()
	{
		if (check_ != null)
		{
			return check_.isSelected();
		}
		return false;
	}

	/**
	 * タイトル名等は基本的に JFileChooser準拠とし、チェックボックスを 追加する場合に使用します.
	 * 
	 * @param parent 親画面
	 * @param check チェックボックスの文字列
	 * @return OKボタン選択時はAPPROVE_OPTION、それ以外はCANCEL_OPTION
	 */
	public int showOpenDialogWithCheck(Component parent, String check)
	{
		retValue_ = JFileChooser.CANCEL_OPTION;
		// The chooser's own buttons are hidden because this method adds its own Open and Cancel
		// buttons below it.
		setControlButtonsAreShown(false);
		setDialogType(OPEN_DIALOG);

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
		dialogPanel.add(this);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		check_ = new JCheckBox(check);
		southPanel.add(check_, BorderLayout.WEST);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		JButton openButton = new JButton(this.getUI().getApproveButtonText(this));
		openButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// With no file selected, Open does nothing and the dialog stays open.
				if (ExtendedFileChooser.this.getSelectedFile() == null)
				{
					return;
				}
				retValue_ = JFileChooser.APPROVE_OPTION;
				
				dialog_.dispose();
				dialog_ = null;
			}
		});
		buttonPanel.add(openButton);

		JButton cancelButton = new JButton((String)UIManager.get("OptionPane.cancelButtonText"));
		cancelButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				dialog_.dispose();
				dialog_ = null;
			}
		});
		buttonPanel.add(cancelButton);

		southPanel.add(buttonPanel, BorderLayout.EAST);
		dialogPanel.add(southPanel);

		if (parent instanceof JDialog) 
		{
			dialog_ = new JDialog((JDialog) parent, this.getUI().getDialogTitle(this), true);
		} 
		else 
		{
			// Any other parent is owned by its frame, or by the shared frame when it has none.
			dialog_ = new JDialog(JOptionPane.getFrameForComponent(parent), this.getUI().getDialogTitle(this), true);
		}
		
		// Closing the window this way leaves retValue_ at CANCEL_OPTION, the same result as
		// pressing Cancel.
		dialog_.addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) 
			{
				dialog_.dispose();
				dialog_ = null;
			}
		});
		
		dialog_.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		dialog_.pack();
		dialog_.setLocationRelativeTo(parent);
		// show() on a modal dialog blocks until a listener disposes it, so the return below reads
		// the value those listeners set.
		dialog_.show();

		return retValue_;
	}

	/*
	 * 全て許可するためのファイルフィルタ
	 */
	static class AllFileFilter extends ExtendedFileFilter
	{
		private final ExtendedFileChooser chooser;
		AllFileFilter(ExtendedFileChooser chooser)
		{
			this.chooser = chooser;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getDefaultExtension()
		{
			return "";
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean accept(File f)
		{
			// Accepting every file means getSelectedFile never appends the empty default extension
			// while this filter is current.
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		public String getDescription()
		{
			return UIManager.getString("FileChooser.acceptAllFileFilterText",
					this.chooser.getLocale());
		}
	}

}
