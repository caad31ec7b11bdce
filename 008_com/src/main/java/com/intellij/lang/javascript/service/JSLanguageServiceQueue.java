package com.intellij.lang.javascript.service;

import com.google.gson.Gson;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language service process seen as a queue of commands: each command is sent to the process and
 * its answer is handed to the command's processor.
 */
public interface JSLanguageServiceQueue extends Disposable {
  Logger LOGGER = Logger.getInstance(JSLanguageServiceQueue.class);

  /**
   * One shared instance; Gson is thread-safe.
   */
  Gson GSON = new Gson();

  /** Marks a file a service's compiler wrote (its output), so it is told apart from the sources. */
  Key<Boolean> GENERATED_FILE_MARKER = Key.create("js.language.service.generated.file");

  /**
   * May return null where the command cannot be sent.
   */
  @Nullable
  <T> CompletableFuture<T> execute(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceCommandProcessor<T> processor);

  /** Sends the command without waiting for it; its answer goes to the consumer, where one is given. */
  default void executeNoBlocking(@NotNull JSLanguageServiceCommand command, @Nullable Consumer<JSLanguageServiceAnswer> answerConsumer) {
    executeNoBlocking(command, answerConsumer, null);
  }

  /**
   * Sends the command without waiting for it; its answer goes to the answer consumer, and then what was sent for it (nothing
   * where the command had nothing to send) to the object consumer, both where given.
   */
  void executeNoBlocking(@NotNull JSLanguageServiceCommand command,
                         @Nullable Consumer<JSLanguageServiceAnswer> answerConsumer,
                         @Nullable Consumer<JSLanguageServiceObject> objectConsumer);

  /** Sends the command, or answers it from the result kept for it while nothing was sent to change the files since. */
  @Nullable
  default <T> CompletableFuture<T> executeWithCache(@NotNull JSLanguageServiceCacheableCommand command,
                                                   @NotNull JSLanguageServiceCacheableCommandProcessor<T> processor) {
    // This default always sends and never calls processFromCache; only the process path of the
    // processor is used.
    return execute(command, (object, answer) -> processor.process(command, object, answer));
  }

  /** Forgets what the queue keeps of the service's state (what was sent, the results kept). */
  default void resetCaches() {
  }

  /**
   * The base uses this to decide whether to replace the process.
   */
  boolean isValid();

  interface ServiceInfoReporter {
    @NotNull
    String getServiceName();

    void logError(@NotNull String error);

    void setProcess(@Nullable String text);

    void logCurrentErrors(@NotNull VirtualFile virtualFile, @NotNull List<JSAnnotationError> results);
  }

  interface ProcessConnector {
    /**
     * Called with the handler of a started process. The disconnect call tells whether it was
     * terminated.
     */
    void connectToProcessHandler(@NotNull ProcessHandler processHandler);

    void disconnectFromProcessHandler(boolean terminated);
  }
}
