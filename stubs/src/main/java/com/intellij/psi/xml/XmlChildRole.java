// Stand-in for the host IDE's XML plug-in: finders of the parts of XML elements.
package com.intellij.psi.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

public final class XmlChildRole {
  private XmlChildRole() { }

  /** Finds the end of a tag's start tag (">" or "/>"). */
  public static final ChildFinder START_TAG_END_FINDER = new ChildFinder(XmlTokenType.XML_TAG_END, XmlTokenType.XML_EMPTY_ELEMENT_END);

  /** Finds a tag's first child node of its types. */
  public static final class ChildFinder {
    private final IElementType[] myTypes;

    ChildFinder(IElementType... types) { myTypes = types; }

    public ASTNode findChild(ASTNode parent) {
      for (ASTNode child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        for (IElementType type : myTypes) if (child.getElementType() == type) return child;
      }
      return null;
    }
  }
}
