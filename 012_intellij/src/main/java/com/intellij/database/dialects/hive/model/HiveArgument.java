/*
 * Describes a Hive routine argument as a leaf element under a function, with no child families of
 * its own. Most accessors are defaults that report nothing: position 0, no comment, no data type,
 * and an inbound direction. exportProperties writes only values that differ from these empty
 * defaults, in the order getPropertyNames lists them, so a default-only argument exports just its
 * name and any set name flags.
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

public interface HiveArgument extends BasicArgument, BasicArrangedElement, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  /**
   * Resolves through getParent, so it is null whenever the argument is not attached to a function.
   */
  default @Nullable HiveFunctionBase getFunctionBase() {
    return getParent();
  }

  @Override
  @Nullable
  HiveFunctionBase getParent();

  /**
   * The owning function also serves as the major object, so this always returns the same value as
   * getFunctionBase.
   */
  default @Nullable HiveFunctionBase getMajorObject() {
    return getFunctionBase();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends HiveArgument> getParentFamily() {
    return null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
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
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  /**
   * Each block reads one property and passes it to the consumer only when it carries information;
   * for example, an argument at position 2 named x, with every other value left at its default,
   * yields just Position and Name.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    {
      final short $this = getPosition();
      if ($this != 0) {
        consumer.accept("Position", PropertyConverter.export($this));
      }
    }
    {
      final String $this = getName();
      // The name is compared by identity with the NO_NAME sentinel, so only that exact constant is
      // skipped.
      if ($this != null && $this != ModelConsts.NO_NAME) {
        consumer.accept("Name", PropertyConverter.export($this));
      }
    }
    {
      final boolean $this = isNameSurrogate();
      if ($this) {
        consumer.accept("NameSurrogate", PropertyConverter.export($this));
      }
    }
    {
      final boolean $this = isNameScripted();
      if ($this) {
        consumer.accept("NameScripted", PropertyConverter.export($this));
      }
    }
    {
      final boolean $this = isNameQuoted();
      if ($this) {
        consumer.accept("NameQuoted", PropertyConverter.export($this));
      }
    }
    {
      final String $this = getComment();
      if ($this != null) {
        consumer.accept("Comment", PropertyConverter.export($this));
      }
    }
    {
      final DataType $this = getDataType();
      if ($this != null && $this != ModelConsts.NO_DATA_TYPE) {
        consumer.accept("DataType", PropertyConverter.export($this));
      }
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Names the same properties, in the same order, as the blocks in exportProperties.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType");
  }

  @Override
  default DasArgument.Direction getArgumentDirection() {
    // Every argument reports an inbound direction unless an implementation overrides this.
    return DasArgument.Direction.IN;
  }
}
