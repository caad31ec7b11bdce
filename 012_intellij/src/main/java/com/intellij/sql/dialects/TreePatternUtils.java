package com.intellij.sql.dialects;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes tree patterns and combines them.
 */
public final class TreePatternUtils {
  /**
   * Returned by a group processor to keep a group as it is (and not look below it).
   */
  public static final TreePatternNode.Group SKIP_PROCESSING = new TreePatternNode.Group(ObjectKind.NONE, null, null);

  /**
   * Joins patterns: every group and node of any of them, the children of nodes with one naming
   * joined too.
   */
  public static final GroupedGroupFactory UNION_PROCESSOR = new GroupedGroupFactory() {
    @Override
    protected boolean checkGroup(TreePatternNode.BaseNaming naming, ObjectKind kind, @NotNull Iterable<TreePatternNode.Group> groups) {
      return containsNotNull(groups);
    }

    @Override
    protected boolean checkNode(TreePatternNode.BaseNaming naming, ObjectKind kind, @NotNull Iterable<TreePatternNode<?>> nodes) {
      return containsNotNull(nodes);
    }
  };

  private TreePatternUtils() {
  }

  /**
   * A group of the kind with one node: the name (every name for a null one) with the groups below.
   */
  @SuppressWarnings("unchecked")
  public static @NotNull TreePatternNode.Group create(@Nullable ObjectName name, @NotNull ObjectKind kind, TreePatternNode.Group @Nullable ... groups) {
    if (name == null) {
      return new TreePatternNode.Group(kind, null, new TreePatternNode<>(TreePatternNode.NegativeNaming.WILDCARD, groups));
    }
    return new TreePatternNode.Group(kind, new TreePatternNode[]{new TreePatternNode<>(new TreePatternNode.PositiveNaming(name), groups)}, null);
  }

  /**
   * A group of the kind with one node of the names (every name for null) with the groups below.
   */
  @SuppressWarnings("unchecked")
  public static @NotNull TreePatternNode.Group create(ObjectName @Nullable [] names, @NotNull ObjectKind kind, TreePatternNode.Group @Nullable ... groups) {
    if (names == null) return create((ObjectName)null, kind, groups);
    return new TreePatternNode.Group(kind, new TreePatternNode[]{new TreePatternNode<>(new TreePatternNode.PositiveNaming(names), groups)}, null);
  }

  public static @NotNull TreePatternNode.Group create(@Nullable Iterable<ObjectName> names, @NotNull ObjectKind kind, TreePatternNode.Group @Nullable ... groups) {
    return create(names == null ? null : ObjectName.toArray(names), kind, groups);
  }

  public static @NotNull TreePattern union(TreePattern @NotNull ... patterns) {
    return union(Arrays.asList(patterns));
  }

  public static @NotNull TreePattern union(@NotNull Iterable<? extends TreePattern> patterns) {
    List<TreePattern> list = new ArrayList<>();
    for (TreePattern pattern : patterns) if (pattern != null) list.add(pattern);
    if (list.isEmpty()) return TreePattern.EMPTY;
    if (list.size() == 1) return list.get(0);
    return UNION_PROCESSOR.merge(list);
  }

  /**
   * The pattern with the levels along the kinds (from the top) masked: below the last masked level
   * the nodes have no groups (unless keepDeeper), so what the levels named there is forgotten.
   */
  public static @NotNull TreePattern mask(@NotNull TreePattern pattern, ObjectKind @NotNull [] kinds, boolean @NotNull [] mask, boolean keepDeeper) {
    return new TreePattern(maskGroups(pattern.root.groups, kinds, mask, 0, keepDeeper));
  }

  private static TreePatternNode.Group[] maskGroups(TreePatternNode.Group[] groups, ObjectKind[] kinds, boolean[] mask, int depth, boolean keepDeeper) {
    if (depth >= kinds.length) return keepDeeper ? groups : TreePatternNode.NO_GROUPS;
    List<TreePatternNode.Group> result = new ArrayList<>();
    for (TreePatternNode.Group group : groups) {
      if (group.kind != kinds[depth]) {
        result.add(group);
        continue;
      }
      if (!mask[depth] && !anyMasked(mask, depth + 1)) {
        result.add(group);
        continue;
      }
      GroupBuilder builder = GroupBuilder.from(group);
      List<TreePatternNode<TreePatternNode.PositiveNaming>> positives = new ArrayList<>();
      for (TreePatternNode<TreePatternNode.PositiveNaming> node : builder.positives) {
        positives.add(new TreePatternNode<>(node.naming, maskGroups(node.groups, kinds, mask, depth + 1, keepDeeper)));
      }
      builder.positives.clear();
      builder.positives.addAll(positives);
      if (builder.negative != null) {
        builder.negative = new TreePatternNode<>(builder.negative.naming, maskGroups(builder.negative.groups, kinds, mask, depth + 1, keepDeeper));
      }
      result.add(builder.build(group.kind));
    }
    return result.toArray(TreePatternNode.NO_GROUPS);
  }

