/*
 * Default behavior for a column inside a generic view: a leaf COLUMN with no child families, whose
 * view is its parent and whose schema is found through that view. Position, comment, data type and
 * not-null flag default to 0, null, NO_DATA_TYPE and false. exportProperties writes only the
 * values that differ from these defaults, in the order that getPropertyNames lists them.
 */
package com.intellij.database.dialects.generic.model;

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

public interface GenericViewColumn extends GenericLikeColumn, BasicTableOrViewColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  default @Nullable GenericView getView() {
    return getParent();
  }

  @Override
  @Nullable GenericView getParent();

  /**
   * The owning view serves as the major object, so a column with no parent has none.
   */
  @Override
  default @Nullable GenericView getMajorObject() {
    return getView();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends GenericViewColumn> getParentFamily() {
    return null;
  }

  /**
   * Walks up one level. A column without a view yields null rather than failing; otherwise the
   * result is the view's own getSchema, which by default is the view's parent.
   */
  @Override
  default @Nullable GenericSchema getSchema() {
    GenericView view = getView();
    return view != null ? view.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * Position 0 is the default, and exportProperties treats it as unset.
   */
  @Override
  default short getPosition() {
    return 0;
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
  default boolean isNotNull() {
    return false;
  }

  /**
   * Like the view's export, each value is sent only when it is set. Position 0, a null or NO_NAME
   * name, false flags, a null comment and a null or NO_DATA_TYPE data type are all left out.
   * Example: a column named id at position 3 that keeps the other defaults exports only Position
   * and Name.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    if (position != 0) consumer.accept("Position", PropertyConverter.export(position));
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    DataType dataType = getDataType();
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(dataType));
    boolean notNull = isNotNull();
    if (notNull) consumer.accept("NotNull", PropertyConverter.export(notNull));
  }

  /**
   * Lists eight names in export order, with Position first, including those skipped as defaults.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "NotNull");
  }
}
