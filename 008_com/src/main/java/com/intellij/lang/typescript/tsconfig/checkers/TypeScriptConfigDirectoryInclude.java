package com.intellij.lang.typescript.tsconfig.checkers;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;

import org.jetbrains.annotations.NotNull;

/**
 * A tsconfig with neither "files" nor "include": it takes in the files of its folder and the folders below.
 */
public final class TypeScriptConfigDirectoryInclude extends TypeScriptConfigIncludeBase {
  public TypeScriptConfigDirectoryInclude(@NotNull TypeScriptConfig config) {
    super(config);
  }

  @Override
  protected boolean acceptPath(@NotNull String path, boolean isDirectory) {
    String directory = myConfig.getConfigDirectory().getPath();
    // Requiring the "/" keeps "/a/src" from taking in "/a/src2/x.ts". The folder itself is
    // accepted so the walk can descend into it.
    return path.equals(directory) || path.startsWith(directory.endsWith("/") ? directory : directory + "/");
  }
}
