package com.intellij.database.console;

import com.intellij.database.DataBus;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.concurrency.SequentialTaskExecutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A data producer that runs its requests one at a time, in the order they come, on the application's pooled threads. While a
 * request runs, its context is the engine's current one; the rows and audit events go out through the data bus.
 */
public abstract class AbstractEngine implements DataProducer {
  private static final Logger LOG = Logger.getInstance(AbstractEngine.class);

  private final Project myProject;
  private final DataBus.Producing myMessageBus;
  private final ExecutorService myExecutor;
  private final Map<Future<?>, DataRequest> myPending = new LinkedHashMap<>();
  private DataRequest myRunning; // guarded by myPending
  private volatile DataRequest.Context myContext;
  private volatile boolean myDisposed;

  protected AbstractEngine(@NotNull Project project, @NotNull DataBus.Producing messageBus) {
    myProject = project;
    myMessageBus = messageBus;
    myExecutor = SequentialTaskExecutor.createSequentialApplicationPoolExecutor(getClass().getSimpleName());
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  protected DataAuditor getDataAuditor() {
    return myMessageBus.getDataAuditor();
  }

  @NotNull
  protected DataConsumer getDataConsumer() {
    return myMessageBus.getDataConsumer();
  }

  /**
   * The context of the request running now.
   */
  @NotNull
  protected DataRequest.Context getRequestContext() {
    DataRequest.Context context = myContext;
    if (context == null) throw new IllegalStateException("No request is running");
    return context;
  }

  @Nullable
  protected DataRequest.Context getRequestContextIfAny() {
    return myContext;
  }

  @NotNull
  protected DataRequest.Context createRequestContext(@NotNull DataRequest request) {
    return new DataRequest.Context(this, request);
  }

  protected void onRequestStarted(@NotNull DataRequest.Context context) throws Exception {
  }

  protected void onRequestFinished(@NotNull DataRequest.Context context) throws Exception {
  }

  /**
   * Closes the engine's connection, if it keeps one.
   */
  protected void releaseConnection() {
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  /**
   * Queues the request's work; its promise gets the work's outcome (an error if it fails or returns false).
   */
  protected void submitRequest(@NotNull DataRequest request, @NotNull ThrowableComputable<Boolean, ? extends Exception> work) {
    if (myDisposed) {
      request.getPromise().setError(new IllegalStateException("The engine is terminated"));
      return;
    }
    getDataAuditor().jobSubmitted(request, this);
    synchronized (myPending) {
      myPending.keySet().removeIf(Future::isDone);
      myPending.put(myExecutor.submit(() -> run(request, work)), request);
    }
  }

  private void run(@NotNull DataRequest request, @NotNull ThrowableComputable<Boolean, ? extends Exception> work) {
    synchronized (myPending) {
      // A request dropped by cancelPendingRequests has its promise settled already.
      if (!myPending.containsValue(request)) return;
      myRunning = request;
    }
    Throwable error = null;
    boolean success = false;
    try {
      myContext = createRequestContext(request);
      try {
        onRequestStarted(myContext);
        success = Boolean.TRUE.equals(work.compute());
      }
      finally {
        onRequestFinished(myContext);
      }
    }
    catch (Throwable e) {
      error = e;
      LOG.debug(e);
      // A failure the work did not report itself (a cancellation follows a reported one) is told to the request's auditors.
      if (myContext != null && !(e instanceof ProcessCanceledException)) myContext.reportException(e, null);
    }
    finally {
      myContext = null;
      synchronized (myPending) {
        myRunning = null;
      }
      try {
        getDataAuditor().jobFinished(request, this);
      }
      finally {
        if (success) request.getPromise().setResult(null);
        else request.getPromise().setError(error != null ? error : new IllegalStateException("Request failed"));
      }
    }
  }

  /**
   * Drops the requests not started yet; true if some were dropped.
   */
  public boolean cancelPendingRequests() {
    boolean canceled = false;
    synchronized (myPending) {
      for (Map.Entry<Future<?>, DataRequest> e : myPending.entrySet()) {
        if (e.getValue() != myRunning && e.getKey().cancel(false)) {
          canceled = true;
          e.getValue().getPromise().setError(new CancellationException());
        }
      }
      myPending.clear();
    }
    return canceled;
  }

  /**
   * Stops taking requests; the running one ends on its own.
   */
  public void terminate() {
    myDisposed = true;
    cancelPendingRequests();
    myExecutor.shutdown();
  }
}
