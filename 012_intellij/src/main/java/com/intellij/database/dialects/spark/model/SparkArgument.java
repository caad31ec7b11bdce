/*
 * Describes a routine argument in the Spark database model as a leaf element whose parent is a
 * SparkFunction. The argument finds its schema by walking up through that function, so an argument
 * with no function has no schema. The defaults report position 0, no comment, direction IN and no
 * data type. exportProperties writes a property only when it differs from those defaults or is a
 * set flag, and it does so in the order that getPropertyNames lists.
 */
package com.intellij.database.dialects.spark.model;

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

public interface SparkArgument extends BasicArgument, BasicArrangedElement, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  default @Nullable SparkFunction getFunction() {
    return getParent();
  }

  @Override
  @Nullable SparkFunction getParent();

  /**
   * The owning function is the major object, so a detached argument has none.
   */
  default @Nullable SparkFunction getMajorObject() {
    return getFunction();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends SparkArgument> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable SparkSchema getSchema() {
    // Resolves two levels up, from argument to function to schema. A null function gives a null
    // schema instead of failing.
    SparkFunction routine = getFunction();
    return routine != null ? routine.getSchema() : null;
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
  default DasArgument.@NotNull Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is emitted only when it carries information. For example, position 3 yields
    // "Position", while position 0 is skipped.
    short position = getPosition();
    if (position != 0) {
      consumer.accept("Position", PropertyConverter.export(position));
    }

    String name = getName();
    // Reference comparison: only the shared NO_NAME object is skipped, and a different string with
    // equal text is still exported.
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

    DasArgument.Direction argDir = getArgumentDirection();
    // IN is the default direction and is left out, while any other direction is exported.
    if (argDir != null && argDir != DasArgument.Direction.IN) {
      consumer.accept("ArgumentDirection", PropertyConverter.export(argDir));
    }

    DataType dataType = getDataType();
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Names every property that exportProperties may emit, in the same order as its checks.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ArgumentDirection", "DataType");
  }
}
