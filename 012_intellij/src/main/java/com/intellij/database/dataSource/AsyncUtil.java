/*
 * Utilities for running asynchronous work in the IDE: executors that target pooled threads, the
 * event dispatch thread or transactions, helpers that carry the caller's progress indicator into
 * later callbacks, and adapters that chain CompletionStage and Promise results. An indicator
 * counts as async friendly when it is null, an EmptyProgressIndicator, or flagged through a
 * user-data key. captureIndicator and supplyAsync read the current indicator and later run code
 * under it through underProgress. Failures are reduced by unwrap to their meaningful cause,
 * turning cancellations into ProcessCanceledException, before they are reported or rethrown.
 */
package com.intellij.database.dataSource;

import com.intellij.CommonBundle;
import com.intellij.database.Dbms;
import com.intellij.database.console.JdbcEngine;
import com.intellij.database.util.ErrorHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.application.TransactionId;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.util.Consumer;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.UIUtil;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.AsyncPromiseKt;
import org.jetbrains.concurrency.Promise;

public class AsyncUtil {

  public static final Executor POOL_EXECUTOR = command -> ApplicationManager.getApplication().executeOnPooledThread(command);
  public static final Executor EDT_EXECUTOR = command -> UIUtil.invokeLaterIfNeeded(command);
  /**
   * Runs the command inline when already off the dispatch thread and hands it to the pool
   * otherwise, so it never runs on the dispatch thread.
   */
  public static final Executor NON_EDT_EXECUTOR = command -> {
    if (ApplicationManager.getApplication().isDispatchThread()) POOL_EXECUTOR.execute(command); else command.run();
  };

  private static final Logger LOG = Logger.getInstance(AsyncUtil.class);
  /**
   * Only Boolean.TRUE stored under this key marks an indicator; markAsyncFriendly clears it to
   * null rather than storing false.
   */
  private static final Key<Boolean> ASYNC_FRIENDLY = Key.create("ASYNC_FRIENDLY");

  /**
   * Each submitted command becomes a transaction bound to the disposable d and the given
   * transaction id.
   */
  public static Executor transactionExecutor(@NotNull Disposable d, final @Nullable TransactionId transactionId) {
    return command -> TransactionGuard.getInstance().submitTransaction(d, transactionId, command);
  }

  public static Executor transactionExecutor(@NotNull Disposable d) {
    // The context transaction is read once, when the executor is created, not each time a command
    // is submitted.
    return transactionExecutor(d, TransactionGuard.getInstance().getContextTransaction());
  }

  public static @NotNull <T, U> Function<T, U> captureIndicator(@NotNull Function<T, U> function) {
    // The indicator is read now on the calling thread, so the returned function runs under it even
    // when applied later on another thread.
    ProgressIndicator indicator = getAsyncFriendlyIndicator();
    return x -> underProgress((Computable<U>)() -> function.apply(x), indicator);
  }

  public static @NotNull <T> Supplier<T> captureIndicator(@NotNull Supplier<T> supplier) {
    ProgressIndicator indicator = getAsyncFriendlyIndicator();
    return () -> underProgress((Computable<T>)() -> supplier.get(), indicator);
  }

  /**
   * Returns the current indicator when it qualifies, which includes null; otherwise logs a warning
   * and substitutes a fresh EmptyProgressIndicator, so later work is not tied to the unsuitable
   * indicator.
   */
  public static @Nullable ProgressIndicator getAsyncFriendlyIndicator() {
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    if (isAsyncFriendly(indicator)) return indicator;
    LOG.warn("Expected async friendly progress indicator, got " + indicator);
    return new EmptyProgressIndicator();
  }

  /**
   * Walks the cause chain and skips each link that has a cause and is a wrapper; for example
   * CompletionException wrapping RuntimeException wrapping SQLException X yields X, since the
   * plain RuntimeException is skipped too.
   */
  public static @NotNull Throwable unwrap(@Nullable Throwable e) {
    // skip wrapper exceptions down to the meaningful cause
    Throwable e1 = JBIterable.generate(e, o -> o.getCause())
      .skipWhile(o -> o.getCause() != null &&
                      (o instanceof CompletionException ||
                       o instanceof ExecutionException ||
                       o instanceof com.intellij.execution.ExecutionException && o.getCause() instanceof ProcessCanceledException ||
                       o instanceof SQLException && o.getCause().getClass() == RuntimeException.class ||
                       o.getClass() == RuntimeException.class))
      .first();
    // A CancellationException left after unwrapping is replaced by a new ProcessCanceledException
    // without the original as cause.
    if (e1 instanceof CancellationException) {
      e1 = new ProcessCanceledException();
    }
    return e1;
  }

