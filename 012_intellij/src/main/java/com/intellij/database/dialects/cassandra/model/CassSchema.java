package com.intellij.database.dialects.cassandra.model;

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
 * The schema of the model (cassandra).
 */
public interface CassSchema extends BasicSchema, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  @Override
  @Nullable CassRoot getParent();

  @Override
  default @Nullable NamingFamily<? extends CassSchema> getParentFamily() {
    return null;
  }

  default @Nullable CassRoot getRoot() {
    return getParent();
  }

  @NotNull NamingFamily<? extends CassTable> getTables();

  @NotNull NamingIdentifyingFamily<? extends CassMatView> getMatViews();

  @NotNull NamingIdentifyingFamily<? extends CassFunction> getFunctions();

  @NotNull NamingIdentifyingFamily<? extends CassAggregate> getAggregates();

  @NotNull NamingIdentifyingFamily<? extends CassDefType> getDefTypes();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Kept in step with getFamilies by position. ROUTINE pairs with getFunctions and OBJECT_TYPE
    // with getDefTypes.
    return Arrays.asList(ObjectKind.TABLE, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE, ObjectKind.AGGREGATE, ObjectKind.OBJECT_TYPE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getTables(), getMatViews(), getFunctions(), getAggregates(), getDefTypes());
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  default boolean isDurableWrites() {
    // True by default, unlike the other flags here. exportProperties skips true and writes only
    // false.
    return true;
  }

  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  default @Nullable String getReplication() {
    return null;
  }

  default boolean isVisible() {
    return false;
  }


  /**
   * Properties equal to their defaults are not written. Name is compared by reference with
   * NO_NAME.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isCurrent(); if (p5) consumer.accept("Current", PropertyConverter.export(p5));
    // Inverted test: DurableWrites is written only when false, because its default is true.
    boolean p6 = isDurableWrites(); if (!p6) consumer.accept("DurableWrites", PropertyConverter.export(p6));
    Date p7 = getIntrospectionTimestamp(); if (p7 != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(p7));
    String p8 = getReplication(); if (p8 != null) consumer.accept("Replication", PropertyConverter.export(p8));
    boolean p9 = isVisible(); if (p9) consumer.accept("Visible", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Same names and order as exportProperties; add a new property to both.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Current", "DurableWrites", "IntrospectionTimestamp", "Replication", "Visible");
  }
}
