package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementType;
import com.intellij.psi.tree.IElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of an attribute list (modifiers, decorators).
 */
public class JSAttributeListElementType extends JSElementType {
  /**
   * The factory receives this type and builds the node; this class adds no behaviour of its own.
   */
  public JSAttributeListElementType(@NotNull String debugName, @NotNull Function<IElementType, ? extends ASTNode> factory) {
    super(debugName, factory);
  }
}
