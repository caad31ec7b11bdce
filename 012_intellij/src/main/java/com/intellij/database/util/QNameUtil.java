package com.intellij.database.util;

import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Qualified names of objects, as a statement of their DBMS names them.
 */
public final class QNameUtil {
  private QNameUtil() {
  }

  /**
   * The object's name qualified by what it is in from its schema down ("schema.table", "schema.package.routine"),
   * names as they are.
   */
  public static @NotNull String getQualifiedName(@NotNull DasObject object) {
    return getQualifiedName(object, null);
  }

  /**
   * The same, each name quoted by the dialect where it needs quotes.
   */
  public static @NotNull String getQualifiedName(@NotNull DasObject object, @Nullable DatabaseDialect dialect) {
    List<String> names = new ArrayList<>();
    for (DasObject o = object; o != null; o = o.getDasParent()) {
      ObjectKind kind = o.getKind();
      // Database and root names are never in the result, even for an object directly under a
      // database.
      if (kind == ObjectKind.ROOT || kind == ObjectKind.DATABASE) break;
      names.add(dialect == null ? o.getName() : dialect.quoteIdentifier(o.getName(), false, false));
      // A schema is the last name taken, so nothing above it appears. For example, table t in
      // schema s of database d gives "s.t".
      if (kind == ObjectKind.SCHEMA) break;
    }
    // Names were collected innermost first; reversing puts the outermost first.
    Collections.reverse(names);
    return String.join(".", names);
  }

  /**
   * The objects of the model the path names: by name and kind among the children of the objects its parent path
   * names (found by the resolver), or among the model's roots and their children for a path without a parent.
   */
  public static @NotNull JBIterable<DasObject> findByPath(@NotNull DasModel model,
                                                          @NotNull ObjectPath path,
                                                          @NotNull java.util.function.Function<? super ObjectPath, ? extends JBIterable<? extends DasObject>> parentResolver) {
    JBIterable<DasObject> candidates;
    if (path.parent == null) {
      // A parentless path may name a model root itself or a child of one, so both are candidates,
      // roots first.
      JBIterable<DasObject> roots = JBIterable.<DasObject>empty().append(model.getModelRoots());
      candidates = roots.filter(o -> o.getKind() == path.kind).append(roots.flatMap(o -> o.getDasChildren(path.kind)));
    }
    else {
      // The resolver decides which objects the parent path names. Each one is searched for
      // children of the path's kind.
      candidates = JBIterable.<DasObject>empty().append(parentResolver.apply(path.parent)).flatMap(o -> o.getDasChildren(path.kind));
    }
    // Names compare exactly, case included. Every match is returned, in the order found.
    return candidates.filter(o -> path.name.equals(o.getName()));
  }
}
