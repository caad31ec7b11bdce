/*
 * Models a column of a Vertica table as a leaf under that table, reaching its schema through the
 * table instead of holding one itself. The table also serves as the column's major object.
 * Attributes such as position, data type, default expression and the not-null and distribution-key
 * flags default to empty values. exportProperties emits each one only when it differs from that
 * default, in the order that getPropertyNames lists.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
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

@SuppressWarnings({"unused", "SortedImports"})
public interface VertTableColumn extends VertLikeColumn, BasicTableColumn, BasicLeaf {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  default @Nullable VertTable getTable() {
    return getParent();
  }

  @Override
  @Nullable VertTable getParent();

  @Override
  default @Nullable VertTable getMajorObject() {
    // The owning table is the major object, and this is null when the column has no parent table.
    return getTable();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends VertTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable VertSchema getSchema() {
    // Walks from column to table to schema and returns null at the first missing link, so a
    // detached column has no schema.
    VertTable table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    // Zero is the unset position and is skipped on export; for example, a column at position 3 is
    // exported as Position, but one at 0 is not.
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    // The NO_DATA_TYPE constant is returned instead of null because the result is @NotNull;
    // exportProperties recognises it and leaves it out.
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isAutoInc() {
    return false;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }

  @Override
  default boolean isNotNull() {
    return false;
  }

  /*---- Mixin methods ------------------------------------------------------------*/
  default boolean isDistKey() { return false; }

  /*---- Export properties -------------------------------------------------------------*/
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Unlike tables and sequences, a column export begins with Position and carries no ObjectId.
    short position = getPosition();
    if (position != 0) {
      consumer.accept("Position", PropertyConverter.export(position));
    }
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    DataType dataType = getDataType();
    // Both null and the NO_DATA_TYPE instance, compared by reference, count as no data type.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
    boolean autoInc = isAutoInc();
    if (autoInc) {
      consumer.accept("AutoInc", PropertyConverter.export(autoInc));
    }
    String defaultExpression = getDefaultExpression();
    // An empty default expression string is still exported; only null is skipped.
    if (defaultExpression != null) {
      consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
    }
    boolean notNull = isNotNull();
    if (notNull) {
      consumer.accept("NotNull", PropertyConverter.export(notNull));
    }
    // DistKey comes from the mixin method above, so it defaults to false and appears only when an
    // implementation reports true.
    boolean distKey = isDistKey();
    if (distKey) {
      consumer.accept("DistKey", PropertyConverter.export(distKey));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The list holds eleven names in export order; keep it and exportProperties in step when
    // adding a property.
    return Arrays.asList(
      "Position",
      "Name",
      "NameSurrogate",
      "NameScripted",
      "NameQuoted",
      "Comment",
      "DataType",
      "AutoInc",
      "DefaultExpression",
      "NotNull",
      "DistKey"
    );
  }
}
