package com.intellij.lang.javascript.service.protocol;

import org.jetbrains.annotations.NotNull;

/**
 * A command that goes to the service process as one object of its own (no cached state decides what is sent).
 */
public interface JSLanguageServiceSimpleCommand extends JSLanguageServiceCommand {
  /** What is sent to the process for the command. */
  @NotNull
  JSLanguageServiceObject toSerializableObject();
}
