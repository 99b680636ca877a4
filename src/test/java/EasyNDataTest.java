/*
 * Drives the EasyNData program through Swing. Tests start it on the event thread, find its frame
 * by title through Gui, click menu items and check the menu, the chooser's image filter and the
 * internal frame that opening a picture adds. The exit and bad-file cases run this class's own
 * main in a child JVM, because that path always ends with System.exit. Each test gets a fresh
 * temporary folder, and all windows are disposed after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EasyNDataTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @After
  public void close() throws Exception {
    Gui.closeWindows();
  }

  static JFrame mainWindow() throws Exception {
    // Waits, through Gui.find, for a visible frame whose title is exactly this string.
    return Gui.find(JFrame.class, f -> "EasyNData 1.0".equals(f.getTitle()));
  }

  static JMenu fileMenu() throws Exception {
    return mainWindow().getJMenuBar().getMenu(0);
  }

  @Test
  public void startShowsTheFileMenu() throws Exception {
    Gui.onEdt(() -> EasyNData.main(new String[0]));
    JMenu file = fileMenu();
    assertEquals("File", file.getText());
    assertEquals("Open image", file.getItem(0).getText());
    assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK), file.getItem(0).getAccelerator());
    assertEquals("Exit", file.getItem(1).getText());
    assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK), file.getItem(1).getAccelerator());
  }

  @Test
  public void openImageShowsThePickedFileInAFrame() throws Exception {
    BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
    // One red pixel at (5,7) lets the last assertion tell that the frame holds this file's pixels.
    image.setRGB(5, 7, 0xff0000);
    File png = dir.newFile("plot.png");
    ImageIO.write(image, "png", png);
    Gui.onEdt(EasyNData::new);

    // Queued with invokeLater so this thread can go on to look for the chooser the click opens
    // instead of waiting for the click to finish.
    SwingUtilities.invokeLater(fileMenu().getItem(0)::doClick);
    JFileChooser fc = Gui.find(JFileChooser.class, c -> true);
    FileFilter images = Arrays.stream(fc.getChoosableFileFilters())
        .filter(f -> f.getDescription().equals("gif, bmp, jpeg, png")).findFirst().get();
    assertTrue(images.accept(png));
    // Besides image files, the filter accepts a folder.
    assertTrue(images.accept(dir.getRoot()));
    assertFalse(images.accept(dir.newFile("notes.txt")));
    Gui.onEdt(() -> {
      fc.setSelectedFile(png);
      fc.approveSelection();
    });
    // An empty task returns only after the events queued before it, such as those from the
    // approval, have run.
    Gui.onEdt(() -> {});

    JDesktopPane desktop = (JDesktopPane) mainWindow().getContentPane();
    JInternalFrame[] frames = desktop.getAllFrames();
    assertEquals(1, frames.length);
    assertEquals("plot.png", frames[0].getTitle());
    assertTrue(frames[0].isShowing());
    // getRGB returns ARGB with the alpha byte set, so the mask keeps just the red 0xff0000.
    assertEquals(0xff0000, ((MapFrame) frames[0]).mapimageori.getRGB(5, 7) & 0xffffff);
  }

  @Test
  public void openImageReportsAFileThatIsNoImage() throws Exception {
    dir.newFile("notes.txt");
    // Runs main below with a folder and a file name in a child JVM, since its System.exit(1) would
    // otherwise end the test run.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "EasyNDataTest", dir.getRoot().toString(), "notes.txt")
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // Stdout is read to its end before waitFor so the child cannot stall on a full pipe; stderr
    // goes to this console.
    String out = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertTrue(out, out.contains("Cannot load image"));
  }

  @Test
  public void exitEndsTheProgramWithStatusZero() throws Exception {
    // Status 0 can only come from the program's own Exit handling, because the child's finally
    // block would end it with 1.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "EasyNDataTest").inheritIO().start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
  }

  /**
   * The child JVM of the Exit test: starts the program and picks File > Exit. It ends with 1 if
   * Exit returns. Given a folder and a file name, it opens that file in a MapFrame instead.
   */
  public static void main(String[] args) throws Exception {
    try {
      if (args.length == 2) {
        // The return still passes through finally, so this path ends with 1, which the bad-file
        // test does not check.
        Gui.onEdt(() -> new MapFrame(args[0], args[1]));
        return;
      }
      Gui.onEdt(() -> EasyNData.main(args));
      JMenu file = fileMenu();
      // If Exit ends the JVM this call never returns; if it returns, finally exits with 1 and the
      // Exit test fails.
      Gui.onEdt(file.getItem(1)::doClick);
    } finally {
      System.exit(1);
    }
  }
}
