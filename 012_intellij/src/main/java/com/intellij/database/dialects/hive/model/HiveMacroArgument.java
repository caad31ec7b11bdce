/*
 * Describes a Hive macro argument as a leaf model element whose parent is a HiveMacro, and
 * supplies defaults for kind, position, comment, direction and data type. exportProperties reads
 * those getters plus the name flags and passes each value to the consumer only when it differs
 * from its default. With the defaults alone, an argument therefore exports at most its name
 * entries. getPropertyNames lists the same eight keys in the order exportProperties emits them.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArgument;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveMacroArgument extends BasicArgument, BasicArrangedElement, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  /**
   * @return {@link #getParent()}
   */
  default @Nullable HiveMacro getMacro() {
    return getParent();
  }

  @Override
  @Nullable HiveMacro getParent();

  /**
   * Resolves the major object through getMacro, so the argument's major object is its macro.
   */
  default @Nullable HiveMacro getMajorObject() {
    return getMacro();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends @NotNull HiveMacroArgument> getParentFamily() {
    return null;
  }

  /**
   * As a leaf, the argument has no child kinds; this list and the one from getFamilies are both
   * empty.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      final short position = getPosition();
      // Example: position 2, name "x", all name flags false, null comment, IN direction and
      // NO_DATA_TYPE make the consumer receive only Position and Name.
      if (position != 0) {
        consumer.accept("Position", PropertyConverter.export(position));
      }
      final String name = getName();
      // The name is skipped when it is null or is the NO_NAME constant itself; != compares
      // references, so only that exact instance is filtered out.
      if (name != null && name != ModelConsts.NO_NAME) {
        consumer.accept("Name", PropertyConverter.export(name));
      }
      final boolean isNameSurrogate = isNameSurrogate();
      if (isNameSurrogate) {
        consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
      }
      final boolean isNameScripted = isNameScripted();
      if (isNameScripted) {
        consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
      }
      final boolean isNameQuoted = isNameQuoted();
      if (isNameQuoted) {
        consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
      }
      final String comment = getComment();
      if (comment != null) {
        consumer.accept("Comment", PropertyConverter.export(comment));
      }
      final DasArgument.Direction argumentDirection = getArgumentDirection();
      if (argumentDirection != null && argumentDirection != DasArgument.Direction.IN) {
        consumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection));
      }
      final DataType dataType = getDataType();
      if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
        consumer.accept("DataType", PropertyConverter.export(dataType));
      }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
      // These keys match the ones exportProperties writes, in name and in order; adding a property
      // means changing both methods together.
      return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ArgumentDirection", "DataType");
  }
}
