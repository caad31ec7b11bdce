package com.intellij.lang.ecmascript6;

import com.intellij.lang.ecmascript6.psi.impl.ES6ExportDeclarationImpl;
import com.intellij.lang.javascript.JSElementType;
import com.intellij.psi.tree.IElementType;

/**
 * The node types of ECMAScript 6 modules that are kept with the declarations (exports).
 */
public interface ES6StubElementTypes {
  /**
   * Built as ES6ExportDeclarationImpl. ES6ElementTypes extends this interface, so this type can be
   * reached through it too.
   */
  IElementType EXPORT_DECLARATION = new JSElementType("ES6_EXPORT_DECLARATION", ES6ExportDeclarationImpl::new);
}
