package com.intellij.sql.dialects;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a tree pattern: the names it stands for (its naming) and the groups below it.
 */
public final class TreePatternNode<N extends TreePatternNode.BaseNaming> {
  /**
   * A shared empty array, also used as the type for toArray.
   */
  public static final Group[] NO_GROUPS = new Group[0];

  public final @NotNull N naming;
  public final Group @NotNull [] groups;

  public TreePatternNode(@NotNull N naming, Group @Nullable [] groups) {
    this.naming = naming;
    // Null groups are dropped, and a null array gives NO_GROUPS.
    this.groups = notNull(groups);
  }

  static Group @NotNull [] notNull(Group @Nullable [] groups) {
    // Returns the same array when it holds no null; otherwise returns a copy without the nulls.
    if (groups == null) return NO_GROUPS;
    int nonNulls = 0;
    for (Group group : groups) if (group != null) nonNulls++;
    if (nonNulls == groups.length) return groups;
    List<Group> result = new ArrayList<>(nonNulls);
    for (Group group : groups) if (group != null) result.add(group);
    return result.toArray(NO_GROUPS);
  }

  /**
   * The group of the kind below this node, or null.
   */
  public @Nullable Group getGroup(@NotNull ObjectKind kind) {
    // Only the first group of the kind is found.
    for (Group group : groups) if (group.kind == kind) return group;
    return null;
  }

  /**
   * Adds the nodes of the kind's group below this node that stand for the name.
   */
  public void matchedChildren(@NotNull ObjectName name, @Nullable Casing casing, @NotNull ObjectKind kind, @NotNull List<TreePatternNode<?>> result) {
    // Without a group of the kind, nothing is added.
    Group group = getGroup(kind);
    if (group != null) group.matchedChildren(name, casing, result);
  }

  @Override
  public String toString() {
    return naming + (groups.length == 0 ? "" : Arrays.toString(groups));
  }

  /**
   * Whether two names are one name: exactly when the casing says so, else as the database stores
   * them (MIXED: ignoring case).
   */
  static boolean sameName(@NotNull ObjectName a, @NotNull ObjectName b, @Nullable Casing casing) {
    // Without a casing, the default is built from MIXED and EXACT.
    Casing c = casing == null ? Casing.create(Case.MIXED, Case.EXACT) : casing;
    Case ca = c.choose(!a.quoted);
    Case cb = c.choose(!b.quoted);
    // If either side's case is MIXED, the comparison ignores case.
    if (ca == Case.MIXED || cb == Case.MIXED) return a.name.equalsIgnoreCase(b.name);
    // Otherwise each name is put into its own side's case, then compared exactly.
    return ca.apply(a.name).equals(cb.apply(b.name));
  }

  /**
   * The names a node stands for.
   */
  public abstract static class BaseNaming {
    public abstract boolean matches(@NotNull ObjectName name, @Nullable Casing casing);
  }

  /**
   * These names.
   */
  public static final class PositiveNaming extends BaseNaming {
    private final ObjectName[] myNames;

    public PositiveNaming(ObjectName @NotNull ... names) {
      myNames = names;
    }

    public ObjectName @NotNull [] getNames() {
      return myNames;
    }

    @Override
    public boolean matches(@NotNull ObjectName name, @Nullable Casing casing) {
      // Null entries are skipped.
      for (ObjectName n : myNames) if (n != null && sameName(n, name, casing)) return true;
      return false;
    }

    @Override
    public boolean equals(Object o) {
      // Equal names in the same order; order counts.
      return o instanceof PositiveNaming && Arrays.equals(myNames, ((PositiveNaming)o).myNames);
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(myNames);
    }

    @Override
    public String toString() {
      return Arrays.toString(myNames);
    }
  }

  /**
   * Every name but these (WILDCARD: every name).
   */
  public static final class NegativeNaming extends BaseNaming {
    public static final NegativeNaming WILDCARD = new NegativeNaming();
    private final ObjectName[] myExcluded;

    public NegativeNaming(ObjectName @NotNull ... excluded) {
      myExcluded = excluded;
    }

    public ObjectName @NotNull [] getExcluded() {
      return myExcluded;
    }

    @Override
    public boolean matches(@NotNull ObjectName name, @Nullable Casing casing) {
      // An excluded name is refused. With no exclusions, every name matches.
      for (ObjectName n : myExcluded) if (sameName(n, name, casing)) return false;
      return true;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof NegativeNaming && Arrays.equals(myExcluded, ((NegativeNaming)o).myExcluded);
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(myExcluded);
    }

    @Override
    public String toString() {
      // "*" for the wildcard, "*-[a, b]" when names are excluded.
      return myExcluded.length == 0 ? "*" : "*-" + Arrays.toString(myExcluded);
    }
  }

  /**
   * The objects of one kind below a node: some named ones (positive children) and all others (the
   * negative child).
   */
  public static final class Group {
    public final @NotNull ObjectKind kind;
    public final TreePatternNode<PositiveNaming> @NotNull [] positiveChildren;
    public final @Nullable TreePatternNode<NegativeNaming> negativeChild;

    @SuppressWarnings("unchecked")
    public Group(@NotNull ObjectKind kind,
                 TreePatternNode<PositiveNaming> @Nullable [] positiveChildren,
                 @Nullable TreePatternNode<NegativeNaming> negativeChild) {
      this.kind = kind;
      // Null becomes an empty array, so iteration needs no null check.
      this.positiveChildren = positiveChildren == null ? new TreePatternNode[0] : positiveChildren;
      this.negativeChild = negativeChild;
    }

    /**
     * Whether a node of this group stands for the name; the nodes that do are added to the result
     * when one is given.
     */
    public boolean matchedChildren(@NotNull ObjectName name, @Nullable Casing casing, @Nullable List<TreePatternNode<?>> result) {
      // With a null result, only the answer is computed.
      boolean found = false;
      // Every matching named child is added, not just the first.
      for (TreePatternNode<PositiveNaming> child : positiveChildren) {
        if (child.naming.matches(name, casing)) {
          found = true;
          if (result != null) result.add(child);
        }
      }
      // The negative child is tried only when no named child matched, so a named child takes the
      // name from the catch-all. A name the negative child excludes matches nothing.
      if (!found && negativeChild != null && negativeChild.naming.matches(name, casing)) {
        found = true;
        if (result != null) result.add(negativeChild);
      }
      return found;
    }

    @Override
    public String toString() {
      // The kind's code, a colon, then the children in order, the negative one last.
      StringBuilder sb = new StringBuilder(kind.code()).append(':');
      for (TreePatternNode<PositiveNaming> child : positiveChildren) sb.append(child);
      if (negativeChild != null) sb.append(negativeChild);
      return sb.toString();
    }
  }
}
