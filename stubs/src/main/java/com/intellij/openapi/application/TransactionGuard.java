// Stand-in for the host IDE's platform: runs work later on the event dispatch thread, unless its parent is disposed by then.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

public abstract class TransactionGuard {
  private static final TransactionGuard INSTANCE = new TransactionGuard() { };

  public static TransactionGuard getInstance() { return INSTANCE; }

  /** The transaction the current code runs in; this stand-in runs no transactions, so none. */
  public TransactionId getContextTransaction() { return null; }

  /** Runs the transaction later on the event dispatch thread, unless the parent is disposed by then. */
  public void submitTransactionLater(Disposable parentDisposable, Runnable transaction) { submitTransaction(parentDisposable, transaction); }

  /** Runs the transaction later on the event dispatch thread (in the given transaction; none here), unless the parent is disposed. */
  public void submitTransaction(Disposable parentDisposable, TransactionId expectedContext, Runnable transaction) {
    submitTransaction(parentDisposable, transaction);
  }

  /**
   * Always queues; the host runs it at once when it can.
   */
  public static void submitTransaction(Disposable parentDisposable, Runnable transaction) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!Disposer.isDisposed(parentDisposable)) transaction.run();
    });
  }
}
