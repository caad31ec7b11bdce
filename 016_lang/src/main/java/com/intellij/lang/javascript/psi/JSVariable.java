package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declared variable (also a field, a parameter).
 */
public interface JSVariable extends JSFieldVariable {
  /** Whether the declaration is block scoped ("let", "const"). */
  default boolean hasBlockScope() {
    // Same as isLocal(): let and const are block scoped, var is not.
    return isLocal();
  }

  /** The initializer's text when it is a literal or a reference ("a.b"), else null. */
  @Nullable
  default String getLiteralOrReferenceInitializerText() {
    JSExpression initializer = getInitializerOrStub();
    return initializer instanceof JSLiteralExpression || initializer instanceof JSReferenceExpression ? initializer.getText() : null;
  }
  JSVariable[] EMPTY_ARRAY = new JSVariable[0];

  /** The statement that declares it ("var a = 1, b"), or null (a parameter, a field). */
  @Nullable
  default JSVarStatement getStatement() {
    PsiElement parent = getParent();
    // Only the direct parent counts; a parameter or field has another parent and gets null.
    return parent instanceof JSVarStatement ? (JSVarStatement)parent : null;
  }

  /**
   * The element whose scope holds the declaration: for a block-scoped one the nearest block, switch, loop or catch around it, else
   * the function (or file) around it.
   */
  default PsiElement getDeclarationScope() {
    boolean block = hasBlockScope();
    PsiElement scope = getParent();
    // Skips the declaring statement, so the search starts at the element around it.
    if (scope instanceof JSVarStatement) scope = scope.getParent();
    for (; scope != null && !(scope instanceof com.intellij.psi.PsiFile); scope = scope.getParent()) {
      // A function bounds every declaration, block scoped or not.
      if (scope instanceof JSFunction) return scope;
      // Only let and const stop at blocks, switches, loops and catch; var goes on to the function.
      if (block && (scope instanceof JSBlockStatement || scope instanceof JSSwitchStatement || scope instanceof JSLoopStatement ||
                    scope instanceof JSCatchBlock)) {
        return scope;
      }
    }
    // Here scope is the file, or null when no file lies above.
    return scope;
  }

  /** Whether it is declared with "const". */
  boolean isConst();

  /** Whether it is declared with "let" or "const" (block scoped). */
  boolean isLocal();
}
