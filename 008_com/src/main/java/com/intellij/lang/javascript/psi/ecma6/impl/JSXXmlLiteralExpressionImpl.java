package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.e4x.impl.JSXmlLiteralExpressionImpl;
import com.intellij.psi.tree.IElementType;

/** A JSX element literal ("<Button label='x'/>" in a .jsx or .tsx file). */
public class JSXXmlLiteralExpressionImpl extends JSXmlLiteralExpressionImpl {
  /**
   * Behaves exactly as the E4X XML literal. Only the class differs, so JSX literals can be told
   * apart by their type.
   */
  public JSXXmlLiteralExpressionImpl(IElementType type) {
    super(type);
  }
}
