package com.intellij.lang.javascript.linter.eslint.standardjs;

import com.intellij.javascript.nodejs.util.NodePackage;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds what the 'standard' package runs on.
 */
public final class StandardJSUtil {
  private StandardJSUtil() {
  }

  /** The eslint package that 'standard' uses: in its own node_modules, else next to it; null when neither is there. */
  @Nullable
  public static NodePackage findEslintPackage(@NotNull NodePackage standardPackage) {
    File standardDir = new File(standardPackage.getSystemDependentPath());
    // Checked in this order, so eslint in standard's own node_modules wins over an eslint folder
    // that sits beside standard; the first valid one is returned.
    for (File dir : new File[]{new File(new File(standardDir, "node_modules"), "eslint"), new File(standardDir.getParentFile(), "eslint")}) {
      NodePackage eslint = new NodePackage(dir.getPath());
      if (eslint.isValid()) return eslint;
    }
    return null;
  }
}
