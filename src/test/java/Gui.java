/*
 * Runs test code on the Swing event thread and polls all visible windows for a matching component,
 * failing after about five seconds.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Test helpers: runs code on the event thread and waits for a component in a visible window.
 */
class Gui {

  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
    // A one-element array, because the lambda run on the event thread cannot assign a local.
    Component[] found = new Component[1];
    for (int i = 0; i < 100 && found[0] == null; i++) {
      // At most 100 rounds of 50 ms; the first match in window order wins.
      Thread.sleep(50);
      onEdt(() -> {
        for (Window w : Window.getWindows()) {
          if (w.isVisible() && found[0] == null) {
            found[0] = search(w, type, test);
          }
        }
      });
    }
    if (found[0] == null) {
      throw new AssertionError("no visible " + type.getSimpleName());
    }
    return type.cast(found[0]);
  }

  /**
   * Depth-first and preorder: a matching container is returned before its children are searched.
   */
  private static <T extends Component> Component search(Component c, Class<T> type, Predicate<T> test) {
    if (type.isInstance(c) && test.test(type.cast(c))) {
      return c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        Component found = search(child, type, test);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  static void closeWindows() throws Exception {
    onEdt(() -> {
      // Hidden windows are disposed too, so the next test starts without leftover frames or
      // dialogs.
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }
}
