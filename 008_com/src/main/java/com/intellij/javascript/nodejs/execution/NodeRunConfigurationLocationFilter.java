package com.intellij.javascript.nodejs.execution;

import com.intellij.openapi.fileTypes.FileType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Says for the files of its types where a Node.js run configuration made from a location may apply (extension point
 * {@code NodeJS.runConfigurationLocationFilter}); found per file type by {@code findNodeRunConfigurationLocationFilter}.
 */
public interface NodeRunConfigurationLocationFilter {
  /**
   * The filter is consulted only for files of these types.
   */
  @NotNull
  Collection<FileType> getFileTypes();
}
