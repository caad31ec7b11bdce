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
 * "import ... from "module"".
 */
public class ES6ImportDeclarationImpl extends JSStatementImpl implements ES6ImportDeclaration {
  public ES6ImportDeclarationImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitES6ImportDeclaration(this);
  }

  @NotNull
  @Override
  public ES6ImportedBinding[] getImportedBindings() {
    // These are the default and namespace bindings directly under the declaration; the array is
    // empty for "import {a} from 'm'".
    return findChildrenByClass(ES6ImportedBinding.class);
  }

  @NotNull
  @Override
  public ES6ImportSpecifier[] getImportSpecifiers() {
    ES6NamedImports namedImports = findChildByClass(ES6NamedImports.class);
    // The array is empty when there are no braces, as in "import a from 'm'".
    return namedImports == null ? new ES6ImportSpecifier[0] : ((ES6NamedImportsImpl)namedImports).getSpecifiers();
  }

  @Nullable
  @Override
  public ES6NamedImports getNamedImports() {
    return findChildByClass(ES6NamedImports.class);
  }

  @Nullable
  @Override
  public String getImportModuleText() {
    // Only the bare form "import 'module'" gets a text here: with a from clause it is null. The
    // text is the token's own, quotes included.
    if (getFromClause() != null) return null;
    com.intellij.lang.ASTNode module = getNode().findChildByType(com.intellij.lang.javascript.JSTokenTypes.STRING_LITERALS);
    return module != null ? module.getText() : null;
  }

  @Nullable
  @Override
  public ES6FromClause getFromClause() {
    return findChildByClass(ES6FromClause.class);
  }
}
