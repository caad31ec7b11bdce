// Stand-in for the host IDE's debugger: a breakpoint type whose breakpoints are shown in another document than their file's.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.editor.Document;

public interface XBreakpointTypeWithDocumentDelegation {
  /** The document the breakpoints set in the document are shown in. */
  Document getDocumentForHighlighting(Document document);
}
