/*
 * Models one argument of a Redshift aggregate as a leaf in the object tree, with defaults that
 * repeat those of the general Redshift argument type. Navigation runs upward only: the aggregate
 * is the parent, it also serves as the major object, and the schema is found through it. Export
 * follows the same pattern as the aggregate, writing each property only when it differs from its
 * default, here position 0, direction IN and the empty data type.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RsAggregateArgument extends RsArgument, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  default @Nullable RsAggregate getAggregate() {
    // Aggregate and parent are the same object.
    return getParent();
  }

  @Override
  @Nullable RsAggregate getParent();

  default @Nullable
  RsAggregate getMajorObject() {
      // The owning aggregate is reported as the major object, so a null parent gives null here
      // too.
      return getAggregate();
    }

  @Override
  default @Nullable PositioningNamingFamily<? extends @NotNull RsAggregateArgument> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsSchema getSchema() {
    // Asks the owning aggregate for its schema, which is that aggregate's parent; an argument with
    // no aggregate yields null.
    RsAggregate parent = getAggregate();
    return parent != null ? parent.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // A leaf: no child kinds and no families, matching the empty list from getFamilies.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    // Position 0 is the default and is left out of the export below.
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
    short position = getPosition();
    if (position != 0) {
      consumer.accept("Position", PropertyConverter.export(position));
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
    DasArgument.Direction argumentDirection = getArgumentDirection();
    // IN is the default direction and is left out; any other direction exports ArgumentDirection.
    if (argumentDirection != null && argumentDirection != DasArgument.Direction.IN) {
      consumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection));
    }
    DataType dataType = getDataType();
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Eight keys, in the same order in which exportProperties writes them.
    List<String> propertyNames = Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted",
                                               "Comment", "ArgumentDirection", "DataType");
    return propertyNames;
  }
}
