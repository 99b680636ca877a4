/*
 * Panel that draws the image with a crosshair and the curve's points, and passes mouse and
 * keyboard input to its MapFrame. It keeps the pointer position xc, yc in panel pixels. Moves
 * report it through updatePos, and drags move the point that findNearest picks. Left click or
 * Shift+Enter calls selectPoint, and right click or Shift+Delete removes the last point. Shift
 * with an arrow key moves the pointer one pixel. Painting reads the frame's scale, point arrays
 * and count, and converts the stored image-pixel points to panel pixels.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class Map extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Pointer position in panel pixels, that is, image pixels times the frame's scale.
   */
  int                       xc, yc;

  MapFrame                  p;

  private void movepointer() {
    p.updatePos(xc, yc);
    repaint();
  }

  public Map(MapFrame mf) {
    p = mf;

    MouseMotionAdapter msml = new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        xc = e.getX();
        yc = e.getY();

        movepointer();
      }

      public void mouseDragged(MouseEvent e) {
        xc = e.getX();
        yc = e.getY();

        // If findNearest finds no point in range, it returns -1 and the drag changes nothing.
        int id = p.findNearest(xc, yc);

        if (id >= 0) {
          p.updatePoint(id, xc, yc);
          repaint();
        }
      }
    };

    MouseAdapter msa = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        xc = e.getX();
        yc = e.getY();

        if (e.getButton() == MouseEvent.BUTTON1) {
          p.selectPoint(xc, yc);
        }

        if (e.getButton() == MouseEvent.BUTTON3) {
          // Removes the most recently added point, wherever the pointer is.
          p.removePoint();
        }
        repaint();
      }
    };

    addMouseMotionListener(msml);
    addMouseListener(msa);

    AbstractAction mleft = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Key moves change the pointer without a mouse event, so movepointer refreshes both the
        // label and the crosshair.
        xc -= 1;
        movepointer();
      }
    };

    AbstractAction mright = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        xc += 1;
        movepointer();
      }
    };

    AbstractAction mup = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        yc -= 1;
        movepointer();
      }
    };

    AbstractAction mdown = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        yc += 1;
        movepointer();
      }
    };

    AbstractAction setmarker = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        p.selectPoint(xc, yc);
        repaint();
      }
    };

    AbstractAction delmarker = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        p.removePoint();
        repaint();
      }
    };

    // The bindings go on the frame's maps with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT. They therefore
    // fire while focus is anywhere inside that frame, not only on this panel.
    InputMap im = p.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap am = p.getActionMap();

    // The translation from a KeyStroke to
    // an Object (generally a String) is performed
    // by the InputMap
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK), "MoveLeft");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK), "MoveRight");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK), "MoveUp");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK), "MoveDown");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK), "SelectPoint");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_DOWN_MASK), "DeletePoint");

    am.put("MoveLeft", mleft);
    am.put("MoveRight", mright);
    am.put("MoveUp", mup);
    am.put("MoveDown", mdown);
    am.put("SelectPoint", setmarker);
    am.put("DeletePoint", delmarker);
  }

  public void paintComponent(Graphics g) {
    // Points are stored in unscaled image pixels and multiplied by f here. At scale 2, a point at
    // 50/30 is drawn at 100/60.
    double f = p.scale;

    double xa[] = p.x;
    double ya[] = p.y;

    super.paintComponent(g);

    Graphics2D g2d = (Graphics2D) g;
    g2d.drawImage(p.mapimage, 0, 0, this);

    Stroke crosshairstroke = new BasicStroke(1);
    g2d.setStroke(crosshairstroke);
    // Each crosshair line is 2000 times the scale in length, which covers 2000 image pixels at any
    // zoom.
    g2d.drawLine(xc, 0, xc, (int) (2000 * f));
    g2d.drawLine(0, yc, (int) (2000 * f), yc);

    Stroke curvestroke = new BasicStroke(1);
    g2d.setStroke(curvestroke);
    // The color is set after the crosshair is drawn, so the crosshair keeps the graphics' original
    // color.
    g2d.setColor(Color.RED);

    for (int i = 0; i < p.count; i++) {
      // Each point is drawn as a red plus 10 pixels across. From the second point on, a line also
      // joins each point to the one before it, in stored order.
      g2d.drawLine((int) (xa[i] * f) - 5, (int) (ya[i] * f), (int) (xa[i] * f) + 5, (int) (ya[i]
          * f));
      g2d.drawLine((int) (xa[i] * f), (int) (ya[i] * f) - 5, (int) (xa[i] * f), (int) (ya[i] * f)
          + 5);
      if (i > 0) {
        g2d.drawLine((int) (xa[i - 1] * f), (int) (ya[i - 1] * f), (int) (xa[i] * f), (int) (ya[i]
            * f));
      }
    }
  }

  @Override
  public Dimension getPreferredSize() {
    // Follows the current, possibly scaled, image so the scroll pane can scroll over all of it.
    return new Dimension(p.mapimage.getWidth(this), p.mapimage.getHeight(this));
  }

  @Override
  public Dimension getMaximumSize() {
    return new Dimension(1000, 900);
  }
}
