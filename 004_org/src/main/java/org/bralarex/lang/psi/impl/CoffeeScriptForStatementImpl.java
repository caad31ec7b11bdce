package org.bralarex.lang.psi.impl;

import com.intellij.lang.javascript.psi.impl.JSForInStatementImpl;
import com.intellij.psi.tree.IElementType;

import org.bralarex.lang.psi.CoffeeScriptForStatement;
import org.jetbrains.annotations.NotNull;

/**
 * Adds nothing to the JavaScript for-in statement but the CoffeeScriptForStatement type.
 */
public class CoffeeScriptForStatementImpl extends JSForInStatementImpl implements CoffeeScriptForStatement {
  public CoffeeScriptForStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
