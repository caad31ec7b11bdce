// Stand-in for the host IDE's remote-server framework: picks nodes of one class in the servers' tree (visit: true when the node is the one).
package com.intellij.remoteServer.impl.runtime.ui;

public interface TreeNodeSelector<T> {
  boolean visit(T node);

  Class<T> getNodeClass();
}
