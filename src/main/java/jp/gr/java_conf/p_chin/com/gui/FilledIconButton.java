/*
 * Builds icon buttons with a one-pixel margin in place of the default, from a file name, URL, Icon
 * or Action, optionally with a tooltip. The Action form takes its tooltip from the action's name
 * and clears the label text, so only the icon shows. getAlignmentY fixes vertical alignment at the
 * centre.
 */
package jp.gr.java_conf.p_chin.com.gui;

import java.awt.Insets;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * 余白を詰めてアイコンを表示するボタン。
 */
public class FilledIconButton extends JButton {
	public FilledIconButton(String icon) {
		this(icon, null);
	}

	public FilledIconButton(URL icon) {
		this(icon, null);
	}

	public FilledIconButton(Icon icon) {
		this(icon, null);
	}

	public FilledIconButton(String icon, String tip) {
		// The string is treated as a file name and loaded by ImageIcon.
		super(new ImageIcon(icon));
		setMargin(new Insets(1, 1, 1, 1));

		if (tip != null) {
			setToolTipText(tip);
		}
	}

	public FilledIconButton(URL icon, String tip) {
		super(new ImageIcon(icon));
		setMargin(new Insets(1, 1, 1, 1));

		if (tip != null) {
			setToolTipText(tip);
		}
	}

	public FilledIconButton(Icon icon, String tip) {
		super(icon);
		setMargin(new Insets(1, 1, 1, 1));

		if (tip != null) {
			setToolTipText(tip);
		}
	}


	public FilledIconButton(Action action)  {
		super(action);

		String tip = (String) action.getValue(Action.NAME);
		if (tip != null) {
			setToolTipText(tip);
		}

		// This must follow super(action), because that constructor copies the action's name into
		// the button text.
		setText(null);
		setMargin(new Insets(1, 1, 1, 1));
	}

	public float getAlignmentY() { return 0.5f; }
}
