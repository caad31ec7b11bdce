package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the trees of import and export specifiers ("{a}", "{a as b}") tell without their elements.
 */
public abstract class ES6ImportExportSpecifierBase {
  /**
   * There is no instance; the class only holds static helpers over specifier nodes.
   */
  private ES6ImportExportSpecifierBase() { }

  /** The name token of the specifier: the name it imports or exports. */
  @Nullable
  public static ASTNode getDeclarationNameElement(@NotNull ASTNode specifier) {
    return JSPsiImplUtils.findNameIdentifier(specifier);
  }
}
