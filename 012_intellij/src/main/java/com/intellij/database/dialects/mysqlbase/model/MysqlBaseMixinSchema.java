/*
 * Chooses name casing inside a schema, treating the built-in information schema as a special case.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.util.Casing;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseMixinSchema extends BasicSchema {
  @NotNull
  @Override
  default Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    // The comparison ignores case, so INFORMATION_SCHEMA also gets mixed casing for every object
    // kind.
    if ("information_schema".equalsIgnoreCase(getName())) {
      return BasicNamespace.MIXED_CASING;
    }
    // Other schemas defer to their parent. The cast throws ClassCastException if that parent is
    // not a CasingProvider.
    return ObjectUtils.notNull((CasingProvider)getParent()).getCasing(kind, context);
  }
}
