/*
 * Shows a category's name and three flags for editing, along with the time the category's extract
 * file was last modified when that file exists. The constructor builds the widgets from the
 * Category's current values. isValidValue only checks the name and reports the first problem in an
 * error dialog. setValue copies every widget back into the Category without checking anything, so
 * validation has to happen as a separate step.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfoList;

class CategoryGeneralPanel extends JPanel {
	
	/**
	 * Characters that are not allowed in a category name. Any one of them anywhere in the name
	 * rejects it, so "news/sports" fails because of '/'.
	 */
	private static final char[] invalidChar_ = { 
		'\\', '/', ':', ',', ';', '*', '?', '"', '<', '>', '|' 
	};
	
	private Category category_;
	
	private JTextField nameField_;
	private JCheckBox lastIncluded_;
	private JCheckBox wuWelded_;
	private JCheckBox wpeWelded_;
	
	
	CategoryGeneralPanel(Category category) {
		category_ = category;
		setComponents();
	}
	
	/**
	 * Writes all four values, even ones that did not change. The name is stored exactly as typed,
	 * with no trimming.
	 */
	void setValue() {
		category_.setCategoryName(nameField_.getText());
		category_.setLastIncluded(lastIncluded_.isSelected());
		category_.setWelded(wuWelded_.isSelected());
		category_.setWpeWelded(wpeWelded_.isSelected());
	}
	
	boolean isValidValue() {
		String name = nameField_.getText();
		// The name is trimmed only for this test, so "   " counts as empty, while " a " passes and
		// is later saved with its spaces.
		if ("".equals(name.trim())) {
			JOptionPane.showMessageDialog(
					DetailDialog.getInstance(), 
					ResourceSupplier.get("msg.err.nothing.catego_name"), 
					ResourceSupplier.get("title.dialog.error"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Returning on the first match shows a single dialog, even when the name holds several bad
		// characters.
		for (int i = 0; i < invalidChar_.length; i++) {
			if (name.indexOf(invalidChar_[i]) != -1) {
				JOptionPane.showMessageDialog(
						DetailDialog.getInstance(), 
						ResourceSupplier.get("msg.err.invalid.catego_name"), 
						ResourceSupplier.get("title.dialog.error"), 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
	
	private void setComponents() {
		// One constraints object is reused for every cell, so each add must reset any field an
		// earlier add changed. For example, gridwidth stays REMAINDER and fill stays BOTH until
		// they are set back.
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		
		JPanel main = new JPanel(new GridBagLayout());
		JLabel nameLabel = new JLabel(JarResourceSupplier.getIcon("img/doc-detail.png"));
		gbc.gridx = 0;
		gbc.gridy = 0;
		main.add(nameLabel, gbc);
		
		nameField_ = new JTextFieldWithPopup(category_.getCategoryName(), 25);
		gbc.gridx = 1;
		gbc.gridy = 0;
		main.add(nameField_, gbc);
		
		// info stays null when the file is missing or makeFile throws, and the blank placeholder
		// below takes its place.
		JComponent info = null;
		try {
			File extractFile = ExtractInfoList.makeFile(category_);
			if (extractFile.exists()) {
				// Turns the file's modification time in milliseconds into a four-digit year, month
				// and day separated by slashes, followed by 24-hour hours, minutes and seconds.
				StringBuffer sb = (new SimpleDateFormat("yyyy'/'MM'/'dd HH':'mm':'ss"))
					.format(new Date(extractFile.lastModified()), new StringBuffer(), new FieldPosition(0));
				info = new JLabel(
						new StringBuffer()
							.append(ResourceSupplier.get("item.last_searched"))
							.append(" : ")
							.append(sb.toString())
						.toString());
				info.setFont(UIManager.getFont("ToolTip.font"));
			}
		} catch (IOException e) {
			// ignores error.
		}
		if (info == null) {
			info = new JPanel();
			// The fixed-size empty panel keeps the layout of row 0 about the same whether or not a
			// date is shown.
			info.setPreferredSize(new Dimension(200, 30));
		}
		gbc.gridx = 2;
		gbc.gridy = 0;
		// The date label takes the rest of row 0, and weighty 1 gives it a share of any extra
		// height.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 1;
		main.add(info, gbc);
		
		JSeparator separator = new JSeparator();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 1;
		// The separator covers every column of row 1 and stretches both ways, so it draws across
		// the full width.
		gbc.fill = GridBagConstraints.BOTH;
		main.add(separator, gbc);
		
		lastIncluded_ = new JCheckBox(ResourceSupplier.get("item.last_ignored"));
		lastIncluded_.setSelected(category_.isLastIncluded());
		// The check boxes start at column 1, which lines them up under the name field rather than
		// under the icon.
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		main.add(lastIncluded_, gbc);
		
		wuWelded_ = new JCheckBox(ResourceSupplier.get("item.word-url_welded_text"));
		wuWelded_.setSelected(category_.isWelded());
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		main.add(wuWelded_, gbc);
		
		wpeWelded_ = new JCheckBox(ResourceSupplier.get("item.word-page-extract_welded_text"));
		wpeWelded_.setSelected(category_.isWpeWelded());
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		main.add(wpeWelded_, gbc);
		
		add(main);
	}
	
}
