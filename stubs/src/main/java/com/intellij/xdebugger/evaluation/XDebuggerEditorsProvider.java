// Stand-in for the host IDE's debugger: the language of the expressions typed into the debugger (watches, evaluation).
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.fileTypes.FileType;

public abstract class XDebuggerEditorsProvider {
  public abstract FileType getFileType();
}
