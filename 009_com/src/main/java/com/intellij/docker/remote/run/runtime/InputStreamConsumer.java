package com.intellij.docker.remote.run.runtime;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/** Reads a stream to its end in a thread of its own; the text read. */
final class InputStreamConsumer {
  private final CompletableFuture<String> myResult = new CompletableFuture<>();

  private InputStreamConsumer() {
  }

  static InputStreamConsumer consume(InputStream stream, ProgressIndicator indicator) {
    InputStreamConsumer consumer = new InputStreamConsumer();
    // The reader owns the stream until its end. Its text or its IOException completes myResult
    // exactly once.
    Thread reader = new Thread(() -> {
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      try {
        // Stops at end of stream or once the indicator is cancelled. The text read so far still
        // completes the result.
        for (int n; (n = stream.read(buffer)) >= 0 && (indicator == null || !indicator.isCanceled()); ) text.write(buffer, 0, n);
        // Decoded once at the end, so a multi-byte character split across two reads stays whole.
        consumer.myResult.complete(text.toString(StandardCharsets.UTF_8));
      }
      catch (IOException e) {
        consumer.myResult.completeExceptionally(e);
      }
    }, "stream consumer");
    // A daemon, so an unfinished read does not keep the JVM alive.
    reader.setDaemon(true);
    reader.start();
    return consumer;
  }

  /**
   * Blocks until the reader ends. An interrupt keeps the thread's flag set and surfaces as an
   * IOException.
   */
  String wait4Result() throws IOException {
    try {
      return myResult.get();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException(e);
    }
    catch (ExecutionException e) {
      throw e.getCause() instanceof IOException ? (IOException)e.getCause() : new IOException(e.getCause());
    }
  }
}
