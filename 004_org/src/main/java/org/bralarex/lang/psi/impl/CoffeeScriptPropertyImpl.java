package org.bralarex.lang.psi.impl;

import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** A property of a CoffeeScript object (name: value); a function as its value may hold implicit properties (@name parameters). */
public class CoffeeScriptPropertyImpl extends JSPropertyImpl {
  public CoffeeScriptPropertyImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
