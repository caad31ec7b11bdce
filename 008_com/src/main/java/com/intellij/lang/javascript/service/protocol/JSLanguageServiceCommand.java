package com.intellij.lang.javascript.service.protocol;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

/**
 * A command to a language service; its presentable text is shown while it runs.
 */
public interface JSLanguageServiceCommand {
  @Nullable
  default String getPresentableText(Project project) {
    // By default there is no text to show.
    return null;
  }
}
