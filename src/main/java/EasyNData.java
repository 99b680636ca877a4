/*
 * Builds the main window, a frame whose content is a desktop pane, with a File menu. Both menu
 * items share one listener, which chooses the action by the item's text. Open image shows a file
 * chooser filtered to common image suffixes. On approval it opens the picked file in a new
 * MapFrame added to the desktop. Exit ends the program.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

public class EasyNData {

	private JFrame f;

	private Container cp;

	private JDesktopPane desktop;

	private JMenuBar mainmenu;

	private JMenu filemenu;

	private JMenuItem openimg, quit;

	private ActionListener al;

	private FileFilter filefilter;

	private JFileChooser fc;

	private void openfile() {

		// The dialog is parented to the desktop. Cancelling it leaves the desktop unchanged.
		if (fc.showOpenDialog(desktop) == JFileChooser.APPROVE_OPTION) {
			String filename = fc.getSelectedFile().getName();
			// The directory and the bare name are passed separately, and MapFrame joins them with
			// a slash to read the image.
			String fpath = fc.getCurrentDirectory().toString();

			MapFrame mf = new MapFrame(fpath, filename);
			mf.setSize(new Dimension(600, 600));
			mf.setVisible(true);
			desktop.add(mf);
		}
	}

	private void setupfilechooser() {
		filefilter = new FileFilter() {

			@Override
			public boolean accept(File f) {
				// Directories pass so the user can browse into them.
				if (f.isDirectory()) { return true; }

				// Only the end of the lowercased name is checked, with no dot required, and file
				// contents are never examined.
				String ex = f.getName().toLowerCase();

				if ((ex.endsWith("gif")) || (ex.endsWith("bmp")) || (ex.endsWith("jpeg")) || (ex.endsWith("jpg")) || (ex.endsWith("png"))) {
					return true;
				}

				return false;
			}

			@Override
			public String getDescription() {
				return "gif, bmp, jpeg, png";
			}
		};

		fc = new JFileChooser();
		// Added as a choosable filter, so the chooser's accept-all filter stays selectable.
		fc.addChoosableFileFilter(filefilter);

	}

	private void menulistener() {
		al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String st = ((JMenuItem) e.getSource()).getText();
				// The item text selects the action, so renaming a menu item also means changing
				// the matching string here.
				if (st == "Exit") {
					System.exit(0);
				}

				if (st == "Open image") {
					openfile();
				}
			}
		};

	}

	public EasyNData() {
		// The listener and chooser must exist before the menu items below register the listener.
		// Otherwise the items would be given a null listener.
		menulistener();
		setupfilechooser();

		f = new JFrame();
		cp = f.getContentPane();

		desktop = new JDesktopPane();
		mainmenu = new JMenuBar();
		filemenu = new JMenu("File");

		openimg = new JMenuItem("Open image");
		quit = new JMenuItem("Exit");

		openimg.addActionListener(al);
		openimg.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));

		quit.addActionListener(al);
		quit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK));

		filemenu.add(openimg);
		filemenu.add(quit);

		mainmenu.add(filemenu);

		f.setJMenuBar(mainmenu);
		// openfile adds each image's internal frame to this desktop.
		f.setContentPane(desktop);

		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(800, 700);
		f.setLocationRelativeTo(null);
		f.setVisible(true);

		f.setTitle("EasyNData 1.0");

	}

	public static void main(String[] args) {
		new EasyNData();
	}

}