  /**
   * Changes the groups of a pattern: each group (with the naming and the kind of the node above
   * it) may be replaced; SKIP_PROCESSING keeps it and does not look below it.
   */
  public interface GroupProcessor {
    @NotNull TreePatternNode.Group process(@NotNull TreePatternNode.Group group, @NotNull TreePatternNode.BaseNaming parent, @Nullable ObjectKind parentKind);
  }

  /**
   * The pattern joined with the pattern to add (so that its paths exist), each group of it then
   * given to the processor.
   */
  public static @NotNull TreePattern patternProcessor(@NotNull TreePattern pattern, @NotNull TreePattern add, @NotNull GroupProcessor processor) {
    TreePattern joined = union(pattern, add);
    return new TreePattern(processGroups(joined.root.groups, joined.root.naming, null, processor));
  }

  private static TreePatternNode.Group[] processGroups(TreePatternNode.Group[] groups, TreePatternNode.BaseNaming parent, @Nullable ObjectKind parentKind,
                                                       GroupProcessor processor) {
    List<TreePatternNode.Group> result = new ArrayList<>();
    for (TreePatternNode.Group group : groups) {
      TreePatternNode.Group processed = processor.process(group, parent, parentKind);
      if (processed == SKIP_PROCESSING) {
        result.add(group);
        continue;
      }
      GroupBuilder builder = GroupBuilder.from(processed);
      List<TreePatternNode<TreePatternNode.PositiveNaming>> positives = new ArrayList<>();
      for (TreePatternNode<TreePatternNode.PositiveNaming> node : builder.positives) {
        positives.add(new TreePatternNode<>(node.naming, processGroups(node.groups, node.naming, processed.kind, processor)));
      }
      builder.positives.clear();
      builder.positives.addAll(positives);
      if (builder.negative != null) {
        builder.negative = new TreePatternNode<>(builder.negative.naming, processGroups(builder.negative.groups, builder.negative.naming, processed.kind, processor));
      }
      result.add(builder.build(processed.kind));
    }
    return result.toArray(TreePatternNode.NO_GROUPS);
  }

  static boolean containsNotNull(@NotNull Iterable<?> items) {
    for (Object item : items) if (item != null) return true;
    return false;
  }

  private static boolean anyMasked(boolean[] mask, int from) {
    for (int i = from; i < mask.length; i++) if (mask[i]) return true;
    return false;
  }

  /**
   * The nodes of a group, to change and build again.
   */
  public static final class GroupBuilder {
    public final List<TreePatternNode<TreePatternNode.PositiveNaming>> positives = new ArrayList<>();
    public @Nullable TreePatternNode<TreePatternNode.NegativeNaming> negative;

    public static @NotNull GroupBuilder from(@NotNull TreePatternNode.Group group) {
      GroupBuilder builder = new GroupBuilder();
      builder.positives.addAll(Arrays.asList(group.positiveChildren));
      builder.negative = group.negativeChild;
      return builder;
    }

    @SuppressWarnings("unchecked")
    public @NotNull TreePatternNode.Group build(@NotNull ObjectKind kind) {
      return new TreePatternNode.Group(kind, positives.toArray(new TreePatternNode[0]), negative);
    }
  }

  /**
   * Merges patterns level by level: at each level the groups of one kind, one of each pattern (null
   * where a pattern has none), and in them the nodes of one naming are taken together; the checks
   * decide what stays, and the nodes' children are merged the same way.
   */
  public abstract static class GroupedGroupFactory {
    protected void enterGroups(TreePatternNode.BaseNaming naming, ObjectKind kind, Iterable<TreePatternNode.Group> groups) {
    }

    protected void leaveGroups(TreePatternNode.BaseNaming naming, ObjectKind kind, Iterable<TreePatternNode.Group> groups) {
    }

    /**
     * Whether the groups of the kind (one per pattern, null where absent) make a group of the
     * result.
     */
    protected abstract boolean checkGroup(TreePatternNode.BaseNaming naming, ObjectKind kind, @NotNull Iterable<TreePatternNode.Group> groups);

    /**
     * Whether the nodes of one naming (one per pattern, null where absent) make a node of the
     * result.
     */
    protected abstract boolean checkNode(TreePatternNode.BaseNaming naming, ObjectKind kind, @NotNull Iterable<TreePatternNode<?>> nodes);

    /**
     * Whether a node left without groups by the merge is dropped.
     */
    protected boolean willDestroyEmpty(TreePatternNode.BaseNaming naming, ObjectKind kind, Iterable<TreePatternNode<?>> nodes) {
      return false;
    }

    /**
     * Whether a named node also gets the groups of the wildcard node beside it.
     */
    public boolean mergeChildren() {
      return true;
    }

    /**
     * Groups of one kind (one per pattern) merged into one group of the kind.
     */
    public @NotNull TreePatternNode.Group mergeGroups(@NotNull ObjectKind kind, @NotNull List<TreePatternNode.Group> groups) {
      return mergeGroupNodes(kind, groups);
    }

