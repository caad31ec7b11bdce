// Stand-in for the IDE's Python plug-in: the coverage support of Python.
package com.jetbrains.python.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.openapi.editor.Editor;

public class PyCoverageEngine extends CoverageEngine {
  /** The lines of a file that can run, as shown in the editor (all of them, here). */
  public Object[] postProcessExecutableLines(Object[] executableLines, Editor editor) { return executableLines; }
}
