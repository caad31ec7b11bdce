// Stand-in for the IDE's Python plug-in: the line breakpoints of Python files (and of the languages of subtypes); the debug process's
// handler of the type hands them to the helper.
package com.jetbrains.python.debugger;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.PythonLanguage;

public class PyLineBreakpointType extends XLineBreakpointType<XBreakpointProperties> {
  /** The editors provider is that of the expressions typed at the breakpoints (conditions; none are edited in this host). */
  public PyLineBreakpointType(String id, String title, XDebuggerEditorsProvider editorsProvider) {
    super(id, title);
  }

  /** The type of the files the breakpoints are set in. */
  public FileType getFileType() { return PythonFileType.INSTANCE; }

  /** The language of the files the breakpoints are set in. */
  public Language getFileLanguage() { return PythonLanguage.INSTANCE; }

  @Override
  public XBreakpointProperties createBreakpointProperties(VirtualFile file, int line) { return null; }
}
