package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.openapi.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a service's queue keeps of what it sent: turns each command into what is sent for it (nothing where the service already has
 * it), and keeps the results of cacheable commands until something is sent that changes the service's files.
 */
public class JSLanguageServiceDefaultCacheData implements Disposable {
  /**
   * Keyed by command equality, so a command hits only if it defines equals and hashCode.
   */
  private final Map<JSLanguageServiceCacheableCommand, Object> myResults = new ConcurrentHashMap<>();

  /** What is sent for the command (null for nothing). */
  @Nullable
  public JSLanguageServiceObject updateCacheAndGetServiceObject(@NotNull JSLanguageServiceCommand input) {
    // Simple commands send their serializable form, and commands that are already objects are sent
    // as they are. Any other command sends nothing.
    if (input instanceof JSLanguageServiceSimpleCommand) return ((JSLanguageServiceSimpleCommand)input).toSerializableObject();
    return input instanceof JSLanguageServiceObject ? (JSLanguageServiceObject)input : null;
  }

  /** The result kept for the command, or null. */
  @Nullable
  public Object getCachedResult(@NotNull JSLanguageServiceCacheableCommand command) {
    return myResults.get(command);
  }

  public void putCachedResult(@NotNull JSLanguageServiceCacheableCommand command, @Nullable Object result) {
    // Null results are not kept, since ConcurrentHashMap takes no null values. Such a command is
    // asked again.
    if (result != null) myResults.put(command, result);
  }

  /** Forgets the results kept. */
  public void clear() {
    myResults.clear();
  }

  @Override
  public void dispose() {
    clear();
  }
}
