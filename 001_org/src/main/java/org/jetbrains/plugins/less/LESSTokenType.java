package org.jetbrains.plugins.less;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A LESS token type. A few of them also name nodes (the guard of a mixin, a namespaced mixin call), whose nodes are made as those of
 * LESSElementType.
 */
public class LESSTokenType extends LESSElementType {
  /**
   * Being an element type too, a token type can name a composite node.
   */
  public LESSTokenType(@NotNull @NonNls String debugName) {
    super(debugName);
  }
}
