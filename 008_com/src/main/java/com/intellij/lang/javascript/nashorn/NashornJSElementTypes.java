package com.intellij.lang.javascript.nashorn;

import com.intellij.lang.javascript.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSArgumentListImpl;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.types.JSExpressionElementType;
import com.intellij.psi.tree.IElementType;

/**
 * The node types of Nashorn's expressions.
 */
public interface NashornJSElementTypes {
  /** An argument list that holds an object literal after the parentheses. */
  IElementType ARGUMENT_LIST = new JSElementType("NASHORN_ARGUMENT_LIST", JSArgumentListImpl::new);
  /** A here-document "<<EOF ... EOF", a string. */
  IElementType HEREDOC = new JSExpressionElementType("HEREDOC", JSLiteralExpressionImpl::new);
}
