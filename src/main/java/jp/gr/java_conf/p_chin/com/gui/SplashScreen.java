/*
 * Displays an image in a borderless window with a raised bevel, centred on the screen, until close
 * disposes it. Centring uses the label's preferred size, computed before the window is packed.
 */
package jp.gr.java_conf.p_chin.com.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashScreen {
	public SplashScreen(String filename) {
		this(new ImageIcon(filename));
	}

	public SplashScreen(Icon icon) {
		JLabel contents = new JLabel(icon);
		contents.setBorder(BorderFactory.createRaisedBevelBorder());
		window_.getContentPane().add(contents);
		Dimension window_size = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension contents_size = contents.getPreferredSize();
		// Half-sizes give the top-left corner; a 400x300 image on a 1920x1080 screen goes to (760,
		// 390).
		window_.setLocation(
			(window_size.width/2) - (contents_size.width/2),
			(window_size.height/2) - (contents_size.height/2)
		);
		window_.pack();
	}

	public void show() { window_.show(); }

	public void close() { window_.dispose(); }

	private JWindow window_ = new JWindow();
}
