// Stand-in for the host IDE's debugger: a link shown after a node's text (e.g. "View" of a long value).
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;

import java.awt.event.MouseEvent;

public abstract class XDebuggerTreeNodeHyperlink {
  private final String myLinkText;

  protected XDebuggerTreeNodeHyperlink(String linkText) {
    myLinkText = linkText;
  }

  public String getLinkText() { return myLinkText; }

  public SimpleTextAttributes getTextAttributes() { return SimpleTextAttributes.LINK_ATTRIBUTES; }

  public abstract void onClick(MouseEvent event);
}
