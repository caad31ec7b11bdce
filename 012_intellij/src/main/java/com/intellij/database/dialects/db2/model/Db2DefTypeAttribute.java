/*
 * Models one attribute of a DB2 object type as a leaf node with a position, a name and a data
 * type, and no child families. Its parent is any Db2LikeDefType, which getLikeDefType also
 * returns. exportProperties writes only the properties that differ from their defaults, in the
 * order getPropertyNames lists.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTypedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2DefTypeAttribute extends BasicTypedElement, BasicArrangedElement, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {return ObjectKind.OBJECT_ATTRIBUTE;}

  /**
   * Returns the same object as getParent under the parent interface type, and null whenever
   * getParent is null.
   */
  default @Nullable Db2LikeDefType getLikeDefType() {return getParent();}

  @Override
  @Nullable
  Db2LikeDefType getParent();

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends Db2DefTypeAttribute> getParentFamily() {return null;}

  /**
   * Empty because an attribute is a leaf with no child families, matching the empty getFamilies
   * below.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * Zero is the default position and counts as unset during export.
   */
  @Override
  default short getPosition() {return 0;}

  @Override
  default @Nullable String getComment() {return null;}

  @Override
  default @NotNull DataType getDataType() {return ModelConsts.NO_DATA_TYPE;}

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    final short position = getPosition();
    // A position of 0 is skipped, so an attribute at position 3 exports Position while one left at
    // the default does not.
    if (position != 0) {consumer.accept("Position", PropertyConverter.export(position));}
    final String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {consumer.accept("Name", PropertyConverter.export(name));}
    final boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));}
    final boolean nameScripted = isNameScripted();
    if (nameScripted) {consumer.accept("NameScripted", PropertyConverter.export(nameScripted));}
    final boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));}
    final String comment = getComment();
    if (comment != null) {consumer.accept("Comment", PropertyConverter.export(comment));}
    final DataType dataType = getDataType();
    // NO_DATA_TYPE is compared by reference, so the default data type is omitted.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {consumer.accept("DataType", PropertyConverter.export(dataType));}
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList(
      "Position",
      "Name",
      "NameSurrogate",
      "NameScripted",
      "NameQuoted",
      "Comment",
      "DataType"
    );
  }
}
