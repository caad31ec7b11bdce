package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.OraCollectionTypeKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The collection type of the model (oracle).
 */
public interface OraPackageCollectionType extends OraCollectionTypeBase, BasicNamedElement, BasicMinorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLLECTION_TYPE;
  }

  @Override
  @Nullable OraPackage getParent();

  @Override
  default @Nullable NamingFamily<? extends OraPackageCollectionType> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    OraPackage parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable OraPackage getPackage() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getElementType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable OraCollectionTypeKind getTypeKind() {
    return null;
  }

  default int getUpperBound() {
    return 0;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    DataType p5 = getElementType(); if (p5 != null && p5 != ModelConsts.NO_DATA_TYPE) consumer.accept("ElementType", PropertyConverter.export(p5));
    OraCollectionTypeKind p6 = getTypeKind(); if (p6 != null) consumer.accept("TypeKind", PropertyConverter.export(p6));
    int p7 = getUpperBound(); if (p7 != 0) consumer.accept("UpperBound", PropertyConverter.export(p7));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "ElementType", "TypeKind", "UpperBound");
  }
}
