/*
 * Keeps a popup menu inside the bounds of the enclosing JFrame or JDialog. show walks up the
 * invoker's parents to find that window and converts the requested point to screen coordinates. It
 * then pulls the menu left or up when its preferred size would cross the window's right or bottom
 * edge, and converts the point back before calling the normal show. Without such a window, the
 * menu is shown at the requested point unchanged.
 */
package jp.gr.java_conf.p_chin.com.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

	public class JPopupMenuInsideFrame extends JPopupMenu {
		public void show(Component p_invoker, int p_x, int p_y) {
			Component root_pane, frame;
			root_pane = p_invoker;
			while ((root_pane != null) && 
				   (!(root_pane instanceof JFrame)) &&
				   (!(root_pane instanceof JDialog))) {
				root_pane = root_pane.getParent();
			}
			if (root_pane != null) {
				frame = root_pane;
			} else {
				super.show(p_invoker, p_x, p_y);
				return;
			}

			Point  popup_point;
			Dimension popup_size;
			Rectangle frame_rect;
			int left_x, right_x, top_y, bottom_y;

			popup_point = new Point(0, 0);
			popup_point.setLocation(p_x, p_y);
			popup_size  = getPreferredSize();

			SwingUtilities.convertPointToScreen(popup_point, p_invoker);
			frame_rect = frame.getBounds();
			
			if ((popup_point.x + popup_size.width) > 
					(frame_rect.x + frame_rect.width)) {
				right_x = frame_rect.x + frame_rect.width;
				// A shifted menu ends 5 pixels short of the edge; with the frame's right edge at
				// 800 and a menu 200 wide, left_x becomes 595.
				left_x  = right_x - popup_size.width - 5;
			} else {
				left_x = popup_point.x;
			}
			if ((popup_point.y + popup_size.height) > 
					(frame_rect.y + frame_rect.height)) {
				bottom_y = frame_rect.y + frame_rect.height;
				top_y    = bottom_y - popup_size.height - 5;
			} else {
				top_y = popup_point.y;
			}

			// If either shifted coordinate would be negative on screen, both shifts are dropped
			// and the original point is used.
			if ((left_x >= 0) && (top_y >= 0)) {
				popup_point.x = left_x;
				popup_point.y = top_y;
			}

			SwingUtilities.convertPointFromScreen(popup_point, p_invoker);

			super.show(p_invoker, popup_point.x, popup_point.y);
		}
	}
