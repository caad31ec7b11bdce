package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the service's answer to a cacheable command into its result, and a result kept for the command into the result given again.
 */
public interface JSLanguageServiceCacheableCommandProcessor<T> {
  /**
   * Builds the result from a fresh answer; object is what was sent for the command.
   */
  @Nullable
  T process(@NotNull JSLanguageServiceCacheableCommand command, @NotNull JSLanguageServiceObject object, @NotNull JSLanguageServiceAnswer answer);

  /**
   * Given the result kept for an equal command, it returns what the caller receives.
   */
  @Nullable
  T processFromCache(@NotNull JSLanguageServiceCacheableCommand command, @NotNull T result);
}
