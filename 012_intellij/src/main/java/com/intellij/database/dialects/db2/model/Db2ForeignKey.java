/*
 * Models a DB2 foreign key as a leaf constraint under a table. It records its own column names,
 * the referenced schema, table, key and column names, and the delete and update cascade rules.
 * getMajorObject, getTable and getParent all lead to the same table, and getSchema reaches the
 * schema through that table. Defaults give empty lists, null references and no_action rules, and
 * exportProperties reports only values that differ from them, in getPropertyNames order.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ForeignKey extends Db2Constraint, BasicForeignKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {return ObjectKind.FOREIGN_KEY;}

  @Override
  default @Nullable Db2Table getTable() {return getParent();}

  @Override
  @Nullable
  Db2Table getParent();

  /**
   * This goes through getTable, which in turn returns getParent, so overriding getTable changes
   * this result too.
   */
  @Override
  default @Nullable Db2Table getMajorObject() {return getTable();}

  @Override
  default @Nullable NamingFamily<@NotNull ? extends Db2ForeignKey> getParentFamily() {return null;}

  /**
   * A key with no table yields a null schema instead of throwing.
   */
  @Override
  default @Nullable Db2Schema getSchema() {
    final Db2Table table = getTable();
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
  default @Nullable String getComment() {return null;}

  /**
   * Defaults to an empty list, which export treats as absent.
   */
  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getRefSchemaName() {return null;}

  @Override
  default @Nullable String getRefTableName() {return null;}

  @Override
  default @Nullable String getRefKeyName() {return null;}

  @Override
  default @NotNull List<String> getRefColNames() {
    return Collections.emptyList();
  }

  /**
   * no_action is the default for both rules and is left out of export.
   */
  @Override
  default @NotNull CascadeRule getOnDelete() {return CascadeRule.no_action;}

  @Override
  default @NotNull CascadeRule getOnUpdate() {return CascadeRule.no_action;}

  /**
   * No ObjectId is exported here, so Name is the first property emitted.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    final String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {consumer.accept("Name", PropertyConverter.export(name));}
    final boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));}
    final boolean nameScripted = isNameScripted();
    if (nameScripted) {consumer.accept("NameScripted", PropertyConverter.export(nameScripted));}
    final boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));}
    final String comment = getComment();
    if (comment != null) {consumer.accept("Comment", PropertyConverter.export(comment));}
    final List<String> colNames = getColNames();
    // Column lists go through exportListOfString and only when non-empty, so two columns produce a
    // single ColNames entry holding both.
    if (!colNames.isEmpty()) {consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));}
    final String refSchemaName = getRefSchemaName();
    // Each reference name is checked for null on its own, so a key can export RefTableName without
    // RefSchemaName.
    if (refSchemaName != null) {consumer.accept("RefSchemaName", PropertyConverter.export(refSchemaName));}
    final String refTableName = getRefTableName();
    if (refTableName != null) {consumer.accept("RefTableName", PropertyConverter.export(refTableName));}
    final String refKeyName = getRefKeyName();
    if (refKeyName != null) {consumer.accept("RefKeyName", PropertyConverter.export(refKeyName));}
    final List<String> refColNames = getRefColNames();
    if (!refColNames.isEmpty()) {consumer.accept("RefColNames", PropertyConverter.exportListOfString(refColNames));}
    final CascadeRule onDelete = getOnDelete();
    // Only a rule other than no_action is exported: a key whose delete rule differs while its
    // update rule stays no_action exports OnDelete alone.
    if (onDelete != null && onDelete != CascadeRule.no_action) {consumer.accept("OnDelete", PropertyConverter.export(onDelete));}
    final CascadeRule onUpdate = getOnUpdate();
    if (onUpdate != null && onUpdate != CascadeRule.no_action) {consumer.accept("OnUpdate", PropertyConverter.export(onUpdate));}
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList(
      "Name",
      "NameSurrogate",
      "NameScripted",
      "NameQuoted",
      "Comment",
      "ColNames",
      "RefSchemaName",
      "RefTableName",
      "RefKeyName",
      "RefColNames",
      "OnDelete",
      "OnUpdate"
    );
  }
}
