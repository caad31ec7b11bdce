/*
 * Builds and edits tree patterns: nested groups keyed by object kind, each holding named positive
 * nodes or a wildcard negative node, that describe which database objects an SQL file may resolve
 * against. Reference patterns take their kinds from the dialect's single path to the root and
 * their names from the reference's qualifier chain, with missing levels becoming wildcards. A
 * file's resolve-scope mapping is merged with the dialect's default imports, and further helpers
 * insert names under a kind path or build database and schema groups from a multimap where "*"
 * stands for any.
 */
package com.intellij.sql.dialects;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.sql.dialects.TreePatternNode.NO_GROUPS;
import static com.intellij.sql.dialects.TreePatternUtils.UNION_PROCESSOR;
import static com.intellij.sql.dialects.TreePatternUtils.create;
import static com.intellij.sql.psi.impl.SqlImplUtil.getTopLevelFile;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.ar;
import static com.intellij.util.containers.ContainerUtil.newArrayList;
import static com.intellij.util.containers.ContainerUtil.newSmartList;

public abstract class SqlImportUtil {
  public static final ObjectKind DATA_SOURCE = ObjectKind.ROOT;
  /**
   * Used in place of a missing data source or database name, so that a named group is still built
   * rather than none.
   */
  public static final ObjectName NON_MATCHING_NAME = ObjectName.quoted("SOME NON MATCHING NAME");
  public static final ObjectName[] NON_MATCHING_NAMES = ar(NON_MATCHING_NAME);

  /**
   * Returns null for null input, the shared NO_GROUPS when every entry is null (an empty array
   * included), the same array when none is null, and otherwise an order-preserving copy, e.g. [a,
   * null, b] becomes [a, b].
   */
  @Nullable
  private static TreePatternNode.Group[] removeNulls(@Nullable TreePatternNode.Group[] groups) {
    if (groups == null) return null;
    int nonNulls = 0;
    for (TreePatternNode.Group group : groups) {
      if (group != null) nonNulls++;
    }
    if (nonNulls == 0) return TreePatternNode.NO_GROUPS;
    if (nonNulls == groups.length) return groups;
    TreePatternNode.Group[] newGroups = new TreePatternNode.Group[nonNulls];
    int i = 0;
    for (TreePatternNode.Group group : groups) {
      if (group != null) newGroups[i++] = group;
    }
    return newGroups;
  }

  /**
   * names and kinds are parallel and index 0 is the innermost level: each pass wraps the groups
   * built so far, so the last entry ends up outermost. For example names [t, s, null] with kinds
   * [TABLE, SCHEMA, ROOT] give a wildcard ROOT holding SCHEMA s holding TABLE t. kinds must be at
   * least as long as names.
   */
  @NotNull
  public static TreePattern createPattern(@NotNull List<?> names,
                                          @NotNull List<ObjectKind> kinds,
                                          @Nullable TreePatternNode.Group[] tail) {
    TreePatternNode.Group[] children = ObjectUtils.chooseNotNull(removeNulls(tail), TreePatternNode.NO_GROUPS);
    for (int i = 0; i < names.size(); i++) {
      Object name = names.get(i);
      ObjectKind kind = kinds.get(i);
      TreePatternNode<TreePatternNode.PositiveNaming> p = null;
      TreePatternNode<TreePatternNode.NegativeNaming> n = null;
      // A null name means any name at this level, so it becomes a wildcard negative node instead
      // of a positive one.
      if (name == null) {
        n = new TreePatternNode<TreePatternNode.NegativeNaming>(TreePatternNode.NegativeNaming.WILDCARD, children);
      }
      else {
        TreePatternNode.PositiveNaming naming;
        if (name instanceof ObjectName) naming = new TreePatternNode.PositiveNaming((ObjectName)name);
        else if (name instanceof ObjectName[]) naming = new TreePatternNode.PositiveNaming((ObjectName[])name);
        else if (name instanceof Iterable) naming = new TreePatternNode.PositiveNaming(ObjectName.toArray((Iterable<ObjectName>)name));
        else throw new AssertionError("Unexpected: " + name.getClass().getSimpleName());
        p = new TreePatternNode<TreePatternNode.PositiveNaming>(naming, children);
      }
      // Exactly one of p and n is set, so each level's group carries a single node.
      children = new TreePatternNode.Group[]{new TreePatternNode.Group(kind, p == null ? null : ar(p), n)};
    }
    return new TreePattern(children);
  }

