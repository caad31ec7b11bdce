// Stand-in for the host IDE's platform: an inner node that is its own plain element, of any type.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

public class CompositePsiElementOfType extends CompositePsiElement {
  public CompositePsiElementOfType(IElementType type) { super(type); }
}
