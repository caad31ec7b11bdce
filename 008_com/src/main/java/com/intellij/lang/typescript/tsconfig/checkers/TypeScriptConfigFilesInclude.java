package com.intellij.lang.typescript.tsconfig.checkers;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;

import org.jetbrains.annotations.NotNull;

/**
 * A tsconfig with a "files" list and no "include": it takes in only the listed files.
 */
public final class TypeScriptConfigFilesInclude extends TypeScriptConfigIncludeBase {
  public TypeScriptConfigFilesInclude(@NotNull TypeScriptConfig config) {
    super(config);
  }

  @Override
  protected boolean acceptPath(@NotNull String path, boolean isDirectory) {
    // Listed files are accepted earlier, in isIncluded, so nothing else is.
    return false;
  }

  @Override
  protected boolean hasPatterns() {
    // No folder walk: the root files are the listed files alone.
    return false;
  }
}
