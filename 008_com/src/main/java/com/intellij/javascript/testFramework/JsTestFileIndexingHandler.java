package com.intellij.javascript.testFramework;

import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTestFileType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The test frameworks whose structure a test file is read in. */
public final class JsTestFileIndexingHandler {
  private JsTestFileIndexingHandler() {
  }

  @NotNull
  public static List<AbstractTestFileStructureBuilder<?>> getFileStructureBuilders() {
    return List.of(JasmineFileStructureBuilder.getInstance());
  }

  /** The framework a test file is written for: Jasmine (describe/it/test, as Jest and Mocha's BDD use) when it defines suites or tests. */
  @Nullable
  public static JSTestFileType findTestFileType(@NotNull JSFile jsFile) {
    // Uses the cached structure, so asking again about an unchanged file does not rebuild it; a
    // file with no top-level suite or spec gets null.
    return JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(jsFile).isEmpty() ? null : JSTestFileType.JASMINE;
  }
}
