package com.intellij.database.dataSource;

import com.intellij.database.introspection.IntrospectionScope;
import com.intellij.database.introspection.IntrospectionScopes;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModNamespace;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.util.containers.MultiMap;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeping a data source's introspection scope in step with its model.
 */
public final class DatabaseModelLoader {
  private DatabaseModelLoader() {
  }

  /**
   * The scope, or (when it is empty and asked to) the model's current database with its current schemas: what the
   * model was introspected for.
   */
  public static @NotNull IntrospectionScope updateIntrospectionScope(@NotNull BasicModel model,
                                                                    @NotNull IntrospectionScope scope,
                                                                    boolean fillEmpty) {
    // A non-empty scope, or one not asked to be filled, is returned as it is.
    if (!scope.isEmpty() || !fillEmpty) return scope;
    BasicDatabase database = model.getRoot().getCurrentDatabase();
    if (database == null) return scope;
    MultiMap<String, String> state = MultiMap.createSet();
    // Registers the database even when none of its schemas is current, so the scope names it with
    // no schemas. For example, database "db" with current schema "public" gives db → {public}.
    state.getModifiable(database.getName());
    for (DasObject schema : database.getDasChildren(ObjectKind.SCHEMA)) {
      if (schema instanceof BasicNamespace && ((BasicNamespace)schema).isCurrent()) state.putValue(database.getName(), schema.getName());
    }
    return IntrospectionScopes.scopeOf(state);
  }

  /**
   * Makes the namespaces the scope takes the model's visible ones ("*": every one of its level; a root without databases
   * takes the schemas of "*"), among those the introspection listed into the model. An empty scope leaves the model as it is.
   */
  public static void applyIntrospectionScope(@NotNull BasicModModel model, @NotNull IntrospectionScope scope) {
    if (scope.isEmpty()) return;
    model.modify(BasicModRoot.class, root -> {
      if (root.familyOf(ObjectKind.DATABASE) == null) {
        // No database level: only the schemas named for "*" are shown.
        applyScope(root, ObjectKind.SCHEMA, scope.schemas("*"));
        return;
      }
      applyScope(root, ObjectKind.DATABASE, scope.databases());
      for (BasicElement database : root.familyOf(ObjectKind.DATABASE)) {
        Set<String> schemas = new LinkedHashSet<>(scope.schemas(database.getName()));
        // Schemas named for "*" apply to every database in addition to its own.
        schemas.addAll(scope.schemas("*"));
        // A hidden database gets all of its schemas hidden.
        applyScope(database, ObjectKind.SCHEMA, ((BasicNamespace)database).isVisible() ? schemas : Set.of());
      }
    });
  }

  private static void applyScope(@NotNull BasicElement parent, @NotNull ObjectKind kind, @NotNull Set<String> names) {
    ModNamingFamily<?> family = (ModNamingFamily<?>)parent.familyOf(kind);
    // A parent without a family of that kind is left as it is.
    if (family == null) return;
    for (BasicElement namespace : family) {
      ((BasicModNamespace)namespace).setVisible(names.contains(namespace.getName()) || names.contains("*"));
    }
  }
}
