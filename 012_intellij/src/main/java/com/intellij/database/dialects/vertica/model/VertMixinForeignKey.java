/*
 * Resolves a foreign key's referenced table and schema by object id. If the id does not resolve,
 * it falls back to BasicForeignKey's own lookup. The search looks first in the key's own schema
 * and then in the other schemas of that schema's parent family.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import org.jetbrains.annotations.Nullable;

public interface VertMixinForeignKey extends BasicForeignKey {
  @Nullable
  @Override
  default BasicTableOrView getRefTable() {
    VertTable table = getTableById();
    // An id that does not resolve falls back to the inherited lookup instead of returning null.
    return table == null ? BasicForeignKey.super.getRefTable() : table;
  }

  @Nullable
  @Override
  default BasicSchema getRefSchema() {
    VertTable table = getTableById();
    return table == null ? BasicForeignKey.super.getRefSchema() : table.getSchema();
  }

  // Looks up the referenced table by object id, first in the own schema, then in the sibling schemas
  @Nullable
  default VertTable getTableById() {
    // This cast requires the mixin to be implemented only by VertForeignKey, since any other
    // implementer would throw ClassCastException.
    VertForeignKey fk = (VertForeignKey)this;
    long id = fk.getRefTableId();
    // Long.MIN_VALUE means the referenced id is unset, so no search is done.
    if (id == Long.MIN_VALUE) return null;
    VertSchema schema = fk.getSchema();
    if (schema == null) return null;
    VertTable table = schema.getTables().getByObjectId(id);
    if (table != null) {
      return table;
    }
    NamingIdentifyingFamily<? extends VertSchema> family = schema.getParentFamily();
    if (family == null) return null;
    for (VertSchema s : family) {
      // The own schema was already searched, so it is skipped; the first match in the family's
      // iteration order wins.
      if (s == schema) continue;
      table = s.getTables().getByObjectId(id);
      if (table != null) {
        return table;
      }
    }
    return null;
  }
}
