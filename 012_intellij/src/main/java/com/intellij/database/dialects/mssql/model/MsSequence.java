package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSequence;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sequence of the model (mssql).
 */
public interface MsSequence extends MsSchemaObject, BasicSequence, BasicNamedElement, BasicIdentifiedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SEQUENCE;
  }

  @Override
  @Nullable MsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends MsSequence> getParentFamily() {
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

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable SequenceIdentity getIdentity() {
    return null;
  }

  /**
   * The identity is the sequence's own.
   */
  @Override
  default @Nullable SequenceIdentity getSequenceIdentity() {
    return getIdentity();
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getCreatedTimestamp(); if (p5 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p5));
    DataType p6 = getDataType(); if (p6 != null && p6 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p6));
    SequenceIdentity p7 = getIdentity(); if (p7 != null) consumer.accept("Identity", PropertyConverter.export(p7));
    Date p8 = getModifiedTimestamp(); if (p8 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p8));
    long p9 = getObjectId(); if (p9 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "DataType", "Identity", "ModifiedTimestamp", "ObjectId");
  }
}
