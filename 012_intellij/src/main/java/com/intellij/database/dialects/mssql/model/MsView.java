package com.intellij.database.dialects.mssql.model;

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
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view of the model (mssql).
 */
public interface MsView extends MsTableOrView, BasicView, MsSourceAware, BasicIdentifiedElement, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Override
  @Nullable MsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends MsView> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MsSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable MsDatabase getDatabase() {
    MsSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull PositioningNamingFamily<? extends MsViewColumn> getColumns();

  @NotNull PositioningNamingFamily<? extends MsIndex> getIndices();

  @NotNull NamingIdentifyingFamily<? extends MsTrigger> getTriggers();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.TRIGGER);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getTriggers());
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default boolean isEncrypted() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getCreatedTimestamp(); if (p5 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p5));
    boolean p6 = isEncrypted(); if (p6) consumer.accept("Encrypted", PropertyConverter.export(p6));
    Date p7 = getModifiedTimestamp(); if (p7 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    int p9 = getSourceTextLength(); if (p9 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "Encrypted", "ModifiedTimestamp", "ObjectId", "SourceTextLength");
  }
}
