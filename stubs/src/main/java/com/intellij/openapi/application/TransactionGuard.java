// Stand-in for the host IDE's platform: runs work later on the event dispatch thread, unless its parent is disposed by then.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

public abstract class TransactionGuard {
  public static void submitTransaction(Disposable parentDisposable, Runnable transaction) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!Disposer.isDisposed(parentDisposable)) transaction.run();
    });
  }
}