  public static void rethrowUnwrapped(@NotNull Exception e) {
    Throwable u = unwrap(e);
    if (u instanceof CancellationException) {
      throw new ProcessCanceledException(u);
    }
    // Hands the unwrapped cause to ExceptionUtil so it is thrown as unchecked and callers need no
    // throws clause.
    ExceptionUtil.rethrowAllAsUnchecked(u);
  }

  public static boolean isAsyncFriendly(@Nullable ProgressIndicator indicator) {
    return indicator == null || indicator instanceof EmptyProgressIndicator ||
           indicator instanceof UserDataHolder && ASYNC_FRIENDLY.get((UserDataHolder)indicator) == Boolean.TRUE;
  }

  /**
   * Indicators that are not UserDataHolder instances are returned unchanged and can never be
   * marked.
   */
  public static <T extends ProgressIndicator> T markAsyncFriendly(@Nullable T indicator, boolean friendly) {
    if (indicator instanceof UserDataHolder) ASYNC_FRIENDLY.set((UserDataHolder)indicator, friendly ? Boolean.TRUE : null);
    return indicator;
  }

  /**
   * Like {@code CompletableFuture.supplyAsync}, but runs the supplier on the given executor
   * under the current async friendly progress indicator.
   */
  public static <T> CompletionStage<T> supplyAsync(@NotNull Supplier<CompletionStage<T>> s,
                                                      @NotNull Executor e) {
    // Starting from an already completed stage lets thenComposeAsync perform the hop onto e, while
    // the indicator is captured here on the caller's thread.
    return thenComposeAsync(CompletableFuture.completedFuture(null),
                            captureIndicator(x -> s.get()),
                            e);
  }

  /**
   * Like {@code CompletableFuture.thenComposeAsync}: once {@code s} completes, applies {@code f} on the given executor
   * and completes the result with the stage it returns; any failure completes the result exceptionally.
   */
  public static <U,T> CompletionStage<T> thenComposeAsync(@NotNull CompletionStage<U> s,
                                                          @NotNull Function<U, CompletionStage<T>> f,
                                                          @NotNull Executor e) {
    CompletableFuture<T> result = new CompletableFuture<>();

    // If s fails, processWhenComplete fails result directly and f is never applied.
    processWhenComplete(s, result, r -> {
      e.execute(() -> {
        try {
          // The stage returned by f is chained into result; a null stage throws inside
          // processWhenComplete's try and fails result.
          processWhenComplete(f.apply(r), result, result::complete);
        }
        catch (Throwable th) {
          // Covers exceptions thrown synchronously by f; a rejection from e.execute itself escapes
          // this block and is caught by the outer processWhenComplete instead.
          result.completeExceptionally(th);
        }
      });
    });

    return result;
  }

  /**
   * Forwards a failure of what into where and otherwise passes the value to cons; it never
   * completes where normally, so cons must do that.
   */
  private static <T> void processWhenComplete(@NotNull CompletionStage<T> what,
                                              @NotNull CompletableFuture<?> where,
                                              @NotNull Consumer<T> cons) {
    try {
      what.whenComplete((r, th) -> {
        if (null != th) {
          where.completeExceptionally(th);
        }
        else {
          try {
            cons.consume(r);
          }
          catch (Throwable ex1) {
            where.completeExceptionally(ex1);
          }
        }
      });
    }
    catch (Throwable ex) {
      where.completeExceptionally(ex);
    }
  }

  public static <T> T underProgress(@NotNull Computable<T> r, @Nullable ProgressIndicator indicator) {
    // The Ref carries the computed value out of the Runnable overload.
    Ref<T> res = Ref.create();
    underProgress(() -> res.set(r.compute()), indicator);
    return res.get();
  }

