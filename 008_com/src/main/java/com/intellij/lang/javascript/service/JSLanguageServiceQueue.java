package com.intellij.lang.javascript.service;

import com.google.gson.Gson;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language service process seen as a queue of commands: each command is sent to the process and
 * its answer is handed to the command's processor.
 */
public interface JSLanguageServiceQueue extends Disposable {
  Logger LOGGER = Logger.getInstance(JSLanguageServiceQueue.class);

  Gson GSON = new Gson();

  @Nullable
  <T> Future<T> execute(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceCommandProcessor<T> processor);

  boolean isValid();

  interface ServiceInfoReporter {
    @NotNull
    String getServiceName();

    void logError(@NotNull String error);

    void setProcess(@Nullable String text);

    void logCurrentErrors(@NotNull VirtualFile virtualFile, @NotNull List<JSAnnotationError> results);
  }

  interface ProcessConnector {
    void connectToProcessHandler(@NotNull ProcessHandler processHandler);

    void disconnectFromProcessHandler(boolean terminated);
  }
}
