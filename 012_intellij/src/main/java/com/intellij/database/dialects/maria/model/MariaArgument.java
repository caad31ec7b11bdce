/*
 * Describes a MariaDB routine argument in the database model through default methods. The parent
 * routine is the argument's major object, and the routine's schema is the argument's schema. Every
 * other attribute starts at a fixed default. exportProperties reports only values that differ from
 * those defaults, in the order getPropertyNames lists them, so an implementation that overrides a
 * getter changes what is exported.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseArgument;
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

public interface MariaArgument extends MysqlBaseArgument {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  /**
   * getParent is redeclared below with MariaRoutine as its return type, so no cast is needed; the
   * result is null when there is no parent routine.
   */
  @Override
  default @Nullable MariaRoutine getRoutine() {
    return getParent();
  }

  @Override
  @Nullable MariaRoutine getParent();

  @Override
  default @Nullable MariaRoutine getMajorObject() {
    return getRoutine();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends @NotNull MariaArgument> getParentFamily() {
    return null;
  }

  /**
   * Null when there is no routine; otherwise the routine's own schema, which may itself be null.
   */
  @Override
  default @Nullable MariaSchema getSchema() {
    MariaRoutine routine = getRoutine();
    return routine != null ? routine.getSchema() : null;
  }

  /**
   * An argument holds no child families, so this list and the family list below are both empty.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * Zero is the default, and exportProperties treats it as unset and leaves Position out.
   */
  @Override
  default short getPosition() {
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * IN is the default direction, and exportProperties omits it.
   */
  @Override
  default @NotNull DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  /**
   * NO_DATA_TYPE is the sentinel that exportProperties skips.
   */
  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is emitted only when it differs from its default; for example, position 2 with
    // direction IN yields a Position entry but no ArgumentDirection entry.
    short position = this.getPosition();
    if (position != 0) consumer.accept("Position", PropertyConverter.export(position));
    String name = this.getName();
    // Skips a null name and the NO_NAME sentinel, which is compared by reference.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = this.isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = this.isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = this.isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = this.getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    DasArgument.Direction argumentDirection = this.getArgumentDirection();
    // The null check applies only to overriding implementations; the default getter returns IN,
    // which is skipped here.
    if (argumentDirection != null && argumentDirection != DasArgument.Direction.IN) {
      consumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection));
    }
    DataType dataType = this.getDataType();
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(dataType));
    String defaultExpression = this.getDefaultExpression();
    if (defaultExpression != null) consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists every key exportProperties can emit, in the same order, so the two must be changed
    // together.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ArgumentDirection", "DataType", "DefaultExpression");
  }
}
