package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.index.JSFileCachedDataEvaluator;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a TypeScript file's cached data while the file is indexed.
 */
public class TypeScriptFileCachedDataEvaluator extends JSFileCachedDataEvaluator {
  public TypeScriptFileCachedDataEvaluator(@NotNull JSFileCachedData outCachedData) {
    // The base evaluator fills the given data object; nothing here changes how.
    super(outCachedData);
  }
}
