package com.intellij.lang.actionscript;

import com.intellij.lang.javascript.psi.impl.JSFunctionBaseImpl;
import com.intellij.lang.javascript.types.JSFunctionElementType;

/**
 * The node types of ActionScript's own declarations.
 */
public interface ActionScriptElementTypes {
  /**
   * The same class, JSFunctionBaseImpl, is built by both constructor references given here.
   */
  JSFunctionElementType FUNCTION_DECLARATION =
    new JSFunctionElementType("ACTIONSCRIPT_FUNCTION_DECLARATION", JSFunctionBaseImpl::new, JSFunctionBaseImpl::new);
}