  public static void underProgress(@NotNull Runnable r, @Nullable ProgressIndicator indicator) {
    if (indicator != null) {
      // Fails fast with ProcessCanceledException when the indicator was cancelled before the work
      // starts.
      indicator.checkCanceled();
    }

    ProgressManager.getInstance().executeProcessUnderProgress(r, indicator);
  }

  @NotNull
  public static <T> CompletionStage<T> runTask(@NotNull Computable<CompletionStage<T>> r, @NotNull ProgressIndicatorEx indicator) {
    // The indicator is started before r runs so r can report progress; every path below stops and
    // finishes it exactly once.
    indicator.start();
    CompletionStage<T> res;
    try {
      res = underProgress(r, indicator);
    }
    catch (Throwable th) {
      // If r throws synchronously, the indicator is shut down at once and the error is returned as
      // a failed future rather than thrown.
      indicator.stop();
      indicator.processFinish();
      return exceptional(th);
    }
    // Returns the derived stage, so callers observe completion only after the indicator has been
    // stopped and finished.
    return res.whenComplete((t, throwable) -> {
      indicator.stop();
      indicator.processFinish();
    });
  }

  /**
   * Marks the indicator only for the duration of computable and restores it in finally; indicators
   * already friendly, including null, are left untouched.
   */
  public static <T, E extends Throwable> T withAsyncFriendly(@Nullable ProgressIndicator indicator, @NotNull ThrowableComputable<T, E> computable) throws E {
    boolean wasFriendly = isAsyncFriendly(indicator);
    if (!wasFriendly) markAsyncFriendly(indicator, true);
    try {
      return computable.compute();
    }
    finally {
      if (!wasFriendly) markAsyncFriendly(indicator, false);
    }
  }

  public static ProgressIndicatorEx createBackgroundIndicator(@NotNull Project project, @NotNull @Nls(capitalization = Nls.Capitalization.Title) String name) {
    // The indicator is marked friendly on creation so getAsyncFriendlyIndicator accepts it when it
    // is current.
    return (ProgressIndicatorEx)markAsyncFriendly(new BackgroundableProcessIndicator(project, name, PerformInBackgroundOption.ALWAYS_BACKGROUND, CommonBundle.getCancelButtonText(), CommonBundle.getCancelButtonText(), true), true);
  }

  public static <T> CompletableFuture<T> cancelled() {
    CompletableFuture<T> res = new CompletableFuture<>();
    // cancel(false) completes the future with a CancellationException, which isCancellation
    // recognizes.
    res.cancel(false);
    return res;
  }

  public static <T> CompletableFuture<T> exceptional(@NotNull Throwable th) {
    CompletableFuture<T> res = new CompletableFuture<>();
    res.completeExceptionally(th);
    return res;
  }

  public static boolean isCancellation(@Nullable Throwable e) {
    // Searches the whole cause chain, so a cancellation buried under wrapper exceptions still
    // counts.
    return JBIterable.generate(e, o -> o.getCause()).find(o -> o instanceof ProcessCanceledException || o instanceof CancellationException) != null;
  }

  public static void addUnhandledError(@NotNull ErrorHandler errorHandler, @Nullable Throwable e, @NotNull String name, @NotNull Dbms dbms) {
    // Null errors and cancellations are dropped silently; other errors are unwrapped before the
    // message is built from the root cause.
    if (e != null && !isCancellation(e)) {
      e = unwrap(e);
      errorHandler.addError(JdbcEngine.getErrorMessage(e, name, dbms), e);
    }
  }

  /**
   * Runs {@code s} on the given executor and completes the returned promise with the result of the promise it produces;
   * an exception thrown by {@code s} rejects the returned promise.
   */
  public static <T> Promise<T> runAsync(@NotNull Supplier<Promise<T>> s, @NotNull Executor e) {
    AsyncPromise<T> res = new AsyncPromise<>();
    // catchError rejects res when s throws, and processed(res) forwards the produced promise's
    // fulfillment or rejection into res.
    e.execute(() -> AsyncPromiseKt.catchError(res, () -> {
      s.get().processed(res);
      return null;
    }));
    return res;
  }
}