  /**
   * Returns null, with a warning, when the metamodel gives no path, an empty path or more than one
   * path, because the pattern needs one unambiguous chain of kinds.
   */
  @Nullable
  public static List<ObjectKind> getSingleRootPath(@NotNull ObjectKind kind, @NotNull final DatabaseDialectEx dialect) {
    JBIterable<List<ObjectKind>> roots = dialect.getMetaModel().getPathsToRoot(kind);
    List<ObjectKind> root = roots.first();
    if (root == null || root.isEmpty() || !roots.skip(1).isEmpty()) {
      Logger.getInstance(dialect.getClass()).warn("To many roots from " + kind);
      return null;
    }
    // Copied before the last slot is overwritten, so the list from getPathsToRoot is left
    // unchanged.
    root = newArrayList(root);
    assert !root.isEmpty();
    assert root.get(root.size() - 1) == ObjectKind.ROOT;
    root.set(root.size() - 1, DATA_SOURCE);
    return root;
  }

  /**
   * The reference's own name fills the innermost slot and each qualifier fills the next one
   * outward. When the qualifier chain ends, or a qualifier is not a reference expression, the
   * remaining slots stay null and become wildcards. E.g. s.t with path [TABLE, SCHEMA, DATABASE,
   * ROOT] gives [t, s, null, null]; qualifiers beyond the path length are ignored.
   */
  @Nullable
  public static TreePattern createRefPattern(@NotNull SqlReferenceExpression ref,
                                             @NotNull ObjectKind refKind,
                                             @NotNull DatabaseDialectEx dialect) {
    assert refKind != SqlDbElementType.ANY;
    List<ObjectKind> kinds = getSingleRootPath(refKind, dialect);
    if (kinds == null) return null;

    List<ObjectName> names = newSmartList();
    // A name that is not a plain identifier is recorded as quoted.
    names.add(new ObjectName(ref.getName(), !ref.isPlainIdentifier()));
    SqlReferenceExpression qual = tryCast(ref.getQualifierExpression(), SqlReferenceExpression.class);
    while (names.size() < kinds.size()) {
      names.add(qual == null ? null : new ObjectName(qual.getName(), !qual.isPlainIdentifier()));
      qual = qual == null ? null : tryCast(qual.getQualifierExpression(), SqlReferenceExpression.class);
    }
    return createPattern(names, kinds, null);
  }

  @NotNull
  static TreePattern createDefaultScopePattern(@Nullable DbDataSource ds, @NotNull SqlLanguageDialectEx language) {
     return language.getDefaultImports(ds);
  }

  /**
   * The mapping is looked up by the top-level virtual file of the given SQL file.
   */
  @Nullable
  public static TreePattern getResolveScopePattern(@NotNull SqlFile file) {
    SqlResolveMappings mapping = SqlResolveMappings.getInstance(file.getProject());
    VirtualFile vFile = getTopLevelFile(file);
    return mapping.getMapping(vFile);
  }

  /**
   * The merge sees each position as a sequence of values in input order: first from
   * resolvePattern, then from defaultPattern.
   */
  public static TreePattern processResolveScopePattern(TreePattern resolvePattern, TreePattern defaultPattern) {
    // A subtree present only in the default pattern is accepted as a whole until it is left again
    return new TreePatternUtils.GroupedGroupFactory() {
      // Set while the walk is inside a subtree that only the default pattern has.
      private boolean myAccept = false;
      // The default-pattern group that switched accepting on; leaving that same group switches it
      // off.
      private TreePatternNode.Group myUnAccept = null;

      @Override
      protected void enterGroups(TreePatternNode.BaseNaming naming, ObjectKind kind, Iterable<TreePatternNode.Group> groups) {
        // NONE groups are ignored, and while already accepting, nested groups cannot replace the
        // remembered group, so only the outermost default-only group counts.
        if (myAccept || kind == ObjectKind.NONE) return;
        Iterator<TreePatternNode.Group> it = groups.iterator();
        TreePatternNode.Group first = it.hasNext() ? it.next() : null;
        // The resolve pattern has a group here, so its content is used and accepting stays off.
        if (first != null) return;
        TreePatternNode.Group second = it.hasNext() ? it.next() : null;
        if (second == null) return;
        myAccept = true;
        myUnAccept = second;
      }

      @Override
      protected void leaveGroups(TreePatternNode.BaseNaming naming, ObjectKind kind, Iterable<TreePatternNode.Group> groups) {
        if (!myAccept || kind == ObjectKind.NONE) return;
        Iterator<TreePatternNode.Group> it = groups.iterator();
        if (it.hasNext()) it.next();
        TreePatternNode.Group second = it.hasNext() ? it.next() : null;
        // Compared by identity so that leaving a nested group does not end acceptance early.
        if (second != myUnAccept) return;
        myAccept = false;
        myUnAccept = null;
      }

      @Override
      protected boolean checkGroup(TreePatternNode.BaseNaming naming, ObjectKind kind, @NotNull Iterable<TreePatternNode.Group> value) {
        Iterator<TreePatternNode.Group> it = value.iterator();
        // Outside an accepted subtree, only entries whose first value, from the resolve pattern,
        // is non-null are kept.
        return myAccept || it.hasNext() && it.next() != null;
      }

      @Override
      protected boolean checkNode(TreePatternNode.BaseNaming naming, ObjectKind kind, @NotNull Iterable<TreePatternNode<?>> value) {
        Iterator<TreePatternNode<?>> it = value.iterator();
        return myAccept || it.hasNext() && it.next() != null;
      }

      @Override
      public boolean mergeChildren() {
        return false;
      }

      @Override
      public boolean willDestroyEmpty(TreePatternNode.BaseNaming naming, ObjectKind kind, Iterable<TreePatternNode<?>> value) {
        return !containsNotNull(value);
      }
    }.merge(Arrays.asList(resolvePattern, defaultPattern));
  }

