/*
 * Describes a DB2 schema under a Db2Root that holds nine child families, including tables, views,
 * routines and sequences. getFamilyKinds and getFamilies return index-aligned lists of nine
 * entries each, so the kind at position i labels the family at position i. Adding a family
 * therefore means adding both entries at the same position. Property export writes only
 * non-default values, under the keys given by getPropertyNames.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Schema extends BasicSchema, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  /**
   * Typed alias of getParent; null when the schema has no parent.
   */
  default @Nullable Db2Root getRoot() {
    return getParent();
  }

  @Override
  @Nullable Db2Root getParent();

  /**
   * Null by default, so no owning family is reported unless an implementation overrides this.
   */
  @Override
  default @Nullable NamingFamily<? extends @NotNull Db2Schema> getParentFamily() {
    return null;
  }

  @NotNull NamingFamily<? extends @NotNull Db2Table> getTables();

  @NotNull NamingFamily<? extends @NotNull Db2View> getViews();

  @NotNull NamingFamily<? extends @NotNull Db2MatView> getMatViews();

  @NotNull NamingIdentifyingFamily<? extends @NotNull Db2Module> getModules();


  @NotNull NamingIdentifyingFamily<? extends @NotNull Db2Synonym> getSynonyms();

  @NotNull NamingIdentifyingFamily<? extends @NotNull Db2DefType> getDefTypes();

  @NotNull NamingIdentifyingFamily<? extends @NotNull Db2Variable> getVariables();

  @NotNull NamingIdentifyingFamily<? extends @NotNull Db2Routine> getRoutines();

  @NotNull NamingIdentifyingFamily<? extends @NotNull Db2Sequence> getSequences();

  /**
   * The order matters. TABLE, VIEW, MAT_VIEW, PACKAGE, SYNONYM, OBJECT_TYPE, VARIABLE, ROUTINE and
   * SEQUENCE pair one by one with getTables, getViews, getMatViews, getModules, getSynonyms,
   * getDefTypes, getVariables, getRoutines and getSequences in getFamilies.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.TABLE,
                         ObjectKind.VIEW,
                         ObjectKind.MAT_VIEW,
                         ObjectKind.PACKAGE,
                         ObjectKind.SYNONYM,
                         ObjectKind.OBJECT_TYPE,
                         ObjectKind.VARIABLE,
                         ObjectKind.ROUTINE,
                         ObjectKind.SEQUENCE);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Arrays.asList(getTables(), getViews(), getMatViews(), getModules(), getSynonyms(), getDefTypes(), getVariables(), getRoutines(), getSequences());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * The defaults for timestamp, Current and Visible (null, false, false) are all values that
   * exportProperties skips.
   */
  @Override
  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  @Override
  default boolean isCurrent() {
    return false;
  }

  @Override
  default boolean isVisible() {
    return false;
  }

  /**
   * No ObjectId is written here. Only the name fields, a non-null comment, a non-null
   * introspection timestamp and Current and Visible when true reach the consumer. A schema that
   * keeps every default and whose name is the NO_NAME marker exports nothing at all.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    Date introspectionTimestamp = getIntrospectionTimestamp();
    if (introspectionTimestamp != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(introspectionTimestamp));
    boolean current = isCurrent();
    if (current) consumer.accept("Current", PropertyConverter.export(current));
    boolean visible = isVisible();
    if (visible) consumer.accept("Visible", PropertyConverter.export(visible));
  }

  /**
   * Keys and order match exportProperties.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "IntrospectionTimestamp", "Current", "Visible");
  }
}
