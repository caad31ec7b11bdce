// Stand-in for the host IDE's debugger: helpers, with only the members the parts call.
package com.intellij.xdebugger;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

public class XDebuggerUtil {
  private static final XDebuggerUtil ourInstance = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() { return ourInstance; }

  /** Passes the file's elements that start on the line (leaves, then each parent starting there) until the processor says stop. */
  public void iterateLine(com.intellij.openapi.project.Project project, Document document, int line,
                          com.intellij.util.Processor<? super com.intellij.psi.PsiElement> processor) {
    com.intellij.psi.PsiFile file = com.intellij.psi.PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return;
    int start = document.getLineStartOffset(line), end = document.getLineEndOffset(line);
    for (int offset = start; offset < end; ) {
      com.intellij.psi.PsiElement element = file.findElementAt(offset);
      if (element == null) break;
      for (com.intellij.psi.PsiElement e = element; e != null && !(e instanceof com.intellij.psi.PsiFile) &&
                                                    e.getTextRange().getStartOffset() >= start; e = e.getParent()) {
        if (!processor.process(e)) return;
      }
      offset = Math.max(offset + 1, element.getTextRange().getEndOffset());
    }
  }

  /** The registered breakpoint type of the class, or null. */
  public <T extends com.intellij.xdebugger.breakpoints.XBreakpointType<?, ?>> T findBreakpointType(Class<T> typeClass) {
    return com.intellij.xdebugger.breakpoints.XBreakpointType.EXTENSION_POINT_NAME.findExtension(typeClass);
  }

  /** The registered breakpoint type of the id, or null. */
  public com.intellij.xdebugger.breakpoints.XBreakpointType<?, ?> findBreakpointType(String id) {
    for (com.intellij.xdebugger.breakpoints.XBreakpointType<?, ?> type : com.intellij.xdebugger.breakpoints.XBreakpointType.EXTENSION_POINT_NAME.getExtensionList()) {
      if (type.getId().equals(id)) return type;
    }
    return null;
  }

  /**
   * The position of the line's start in the file, or null when there is no such file or line. A line past the end of the file's
   * document (one of the lines a notebook's editor shows) has no offset (-1).
   */
  public XSourcePosition createPosition(VirtualFile file, int line) {
    if (file == null) return null;
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null || line < 0) return null;
    int offset = line >= Math.max(1, document.getLineCount()) ? -1 : document.getLineCount() == 0 ? 0 : document.getLineStartOffset(line);
    return new XSourcePosition() {
      @Override public int getLine() { return line; }
      @Override public int getOffset() { return offset; }
      @Override public VirtualFile getFile() { return file; }
      @Override public String toString() { return file.getPath() + ":" + (line + 1); }
    };
  }
}
