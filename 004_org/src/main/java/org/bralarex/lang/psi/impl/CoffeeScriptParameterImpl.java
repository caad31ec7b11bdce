package org.bralarex.lang.psi.impl;

import com.intellij.lang.javascript.psi.impl.JSParameterImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** A parameter of a CoffeeScript function; an @-parameter ("(@name) ->") sets a property of the instance: a member of the class. */
public class CoffeeScriptParameterImpl extends JSParameterImpl {
  public CoffeeScriptParameterImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public JSContext getJSContext() {
    // An @-parameter always belongs to the instance; any other parameter keeps the context
    // JSParameterImpl gives it.
    return getText().startsWith("@") ? JSContext.INSTANCE : super.getJSContext();
  }
}
