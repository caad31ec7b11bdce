/*
 * Matches one modifier out of a set of alternatives: each given token type becomes a leaf
 * structure, and parsing tries the leaves in the order given, stopping at the first that succeeds.
 */
package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.function.Predicate;

public class JSOneOfModifiersStructure extends JSCompositeModifiersStructure {
  public JSOneOfModifiersStructure(IElementType... elements) {
    // Passes true for allowNewlineAfter to every leaf.
    this(true, elements);
  }
  
  public JSOneOfModifiersStructure(boolean allowNewlineAfter, IElementType... elements) {
    super(ContainerUtil.map2Array(elements, JSModifiersStructure.class, type -> new JSModifiersStructureLeaf(type, allowNewlineAfter)));
  }

  @Override
  public boolean parseOptimistically(PsiBuilder builder) {
    for (JSModifiersStructure element : myElements) {
      if (element.parseOptimistically(builder)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean parse(PsiBuilder builder, Predicate<PsiBuilder> isPossibleLookahead) {
    // The marker is taken before any alternative runs so that, if none matches, the builder goes
    // back to this position.
    PsiBuilder.Marker marker = builder.mark();
    for (JSModifiersStructure element : myElements) {
      if (element.parse(builder, isPossibleLookahead)) {
        // The first matching alternative wins and later ones are not tried, so the order of the
        // element types sets their priority.
        return successOrRollback(builder, isPossibleLookahead, element, marker, false);
      }
    }
    marker.rollbackTo();
    return false;
  }
}
