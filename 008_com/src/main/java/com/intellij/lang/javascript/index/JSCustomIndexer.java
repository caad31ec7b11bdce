package com.intellij.lang.javascript.index;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * The indexer a dialect runs over a file, writing into the builder.
 */
public class JSCustomIndexer {
  @NotNull protected final PsiFile myFile;
  @NotNull protected final JSIndexContentBuilder myIndexBuilder;

  /**
   * The file and the builder are kept for subclasses, which write what they index into the
   * builder.
   */
  public JSCustomIndexer(@NotNull PsiFile file, @NotNull JSIndexContentBuilder indexBuilder) {
    myFile = file;
    myIndexBuilder = indexBuilder;
  }
}
