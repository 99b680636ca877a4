/*
 * Internal frame that holds one loaded image, the digitized curve and the calibration dialog. The
 * curve is kept in x and y as unscaled image pixels, with count valid entries. Incoming panel
 * positions are divided by scale before storing, and Map multiplies them back when painting.
 * Calibrate sets the dialog's doCalibration flag so the next map selections go to the dialog. Once
 * the dialog's Converter exists, it turns positions into axis values for the position label and
 * for Dump Data. Dump Data writes one "x y" line per point. Zoom rescales the original image, and
 * the stored curve stays aligned with it.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class MapFrame extends JInternalFrame {

  Converter                      converter      = null;

  boolean                        doCalibration  = false;

  private static final long      serialVersionUID = 1L;

  /**
   * Current zoom factor: panel pixel equals image pixel times scale.
   */
  double                         scale;

  int                            width;

  int                            height;

  JLabel                         pos;

  JButton                        zoomin         = new JButton("Zoom In");

  JButton                        zoomout        = new JButton("Zoom Out");

  JButton                        calibrate      = new JButton("Calibrate");

  JButton                        resetcurve     = new JButton("Reset Curve");

  JButton                        dumpdata       = new JButton("Dump Data");

  JPanel                         buttons;

  JFileChooser                   fc;

  /**
   * The original is kept unscaled so each zoom scales from it, not from an earlier scaled copy.
   */
  BufferedImage                  mapimageori;

  Image                          mapimage;

  JScrollPane                    scrollpane;

  Map                            mappanel;

  private GetCalibration calibration;

  /**
   * addPoint doubles both arrays when they are full.
   */
  double[]                       x              = new double[1000];

  double[]                       y              = new double[1000];

  /**
   * Number of valid points. Entries at or past it are ignored.
   */
  int                            count;

  /**
   * Scientific notation with three decimals; 0.05 shows as 5.000E-2.
   */
  final DecimalFormat            format         = new DecimalFormat("0.000E0");

  public MapFrame(String path, String filename) {
    super(filename, true, true, true, true);

    setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));

    scale = 1;
    count = 0;

    fc = new JFileChooser();
    fc.setApproveButtonText("Save");
    fc.setDialogTitle("Save Data");

    try {
      // Any read failure, also a format ImageIO does not know (null), ends the whole program.
      mapimageori = ImageIO.read(new File(path + "/" + filename));
      if (mapimageori == null) { throw new IOException("Unknown image format"); }
      height = mapimageori.getHeight();
      width = mapimageori.getWidth();
      mapimage = mapimageori;
    } catch (IOException e) {
      System.out.println("Cannot load image");
      e.printStackTrace();
      System.exit(1);
    }

    mappanel = new Map(this);

    pos = new JLabel("Raw Coordinates: /");

    pos.setAlignmentX(Component.CENTER_ALIGNMENT);

    zoomin.setAlignmentX(Component.CENTER_ALIGNMENT);
    zoomout.setAlignmentX(Component.CENTER_ALIGNMENT);
    calibrate.setAlignmentX(Component.CENTER_ALIGNMENT);
    resetcurve.setAlignmentX(Component.CENTER_ALIGNMENT);
    dumpdata.setAlignmentX(Component.CENTER_ALIGNMENT);

    scrollpane = new JScrollPane(mappanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    Container cp = getContentPane();
    cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));

    buttons = new JPanel();
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));

    zoomin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        rescaleMap(2.0);
      }
    });

    zoomout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        rescaleMap(0.5);
      }
    });

    calibrate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only raises the flag. The dialog opens on the next map selection.
        calibration.doCalibration = true;
        // updatePos re-enables the button once the dialog clears the flag after the second pair.
        calibrate.setEnabled(false);
      }
    });

    resetcurve.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only the count is reset. Old values are overwritten as new points are added.
        count = 0;
        repaint();
      }
    });

    dumpdata.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        savedata();
      }
    });

    buttons.add(zoomin);
    buttons.add(zoomout);
    buttons.add(calibrate);
    buttons.add(resetcurve);
    buttons.add(dumpdata);

    add(buttons);
    add(pos);
    add(scrollpane);

    pack();

    setLocation(100, 100);

    // Created last. The listeners above only reach the dialog when events fire.
    calibration = new GetCalibration(this);
  }

  void rescaleMap(double s) {
    // Scales from the original by the new total factor. At scale 1, Zoom In builds a double-size
    // image and sets scale to 2.
    mapimage = mapimageori.getScaledInstance((int) (width * scale * s),
        (int) (height * scale * s), Image.SCALE_DEFAULT);
    scale = scale * s;

    mappanel.repaint();
    // Resizes the panel to its new preferred size, which follows the rescaled image.
    mappanel.setSize(mappanel.getPreferredSize());
  }

  public int findNearest(int xc, int yc) {
    // dmin starts at 300, so only squared distances below it are considered. A match is returned
    // only below 50, which is about 7 panel pixels.
    double dmin = 300;
    int idmin = -1;

    for (int i = 0; i < count; i++) {
      // Squared distance in panel pixels, with each stored point scaled up to the current zoom.
      double d = (xc - x[i] * scale) * (xc - x[i] * scale) + (yc - y[i] * scale)
          * (yc - y[i] * scale);

      // The strict comparison means ties keep the earlier index.
      if (dmin > d) {
        dmin = d;
        idmin = i;
      }
    }

    if (dmin < 50) {
      return idmin;
    } else {
      return -1;
    }
  }

  void updatePos(int xc, int yc) {
    // Keeps Calibrate disabled while a calibration is in progress.
    calibrate.setEnabled(!calibration.doCalibration);

    // Divides by scale to get image pixels; at scale 2, pointer 100 gives raw 50.
    double xr = xc / scale;
    double yr = yc / scale;

    if (calibration.getConverter() == null) {
      pos.setText("Raw Coordinates: " + (int) xr + "/" + (int) yr);
    } else {
      pos.setText("Calibrated Coordinates: " + format.format(calibration.getConverter().getX(xr))
          + "/" + format.format(calibration.getConverter().getY(yr)));
    }
  }

  void selectPoint(int xc, int yc) {

    if (calibration.doCalibration) {
      // The dialog receives image pixels, the same units as the stored points, so a calibration
      // stays valid at any zoom.
      calibration.setXY(xc / scale, yc / scale);

      calibration.setAlwaysOnTop(true);
      calibration.setVisible(true);
    } else {
      addPoint(xc, yc);
    }
  }

  void addPoint(int xc, int yc) {
    // Grows by doubling when full, from 1000 to 2000, then to 4000.
    if (count == x.length) {
      x = Arrays.copyOf(x, 2 * count);
      y = Arrays.copyOf(y, 2 * count);
    }
    x[count] = xc / scale;
    y[count] = yc / scale;

    count++;
  }

  void updatePoint(int idx, int xc, int yc) {
    // idx comes from findNearest, which only returns indices below count.
    x[idx] = xc / scale;
    y[idx] = yc / scale;
  }

  void removePoint() {
    // Removes only the last point. An empty curve stays empty.
    if (count > 0) {
      count--;
    }
  }

  void savedata() {
    String filename = null;
    String fpath;

    PrintWriter ou = null;

    // The open dialog is used with its button relabeled Save, so choosing a new name also
    // proceeds.
    if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      filename = fc.getSelectedFile().getName();
      fpath = fc.getCurrentDirectory().toString();

      if (fc.getSelectedFile().exists()) {
        // Only Yes goes on to overwrite; No or closing the dialog keeps the file.
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null,
            "Overwrite existing file ?", "Warning", JOptionPane.YES_NO_OPTION)) {
          return;
        }
      }

      try {
        ou = new PrintWriter(new BufferedWriter(new FileWriter(fpath + "/" + filename)));
      } catch (IOException e) {
        System.err.println("Cannot open file");
        return;
      }

      if (ou != null) {
        for (int i = 0; i < count; i++) {
            // Without a calibration, raw image pixels are written. With one, the converter's axis
            // values are written.
            if(calibration.getConverter() == null) {
          ou.println(x[i] + " " + y[i]);
            } else {
                ou.println(calibration.getConverter().getX(x[i]) + " " + calibration.getConverter().getY(y[i]));
            }
        }
        ou.close();
        // PrintWriter does not throw IOExceptions, so write failures are only detected through
        // checkError after close.
        if (ou.checkError()) {
          System.err.println("Cannot write file");
        }
      }
    }
  }

}
