package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementType;
import com.intellij.psi.tree.IElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a destructuring declaration (a pattern with its initializer).
 */
public class JSDestructuringElementElementType extends JSElementType {
  public JSDestructuringElementElementType(@NotNull String debugName, @NotNull Function<IElementType, ? extends ASTNode> factory) {
    super(debugName, factory);
  }
}
