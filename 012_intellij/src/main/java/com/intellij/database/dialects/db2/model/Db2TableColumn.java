/*
 * Models a column of a DB2 table as a leaf whose parent is the table, with the schema reached
 * through that table. Properties such as position, data type, the not-null flag, identity and
 * default expression default to empty values. exportProperties sends the consumer only those that
 * differ from the defaults, in the order getPropertyNames gives.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2TableColumn extends Db2LikeColumn, BasicTableColumn, BasicLeaf {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  default @Nullable Db2Table getTable() {
    // The table is the parent, so getTable, getMajorObject and getSchema all route through
    // getParent.
    return getParent();
  }

  @Override
  @Nullable Db2Table getParent();

  @Override
  default @Nullable Db2Table getMajorObject() {
    // Reports the owning table as the column's major object.
    return getTable();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends Db2TableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    // The lookup takes two steps, first the parent table and then that table's schema, and a
    // column without a table yields null instead of throwing.
    Db2Table t = getTable();
    return t != null ? t.getSchema() : null;
  }


  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Columns are leaves and own no families.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    // Zero is the unset position, and exportProperties leaves Position out whenever it is zero.
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    {
      short v = getPosition();
      // Example: a column at position 3 exports Position first, while one at position 0 skips
      // straight to Name.
      if (v != 0)
        consumer.accept("Position", PropertyConverter.export(v));
    }
    {
      String v = getName();
      // This is a reference check against NO_NAME, so only that constant itself is treated as no
      // name.
      if (v != null && v != ModelConsts.NO_NAME)
        consumer.accept("Name", PropertyConverter.export(v));
    }
    {
      boolean v = isNameSurrogate();
      if (v)
        consumer.accept("NameSurrogate", PropertyConverter.export(v));
    }
    {
      boolean v = isNameScripted();
      if (v)
        consumer.accept("NameScripted", PropertyConverter.export(v));
    }
    {
      boolean v = isNameQuoted();
      if (v)
        consumer.accept("NameQuoted", PropertyConverter.export(v));
    }
    {
      String v = getComment();
      if (v != null)
        consumer.accept("Comment", PropertyConverter.export(v));
    }
    {
      DataType v = getDataType();
      // NO_DATA_TYPE, the default, is the placeholder for a missing type and is not exported, and
      // a null from an override is skipped too.
      if (v != null && v != ModelConsts.NO_DATA_TYPE)
        consumer.accept("DataType", PropertyConverter.export(v));
    }
    {
      boolean v = isNotNull();
      // Only true is exported, so a nullable column, the default, produces no NotNull entry.
      if (v)
        consumer.accept("NotNull", PropertyConverter.export(v));
    }
    {
      SequenceIdentity v = getSequenceIdentity();
      if (v != null)
        consumer.accept("SequenceIdentity", PropertyConverter.export(v));
    }
    {
      String v = getDefaultExpression();
      if (v != null)
        consumer.accept("DefaultExpression", PropertyConverter.export(v));
    }

  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Ten names, matching the order of the accept calls above.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "NotNull", "SequenceIdentity", "DefaultExpression");
  }
}
