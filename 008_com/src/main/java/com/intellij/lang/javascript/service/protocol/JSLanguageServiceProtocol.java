package com.intellij.lang.javascript.service.protocol;

import com.intellij.openapi.Disposable;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The wire between the IDE and a service process: starts the process, sends a command and
 * waits for its answer.
 */
public interface JSLanguageServiceProtocol extends JSLanguageServiceConnector, Disposable {
  /**
   * Blocks until the answer comes; null where none will come.
   */
  @Nullable
  JSLanguageServiceAnswer sendCommand(@NotNull JSLanguageServiceObject command) throws IOException, InterruptedException;
}
