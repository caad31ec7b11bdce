package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;
import java.util.Set;

/**
 * A resolve result with what the symbol processor learned about it: whether it only partly matches the qualifier, whether
 * it is documented, where in the type hierarchy it was found.
 */
public final class JSTaggedResolveResult {
  public enum ResolveResultTag {
    PARTIAL, HAS_JSDOC, MINOR_IMPORTANCE, NON_CONSTRUCTOR_DEFINITION, SELF_DEFINITION, IS_ASSIGNMENT
  }

  @NotNull public final ResolveResult result;
  @NotNull private final Set<ResolveResultTag> myTags;
  public final int myHierarchyLevel;

  public JSTaggedResolveResult(@NotNull ResolveResult result, @NotNull Set<ResolveResultTag> tags, int hierarchyLevel) {
    this.result = result;
    myTags = tags.isEmpty() ? EnumSet.noneOf(ResolveResultTag.class) : EnumSet.copyOf(tags);
    myHierarchyLevel = hierarchyLevel;
  }

  public boolean hasTag(@NotNull ResolveResultTag tag) {
    return myTags.contains(tag);
  }

  @Override
  public String toString() {
    return result + myTags.toString();
  }
}
