// Stand-in for the host IDE's platform: a model that tells on which invoker its nodes are computed.
package com.intellij.util.concurrency;

public interface InvokerSupplier {
  Invoker getInvoker();
}
