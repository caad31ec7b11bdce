package com.intellij.docker.agent;

import com.github.dockerjava.api.async.ResultCallbackTemplate;
import com.github.dockerjava.api.model.ResponseItem;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;

/**
 * Follows a pull or push: each item's status and progress goes to the progress callback; an item with an error, or a failed
 * stream, fails it; the end of a stream without error succeeds it. It is the ongoing process of the pull or push.
 */
abstract class ProgressResultCallbackBase<S extends ProgressResultCallbackBase<S, T>, T extends ResponseItem> extends ResultCallbackTemplate<S, T>
  implements OngoingProcess {
  private final DockerAgentProgressCallback myProgressCallback;
  private final CloudAgentLogger myLogger;
  private final String myQualifiedTag;
  /**
   * Volatile because the stream thread sets it and the thread in await reads it. A later error
   * replaces an earlier one, and null means no failure so far.
   */
  private volatile String myError;

  ProgressResultCallbackBase(DockerAgentProgressCallback progressCallback, CloudAgentLogger logger, String qualifiedTag) {
    myProgressCallback = progressCallback;
    myLogger = logger;
    myQualifiedTag = qualifiedTag;
  }

  protected abstract String getDoneMessage(String qualifiedTag);

  @Override
  public void onNext(T item) {
    if (item.isErrorIndicated()) {
      // Prefers the detail message and falls back to the plain error text. An item with an error
      // reports no progress step.
      myError = item.getErrorDetail() != null && item.getErrorDetail().getMessage() != null ? item.getErrorDetail().getMessage() : item.getError();
      return;
    }
    ResponseItem.ProgressDetail detail = item.getProgressDetail();
    // Missing counts become 0, so a status-only item is reported as 0 of 0.
    long current = detail == null || detail.getCurrent() == null ? 0 : detail.getCurrent();
    long total = detail == null || detail.getTotal() == null ? 0 : detail.getTotal();
    if (item.getStatus() != null) myProgressCallback.step(item.getStatus(), current, total);
  }

  @Override
  public void onError(Throwable throwable) {
    myError = throwable.getMessage() == null ? throwable.toString() : throwable.getMessage();
    super.onError(throwable);
  }

  @Override
  public void onComplete() {
    // Success is reported here only if no error was seen; a failure is reported only by await.
    if (myError == null) myProgressCallback.succeeded(getDoneMessage(myQualifiedTag));
    super.onComplete();
  }

  @Override
  public void cancel() {
    try {
      close();
    }
    catch (java.io.IOException e) {
      myLogger.debugEx(e);
    }
  }

  /** Waits for the end; an error ends it as failed. */
  @Override
  public void await() {
    try {
      awaitCompletion();
    }
    catch (InterruptedException e) {
      // Keeps the interrupt flag set for the caller.
      Thread.currentThread().interrupt();
      myError = "Interrupted";
    }
    catch (RuntimeException e) {
      // An error already recorded from the stream takes precedence over the text of the exception.
      if (myError == null) myError = e.getMessage() == null ? e.toString() : e.getMessage();
    }
    // Each call to await reports a failure again if one was recorded.
    if (myError != null) myProgressCallback.failed(myError);
  }
}
