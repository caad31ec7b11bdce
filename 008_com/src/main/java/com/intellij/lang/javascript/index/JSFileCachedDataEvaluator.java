package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a file's cached data while the file is indexed.
 */
public class JSFileCachedDataEvaluator {
  @NotNull protected final JSFileCachedData myCachedData;

  /**
   * The given data is filled in place; it is not copied.
   */
  public JSFileCachedDataEvaluator(@NotNull JSFileCachedData outCachedData) {
    myCachedData = outCachedData;
  }
}
