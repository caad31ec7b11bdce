package com.intellij.javascript.testFramework;

import com.intellij.lang.javascript.psi.JSFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The suites and tests a test file defines, for one test framework. */
public abstract class AbstractTestFileStructure {
  private final JSFile myJsFile;

  protected AbstractTestFileStructure(@NotNull JSFile jsFile) {
    myJsFile = jsFile;
  }

  @NotNull
  public JSFile getJsFile() {
    return myJsFile;
  }

  /** The top-level suites and tests. */
  @NotNull
  public abstract List<? extends AbstractTestStructureElement<?>> getChildren();

  /**
   * Only the top-level list is checked; a file with no top-level suite or test counts as empty.
   */
  public boolean isEmpty() {
    return getChildren().isEmpty();
  }
}