    /**
     * Whether any of the items (one per pattern, null where absent) is present.
     */
    protected static boolean containsNotNull(@NotNull Iterable<?> items) {
      return TreePatternUtils.containsNotNull(items);
    }

    public @NotNull TreePattern merge(@NotNull List<TreePattern> patterns) {
      List<TreePatternNode.Group[]> groups = new ArrayList<>();
      for (TreePattern pattern : patterns) groups.add(pattern == null ? null : pattern.root.groups);
      return new TreePattern(mergeGroups(TreePatternNode.NegativeNaming.WILDCARD, groups));
    }

    /**
     * The groups below the nodes merged (each node's groups, null for an absent node), merged.
     */
    public TreePatternNode.Group @NotNull [] mergeNodes(@NotNull TreePatternNode.BaseNaming naming, @Nullable ObjectKind kind,
                                                       @NotNull List<? extends TreePatternNode<?>> nodes) {
      List<TreePatternNode.Group[]> groups = new ArrayList<>();
      for (TreePatternNode<?> node : nodes) groups.add(node == null ? null : node.groups);
      return mergeGroups(naming, groups);
    }

    private TreePatternNode.Group[] mergeGroups(TreePatternNode.BaseNaming parentNaming, List<TreePatternNode.Group[]> perPattern) {
      Map<ObjectKind, List<TreePatternNode.Group>> byKind = new LinkedHashMap<>();
      for (int i = 0; i < perPattern.size(); i++) {
        TreePatternNode.Group[] groups = perPattern.get(i);
        if (groups == null) continue;
        for (TreePatternNode.Group group : groups) {
          List<TreePatternNode.Group> aligned = byKind.computeIfAbsent(group.kind, k -> new ArrayList<>(Collections.nCopies(perPattern.size(), null)));
          if (aligned.get(i) == null) aligned.set(i, group);
        }
      }
      List<TreePatternNode.Group> result = new ArrayList<>();
      for (Map.Entry<ObjectKind, List<TreePatternNode.Group>> entry : byKind.entrySet()) {
        ObjectKind kind = entry.getKey();
        List<TreePatternNode.Group> groups = entry.getValue();
        if (!checkGroup(parentNaming, kind, groups)) continue;
        enterGroups(parentNaming, kind, groups);
        TreePatternNode.Group merged = mergeGroupNodes(kind, groups);
        leaveGroups(parentNaming, kind, groups);
        if (merged.positiveChildren.length > 0 || merged.negativeChild != null) result.add(merged);
      }
      return result.toArray(TreePatternNode.NO_GROUPS);
    }

    @SuppressWarnings("unchecked")
    private TreePatternNode.Group mergeGroupNodes(ObjectKind kind, List<TreePatternNode.Group> groups) {
      Map<TreePatternNode.BaseNaming, List<TreePatternNode<?>>> byNaming = new LinkedHashMap<>();
      for (int i = 0; i < groups.size(); i++) {
        TreePatternNode.Group group = groups.get(i);
        if (group == null) continue;
        List<TreePatternNode<?>> nodes = new ArrayList<>(Arrays.asList(group.positiveChildren));
        if (group.negativeChild != null) nodes.add(group.negativeChild);
        for (TreePatternNode<?> node : nodes) {
          List<TreePatternNode<?>> aligned = byNaming.computeIfAbsent(node.naming, k -> new ArrayList<>(Collections.nCopies(groups.size(), null)));
          if (aligned.get(i) == null) aligned.set(i, node);
        }
      }
      GroupBuilder builder = new GroupBuilder();
      for (Map.Entry<TreePatternNode.BaseNaming, List<TreePatternNode<?>>> entry : byNaming.entrySet()) {
        TreePatternNode.BaseNaming naming = entry.getKey();
        List<TreePatternNode<?>> nodes = entry.getValue();
        if (!checkNode(naming, kind, nodes)) continue;
        TreePatternNode.Group[] children = mergeNodes(naming, kind, nodes);
        if (children.length == 0 && willDestroyEmpty(naming, kind, nodes)) continue;
        if (naming instanceof TreePatternNode.PositiveNaming) {
          builder.positives.add(new TreePatternNode<>((TreePatternNode.PositiveNaming)naming, children));
        }
        else {
          builder.negative = new TreePatternNode<>((TreePatternNode.NegativeNaming)naming, children);
        }
      }
      if (mergeChildren() && builder.negative != null && builder.negative.groups.length > 0) {
        // a named object is matched by the wildcard node too: it gets the wildcard's groups as well
        for (int i = 0; i < builder.positives.size(); i++) {
          TreePatternNode<TreePatternNode.PositiveNaming> node = builder.positives.get(i);
          builder.positives.set(i, new TreePatternNode<>(node.naming, mergeNodes(node.naming, kind, Arrays.asList(node, builder.negative))));
        }
      }
      return builder.build(kind);
    }
  }
}