  /**
   * A null name yields no group at all rather than a group for any name.
   */
  @Nullable
  public static TreePatternNode.Group createNodeIfNotNull(@Nullable ObjectName name,
                                                          @NotNull ObjectKind kind,
                                                          @Nullable TreePatternNode.Group... groups) {
    return name == null ? null : TreePatternUtils.create(name, kind, groups);
  }

  @NotNull
  public static TreePatternNode.Group createPositiveDatabase(@NotNull ObjectName name,
                                                             @Nullable TreePatternNode.Group... groups) {
    return create(name, ObjectKind.DATABASE, groups);
  }

  /**
   * With useNonMatching a missing name is replaced by NON_MATCHING_NAME; without it a missing name
   * gives null.
   */
  @Nullable
  public static TreePatternNode.Group createPositiveDatabase(boolean useNonMatching,
                                                             @Nullable ObjectName name,
                                                             @Nullable TreePatternNode.Group... groups) {
    return name == null && !useNonMatching ? null : create(ObjectUtils.chooseNotNull(name, NON_MATCHING_NAME), ObjectKind.DATABASE, groups);
  }

  /**
   * Null names fall back to NON_MATCHING_NAMES, so this always returns a data source group.
   */
  @NotNull
  public static TreePatternNode.Group createDataSources(@Nullable ObjectName[] names,
                                                        @Nullable TreePatternNode.Group... groups) {
    return create(names == null ? NON_MATCHING_NAMES : names, DATA_SOURCE, groups);
  }


  /**
   * Prefers the unique id and falls back to the display name when the id is null or empty; either
   * way the result is quoted.
   */
  @NotNull
  public static ObjectName getDataSourceName(@NotNull DasDataSource dataSource) {
    String id = dataSource.getUniqueId();
    return ObjectName.quoted(StringUtil.isEmpty(id) ? dataSource.getName() : id);
  }

  /**
   * Follows the SqlDataSource delegates up through their parent data sources, own name first. E.g.
   * A whose delegate has parent B, whose delegate is not an SqlDataSource, gives [A, B].
   */
  @Nullable
  public static ObjectName[] getRealDsNames(@Nullable DbDataSource dataSource) {
    if (dataSource == null) return null;
    if (!(dataSource.getDelegate() instanceof SqlDataSource)) return ar(getDataSourceName(dataSource));
    List<ObjectName> res = newSmartList();
    do {
      res.add(getDataSourceName(dataSource));
      dataSource = dataSource.getDelegate() instanceof SqlDataSource ? ((SqlDataSource)dataSource.getDelegate()).getParentDataSource() : null;
    }
    while (dataSource != null);
    return ObjectName.toArray(res);
  }

  /**
   * Unlike createPattern, kinds[0] is the outermost level here: the loop builds from the last kind
   * inward. The DATA_SOURCE level takes ds when given; every other level gets a null name.
   */
  @NotNull
  public static TreePattern createAddPattern(@Nullable ObjectName[] ds, @NotNull ObjectKind[] kinds) {
    TreePatternNode.Group[] children = TreePatternNode.NO_GROUPS;
    for (int i = kinds.length - 1; i >= 0; i--) {
      children = ar(kinds[i] == DATA_SOURCE && ds != null ? createDataSources(ds, children)
                                                          : TreePatternUtils.create((ObjectName)null, kinds[i], children));
    }
    return new TreePattern(children);
  }

