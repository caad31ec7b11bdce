// Stand-in for the host IDE's platform: an executor service running its tasks (later) on the event dispatch thread; it is never
// shut down.
package com.intellij.util.concurrency;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

public final class EdtExecutorService extends AbstractExecutorService {
  private static final EdtExecutorService INSTANCE = new EdtExecutorService();

  private EdtExecutorService() { }

  public static EdtExecutorService getInstance() {
    return INSTANCE;
  }

  @Override
  public void execute(Runnable command) {
    SwingUtilities.invokeLater(command);
  }

  @Override
  public void shutdown() { }

  @Override
  public List<Runnable> shutdownNow() { return List.of(); }

  @Override
  public boolean isShutdown() { return false; }

  @Override
  public boolean isTerminated() { return false; }

  @Override
  public boolean awaitTermination(long timeout, TimeUnit unit) { return false; }
}
