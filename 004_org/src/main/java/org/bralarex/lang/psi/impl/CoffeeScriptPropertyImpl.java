package org.bralarex.lang.psi.impl;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSDeclarationImplUtil;
import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A property of a CoffeeScript object (name: value); a function as its value may hold implicit properties (@name parameters).
 * In a class's body it is a member of the class: of its instances, or of the class itself when written "@name: value" (static).
 */
public class CoffeeScriptPropertyImpl extends JSPropertyImpl implements JSElementBase {
  public CoffeeScriptPropertyImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public JSContext getJSContext() {
    // "@name: value" is static; any other property takes JSElementBase's default context, not
    // JSPropertyImpl's.
    return getText().startsWith("@") ? JSContext.STATIC : JSElementBase.super.getJSContext();
  }

  @NotNull
  @Override
  public JSNamespace getJSNamespace() {
    return JSDeclarationImplUtil.getJSNamespace(this);
  }

  @Override
  public JSQualifiedName getNamespace() {
    // With no namespace, the qualified name is the bare name: a member "area" of class Shape
    // qualifies as "area".
    return null;
  }

  @Override
  public String getQualifiedName() {
    return getName();
  }

  @Override
  public JSAttributeList getAttributeList() {
    // CoffeeScript properties carry no attribute list and no JSDoc.
    return null;
  }

  @Override
  public boolean hasJSDoc() {
    return false;
  }
}
