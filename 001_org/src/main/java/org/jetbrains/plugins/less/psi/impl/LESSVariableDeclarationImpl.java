package org.jetbrains.plugins.less.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.LessLangUtil;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;
import org.jetbrains.plugins.less.psi.stubs.LessVariableDeclarationStub;

public class LESSVariableDeclarationImpl extends StubBasedPsiElementBase<LessVariableDeclarationStub> implements LESSVariableDeclaration {
  public LESSVariableDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public LESSVariableDeclarationImpl(@NotNull LessVariableDeclarationStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Nullable
  public LESSVariableImpl getVariable() {
    return findChildByClass(LESSVariableImpl.class);
  }

  @NotNull
  @Override
  public String getName() {
    LessVariableDeclarationStub stub = getStub();
    // The stub path avoids parsing; the name has no "@".
    if (stub != null) return stub.getName();
    LESSVariableImpl variable = getVariable();
    // Empty, never null, when no variable child exists.
    return variable == null ? "" : variable.getName();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    LESSVariableImpl variable = getVariable();
    // Silently does nothing when there is no variable child; the declaration is returned either
    // way.
    if (variable != null) variable.setName(name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getValue() {
    // Only direct children are checked, and the first term list or block wins. A detached
    // ruleset's value is a block; "@a;" with no value gives null.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof CssTermList || child instanceof CssBlock) return child;
    }
    return null;
  }

  @Override
  public boolean isGlobal() {
    // The nearest enclosing ruleset, mixin or file decides. The declaration is global only when
    // the file comes first, so a mixin parameter is never global.
    return LessLangUtil.getStubParentOfType(this, true, CssRuleset.class, LESSMixin.class, PsiFile.class) instanceof PsiFile;
  }

  @Override
  public int getTextOffset() {
    LESSVariableImpl variable = getVariable();
    // Navigation lands on the variable, not the start of the statement.
    return variable != null ? variable.getTextOffset() : super.getTextOffset();
  }

  @Override
  public ItemPresentation getPresentation() {
    // The "@" is added back only for display; the name itself has none.
    return new LessPresentation("@" + getName(), getContainingFile(), null);
  }

  @Override
  public String toString() {
    return "LESSVariableDeclaration(" + getName() + ")";
  }
}
