// Stand-in for the host IDE's platform: a pattern on element types (IElementType), e.g. one of some types.
package com.intellij.patterns;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;

public class ElementTypePattern extends ObjectPattern<IElementType, ElementTypePattern> {
  protected ElementTypePattern() { super(IElementType.class); }

  /** The types given. */
  public ElementTypePattern oneOf(IElementType... types) {
    return with(new PatternCondition<IElementType>("oneOf") {
      @Override
      public boolean accepts(IElementType type, ProcessingContext context) { return Arrays.asList(types).contains(type); }
    });
  }
}
