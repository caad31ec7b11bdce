package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * "* as ns" of an export: the module's exports under one name.
 */
public class ES6NamespaceExportImpl extends JSElementImpl {
  /**
   * It adds nothing to JSElementImpl and implements no interface of its own.
   */
  public ES6NamespaceExportImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
