/*
 * Starts an HTML link drag in the editor pane through its TransferHandler, and ignores every other
 * press or drag. A press on a character inside an <a> element with button 1 down arms the drag.
 * The press event is remembered until a drag moves past the gesture threshold, which is when the
 * export is started. That export uses the original press event, and then the linked element under
 * the current pointer is selected. mousePressed has to run before mouseDragged can act, and a
 * release or a new press disarms it.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import sun.awt.dnd.SunDragSourceContextPeer;

class JEditorPaneDragController implements MouseListener, MouseMotionListener {
  private JEditorPane editor_;

  /**
   * Press event that armed the pending drag, or null when none is pending; only mousePressed sets
   * it, and a press, a release or a started export clears it.
   */
  private MouseEvent dndArmedEvent_= null;

  private static int motionThreshold_;

  JEditorPaneDragController(JEditorPane editor) {
    editor_= editor;
  }

  static {
    // Read once per class load; a missing property (null) or a non-Integer value throws here and
    // falls back to 5 pixels.
    try {
      motionThreshold_=
        ((Integer) Toolkit.getDefaultToolkit()
                          .getDesktopProperty("DnD.gestureMotionThreshold"))
          .intValue();
    }
    catch (Exception e) {
      motionThreshold_= 5;
    }
  }

  /**
   * Returns ACTION_NONE unless button 1 is held, otherwise derives the action from the modifier
   * keys and the source actions the editor's transfer handler offers.
   */
  protected int mapDragOperationFromModifiers(MouseEvent e) {
    int modifiersEx= e.getModifiersEx();

    if ((modifiersEx & InputEvent.BUTTON1_DOWN_MASK) != InputEvent.BUTTON1_DOWN_MASK) {
      return DnDConstants.ACTION_NONE;
    }

    return SunDragSourceContextPeer.convertModifiersToDropAction(
      modifiersEx,
      editor_.getTransferHandler().getSourceActions(editor_));
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    // Cleared first so a press outside a link never leaves an earlier armed event behind.
    dndArmedEvent_= null;
    if (isDragPossible(e)) {
      int dragAction= mapDragOperationFromModifiers(e);
      if (dragAction != DnDConstants.ACTION_NONE) {
        dndArmedEvent_= e;
        e.consume();
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    dndArmedEvent_= null;
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    if (dndArmedEvent_ == null) {
      return;
    }

    // Consumed even while still inside the threshold, so an armed gesture is kept from later
    // listeners that check isConsumed.
    e.consume();

    int dragAction= mapDragOperationFromModifiers(e);
    if (dragAction == DnDConstants.ACTION_NONE) {
      return;
    }

    // don't initiate the drag unless we're outside the threshold
    int initialX= dndArmedEvent_.getX();
    int initialY= dndArmedEvent_.getY();
    int currentX= e.getX();
    int currentY= e.getY();
    int diffX= Math.abs(currentX - initialX);
    int diffY= Math.abs(currentY - initialY);
    // A move past the threshold on either axis starts the drag: with threshold 5 and a press at
    // (10,10), a drag to (16,12) gives diffX 6 and exports, while (15,14) waits.
    if ((diffX > motionThreshold_) || (diffY > motionThreshold_)) {
      editor_.getTransferHandler().exportAsDrag(editor_,
                                                dndArmedEvent_,
                                                dragAction);
      // Disarmed so the remaining drag events of the same gesture don't export again.
      dndArmedEvent_= null;
      // Selects the element under the current pointer, not the press point, by placing the caret
      // at its start and moving it to its end; offsets the editor rejects are ignored.
      Element pointedElement= getPointedElement(e);
      if (pointedElement != null) {
        try {
          editor_.setCaretPosition(pointedElement.getStartOffset());
          editor_.moveCaretPosition(pointedElement.getEndOffset());
        }
        catch (IllegalArgumentException err) {
        }
      }
    }
  }

  public void mouseMoved(MouseEvent e) {
  }

  // ------------------------ controller -------------------------

  protected boolean isDragPossible(MouseEvent e) {
    // no transfer handler, nothing to export
    if (editor_.getTransferHandler() == null) {
      return false;
    }

    // only elements inside a link can be dragged
    Element pointedElement= getPointedElement(e);
    if (pointedElement == null) {
      return false;
    }

    // Character elements inside an <a> tag carry an HTML.Tag.A attribute holding the link's
    // attributes, so its presence marks a link.
    AttributeSet attrs= (AttributeSet) pointedElement.getAttributes()
      .getAttribute(HTML.Tag.A);
    return attrs != null;
  }

  protected Element getPointedElement(MouseEvent e) {
    Point p= new Point(e.getX(), e.getY());
    // viewToModel yields a negative value when the point maps to no model position.
    int loc= editor_.viewToModel(p);
    if (loc < 0) {
      return null;
    }
    // The cast requires that the editor holds an HTMLDocument.
    HTMLDocument document= (HTMLDocument) editor_.getDocument();

    return document.getCharacterElement(loc);
  }
}
