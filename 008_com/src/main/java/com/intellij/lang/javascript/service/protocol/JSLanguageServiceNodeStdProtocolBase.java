package com.intellij.lang.javascript.service.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A service process run by node that talks JSON, one message a line on its standard streams.
 * The process first writes {"command":"ready", ...}; each command goes out with a "seq" number and
 * its answer comes back with the same "request_seq"; any other message is an event.
 */
public abstract class JSLanguageServiceNodeStdProtocolBase implements JSLanguageServiceProtocol {
  /**
   * How long to wait for the process's ready message before giving up.
   */
  private static final long READY_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);

  @Nullable private final Consumer<JsonObject> myReadyConsumer;
  @Nullable private final Consumer<JSLanguageServiceAnswer> myEventConsumer;
  /**
   * Counted down once, either by the ready message or by the process ending. Either way waiters
   * wake; myReadyReceived tells the two apart.
   */
  private final CountDownLatch myReady = new CountDownLatch(1);
  private volatile boolean myReadyReceived;
  private final Map<Integer, CompletableFuture<JSLanguageServiceAnswer>> myPending = new ConcurrentHashMap<>();
  private final AtomicInteger mySeq = new AtomicInteger();
  /**
   * Holds the part of a line not yet ended by a newline, kept between output chunks; guarded by
   * onOutput's lock.
   */
  private final StringBuilder myLine = new StringBuilder();
  private volatile String myInitializeError;
  private volatile ProcessHandler myProcessHandler;
  private Gson myGson;

  protected JSLanguageServiceNodeStdProtocolBase(@Nullable Consumer<JsonObject> readyConsumer,
                                                 @Nullable Consumer<JSLanguageServiceAnswer> eventConsumer) {
    myReadyConsumer = readyConsumer;
    myEventConsumer = eventConsumer;
  }

  /** node with the service script and its arguments. */
  @NotNull
  protected abstract GeneralCommandLine createCommandLine() throws ExecutionException;

  @Nullable
  protected NodeJsInterpreter getInterpreter() {
    return null;
  }

  @NotNull
  public synchronized Gson getGson() {
    // Created on first use; the lock makes sure only one Gson is ever made.
    if (myGson == null) myGson = JSLanguageServiceUtil.createGson(getInterpreter());
    return myGson;
  }

  @Override
  @Nullable
  public ProcessHandler connect() throws Exception {
    OSProcessHandler handler = new OSProcessHandler(createCommandLine());
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) {
          onOutput(event.getText());
        }
        else if (outputType == ProcessOutputTypes.STDERR && myReady.getCount() > 0 && myInitializeError == null) {
          // Only the first error output before readiness is kept; a ready message clears it again.
          myInitializeError = event.getText().trim();
        }
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // Ending the process wakes the readiness wait, which then returns false. It also completes
        // every waiting command with a null answer.
        myReady.countDown();
        myPending.values().forEach(f -> f.complete(null));
      }
    });
    // Until this is set, sendCommand fails with an IOException.
    myProcessHandler = handler;
    handler.startNotify();
    return handler;
  }

  private synchronized void onOutput(@NotNull String text) {
    myLine.append(text);
    int end;
    // Output chunks may split or join lines, so only complete lines are parsed. For example, the
    // chunk {"a":1}\n{"b gives one message and keeps {"b for the next chunk.
    while ((end = myLine.indexOf("\n")) >= 0) {
      // Trimming also drops the \r of a \r\n line end.
      String line = myLine.substring(0, end).trim();
      myLine.delete(0, end + 1);
      if (!line.isEmpty()) onMessage(line);
    }
  }

  private void onMessage(@NotNull String line) {
    JsonObject message;
    try {
      JsonElement element = JsonParser.parseString(line);
      // Valid JSON that is not an object is dropped without a log line.
      if (!element.isJsonObject()) return;
      message = element.getAsJsonObject();
    }
    catch (RuntimeException e) {
      JSLanguageServiceQueue.LOGGER.debug("Not a message: " + line);
      return;
    }
    if (message.has("command") && "ready".equals(message.get("command").getAsString())) {
      // The ready message goes only to the ready consumer, never to the event consumer.
      if (myReadyConsumer != null) myReadyConsumer.accept(message);
      myInitializeError = null;
      myReadyReceived = true;
      myReady.countDown();
      return;
    }
    if (message.has("request_seq")) {
      // An answer whose sender has already stopped waiting finds no future and is dropped.
      CompletableFuture<JSLanguageServiceAnswer> future = myPending.remove(message.get("request_seq").getAsInt());
      if (future != null) future.complete(new JSLanguageServiceAnswer(message));
      return;
    }
    if (myEventConsumer != null) myEventConsumer.accept(new JSLanguageServiceAnswer(message));
  }

  @Override
  public boolean awaitReadyNotification(@NotNull ProcessHandler processHandler) throws InterruptedException {
    // await also returns true when the process ended before being ready, hence the flag check; it
    // returns false after the timeout.
    return myReady.await(READY_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS) && myReadyReceived;
  }

  @Override
  @Nullable
  public String getInitializeError() {
    return myInitializeError;
  }

  @Override
  @Nullable
  public JSLanguageServiceAnswer sendCommand(@NotNull JSLanguageServiceObject command) throws IOException, InterruptedException {
    ProcessHandler handler = myProcessHandler;
    OutputStream input = handler == null ? null : handler.getProcessInput();
    if (input == null) throw new IOException("Service process is not started");
    // Numbers start at 1 and only grow, so they are unique for the life of this protocol.
    int seq = mySeq.incrementAndGet();
    JsonObject message = getGson().toJsonTree(command).getAsJsonObject();
    message.addProperty("seq", seq);
    CompletableFuture<JSLanguageServiceAnswer> future = new CompletableFuture<>();
    // Registered before writing, so an answer that arrives right after the write finds its future.
    myPending.put(seq, future);
    // Writes are serialized on the stream so that lines of commands sent at the same time never
    // interleave.
    synchronized (input) {
      input.write((message + "\n").getBytes(StandardCharsets.UTF_8));
      input.flush();
    }
    try {
      // Waits with no time limit. The answer is null when the process ends or the protocol is
      // disposed first.
      return future.get();
    }
    catch (java.util.concurrent.ExecutionException e) {
      throw new IOException(e.getCause());
    }
    finally {
      // Removed on every way out, including interruption, so the map does not keep dead futures.
      myPending.remove(seq);
    }
  }

  @Override
  public void dispose() {
    // Wakes every waiting sender with a null answer.
    myPending.values().forEach(f -> f.complete(null));
  }
}
