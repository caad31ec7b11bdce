package com.intellij.database.model.basic;

import com.intellij.database.Dbms;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The top of a model tree.
 */
public interface BasicRoot extends BasicElement, CasingProvider {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @Override
  default @Nullable BasicElement getParent() {
    return null;
  }

  @Nullable Dbms getDbms();

  @Nullable Version getServerVersion();

  /**
   * The database the connection is in, where the root holds databases.
   */
  default @Nullable BasicDatabase getCurrentDatabase() {
    return null;
  }

  /**
   * The databases the root holds (none where the root is the one database itself).
   */
  default @NotNull com.intellij.util.containers.JBIterable<BasicDatabase> getAllDatabases() {
    return com.intellij.util.containers.JBIterable.empty();
  }

  default @NotNull Casing getDefaultCasing() {
    // UNKNOWN_CASING unless an implementation overrides it, the same fallback namespaces use.
    return BasicNamespace.UNKNOWN_CASING;
  }

  @Override
  default @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    // Ignores kind and context: every kind of object gets the root's single default casing.
    return getDefaultCasing();
  }
}