  /**
   * The last kind in path is the level where names are added; an empty path throws on the first
   * line.
   */
  @NotNull
  public static TreePattern addObjectsByPath(@NotNull TreePattern pattern,
                                             @Nullable ObjectName[] dsNames,
                                             @NotNull final List<ObjectName> names,
                                             final boolean atBegin,
                                             @NotNull ObjectKind... path) {
    final ObjectKind targetKind = path[path.length - 1];

    TreePattern pattern1 = TreePatternUtils.patternProcessor(pattern, createAddPattern(dsNames, path), (g, parent, parentKind) -> {
        // Subtrees under a wildcard are not changed.
        if (parent instanceof TreePatternNode.NegativeNaming) return TreePatternUtils.SKIP_PROCESSING;
        if (g.kind != targetKind) return g;
        List<ObjectName> notFound = newSmartList();
        for (ObjectName name : names) {
          // Only names that the group does not already match are added, e.g. names [a, b] against
          // a group matching a adds a node for [b].
          if (!g.matchedChildren(name, null, null)) {
            notFound.add(name);
          }
        }
        if (notFound.isEmpty()) return g;

        TreePatternNode.PositiveNaming naming = new TreePatternNode.PositiveNaming(ObjectName.toArray(notFound));
        TreePatternUtils.GroupBuilder builder = TreePatternUtils.GroupBuilder.from(g);
        // atBegin decides whether the new node goes before or after the existing positive nodes.
        builder.positives.add(atBegin ? 0 : builder.positives.size(), new TreePatternNode<TreePatternNode.PositiveNaming>(naming, NO_GROUPS));
        return builder.build(g.kind);
    });
    return pattern1;
  }

  @Nullable
  public static RawConnectionConfig getConnectionConfig(@Nullable DbDataSource ds) {
    return ds == null ? null : ds.getConnectionConfig();
  }

  @Nullable
  public static TreePatternNode.Group getRootGroup(boolean schemaRoot, MultiMap<String, String> databases, boolean integrateStar) {
    return schemaRoot ? getSchemaGroup(databases) : getDbGroup(databases, integrateStar);
  }


  /**
   * Only the "*" database entry counts for a schema-rooted scope; without it there is no group.
   */
  @Nullable
  public static TreePatternNode.Group getSchemaGroup(MultiMap<String, String> databases) {
    if (!databases.containsKey("*")) return null;
    return getSchemaGroups(databases.get("*"));
  }

  /**
   * A "*" anywhere in the collection wins over the other names and gives a wildcard schema group;
   * an empty collection gives null.
   */
  @Nullable
  public static TreePatternNode.Group getSchemaGroups(Collection<String> schemas) {
    if (schemas.contains("*")) {
      return create((ObjectName)null, ObjectKind.SCHEMA, NO_GROUPS);
    }
    if (schemas.isEmpty()) return null;

    return create(
      JBIterable.from(schemas)
        .transform(schema -> ObjectName.quoted(schema))
        .toList(),
      ObjectKind.SCHEMA,
      NO_GROUPS);
  }

  /**
   * A "*" key without integrateStar makes a wildcard database with no schema children. Otherwise
   * each entry becomes a database group, the "*" key with a null name, holding its schemas, and
   * all are merged with UNION_PROCESSOR.
   */
  @Nullable
  public static TreePatternNode.Group getDbGroup(MultiMap<String, String> databases, boolean integrateStar) {
    if (databases.containsKey("*") && !integrateStar) {
      return create((ObjectName)null, ObjectKind.DATABASE, NO_GROUPS);
    }
    if (databases.size() == 0) return null;
    List<TreePatternNode.Group> gr = newArrayList();
    for (Map.Entry<String, Collection<String>> entry : databases.entrySet()) {
      TreePatternNode.Group sgr = getSchemaGroups(entry.getValue());
      gr.add(create(entry.getKey().equals("*") ? null : ObjectName.quoted(entry.getKey()), ObjectKind.DATABASE, optAr(sgr)));
    }
    return UNION_PROCESSOR.mergeGroups(ObjectKind.DATABASE, gr);
  }

  /**
   * Turns an optional group into a child array, NO_GROUPS when it is null.
   */
  public static TreePatternNode.Group[] optAr(TreePatternNode.Group x) {
    return x == null ? NO_GROUPS : ar(x);
  }
}
