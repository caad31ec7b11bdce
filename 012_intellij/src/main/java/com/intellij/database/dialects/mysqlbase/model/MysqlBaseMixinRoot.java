/*
 * Chooses name casing by object kind for a root type that mixes this in.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseMixinRoot extends BasicRoot {
  @Override
  default @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    // Schemas, tables, views and triggers follow the root's default casing. Every other kind, a
    // column for example, gets mixed casing, and context is never consulted.
    if (kind == ObjectKind.SCHEMA ||
        kind == ObjectKind.TABLE ||
        kind == ObjectKind.VIEW ||
        kind == ObjectKind.TRIGGER) {
      return getDefaultCasing();
    }
    return BasicNamespace.MIXED_CASING;
  }
}
