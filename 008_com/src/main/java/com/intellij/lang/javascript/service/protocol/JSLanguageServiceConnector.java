package com.intellij.lang.javascript.service.protocol;

import com.intellij.execution.process.ProcessHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a service process and tells when it is ready to take commands.
 */
public interface JSLanguageServiceConnector {
  @Nullable
  ProcessHandler connect() throws Exception;

  /**
   * Blocks; true only once the process has said it is ready.
   */
  boolean awaitReadyNotification(@NotNull ProcessHandler processHandler) throws InterruptedException;

  /**
   * Why starting failed, or null.
   */
  @Nullable
  String getInitializeError();
}
