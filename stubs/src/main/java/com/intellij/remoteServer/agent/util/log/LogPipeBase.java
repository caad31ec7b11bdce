// Stand-in for the host IDE's remote-server framework: a pipe of a log: opened when listening starts, closed when it stops.
package com.intellij.remoteServer.agent.util.log;

public abstract class LogPipeBase {
  private volatile boolean myClosed;

  public abstract void open();

  public void close() {
    myClosed = true;
  }

  public boolean isClosed() {
    return myClosed;
  }
}
