/*
 * Models a sequence as a leaf object under a schema, with kind SEQUENCE and null, zero or false
 * defaults for its properties. Its schema comes from getParent. getColumn builds on getSchema to
 * find the owning column by scanning the schema's tables.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseObjectWithOwner;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSequence;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseSequence extends PgGPlumBaseCatalogObject, BasicSequence, BasicMajorObject,
                                             BasicNamedElement, PgBaseObjectWithOwner, BasicLeaf, PgGPlumBaseMixinSequence {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.SEQUENCE;
  }

  @Override
  @Nullable
  default PgGPlumBaseSchema getSchema() {
    // Returns null when the sequence has no parent, and getColumn then finds nothing.
    return getParent();
  }

  @Override
  @Nullable
  PgGPlumBaseSchema getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseSequence> getParentFamily() {
    return null;
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0L;
  }

  @Override
  @Nullable
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  @Nullable
  default SequenceIdentity getSequenceIdentity() {
    return null;
  }

  default boolean isCycled() {
    return false;
  }

  default long getCacheSize() {
    return 0L;
  }

  @Nullable
  default String getDataType() {
    return null;
  }

  /**
   * getColumn does not consult this flag, so the two can disagree unless an implementation keeps
   * them in step.
   */
  default boolean isOwnedByColumn() {
    return false;
  }

  /**
   * The column of a table of the sequence's schema that owns the sequence (takes its values from it), or null.
   */
  default @Nullable PgGPlumBaseLocalTableColumn getColumn() {
    PgGPlumBaseSchema schema = getSchema();
    // Without a schema there are no tables to scan, so the lookup ends here with null.
    if (schema == null) return null;
    for (com.intellij.database.model.basic.BasicElement table : schema.getChildren()) {
      // Views and other non-table children are skipped, so only local tables are searched.
      if (!(table instanceof PgGPlumBaseLocalTable)) continue;
      for (PgGPlumBaseTableColumn column : ((PgGPlumBaseLocalTable)table).getColumns()) {
        // Matches by name: for a sequence named "orders_id_seq", a column whose getSequenceName
        // returns "orders_id_seq" is returned. The first match in iteration order wins. A column
        // whose sequence name is null never matches, because equals returns false for null.
        if (column instanceof PgGPlumBaseLocalTableColumn && getName().equals(((PgGPlumBaseLocalTableColumn)column).getSequenceName())) {
          return (PgGPlumBaseLocalTableColumn)column;
        }
      }
    }
    // Reached when no column in any local table names this sequence.
    return null;
  }
}
