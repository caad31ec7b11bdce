/*
 * Describes a column of a Derby view as a leaf node whose parent is a view. Its schema is reached
 * through that view. The defaults for position, comment, data type and nullability are the same
 * values that exportProperties treats as "unset", so a column that overrides nothing exports only
 * its name and its name flags. getPropertyNames lists every key export can emit, in export order.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DerbyViewColumn extends DerbyLikeColumn, BasicTableOrViewColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  /**
   * This is another name for getParent, and getMajorObject and getSchema both go through it.
   */
  default @Nullable DerbyView getView() {
    return getParent();
  }

  @Override
  @Nullable DerbyView getParent();

  @Override
  default @Nullable DerbyView getMajorObject() {
    return getView();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends DerbyViewColumn> getParentFamily() {
    // A column does not report a family it belongs to.
    return null;
  }

  @Override
  default @Nullable DerbySchema getSchema() {
    // Walks column to view to schema. If there is no view, the result is null, and
    // view.getSchema() is not called.
    DerbyView view = getView();
    return view != null ? view.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // A leaf has no child families, so this and getFamilies are both empty and stay aligned.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    // Zero is the "no position" value. Export skips it, so Position only appears when an
    // implementation returns a nonzero value.
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    // Returns the NO_DATA_TYPE constant rather than null. Export skips that constant by reference,
    // so DataType is absent by default.
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isNotNull() {
    return false;
  }

  /**
   * Same scheme as the view: each property is emitted only if it differs from its unset value.
   * Position comes first here. For example, a column at position 2 named ID that is NOT NULL and
   * has no data type emits Position=2, Name=ID, NotNull=true.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short positionPropertyValue = getPosition();
    if (positionPropertyValue != 0) {
      consumer.accept("Position", PropertyConverter.export(positionPropertyValue));
    }
    String namePropertyValue = getName();
    if (namePropertyValue != null && namePropertyValue != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(namePropertyValue));
    }
    boolean nameSurrogatePropertyValue = isNameSurrogate();
    if (nameSurrogatePropertyValue) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogatePropertyValue));
    }
    boolean nameScriptedPropertyValue = isNameScripted();
    if (nameScriptedPropertyValue) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScriptedPropertyValue));
    }
    boolean nameQuotedPropertyValue = isNameQuoted();
    if (nameQuotedPropertyValue) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuotedPropertyValue));
    }
    String commentPropertyValue = getComment();
    if (commentPropertyValue != null) {
      consumer.accept("Comment", PropertyConverter.export(commentPropertyValue));
    }
    DataType dataTypePropertyValue = getDataType();
    // This guards against both null and the NO_DATA_TYPE constant, because an override may return
    // either.
    if (dataTypePropertyValue != null && dataTypePropertyValue != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataTypePropertyValue));
    }
    boolean notNullPropertyValue = isNotNull();
    if (notNullPropertyValue) {
      consumer.accept("NotNull", PropertyConverter.export(notNullPropertyValue));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Matches the order of exportProperties, starting with Position.
    return Arrays.asList(
      "Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "NotNull"
    );
  }

}
