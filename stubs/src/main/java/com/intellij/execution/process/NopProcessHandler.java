// Stand-in for the host IDE's platform: the handler of a run that has no process of its own: it ends when it is destroyed.
package com.intellij.execution.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NopProcessHandler extends ProcessHandler {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);

  @Override
  public void addProcessListener(ProcessListener listener) { myListeners.add(listener); }

  @Override
  public void removeProcessListener(ProcessListener listener) { myListeners.remove(listener); }

  @Override
  public void notifyTextAvailable(String text, com.intellij.openapi.util.Key<?> outputType) {
    ProcessEvent event = new ProcessEvent(text);
    for (ProcessListener listener : myListeners) listener.onTextAvailable(event, outputType);
  }

  @Override
  public void startNotify() {
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(0));
  }

  @Override
  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /** Ends the run (once), telling the listeners. */
  @Override
  public void destroyProcess() {
    synchronized (myTerminated) {
      if (myTerminated.getCount() == 0) return;
      for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(0));
      myTerminated.countDown();
    }
  }
}
