package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the trees of imported bindings ("import a from ...", "import * as a from ...") and exported default bindings
 * tell without their elements.
 */
public abstract class ES6ImportedExportedDefaultBindingImpl {
  /**
   * There is no instance; the class only holds static helpers over binding nodes.
   */
  private ES6ImportedExportedDefaultBindingImpl() { }

  /** The name token of the binding. */
  @Nullable
  public static ASTNode findNameIdentifier(@NotNull ASTNode binding) {
    return JSPsiImplUtils.findNameIdentifier(binding);
  }
}
