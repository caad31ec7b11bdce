/*
 * Models one argument of a Greenplum aggregate, whose parent is the aggregate and whose schema is
 * reached through that aggregate. It has no child families. Its default getters return the values
 * that exportProperties treats as unset: position 0, null comment, direction IN and NO_DATA_TYPE.
 * As a result only overridden, non-default values reach the consumer, under the names
 * getPropertyNames lists.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseAggregateArgument;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see PgGPlumBaseAggregateArgument
 */
public interface GPlumAggregateArgument extends PgGPlumBaseAggregateArgument {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  @Override
  default @Nullable GPlumAggregate getAggregate() {
    return getParent();
  }

  @Override
  @Nullable
  GPlumAggregate getParent();

  @Override
  default @Nullable GPlumAggregate getMajorObject() {
    // The major object is the owning aggregate, found through getParent().
    return getAggregate();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends @NotNull GPlumAggregateArgument> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable GPlumSchema getSchema() {
    final GPlumAggregate aggregate = getAggregate();
    // Yields null when the argument has no aggregate, and otherwise the aggregate's parent schema.
    return aggregate != null ? aggregate.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Arguments are leaves: both the kind list and the family list are empty.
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
    final short position;
    position = getPosition();
    // Position 0 is the unset value, so an argument at position 0 writes no Position entry, while
    // one at position 2 writes Position.
    if (position != 0) consumer.accept("Position", PropertyConverter.export(position));
    final String name;
    name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    final boolean nameSurrogate;
    nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    final boolean nameScripted;
    nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    final boolean nameQuoted;
    nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    final String comment;
    comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    final DasArgument.Direction argumentDirection;
    argumentDirection = getArgumentDirection();
    // IN is the default direction, so only OUT or other directions are exported.
    if (argumentDirection != null && argumentDirection != DasArgument.Direction.IN) consumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection));
    final DataType dataType;
    dataType = getDataType();
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(dataType));
  }

  @Override
  default @NotNull List<@NotNull String> getPropertyNames() {
    // Lists the same names, in the same order, as exportProperties writes them.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ArgumentDirection", "DataType");
  }
}
