package com.intellij.database.dialects.generic.model;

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

/**
 * The schema of the model (generic).
 */
public interface GenericSchema extends BasicSchema, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  @Override
  @Nullable GenericDatabase getParent();

  @Override
  default @Nullable NamingFamily<? extends GenericSchema> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable GenericDatabase getDatabase() {
    // A schema's database is simply its parent, or null when it has no parent.
    return getParent();
  }

  @NotNull NamingFamily<? extends GenericSequence> getSequences();

  @NotNull NamingFamily<? extends GenericTable> getTables();

  @NotNull NamingFamily<? extends GenericView> getViews();

  @NotNull NamingFamily<? extends GenericRoutine> getRoutines();

  @NotNull NamingIdentifyingFamily<? extends GenericPackage> getPackages();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Five kinds, in the same order getFamilies returns the families. Adding a family means adding
    // it to both lists at the same index.
    return Arrays.asList(ObjectKind.SEQUENCE, ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.PACKAGE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSequences(), getTables(), getViews(), getRoutines(), getPackages());
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  /**
   * Null means no timestamp is known. exportProperties then omits the property.
   */
  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  default boolean isVisible() {
    return false;
  }


  /**
   * Flags are written only when true, the comment and timestamp only when not null, and the name
   * only when it is not the NO_NAME object. A schema with all defaults exports nothing.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isCurrent(); if (p5) consumer.accept("Current", PropertyConverter.export(p5));
    Date p6 = getIntrospectionTimestamp(); if (p6 != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(p6));
    boolean p7 = isVisible(); if (p7) consumer.accept("Visible", PropertyConverter.export(p7));
  }

  /**
   * Names every property exportProperties may write, in the same order.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Current", "IntrospectionTimestamp", "Visible");
  }
}
