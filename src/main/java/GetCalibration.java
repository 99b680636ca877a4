/*
 * Dialog that collects two calibration pairs and builds a Converter from them. Each pair is a raw
 * image point, set by setXY, plus the axis values typed into the two fields. MapFrame sets
 * doCalibration, then on each map selection calls setXY and shows the dialog. Each Ok stores the
 * pair at index count, closes the dialog and advances. After the second Ok it clears
 * doCalibration, resets count and replaces the Converter that getConverter returns. The log scale
 * boxes toggle logx and logy and stay disabled between the two pairs.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class GetCalibration extends JDialog {
  int count   = 0;

  int logx    = 0;

  int logy    = 0;

  /**
   * Stays -1 until setXY supplies a raw point in unscaled image pixels.
   */
  double xtmp = -1;

  double ytmp = -1;

  /**
   * Read by MapFrame to send map selections here instead of adding curve points.
   */
  public boolean doCalibration      = false;

  /**
   * Raw positions of the two reference points. xp and yp hold the typed values at the same index.
   */
  double[] x                        = new double[2];

  double[] y                        = new double[2];

  double[] xp                       = new double[2];

  double[] yp                       = new double[2];

  JPanel buttonpanel;

  JPanel coordpanel;

  JButton ok;

  JButton cancel;

  JTextField xin, yin;

  JCheckBox CheckBoxlogx;

  JCheckBox CheckBoxlogy;

  JLabel xfield;

  JLabel yfield;

  /**
   * Null until two pairs are entered. While it is null, MapFrame shows and writes raw coordinates.
   */
  Converter res = null;

  public GetCalibration(final MapFrame p) {
    if (p != null) {
      Dimension d = p.getSize();
      Point lp = p.getLocation();

      // Offsets the dialog from the frame's corner by a quarter of the frame's size.
      setLocation(lp.x + d.width / 4, lp.y + d.height / 4);
    }

    setTitle("Get coordinate 1");
    Container cp = getContentPane();
    cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));

    xfield = new JLabel("x = ");
    yfield = new JLabel("y = ");

    CheckBoxlogx = new JCheckBox("log scale", logx == 1);
    CheckBoxlogy = new JCheckBox("log scale", logy == 1);

    CheckBoxlogx.setToolTipText("Chose logarithmic scale for x axis");
    CheckBoxlogy.setToolTipText("Chose logarithmic scale for y axis");

    xin = new JTextField();
    yin = new JTextField();

    xin.setHorizontalAlignment(SwingConstants.LEFT);
    xin.setText("0");
    xin.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    xin.setMinimumSize(new Dimension(60, 19));
    xin.setPreferredSize(new Dimension(60, 19));

    yin.setHorizontalAlignment(SwingConstants.LEFT);
    yin.setText("0");
    yin.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    yin.setMinimumSize(new Dimension(35, 19));
    yin.setPreferredSize(new Dimension(41, 19));

    ok = new JButton("Ok");
    cancel = new JButton("Cancel");

    CheckBoxlogx.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Flips the flag instead of reading the box state. The flag and the box start off
        // together, and every click changes both.
        if (logx == 0) {
          logx = 1;
        } else {
          logx = 0;
        }
      }
    });

    CheckBoxlogy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (logy == 0) {
          logy = 1;
        } else {
          logy = 0;
        }
      }
    });

    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        x[count] = xtmp;
        y[count] = ytmp;

        // Non-numeric text makes parseDouble throw. The dialog then stays open and count does not
        // advance.
        xp[count] = Double.parseDouble(xin.getText());
        yp[count] = Double.parseDouble(yin.getText());

        dispose();
        count++;

        // Disabled after the first pair so both pairs use the same scale choice.
        CheckBoxlogy.setEnabled(false);
        CheckBoxlogx.setEnabled(false);

        if (count == 2) {
          count = 0;
          doCalibration = false;
          // Converter computes its coefficients immediately, so a later calibration overwriting
          // these arrays does not change it.
          res = new Converter(logx, logy, xp, yp, x, y);
          CheckBoxlogy.setEnabled(true);
          CheckBoxlogx.setEnabled(true);
        }

        // The title names the next point: 2 after the first Ok, and 1 again after the second.
        setTitle("Get coordinate " + (count + 1));
      }
    });

    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel leaves count and doCalibration unchanged, so the next map selection reopens the
        // dialog for the same point.
        dispose();
      }
    });

    buttonpanel = new JPanel();
    buttonpanel.add(xfield);
    buttonpanel.add(xin);
    buttonpanel.add(CheckBoxlogx);

    buttonpanel.add(yfield);
    buttonpanel.add(yin);
    buttonpanel.add(CheckBoxlogy);

    buttonpanel.add(ok);
    buttonpanel.add(cancel);

    cp.add(buttonpanel);

    pack();
    setAlwaysOnTop(true);
  }

  public void setXY(double xtmp, double ytmp) {
    this.xtmp = xtmp;
    this.ytmp = ytmp;
  }

  public Converter getConverter() {
    return res;
  }
}
