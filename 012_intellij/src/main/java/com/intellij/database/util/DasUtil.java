package com.intellij.database.util;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.openapi.util.Condition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers over database objects.
 */
public final class DasUtil {
  /** Casing for objects that tell none: identifiers are kept and matched exactly. */
  public static final CasingProvider NO_CASING_PROVIDER = (kind, context) -> Casing.EXACT;
  /** Identifiers kept and matched exactly, plain and quoted. */
  public static final Casing CASING_EXACT = Casing.EXACT;
  /** Plain identifiers kept as written but matched in any case, quoted ones exactly. */
  public static final Casing CASING_MIXED = Casing.create(Case.MIXED, Case.EXACT);

  private DasUtil() {}

  /**
   * Matches objects by name the way the database compares identifiers of their kind: exactly, or regardless of
   * case where plain identifiers are not case sensitive.
   */
  public static @NotNull Condition<DasObject> byName(@Nullable String name, @NotNull CasingProvider casingProvider) {
    // The casing is asked per object, so objects of different kinds may be compared differently.
    return o -> nameEqual(o, name, casingProvider);
  }

  /**
   * Whether the object has the name, compared the way the database compares identifiers of its kind.
   */
  public static boolean nameEqual(@Nullable DasObject o, @Nullable String name, @NotNull CasingProvider casingProvider) {
    // A null name matches no object, not even an unnamed one.
    if (o == null || name == null) return false;
    Casing casing = casingProvider.getCasing(o.getKind(), o);
    // Only the plain case decides: any plain case other than EXACT compares ignoring case. Under
    // CASING_MIXED, "Foo" matches "FOO".
    return casing.plain == Case.EXACT ? name.equals(o.getName()) : name.equalsIgnoreCase(o.getName());
  }

  /** The name of an object that has none. */
  public static final String NO_NAME = "";
  /** No column attributes. */
  public static final java.util.Set<com.intellij.database.model.DasColumn.Attribute> NO_ATTRS = java.util.Collections.emptySet();

  /**
   * Shared by every caller of emptyModel. It has no roots, no current namespace, the UNKNOWN DBMS
   * and exact casing.
   */
  private static final com.intellij.database.model.DasModel EMPTY_MODEL = new com.intellij.database.model.DasModel() {
    @Override public @NotNull com.intellij.util.containers.JBIterable<? extends DasObject> getModelRoots() { return com.intellij.util.containers.JBIterable.empty(); }
    @Override public @Nullable com.intellij.database.model.DasNamespace getCurrentRootNamespace() { return null; }
    @Override public @NotNull com.intellij.database.Dbms getDbms() { return com.intellij.database.Dbms.UNKNOWN; }
    @Override public @NotNull Casing getCasing(@NotNull com.intellij.database.model.ObjectKind kind, @Nullable DasObject context) { return Casing.EXACT; }
  };

  /** The model without objects. */
  public static @NotNull com.intellij.database.model.DasModel emptyModel() {
    return EMPTY_MODEL;
  }

  /** The object a synonym stands for in the end (through synonyms of synonyms), or null. */
  public static @Nullable DasObject resolveFinalTarget(@Nullable com.intellij.database.model.DasSynonym synonym) {
    DasObject target = synonym;
    java.util.Set<DasObject> seen = new java.util.HashSet<>();
    // The seen set ends a cycle of synonyms at the first synonym met twice.
    while (target instanceof com.intellij.database.model.DasSynonym && seen.add(target)) {
      target = ((com.intellij.database.model.DasSynonym)target).resolveTarget();
    }
    // A cycle leaves a synonym here and gives null. A synonym resolving to null, or a null
    // argument, also gives null.
    return target instanceof com.intellij.database.model.DasSynonym ? null : target;
  }

  /** Whether plain names of the casing are told apart by case. */
  public static boolean isCaseSensitive(@NotNull Casing casing) {
    // MIXED plain names are not told apart by case; only EXACT plain names are.
    return casing.plain == Case.EXACT;
  }

  /** A map by name: by exact name when case sensitive, else ignoring case. */
  public static <V> java.util.Map<String, V> newCaseAwareMap(boolean caseSensitive) {
    // LinkedHashMap keeps insertion order. The TreeMap sorts keys ignoring case, rejects a null
    // key, and merges keys differing only in case, keeping the first spelling.
    return caseSensitive ? new java.util.LinkedHashMap<>() : new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  }

