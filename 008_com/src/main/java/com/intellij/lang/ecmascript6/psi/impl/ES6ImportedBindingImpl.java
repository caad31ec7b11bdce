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
 * The default (or namespace "* as b") binding of an import.
 */
public class ES6ImportedBindingImpl extends JSElementImpl implements com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding {
  @NotNull
  @Override
  public java.util.Collection<PsiElement> findReferencedElements() {
    // What the binding refers to is worked out in ES6ImportResolveUtil.
    return com.intellij.lang.ecmascript6.resolve.ES6ImportResolveUtil.findReferencedElements(this);
  }

  public ES6ImportedBindingImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public String getName() {
    // The binding's own name is the one local name it brings in: "a" in "import a" or "import * as
    // a".
    return JSPsiImplUtils.getName(getNode());
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    JSPsiImplUtils.setName(getNode(), name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    // This is null when the binding has no name token yet, as in "import * as" while typing.
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(getNode());
    return identifier == null ? null : identifier.getPsi();
  }
}
