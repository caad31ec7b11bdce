/*
 * Models a table column as an interface of defaults over MysqlBaseTableColumn, with the owning
 * table as its parent. The schema is reached through that table, and the column has no child
 * families of its own. Every attribute has a neutral default: position 0, null strings and enums,
 * false for NotNull, and the NO_DATA_TYPE constant for the type. exportProperties walks the
 * thirteen attributes in a fixed order and passes only the non-neutral ones through
 * PropertyConverter to the consumer. getPropertyNames returns the same thirteen names in that
 * order.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "UnnecessaryInterfaceModifier", "MethodDoesntCallSuperMethod", "DuplicatedCode", "ConstantConditions", "deprecation", "DeprecatedIsStillUsed"})
public interface MariaTableColumn extends MysqlBaseTableColumn
{

  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Nullable
  default MariaTable getTable() {
    return getParent();
  }

  @Nullable
  MariaTable getParent();

  @Nullable
  @Override
  default MariaTable getMajorObject() {
    // The major object of a column is its table, so code that groups elements by major object
    // places columns under their table.
    return getTable();
  }

  @Nullable
  default PositioningNamingFamily<? extends MariaTableColumn> getParentFamily() {
    return null;
  }

  @Nullable
  default MariaSchema getSchema() {
    // Resolves the schema in two steps: column to table, then table to schema. A column without a
    // table yields null instead of throwing.
    MariaTable parent = getTable();
    return parent != null ? parent.getSchema() : null;
  }

  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // A column is a leaf: both family lists are empty immutable lists.
    return Collections.emptyList();
  }

  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  default short getPosition() {
    // Zero is the default and is never exported. A column whose position really is 0 therefore
    // produces no Position entry, just like one with no position.
    return 0;
  }

  @Nullable
  default String getComment() {
    return null;
  }

  @NotNull
  default DataType getDataType() {
    // The @NotNull contract is kept by returning the NO_DATA_TYPE sentinel rather than null.
    // exportProperties then skips that sentinel.
    return ModelConsts.NO_DATA_TYPE;
  }

  default boolean isNotNull() {
    return false;
  }

  @Nullable
  default String getDefaultExpression() {
    return null;
  }

  @Nullable
  default SequenceIdentity getSequenceIdentity() {
    return null;
  }

  @Nullable
  default MysqlColumnKind getColumnKind() {
    return null;
  }

  @Nullable
  default String getOnUpdate() {
    return null;
  }

  @Nullable
  default String getCollation() {
    return null;
  }

  /**
   * Exports all element's properties into consumer
   */
  default void exportProperties(@NotNull final NameValueConsumer<String> consumer) {
    short Position = getPosition();
    // Position is exported first, ahead of Name, matching the first entry of getPropertyNames.
    if (Position != 0) consumer.accept("Position", PropertyConverter.export(Position));
    String Name = getName();
    if (Name != null && Name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(Name));
    boolean NameSurrogate = isNameSurrogate();
    if (NameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(NameSurrogate));
    boolean NameScripted = isNameScripted();
    if (NameScripted) consumer.accept("NameScripted", PropertyConverter.export(NameScripted));
    boolean NameQuoted = isNameQuoted();
    if (NameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(NameQuoted));
    String Comment = getComment();
    if (Comment != null) consumer.accept("Comment", PropertyConverter.export(Comment));
    DataType DataType = getDataType();
    // The type is skipped when it is null or the sentinel, so only a real type is exported. A null
    // can still arrive from an override.
    if (DataType != null && DataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(DataType));
    boolean NotNull = isNotNull();
    // NotNull is emitted only when true; a nullable column leaves no entry.
    if (NotNull) consumer.accept("NotNull", PropertyConverter.export(NotNull));
    String DefaultExpression = getDefaultExpression();
    if (DefaultExpression != null) consumer.accept("DefaultExpression", PropertyConverter.export(DefaultExpression));
    SequenceIdentity SequenceIdentity = getSequenceIdentity();
    // SequenceIdentity and ColumnKind are objects, not strings, and go through their own
    // PropertyConverter.export overloads.
    if (SequenceIdentity != null) consumer.accept("SequenceIdentity", PropertyConverter.export(SequenceIdentity));
    MysqlColumnKind ColumnKind = getColumnKind();
    if (ColumnKind != null) consumer.accept("ColumnKind", PropertyConverter.export(ColumnKind));
    String OnUpdate = getOnUpdate();
    if (OnUpdate != null) consumer.accept("OnUpdate", PropertyConverter.export(OnUpdate));
    String Collation = getCollation();
    if (Collation != null) consumer.accept("Collation", PropertyConverter.export(Collation));
  }

  /**
   * Returns all element's properties
   */
  @NotNull
  default List<String> getPropertyNames() {
    // Thirteen names, in the same order that exportProperties checks and emits them.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "NotNull", "DefaultExpression", "SequenceIdentity", "ColumnKind", "OnUpdate", "Collation");
  }
}
