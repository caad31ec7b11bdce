package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view of the model (sybase).
 */
public interface AseView extends AseLikeTable, BasicView, AseSourceAware, BasicIdentifiedElement, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Override
  @Nullable AseSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends AseView> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable AseSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable AseDatabase getDatabase() {
    AseSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull PositioningNamingFamily<? extends AseViewColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends AseTrigger> getTriggers();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.TRIGGER);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getTriggers());
  }

  default @Nullable String getComment() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default int getStateNumber() {
    return -1;
  }

  default boolean isSystem() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    long p5 = getObjectId(); if (p5 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p5));
    int p6 = getSourceTextLength(); if (p6 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p6));
    int p7 = getStateNumber(); if (p7 != -1) consumer.accept("StateNumber", PropertyConverter.export(p7));
    boolean p8 = isSystem(); if (p8) consumer.accept("System", PropertyConverter.export(p8));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "ObjectId", "SourceTextLength", "StateNumber", "System");
  }
}
