package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the trees of specifier aliases ("as b") tell without their elements.
 */
public abstract class ES6ImportExportSpecifierAliasBase {
  /**
   * There is no instance; the class only holds static helpers over alias nodes.
   */
  private ES6ImportExportSpecifierAliasBase() { }

  /** The name token of the alias. */
  @Nullable
  public static ASTNode findNameIdentifier(@NotNull ASTNode alias) {
    return JSPsiImplUtils.findNameIdentifier(alias);
  }
}
