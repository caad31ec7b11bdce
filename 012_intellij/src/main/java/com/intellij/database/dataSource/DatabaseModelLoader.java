package com.intellij.database.dataSource;

import com.intellij.database.introspection.IntrospectionScope;
import com.intellij.database.introspection.IntrospectionScopes;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.util.containers.MultiMap;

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
    if (!scope.isEmpty() || !fillEmpty) return scope;
    BasicDatabase database = model.getRoot().getCurrentDatabase();
    if (database == null) return scope;
    MultiMap<String, String> state = MultiMap.createSet();
    state.getModifiable(database.getName());
    for (DasObject schema : database.getDasChildren(ObjectKind.SCHEMA)) {
      if (schema instanceof BasicNamespace && ((BasicNamespace)schema).isCurrent()) state.putValue(database.getName(), schema.getName());
    }
    return IntrospectionScopes.scopeOf(state);
  }
}
