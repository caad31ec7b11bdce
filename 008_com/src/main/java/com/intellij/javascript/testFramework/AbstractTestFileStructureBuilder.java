package com.intellij.javascript.testFramework;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;

/** Builds a test file's structure for one framework, kept with the file until the tree changes. */
public abstract class AbstractTestFileStructureBuilder<T extends AbstractTestFileStructure> {
  @NotNull
  public abstract T buildTestFileStructure(@NotNull JSFile jsFile);

  @NotNull
  public T fetchCachedTestFileStructure(@NotNull JSFile jsFile) {
    // Built once per file and reused until the file changes: the file itself is the cached
    // result's dependency, so any edit rebuilds it.
    return CachedValuesManager.getCachedValue(jsFile, () -> CachedValueProvider.Result.create(buildTestFileStructure(jsFile), jsFile));
  }
}
