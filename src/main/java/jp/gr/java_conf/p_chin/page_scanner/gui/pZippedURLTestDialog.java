/*
 * Modal dialog for trying out a URL with pZippedURLParser and listing the entries it yields. At
 * most one instance exists at a time, held in dialog_. MainPanel builds the widgets and stores the
 * text field and list into the dialog's fields, and UnzipAction reads them when it runs. Closing
 * through close clears dialog_, so the next getInstance call builds a fresh dialog.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.net.p_zipped.pZippedURLParser;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AppSettings;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;

class pZippedURLTestDialog extends JDialog {
	
	private JTextField urlField_;
	private JList urlList_;
	
	private static pZippedURLTestDialog dialog_ = null;
	
	
	/**
	 * The window's close box goes through close() as well, so the static reference is cleared on
	 * every way of closing.
	 */
	private pZippedURLTestDialog() {
		super(MainFrame.getInstance(), ResourceSupplier.get("title.dialog.p_zipped"), true);
		setComponents();
		pack();
		setLocationRelativeTo(MainFrame.getInstance());
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}
	
	/**
	 * Returns the open dialog if there is one, and otherwise builds a new one centred on the main
	 * frame.
	 */
	public static pZippedURLTestDialog getInstance() {
		if (dialog_ == null) {
			dialog_ = new pZippedURLTestDialog();
		}
		return dialog_;
	}
	
	void close() {
		// Clearing the reference before dispose stops getInstance from handing back a disposed
		// window.
		dialog_ = null;
		dispose();
	}

	private void setComponents() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(new MainPanel(this), BorderLayout.CENTER);
		JPanel p2 = new JPanel(new FlowLayout());
		p2.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		JButton ok = new JButton(ResourceSupplier.get("btn.close"));
		getRootPane().setDefaultButton(ok);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		p2.add(ok);
		p.add(p2, BorderLayout.SOUTH);
		getContentPane().add(p);
	}
	
	
	private class UnzipAction implements ActionListener {
		/**
		 * A single instance handles both pressing Enter in the URL field and clicking the unzip
		 * button.
		 */
		public void actionPerformed(ActionEvent e) {
			String urlStr = urlField_.getText();
			// Only null or exactly empty text is skipped, so whitespace still reaches the parser.
			// A skipped run leaves the list unchanged.
			if (urlStr == null || urlStr.equals("")) 
				return;
			AppSettings settings = AppSettingsHelper.getSettings();
			Iterator itr = null;
			try {
				// The limit comes from the application settings. Any exception from building,
				// parsing or iterating shows its message and returns before the list is touched,
				// so earlier results stay visible.
				pZippedURLParser purl = new pZippedURLParser(urlStr, settings.getPZippedLimit());
				purl.parse();
				itr = purl.iterator();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(dialog_, 
						ex.getMessage(), 
						ResourceSupplier.get("title.dialog.error"), 
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The parser's entries are copied into a Vector because setListData replaces the whole
			// list contents in one call.
			Vector v = new Vector();
			while (itr.hasNext()) {
				v.add(itr.next());
			}
			urlList_.setListData(v);
		}
	}
	
	
	private static class MainPanel extends JPanel {
		
		private final pZippedURLTestDialog owner_;
		
		MainPanel(pZippedURLTestDialog owner) {
			super(new GridBagLayout());
			owner_ = owner;
			setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 10, 10, 10), 
						BorderFactory.createCompoundBorder(
							BorderFactory.createRaisedBevelBorder(), 
							BorderFactory.createEmptyBorder(10, 10, 10, 10))));
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridheight = 1;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(2, 2, 2, 2);
			gbc.anchor = GridBagConstraints.WEST;
			
			JLabel nameLbl = new JLabel(
					new StringBuffer()
					.append(ResourceSupplier.get("item.p_zipped_url"))
					.append(" : ")
			.toString());
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(nameLbl, gbc);
			
			// UnzipAction is an inner class, so it is created against the owning dialog, whose
			// fields it reads.
			UnzipAction action = owner.new UnzipAction();
			
			// These fields are assigned on the owner because UnzipAction reads urlField_ and
			// urlList_ from the dialog, not from this panel.
			owner.urlField_ = new JTextFieldWithPopup(35);
			owner.urlField_.addActionListener(action);
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			add(owner.urlField_, gbc);
			
			JButton unzipBtn = new JButton(ResourceSupplier.get("btn.unzip_url"));
			unzipBtn.addActionListener(action);
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(unzipBtn, gbc);
			
			JPanel p = new JPanel(new BorderLayout());
			owner.urlList_ = new JList();
			owner.urlList_.setVisibleRowCount(10);
			gbc.gridx = 0;
			gbc.gridy = 2;
			// The list's scroll pane fills its cell in both directions and spans the whole row
			// under the URL field.
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			p.add(new JScrollPane(owner.urlList_), BorderLayout.CENTER);
			p.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(ResourceSupplier.get("title.border.unzip_url_list")), 
						BorderFactory.createEmptyBorder(3, 3, 3, 3)));
			add(p, gbc);
		}
	}

}
