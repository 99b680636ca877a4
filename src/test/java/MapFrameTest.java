/*
 * Exercises MapFrame on a black 200 by 100 PNG. Synthetic mouse events go straight to its panel,
 * and its Shift key actions are called directly. The tests then read back the status text, the
 * point arrays x and y, count and the calibration dialog's fields. The helpers build on each
 * other: calibrate uses click and dialog, and dump drives the chooser and the overwrite question.
 */
import static java.awt.event.MouseEvent.BUTTON1;
import static java.awt.event.MouseEvent.BUTTON3;
import static java.awt.event.MouseEvent.MOUSE_CLICKED;
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapFrameTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private MapFrame frame;

  @Before
  public void open() throws Exception {
    ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", dir.newFile("plot.png"));
    Gui.onEdt(() -> frame = new MapFrame(dir.getRoot().toString(), "plot.png"));
  }

  @After
  public void close() throws Exception {
    Gui.closeWindows();
  }

  private void mouse(int id, int button, int x, int y) throws Exception {
    // Dispatched to mappanel on the event thread with click count 1 and no modifiers, so no real
    // mouse or focus is needed.
    Gui.onEdt(() -> frame.mappanel.dispatchEvent(new MouseEvent(frame.mappanel, id, 0, 0, x, y, 1, false, button)));
  }

  private void click(int x, int y) throws Exception {
    mouse(MOUSE_CLICKED, BUTTON1, x, y);
  }

  private void shift(int key) throws Exception {
    Gui.onEdt(() -> {
      // Runs the action bound to Shift plus the key directly, without keyboard focus.
      Object name = frame.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
          .get(KeyStroke.getKeyStroke(key, InputEvent.SHIFT_DOWN_MASK));
      frame.getActionMap().get(name).actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null));
    });
  }

  private GetCalibration dialog(String title) throws Exception {
    return Gui.find(GetCalibration.class, d -> d.getTitle().equals(title));
  }

  /** Clicks Calibrate, then each raw point with its typed values. */
  private void calibrate(int[] raw, String[] typed, boolean logy) throws Exception {
    Gui.onEdt(frame.calibrate::doClick);
    for (int i = 0; i < 2; i++) {
      click(raw[2 * i], raw[2 * i + 1]);
      GetCalibration d = dialog("Get coordinate " + (i + 1));
      int n = i;
      Gui.onEdt(() -> {
        d.xin.setText(typed[2 * n]);
        d.yin.setText(typed[2 * n + 1]);
        if (logy && n == 0) {
          d.CheckBoxlogy.doClick();
        }
        d.ok.doClick();
      });
    }
  }

  private void assertPoint(int i, double x, double y) {
    // Delta 0: stored values must equal the expected numbers exactly.
    assertEquals(x, frame.x[i], 0);
    assertEquals(y, frame.y[i], 0);
  }

  @Test
  public void mouseMoveShowsRawCoordinates() throws Exception {
    mouse(MOUSE_MOVED, 0, 30, 40);
    assertEquals("Raw Coordinates: 30/40", frame.pos.getText());
  }

  @Test
  public void zoomRescalesTheImageButNotThePoints() throws Exception {
    Gui.onEdt(frame.zoomin::doClick);
    // Zoom in doubles 200x100 to 400x200, and raw coordinates are panel ones halved, so panel
    // 100/60 reads 50/30.
    assertEquals(new Dimension(400, 200), frame.mappanel.getPreferredSize());
    mouse(MOUSE_MOVED, 0, 100, 60);
    assertEquals("Raw Coordinates: 50/30", frame.pos.getText());
    click(100, 60);
    assertPoint(0, 50, 30);

    Gui.onEdt(() -> {
      frame.zoomout.doClick();
      frame.zoomout.doClick();
    });
    // Two zoom-outs halve twice, to 100x50; panel 25/15 times 2 is again 50/30, and the stored
    // point is unchanged.
    assertEquals(new Dimension(100, 50), frame.mappanel.getPreferredSize());
    mouse(MOUSE_MOVED, 0, 25, 15);
    assertEquals("Raw Coordinates: 50/30", frame.pos.getText());
    assertPoint(0, 50, 30);
  }

  @Test
  public void calibrationShowsFittedCoordinates() throws Exception {
    // Raw (20,80) becomes (1,10) and raw (120,30) becomes (11,1000), y in log10. Raw (70,55) is
    // halfway on both axes: x is 6, and log10 y is halfway between 1 and 3, so y is 100.
    // Calibration clicks add no point.
    calibrate(new int[] {20, 80, 120, 30}, new String[] {"1", "10", "11", "1000"}, true);
    mouse(MOUSE_MOVED, 0, 70, 55);
    assertEquals("Calibrated Coordinates: 6.000E0/1.000E2", frame.pos.getText());
    assertEquals(0, frame.count);
  }

  @Test
  public void clicksAndDragsEditTheCurve() throws Exception {
    // After the right click, two points remain, with the one near (50,50) at index 1; a drag at
    // (53,54) moves it there, and a drag at (70,70) leaves it.
    click(10, 10);
    click(50, 50);
    click(90, 20);
    mouse(MOUSE_CLICKED, BUTTON3, 0, 0);
    assertEquals(2, frame.count);
    mouse(MOUSE_DRAGGED, 0, 53, 54);
    assertPoint(1, 53, 54);
    mouse(MOUSE_DRAGGED, 0, 70, 70);
    assertPoint(1, 53, 54);
    Gui.onEdt(frame.resetcurve::doClick);
    assertEquals(0, frame.count);
  }

  @Test
  public void shiftKeysMoveSelectAndDelete() throws Exception {
    // Each Shift arrow moves one pixel: 30/40 goes to 32/41, then back to 31/40, where Shift+Enter
    // adds a point and Shift+Delete removes it.
    mouse(MOUSE_MOVED, 0, 30, 40);
    shift(KeyEvent.VK_RIGHT);
    shift(KeyEvent.VK_RIGHT);
    shift(KeyEvent.VK_DOWN);
    assertEquals("Raw Coordinates: 32/41", frame.pos.getText());
    shift(KeyEvent.VK_LEFT);
    shift(KeyEvent.VK_UP);
    shift(KeyEvent.VK_ENTER);
    assertEquals(1, frame.count);
    assertPoint(0, 31, 40);
    shift(KeyEvent.VK_DELETE);
    assertEquals(0, frame.count);

    // In calibrate mode Shift+Enter hands the position to the first dialog as xtmp/ytmp instead of
    // adding a point.
    Gui.onEdt(frame.calibrate::doClick);
    shift(KeyEvent.VK_ENTER);
    GetCalibration d = dialog("Get coordinate 1");
    assertEquals(31, d.xtmp, 0);
    assertEquals(40, d.ytmp, 0);
    assertEquals(0, frame.count);
  }

  private void dump(File out, String answer) throws Exception {
    // Answer null means no overwrite question is expected; "close" shuts that dialog through its
    // window, and any other value clicks the button with that text.
    SwingUtilities.invokeLater(frame.dumpdata::doClick);
    JFileChooser fc = Gui.find(JFileChooser.class, c -> true);
    Gui.onEdt(() -> {
      fc.setSelectedFile(out);
      fc.approveSelection();
    });
    if (answer != null) {
      JOptionPane pane = Gui.find(JOptionPane.class, p -> "Overwrite existing file ?".equals(p.getMessage()));
      if (answer.equals("close")) {
        Window w = SwingUtilities.getWindowAncestor(pane);
        Gui.onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
      } else {
        Gui.onEdt(Gui.find(JButton.class, b -> answer.equals(b.getText()))::doClick);
      }
    }
    // Lets queued events finish before the caller reads the file.
    Gui.onEdt(() -> {});
  }

  @Test
  public void dumpDataWritesOneLineAPoint() throws Exception {
    // Uncalibrated, the dump writes raw coordinates, one "x y" line a point.
    click(10, 20);
    click(30, 40);
    File out = new File(dir.getRoot(), "data.txt");
    dump(out, null);
    assertEquals(Arrays.asList("10.0 20.0", "30.0 40.0"), Files.readAllLines(out.toPath()));

    // The fit maps raw (10,20) to (20,-20) and (30,40) to (60,-40); No or closing the question
    // leaves the file, and only Yes rewrites it with these values.
    calibrate(new int[] {10, 20, 30, 40}, new String[] {"20", "-20", "60", "-40"}, false);
    dump(out, "No");
    assertEquals(Arrays.asList("10.0 20.0", "30.0 40.0"), Files.readAllLines(out.toPath()));
    dump(out, "close");
    assertEquals(Arrays.asList("10.0 20.0", "30.0 40.0"), Files.readAllLines(out.toPath()));
    dump(out, "Yes");
    assertEquals(Arrays.asList("20.0 -20.0", "60.0 -40.0"), Files.readAllLines(out.toPath()));
  }

  @Test
  public void calibrationDialogKeepsItsPointOnBadTextOrCancel() throws Exception {
    Gui.onEdt(frame.calibrate::doClick);
    click(10, 20);
    GetCalibration d = dialog("Get coordinate 1");
    Gui.onEdt(() -> {
      d.xin.setText("ten");
      // Bad text makes ok throw NumberFormatException, caught here so the event-thread call does
      // not fail; the dialog stays open on point 1.
      try {
        d.ok.doClick();
      } catch (NumberFormatException expected) {
      }
    });
    assertTrue(d.isVisible());
    assertEquals("Get coordinate 1", d.getTitle());

    Gui.onEdt(d.cancel::doClick);
    assertFalse(d.isVisible());
    // After Cancel, a new click reopens the same dialog for point 1, and it records this click's
    // raw x, 15, not 10.
    click(15, 25);
    dialog("Get coordinate 1");
    Gui.onEdt(() -> {
      d.xin.setText("1");
      d.ok.doClick();
    });
    assertEquals("Get coordinate 2", d.getTitle());
    assertEquals(15, d.x[0], 0);
  }

  @Test
  public void removeOnEmptyCurveAndReachOfFindNearest() throws Exception {
    mouse(MOUSE_CLICKED, BUTTON3, 0, 0);
    assertEquals(0, frame.count);
    click(50, 50);
    click(60, 50);
    // Points at (50,50) and (60,50): (57,50) is nearer the second, (46,45) is in reach of the
    // first, and (45,45), one pixel further on x, gives -1.
    assertEquals(1, frame.findNearest(57, 50));
    assertEquals(0, frame.findNearest(46, 45));
    assertEquals(-1, frame.findNearest(45, 45));
  }

  @Test
  public void converterFitsLinearAndLog10() {
    // The expected values fit x in log10 from raw 0 to 1 and raw 30 to 1000, so raw 20, two thirds
    // along, gives 100; and y linear from raw 0 to 5 and raw 10 to 15, so raw 5 gives 10.
    Converter c = new Converter(1, 0, new double[] {1, 1000}, new double[] {5, 15}, new double[] {0, 30},
        new double[] {0, 10});
    assertEquals(100, c.getX(20), 1e-9);
    assertEquals(10, c.getY(5), 1e-9);
  }
}