  /** Whether the references name the name (ignoring case). */
  public static boolean containsName(@Nullable String name, @NotNull com.intellij.database.model.MultiRef<?> ref) {
    if (name == null) return false;
    // Always ignores case, whatever the database's casing. A null entry among the names never
    // matches.
    for (String n : ref.names()) if (name.equalsIgnoreCase(n)) return true;
    return false;
  }

  public static <T> @NotNull Condition<T> byClass(@NotNull Class<?> aClass) {
    // Null never matches, because isInstance is false for null.
    return aClass::isInstance;
  }

  public static @NotNull Condition<DasObject> byKind(@NotNull com.intellij.database.model.ObjectKind kind) {
    // Null objects give false instead of throwing.
    return o -> o != null && o.getKind() == kind;
  }

  /** The routine's arguments that are no return value, in order. */
  public static @NotNull com.intellij.util.containers.JBIterable<com.intellij.database.model.DasArgument> getParameters(@NotNull com.intellij.database.model.DasRoutine routine) {
    // Only DasArgument children are kept. Return values and results among them are dropped, and
    // the order is kept.
    return com.intellij.util.containers.JBIterable.from(routine.getDasChildren(com.intellij.database.model.ObjectKind.ARGUMENT))
      .filter(com.intellij.database.model.DasArgument.class).filter(a -> !a.getArgumentDirection().isReturnOrResult());
  }

  /** Whether the column is in its table's primary key. */
  public static boolean isPrimary(@NotNull com.intellij.database.model.DasColumn column) {
    // A column without a table has no attributes, so it is never primary. The same holds for
    // isForeign.
    return column.getTable() != null && getColumnAttrs(column).contains(com.intellij.database.model.DasColumn.Attribute.PRIMARY_KEY);
  }

  /** Whether the column is in a foreign key of its table. */
  public static boolean isForeign(@NotNull com.intellij.database.model.DasColumn column) {
    return column.getTable() != null && getColumnAttrs(column).contains(com.intellij.database.model.DasColumn.Attribute.FOREIGN_KEY);
  }

  private static java.util.Set<com.intellij.database.model.DasColumn.Attribute> getColumnAttrs(com.intellij.database.model.DasColumn column) {
    com.intellij.database.model.DasTable table = column.getTable();
    // Columns without a table get NO_ATTRS, an empty set that cannot be changed.
    return table == null ? NO_ATTRS : table.getColumnAttrs(column);
  }

  /**
   * Whether the column's value is computed (its table says so); false for null.
   */
  public static boolean isComputed(@Nullable com.intellij.database.model.DasColumn column) {
    com.intellij.database.model.DasTable table = column == null ? null : column.getTable();
    return table != null && table.getColumnAttrs(column).contains(com.intellij.database.model.DasColumn.Attribute.COMPUTED);
  }

  /**
   * The object itself or the nearest of its parents of the kind (strict: a parent only), or null.
   */
  public static @Nullable DasObject getParentOfKind(@Nullable DasObject object, @NotNull com.intellij.database.model.ObjectKind kind, boolean strict) {
    // In strict mode the walk starts at the parent, so the object itself never matches. A null
    // object yields null.
    for (DasObject o = object == null ? null : strict ? object.getDasParent() : object; o != null; o = o.getDasParent()) {
      if (o.getKind() == kind) return o;
    }
    return null;
  }

  /**
   * The schema the object is in (the object itself when it is a schema), or null.
   */
  public static @Nullable DasObject getSchemaObject(@Nullable DasObject object) {
    return getParentOfKind(object, com.intellij.database.model.ObjectKind.SCHEMA, false);
  }

  /**
   * The database (catalog) the object is in (the object itself when it is a database), or null.
   */
  public static @Nullable DasObject getCatalogObject(@Nullable DasObject object) {
    return getParentOfKind(object, com.intellij.database.model.ObjectKind.DATABASE, false);
  }

  /**
   * The object's name, null without an object.
   */
  public static @Nullable String getName(@Nullable DasObject object) {
    return object == null ? null : object.getName();
  }

  /**
   * The name of the schema the object is in, empty when it is in none.
   */
  public static @NotNull String getSchema(@Nullable DasObject object) {
    DasObject schema = getSchemaObject(object);
    // An empty string, not null, when no schema is found, including for a null object. getCatalog
    // does the same.
    return schema == null ? NO_NAME : schema.getName();
  }

