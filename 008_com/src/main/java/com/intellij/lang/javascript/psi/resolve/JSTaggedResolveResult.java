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
    // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the check;
    // copying also keeps later changes to the caller's set out.
    myTags = tags.isEmpty() ? EnumSet.noneOf(ResolveResultTag.class) : EnumSet.copyOf(tags);
    myHierarchyLevel = hierarchyLevel;
  }

  /**
   * Compares two results by their tags as a comparator does: negative when the first is the better one. A documented,
   * constructor-like definition beats a partial, minor or assignment-made one.
   */
  public static int comparePriorities(@NotNull Set<ResolveResultTag> tags1, @NotNull Set<ResolveResultTag> tags2) {
    // Example: {HAS_JSDOC} weighs 1 and {PARTIAL} weighs -8, so comparing them gives -8 - 1 = -9
    // and the documented one comes first.
    return weight(tags2) - weight(tags1);
  }

  private static int weight(@NotNull Set<ResolveResultTag> tags) {
    int weight = 0;
    // PARTIAL and SELF_DEFINITION each cost 8, more than MINOR_IMPORTANCE, IS_ASSIGNMENT and
    // NON_CONSTRUCTOR_DEFINITION together (7).
    if (tags.contains(ResolveResultTag.PARTIAL)) weight -= 8;
    if (tags.contains(ResolveResultTag.SELF_DEFINITION)) weight -= 8;
    if (tags.contains(ResolveResultTag.MINOR_IMPORTANCE)) weight -= 4;
    if (tags.contains(ResolveResultTag.IS_ASSIGNMENT)) weight -= 2;
    if (tags.contains(ResolveResultTag.NON_CONSTRUCTOR_DEFINITION)) weight -= 1;
    if (tags.contains(ResolveResultTag.HAS_JSDOC)) weight += 1;
    return weight;
  }

  public boolean hasTag(@NotNull ResolveResultTag tag) {
    return myTags.contains(tag);
  }

  @Override
  public String toString() {
    return result + myTags.toString();
  }
}
