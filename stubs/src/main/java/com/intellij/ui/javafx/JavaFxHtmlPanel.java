// Stand-in for the host IDE's platform: an HTML panel on JavaFX's WebView, with the style sheet the subclass gives. Where a display
// is present the view is shown in the panel's component; with none, JavaFX runs on its headless platform (Monocle, when on the
// class path) and the view renders off screen. The page's HTML as rendered can be read back (getRenderedHtml).
package com.intellij.ui.javafx;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class JavaFxHtmlPanel implements Disposable {
  private static final Logger LOG = Logger.getInstance(JavaFxHtmlPanel.class);
  private static volatile boolean ourPlatformStarted;
  private static volatile boolean ourPlatformFailed;

  private final JPanel myPanelWrapper = new JPanel(new BorderLayout());
  private final List<Runnable> myInitActions = new ArrayList<>();
  private WebView myWebView;
  /** The panel showing the view (null where no display is present). */
  protected JFXPanel myPanel;
  private boolean myDisposed;

  public JavaFxHtmlPanel() {
    myPanelWrapper.putClientProperty(JavaFxHtmlPanel.class, this);
    if (!startPlatform()) return;
    JFXPanel fxPanel = GraphicsEnvironment.isHeadless() ? null : new JFXPanel();
    myPanel = fxPanel;
    if (fxPanel != null) myPanelWrapper.add(fxPanel, BorderLayout.CENTER);
    Platform.runLater(() -> {
      WebView webView = new WebView();
      // Always the light style sheet in this stub; the platform's panel asks for the dark one
      // under the Darcula theme.
      URL style = getStyle(false);
      if (style != null) webView.getEngine().setUserStyleSheetLocation(style.toExternalForm());
      registerListeners(webView.getEngine());
      Scene scene = new Scene(webView);
      if (fxPanel != null) fxPanel.setScene(scene);
      List<Runnable> actions;
      synchronized (myInitActions) {
        myWebView = webView;
        actions = new ArrayList<>(myInitActions);
        myInitActions.clear();
      }
      for (Runnable action : actions) action.run();
    });
  }

  /** Starts JavaFX once (on its headless platform where no display is present); false when it cannot start. */
  private static synchronized boolean startPlatform() {
    if (ourPlatformStarted) return true;
    if (ourPlatformFailed) return false;
    try {
      if (GraphicsEnvironment.isHeadless()) {
        // Only this stub switches JavaFX to its headless platform with software rendering when no
        // display is present.
        System.setProperty("glass.platform", "Monocle");
        System.setProperty("monocle.platform", "Headless");
        System.setProperty("prism.order", "sw");
      }
      CompletableFuture<Void> started = new CompletableFuture<>();
      Platform.startup(() -> {
        started.complete(null);
        holdPlatform();
      });
      started.get(30, TimeUnit.SECONDS);
      Platform.setImplicitExit(false);
      ourPlatformStarted = true;
    }
    catch (IllegalStateException alreadyStarted) {
      ourPlatformStarted = true;
    }
    catch (Throwable e) {
      LOG.warn("JavaFX cannot start: " + e);
      ourPlatformFailed = true;
    }
    return ourPlatformStarted;
  }

  /**
   * Runs JavaFX's events in a loop of this thread's, then holds the thread: as the program ends, JavaFX's own hooks end its loops
   * (JavaFX cannot exit once the end began), and its thread stays until the program is gone, after the settings are written: no
   * page's timer fires beside them, and the thread does not end under a page (which aborts the program).
   */
  private static void holdPlatform() {
    Platform.enterNestedEventLoop(JavaFxHtmlPanel.class);
    while (true) java.util.concurrent.locks.LockSupport.park();
  }

  /** Waits until JavaFX (when it runs) has run what it was given so far, e.g. the making of a panel's view. */
  public static void flushPlatform() {
    if (!ourPlatformStarted) return;
    CompletableFuture<Void> done = new CompletableFuture<>();
    Platform.runLater(() -> done.complete(null));
    try {
      done.get(30, TimeUnit.SECONDS);
    }
    catch (Exception ignored) {
    }
  }

  /** The panel's component (the view, where a display is present). */
  public JComponent getComponent() { return myPanelWrapper; }

  /** The panel whose component this is, or null. */
  public static JavaFxHtmlPanel forComponent(JComponent component) {
    return component == null ? null : (JavaFxHtmlPanel)component.getClientProperty(JavaFxHtmlPanel.class);
  }

  /** The panel's background (shown until the page paints). */
  public void setBackground(java.awt.Color background) {
    myPanelWrapper.setBackground(background);
  }

  /** Listens to the view's engine as it is made (on JavaFX's thread). */
  protected void registerListeners(javafx.scene.web.WebEngine engine) { }

  /** The style sheet of the page (light or dark); none by default. */
  protected URL getStyle(boolean isDarcula) { return null; }

  /** Runs the action on JavaFX's thread once the view is there (never when JavaFX cannot start). */
  public void runInPlatformWhenAvailable(Runnable action) {
    synchronized (myInitActions) {
      if (myWebView == null) {
        myInitActions.add(action);
        return;
      }
    }
    if (Platform.isFxApplicationThread()) action.run();
    else Platform.runLater(action);
  }

  /** The view; only on JavaFX's thread, once it is there. */
  public WebView getWebViewGuaranteed() {
    if (myWebView == null) throw new IllegalStateException("The web view is not created yet");
    return myWebView;
  }

  /**
   * The HTML of the page as rendered, once the page has loaded (waiting up to the timeout); null when JavaFX cannot run or the
   * page did not load in time.
   */
  public String getRenderedHtml(long timeoutMillis) {
    if (!ourPlatformStarted) return null;
    long end = System.currentTimeMillis() + timeoutMillis;
    while (System.currentTimeMillis() < end) {
      CompletableFuture<String> html = new CompletableFuture<>();
      runInPlatformWhenAvailable(() -> html.complete(myWebView.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED
                                                     ? (String)myWebView.getEngine().executeScript("document.documentElement.outerHTML") : null));
      try {
        String result = html.get(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        if (result != null) return result;
        Thread.sleep(50);
      }
      catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    // the page goes with the panel, so that no timer of it fires afterwards
    runInPlatformWhenAvailable(() -> myWebView.getEngine().load(null));
  }
}