  /**
   * The name of the database (catalog) the object is in, empty when it is in none.
   */
  public static @NotNull String getCatalog(@Nullable DasObject object) {
    DasObject catalog = getCatalogObject(object);
    return catalog == null ? NO_NAME : catalog.getName();
  }

  /**
   * Null objects map to null names instead of throwing.
   */
  public static final com.intellij.util.Function<DasObject, String> TO_NAME = o -> o == null ? null : o.getName();

  public static final com.intellij.util.Function<DasObject, com.intellij.database.model.ObjectKind> TO_KIND = o -> o == null ? null : o.getKind();

  /**
   * The object and its parents up to the root, nearest first; none for null.
   */
  public static @NotNull com.intellij.util.containers.JBIterable<DasObject> dasParents(@Nullable DasObject object) {
    java.util.List<DasObject> result = new java.util.ArrayList<>();
    // The parents are collected at once, so the result reflects the chain at the time of the call.
    for (DasObject o = object; o != null; o = o.getDasParent()) result.add(o);
    return com.intellij.util.containers.JBIterable.from(result);
  }

  /**
   * The children of the object as a tree of the model shows them (all of its children).
   */
  public static @NotNull com.intellij.util.containers.JBIterable<? extends DasObject> getTraversableChildren(@NotNull DasObject object,
                                                                                                           @NotNull com.intellij.database.model.DasModel model) {
    // The model is not consulted, and children of every kind are returned.
    return object.getDasChildren(null);
  }

  /**
   * The nearest of the object (not strict) and its parents that is of the class, or null.
   */
  public static <T> @Nullable T getParentOfClass(@Nullable DasObject object, @NotNull Class<T> aClass, boolean strict) {
    // The first object in the chain that is an instance of the class; null when there is none.
    return dasParents(object == null ? null : strict ? object.getDasParent() : object).filter(aClass).first();
  }

  /**
   * Walks objects down through their children.
   */
  public static @NotNull com.intellij.util.containers.JBTreeTraverser<DasObject> dasTraverser() {
    // Children of every kind, as getDasChildren(null) returns them.
    return com.intellij.util.containers.JBTreeTraverser.from(o -> o.getDasChildren(null));
  }

  /**
   * The namespace (schema, database...) the object is, or is in, nearest first; null when none.
   */
  public static @Nullable com.intellij.database.model.DasNamespace getNamespace(@Nullable DasObject object) {
    return getParentOfClass(object, com.intellij.database.model.DasNamespace.class, false);
  }

  public static @NotNull com.intellij.util.containers.JBIterable<? extends com.intellij.database.model.DasColumn> getColumns(@Nullable DasObject table) {
    // A null table gives an empty sequence. Only children that are DasColumn instances are kept.
    return table == null ? com.intellij.util.containers.JBIterable.empty()
                         : table.getDasChildren(com.intellij.database.model.ObjectKind.COLUMN).filter(com.intellij.database.model.DasColumn.class);
  }

  /**
   * The table's primary key, or null.
   */
  public static @Nullable com.intellij.database.model.DasTableKey getPrimaryKey(@Nullable com.intellij.database.model.DasTable table) {
    // The first key marked primary; null when the table has none or is null.
    return table == null ? null : table.getDasChildren(com.intellij.database.model.ObjectKind.KEY)
      .filter(com.intellij.database.model.DasTableKey.class).find(com.intellij.database.model.DasTableKey::isPrimary);
  }

  /**
   * Whether the column's value is made by the database (its table says so); false for null.
   */
  public static boolean isAutoGenerated(@Nullable com.intellij.database.model.DasColumn column) {
    com.intellij.database.model.DasTable table = column == null ? null : column.getTable();
    return table != null && table.getColumnAttrs(column).contains(com.intellij.database.model.DasColumn.Attribute.AUTO_GENERATED);
  }

  /**
   * Whether the column's value is made by the database: generated or computed.
   */
  public static boolean isAuto(@Nullable com.intellij.database.model.DasColumn column) {
    com.intellij.database.model.DasTable table = column == null ? null : column.getTable();
    // No table means no attributes, so the column counts as neither.
    if (table == null) return false;
    java.util.Set<com.intellij.database.model.DasColumn.Attribute> attrs = table.getColumnAttrs(column);
    // Either attribute is enough. isAutoGenerated and isComputed each check only one.
    return attrs.contains(com.intellij.database.model.DasColumn.Attribute.AUTO_GENERATED) ||
           attrs.contains(com.intellij.database.model.DasColumn.Attribute.COMPUTED);
  }
}
