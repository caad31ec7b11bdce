package org.jetbrains.plugins.less.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.css.CssNamedElement;
import com.intellij.psi.css.CssOneLineStatement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.stubs.LessVariableDeclarationStub;

/**
 * A variable declaration "@name: value;" (or a mixin parameter "@name" / "@name: default"). Its name has no "@".
 */
public interface LESSVariableDeclaration extends CssOneLineStatement, LessElement, CssNamedElement,
                                                 StubBasedPsiElement<LessVariableDeclarationStub> {
  @Override
  String getName();

  /** The value: a term list, or a block for a detached ruleset; null when there is none. */
  @Nullable
  PsiElement getValue();

  /** True when declared at the top of its file (not in a ruleset or a mixin). */
  boolean isGlobal();
}
