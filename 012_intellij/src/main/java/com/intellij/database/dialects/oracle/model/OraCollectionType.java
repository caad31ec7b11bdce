package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.OraCollectionTypeKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The collection type of the model (oracle).
 */
public interface OraCollectionType extends OraCollectionTypeBase, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLLECTION_TYPE;
  }

  @Override
  @Nullable OraSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraCollectionType> getParentFamily() {
    return null;
  }

  /**
   * A collection type is a schema-level object, so its parent is the schema itself.
   */
  @Override
  default @Nullable OraSchema getSchema() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  /**
   * Repeats the OraCollectionTypeBase defaults. Keep both in step, because exportProperties
   * compares against NO_DATA_TYPE, null and 0.
   */
  default @NotNull DataType getElementType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @Nullable OraCollectionTypeKind getTypeKind() {
    return null;
  }

  /**
   * 0 means no upper bound is recorded, and it is not exported.
   */
  default int getUpperBound() {
    return 0;
  }


  /**
   * ElementType is exported only when set to a type other than NO_DATA_TYPE, and TypeKind only
   * when non-null. All other properties likewise skip their defaults.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getCreatedTimestamp(); if (p5 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p5));
    DataType p6 = getElementType(); if (p6 != null && p6 != ModelConsts.NO_DATA_TYPE) consumer.accept("ElementType", PropertyConverter.export(p6));
    Date p7 = getModifiedTimestamp(); if (p7 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    OraCollectionTypeKind p9 = getTypeKind(); if (p9 != null) consumer.accept("TypeKind", PropertyConverter.export(p9));
    int p10 = getUpperBound(); if (p10 != 0) consumer.accept("UpperBound", PropertyConverter.export(p10));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists every property in export order, including those left out at their defaults.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "ElementType", "ModifiedTimestamp", "ObjectId", "TypeKind", "UpperBound");
  }
}
