package com.intellij.docker.agent;

import com.github.dockerjava.api.async.ResultCallback;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * A stream from the engine (log, attach) written by {@link #onNextWrite} into a pipe whose other end is {@link #getInputStream()}.
 * The channel (the closeable the stream started with) can be asked to close, which ends the stream.
 */
public abstract class StreamCallbackBase<T> implements ResultCallback<T> {
  private final CloudAgentLogger myLogger;
  /**
   * A 64 KiB pipe: writes in onNextWrite block once it is full and the reader has not drained it,
   * so the reader must be on another thread.
   */
  private final PipedInputStream myInputStream = new PipedInputStream(64 * 1024);
  private final PipedOutputStream myReverseOfInputStream;
  /**
   * Volatile, with the flag below, because onStart and requestCloseChannel can run on different
   * threads.
   */
  private volatile Closeable myChannelCloseable;
  private volatile boolean myCloseRequested;

  protected StreamCallbackBase(@NotNull CloudAgentLogger logger) {
    myLogger = logger;
    try {
      myReverseOfInputStream = new PipedOutputStream(myInputStream);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  protected abstract void onNextWrite(@NotNull T item) throws IOException;

  public InputStream getInputStream() {
    return myInputStream;
  }

  protected PipedOutputStream getReverseOfInputStream() {
    return myReverseOfInputStream;
  }

  public boolean hasChannelCloseable() {
    return myChannelCloseable != null;
  }

  @Override
  public void onStart(Closeable closeable) {
    myChannelCloseable = closeable;
    // A close requested before the stream started is carried out here, so an early cancel is not
    // lost.
    if (myCloseRequested) requestCloseChannel();
  }

  @Override
  public void onNext(T item) {
    try {
      onNextWrite(item);
    }
    catch (IOException e) {
      myLogger.debugEx(e);
      // A failed write, for instance after the reader closed the pipe, ends the stream.
      requestCloseChannel();
    }
  }

  @Override
  public void onError(Throwable throwable) {
    myLogger.debug("stream failed: " + throwable);
    closeQuietly();
  }

  @Override
  public void onComplete() {
    closeQuietly();
  }

  @Override
  public void close() throws IOException {
    // Closes the channel first and then the writing end, so the reader gets end of stream after
    // the data already buffered.
    requestCloseChannel();
    myReverseOfInputStream.close();
  }

  /** Closes the channel (or asks it to be closed once it starts); whether it was there to close. */
  public boolean requestCloseChannel() {
    // The flag is set before the closeable is read; together with the check in onStart, a close
    // racing with the start happens at least once, possibly twice.
    myCloseRequested = true;
    Closeable closeable = myChannelCloseable;
    if (closeable == null) return false;
    try {
      closeable.close();
    }
    catch (IOException e) {
      myLogger.debugEx(e);
    }
    return true;
  }

  private void closeQuietly() {
    try {
      close();
    }
    catch (IOException e) {
      myLogger.debugEx(e);
    }
  }
}
