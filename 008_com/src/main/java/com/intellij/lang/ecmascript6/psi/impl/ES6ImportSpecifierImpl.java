package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.*;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.*;
import com.intellij.lang.javascript.psi.ecmal4.*;
import com.intellij.lang.javascript.psi.impl.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "a" or "a as b" of an import.
 */
public class ES6ImportSpecifierImpl extends JSElementImpl implements ES6ImportSpecifier {
  /**
   * incompleteCode is not used here, so complete and incomplete code resolve the same way.
   */
  @NotNull
  @Override
  public com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode) {
    return com.intellij.lang.ecmascript6.resolve.ES6ImportResolveUtil.multiResolve(this);
  }

  @NotNull
  @Override
  public com.intellij.psi.ResolveResult[] resolveOverAliases() {
    return com.intellij.lang.ecmascript6.resolve.ES6ImportResolveUtil.resolveOverAliases(this);
  }

  public ES6ImportSpecifierImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Nullable
  @Override
  public String getReferenceName() {
    // This is the imported name before "as", even when an alias gives another local name.
    return JSPsiImplUtils.getName(getNode());
  }

  /** The local name: the alias, or the imported name. */
  @Override
  public String getName() {
    // With "a as b" this returns "b", the name the file uses; with plain "a" it returns "a".
    ES6ImportExportSpecifierAlias alias = findChildByClass(ES6ImportExportSpecifierAlias.class);
    return alias != null ? alias.getName() : getReferenceName();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    ES6ImportExportSpecifierAlias alias = findChildByClass(ES6ImportExportSpecifierAlias.class);
    // Renaming goes to the alias when there is one, so "a as b" keeps the imported "a" and only
    // "b" changes.
    if (alias != null) alias.setName(name);
    else JSPsiImplUtils.setName(getNode(), name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    ES6ImportExportSpecifierAlias alias = findChildByClass(ES6ImportExportSpecifierAlias.class);
    // The identifier matches getName: the alias's token when there is an alias, otherwise the
    // specifier's own.
    if (alias != null) return alias.getNameIdentifier();
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(getNode());
    return identifier == null ? null : identifier.getPsi();
  }

  /** The specifier goes with its import declaration where it is all the declaration imports, else with a comma next to it. */
  @Override
  public void delete() {
    com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration declaration = getDeclaration();
    // The whole declaration goes only when nothing else would remain: one specifier and no default
    // or namespace binding. "import a, {b} from 'm'" keeps "a".
    if (declaration != null && declaration.getImportSpecifiers().length == 1 && declaration.getImportedBindings().length == 0) {
      declaration.delete();
    }
    else {
      // The removal range is the specifier's node inside its parent, so a neighbouring comma goes
      // with it and the list stays well formed.
      com.intellij.lang.javascript.psi.impl.JSChangeUtil.removeRangeWithRemovalOfCommas(getNode(), getNode().getTreeParent());
    }
  }
}
