// Stand-in for the host IDE's remote-server framework: a log of a deployment (a console or a terminal): its name, its component, whether its pipe closed.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public abstract class LoggingHandlerBase implements Disposable {
  private final String myPresentableName;
  private volatile boolean myClosed;

  protected LoggingHandlerBase(String presentableName) {
    myPresentableName = presentableName;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public abstract JComponent getComponent();

  public JComponent getPreferredFocusableComponent() {
    return getComponent();
  }

  public boolean isClosed() {
    return myClosed;
  }

  /** The log's pipe closed: nothing more comes. */
  public void close() {
    myClosed = true;
  }

  @Override
  public void dispose() {
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myPresentableName + (myClosed ? ", closed" : "") + ")";
  }
}
