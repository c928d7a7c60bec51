/*
 * Shows an undecorated window holding a single text label, centred over a given owner, until close
 * is called. Both constructors create the window for their owner type and then share init, which
 * fills, sizes and positions it; show makes it visible and close disposes it.
 */
package jp.gr.java_conf.p_chin.com.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;

import javax.swing.JWindow;

public class BlockOutDialog {

	/**
	 * コンストラクタ
	 * @param owner 親となるFrame
	 * @param complete_message ブロックアウトダイアログに表示するメッセージ
	 */
	public BlockOutDialog(Frame owner, String complete_message) {
		window_ = new JWindow(owner);
		init(owner, complete_message);
	}

	/**
	 * コンストラクタ
	 * @param owner 親となるWindow
	 * @param complete_message ブロックアウトダイアログに表示するメッセージ
	 */
	public BlockOutDialog(Window owner, String complete_message) {
		window_ = new JWindow(owner);
		init(owner, complete_message);
	}

	private void init(Component owner, String complete_message) {
		Container contentPane = window_.getContentPane();
		contentPane.add(new Label(complete_message));
		// pack must run before setLocationRelativeTo so that the centring uses the label's real
		// size.
		window_.pack();
		window_.setLocationRelativeTo(owner);
	}

	public void show() { window_.show(); }

	public void close() { window_.dispose(); }

	private JWindow window_ = null;
}
