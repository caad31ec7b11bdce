/*
 * Describes a DB2 variable as a leaf major object whose parent is the Db2Schema it lives in, which
 * getSchema also returns. The getters for comment, data type, read-only flag and default
 * expression default to null, ModelConsts.NO_DATA_TYPE, false and null. exportProperties skips
 * each property at such a default and emits ObjectId first, and getPropertyNames returns the keys
 * in that same emission order.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Variable extends BasicMajorObject, Db2LikeVariable, BasicLeaf {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VARIABLE;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    return getParent();
  }
  
  @Override
  @Nullable Db2Schema getParent();

  /**
   * There is no parent family and, through the two empty lists that follow, no child families,
   * which fits its being a BasicLeaf.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<? extends Db2Variable> getParentFamily() {
    return null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isReadOnly() {
    return false;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }

  /**
   * For instance, with objectId 7, name V and every other getter at its default, the consumer gets
   * exactly two calls: ObjectId, then Name.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE is the not-set marker for the object id, so an id of 0, or any negative other
    // than that value, is still exported.
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }

    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }

    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }

    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }

    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }

    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }

    DataType dataType = getDataType();
    // Both null and the NO_DATA_TYPE instance count as absent; since the default getter returns
    // NO_DATA_TYPE, DataType is exported only when an implementation supplies another type.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }

    boolean readOnly = isReadOnly();
    if (readOnly) {
      consumer.accept("ReadOnly", PropertyConverter.export(readOnly));
    }

    String defaultExpression = getDefaultExpression();
    if (defaultExpression != null) {
      consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "ReadOnly",
                         "DefaultExpression");
  }
}
