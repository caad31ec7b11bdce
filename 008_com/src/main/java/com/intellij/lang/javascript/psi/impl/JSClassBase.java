package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of classes: the functions declared in the body.
 */
public class JSClassBase<T extends JSQualifiedStub<?>> extends JSNamedStubElementImpl<T> implements JSClass {
  public JSClassBase(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public JSClassBase(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSClass(this);
  }

  @NotNull
  @Override
  public JSFunction[] getFunctions() {
    List<JSFunction> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSFunction) result.add((JSFunction)child);
    }
    return result.toArray(JSFunction.EMPTY_ARRAY);
  }
}
