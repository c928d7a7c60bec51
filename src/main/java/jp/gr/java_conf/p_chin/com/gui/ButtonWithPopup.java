/*
 * Attaches a popup menu to an existing button, so that the menu opens either on the platform popup
 * trigger or, when the timer option is on, after the mouse is held down on the button for one
 * second. A single listener object handles both the mouse events and the timer's firing, and every
 * path goes through showPopup. showPopup does nothing for a disabled button or a menu that is
 * already visible.
 */
package jp.gr.java_conf.p_chin.com.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

public class ButtonWithPopup {

	public ButtonWithPopup(
		JButton target, JPopupMenu popup, boolean enable_timer
	) {
		this.popup_  = popup;
		this.button_ = target;

		final Popup p = new Popup(this);
		// The timer fires once, 1000 ms after it is started or restarted, and never repeats.
		p.timer = (enable_timer ? new Timer(1000, p) : null);
		if (enable_timer) {
			p.timer.setRepeats(false);
		}

		target.addMouseListener(p);
	}
	protected JButton button_;
	protected JPopupMenu popup_;

	private static class Popup extends MouseAdapter implements ActionListener {
		Timer timer;
		private final ButtonWithPopup owner;

		Popup(ButtonWithPopup owner) {
			this.owner = owner;
		}

		public void mouseClicked(MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				owner.showPopup(evt);
			}
		}

		public void mousePressed(MouseEvent evt) {
			// Without a timer, every press opens the menu at once. With one, an ordinary press
			// starts or restarts the countdown, and only a trigger press opens the menu
			// immediately.
			if ((timer != null) && (!evt.isPopupTrigger())) {
				if (timer.isRunning()) {
					timer.restart();
				} else {
					timer.start();
				}
			} else {
				owner.showPopup(evt);
			}
		}

		public void mouseReleased(MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				owner.showPopup(evt);
			}
			// Releasing the button or leaving it before the second elapses cancels the pending
			// popup.
			if ((timer != null) && timer.isRunning()) {
				timer.stop();
			}
		}

		public void mouseExited(MouseEvent evt) {
			if ((timer != null) && timer.isRunning()) {
				timer.stop();
			}
		}

		public void actionPerformed(ActionEvent evt) {
			// The timer path has no mouse event, so passing null makes showPopup anchor the menu
			// below the button.
			owner.showPopup(null);
		}
	}

	private void showPopup(MouseEvent evt) {
		if (!button_.isEnabled()) {
			return;
		}
		if (popup_.isVisible()) {
			return;
		}
		if ((evt != null) && evt.isPopupTrigger()) {
			popup_.show(button_, evt.getX(), evt.getY());
		} else {
			// Non-trigger openings place the menu at the button's left edge, just under its
			// preferred height; a button 24 pixels high shows it at (0, 24).
			int x = 0;
			Dimension ps = button_.getPreferredSize();
			int y = ps.height;
			if ((x >= 0) && (y >= 0)) {
				popup_.show(button_, x, y);
			}
		}
	}
}
