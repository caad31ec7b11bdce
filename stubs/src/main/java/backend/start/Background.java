// Stand-in for the host IDE: waits for the work a job left running in the background (server tasks, asynchronous steps, the
// application's pooled threads, processes it watches, the event dispatch thread's queue and JavaFX's, logs still printing) before a verb shows what it gave; a log that keeps printing is cut off after a minute.
package backend.start;

import com.intellij.execution.process.OSProcessHandler;
import com.intellij.remoteServer.impl.runtime.ServerTaskExecutorImpl;
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerImpl;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ForkJoinPool;
import javax.swing.SwingUtilities;

final class Background {
  private static final long LIMIT_MILLIS = 60_000;
  private static final long QUIET_LOG_MILLIS = 1_000;
  private static final long QUIET_MILLIS = 300;
  /** JavaFX is on the class path (an optional dependency). */
  private static final boolean JAVAFX = Background.class.getClassLoader().getResource("javafx/embed/swing/JFXPanel.class") != null;

  private Background() { }

  /** Waits until nothing ran for a while (at most a minute); false when the minute ran out. */
  static boolean awaitQuiet() { return awaitQuiet(false); }

  /** The same, also waiting for the work given to the application's pooled threads when asked. */
  static boolean awaitQuiet(boolean pooledThreads) {
    long end = System.currentTimeMillis() + LIMIT_MILLIS;
    long quietSince = -1;
    while (System.currentTimeMillis() < end) {
      flushEventQueue();
      long now = System.currentTimeMillis();
      boolean busy = !ServerTaskExecutorImpl.allIdle() || !ForkJoinPool.commonPool().isQuiescent() || OSProcessHandler.getWatchedProcessCount() > 0 ||
                     pooledThreads && !com.intellij.openapi.application.impl.ApplicationImpl.isPoolIdle() ||
                     now - LoggingHandlerImpl.getLastOutputTime() < QUIET_LOG_MILLIS;
      if (busy) quietSince = -1;
      else if (quietSince < 0) quietSince = now;
      else if (now - quietSince >= QUIET_MILLIS) return true;
      try {
        Thread.sleep(50);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return false;
  }

  private static void flushEventQueue() {
    if (SwingUtilities.isEventDispatchThread()) return;
    try {
      SwingUtilities.invokeAndWait(() -> { });
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (InvocationTargetException ignored) {
      // nothing ran
    }
    if (JAVAFX) com.intellij.ui.javafx.JavaFxHtmlPanel.flushPlatform();
  }
}
