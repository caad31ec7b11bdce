package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.impl.JSParameterListImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A TypeScript function's parameter list: a leading "this: T" declares the type of "this" and is no parameter.
 */
public class TypeScriptParameterListImpl extends JSParameterListImpl {
  public TypeScriptParameterListImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /** The parameters without the leading "this" one. */
  @NotNull
  @Override
  public JSParameterListElement[] getParameters() {
    JSParameterListElement[] parameters = super.getParameters();
    // Only a first parameter named "this" is dropped; a "this" in any other position stays. An
    // empty list is returned unchanged.
    if (parameters.length > 0 && parameters[0] instanceof JSParameter && TypeScriptPsiUtil.isThisParameter((JSParameter)parameters[0])) {
      // A copy one shorter: "(this: W, a: A)" yields just "a".
      JSParameterListElement[] result = new JSParameterListElement[parameters.length - 1];
      System.arraycopy(parameters, 1, result, 0, result.length);
      return result;
    }
    return parameters;
  }

  /** The parameters as written, the "this" one included. */
  @NotNull
  public JSParameter[] getRawParameters() {
    List<JSParameter> result = new ArrayList<>();
    // List elements that are not JSParameter are left out, so this may be shorter than the written
    // list.
    for (JSParameterListElement element : super.getParameters()) {
      if (element instanceof JSParameter) result.add((JSParameter)element);
    }
    return result.toArray(new JSParameter[0]);
  }
}
