package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The mat view of the model (clickhouse).
 */
public interface CHouseMatView extends CHouseLikeTable, CHouseSourceAware, BasicView {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.MAT_VIEW;
  }

  @Override
  @Nullable CHouseSchema getParent();

  @Override
  default @Nullable NamingFamily<? extends CHouseMatView> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable CHouseSchema getSchema() {
    // A mat view's schema is its parent, so this is null whenever the view has no parent schema.
    return getParent();
  }

  @NotNull PositioningNamingFamily<? extends CHouseMatViewColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Must stay in step with getFamilies: one kind per family, in the same order.
    return Arrays.asList(ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns());
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getEngine() {
    return null;
  }

  default @Nullable String getEngineParams() {
    return null;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable Boolean getTemporary() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is written only when it differs from its default, so the consumer gets nothing
    // for null, false or 0. The name is compared by identity with NO_NAME, so only that constant
    // itself is suppressed.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    String p5 = getEngine(); if (p5 != null) consumer.accept("Engine", PropertyConverter.export(p5));
    String p6 = getEngineParams(); if (p6 != null) consumer.accept("EngineParams", PropertyConverter.export(p6));
    // A length of 0 reads as unset and is left out.
    int p7 = getSourceTextLength(); if (p7 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p7));
    Boolean p8 = getTemporary(); if (p8 != null) consumer.accept("Temporary", PropertyConverter.export(p8));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Names and order must match the keys passed to the consumer in exportProperties.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Engine", "EngineParams", "SourceTextLength", "Temporary");
  }
}
