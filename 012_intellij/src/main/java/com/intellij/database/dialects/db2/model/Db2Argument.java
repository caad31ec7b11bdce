/*
 * Models a routine argument in the Db2 schema tree and turns its properties into name/value pairs.
 * Every property getter has a default: position 0, no comment, direction IN, the NO_DATA_TYPE
 * sentinel and no default expression. exportProperties passes a property to the consumer only when
 * it differs from that default. getPropertyNames lists the nine keys it can emit, in the same
 * order. The argument is a leaf under a Db2LikeRoutine and has no child families.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2Argument
  extends BasicArgument, BasicArrangedElement, BasicNamedElement, BasicLeaf {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  /**
   * Returns the same object as getParent, so it is null whenever the argument has no parent
   * routine.
   */
  default @Nullable Db2LikeRoutine getLikeRoutine() {
    return getParent();
  }

  @Override
  @Nullable Db2LikeRoutine getParent();

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends Db2Argument> getParentFamily() {
    return null;
  }

  /**
   * An argument is a leaf, so both the kind list and the family list are empty.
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
   * Zero is also the value exportProperties treats as unset, so a position of zero is never
   * exported.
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
  default @NotNull DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }

  /**
   * Example: position 2, name "n", direction OUT, all name flags false and everything else at its
   * default yields Position, Name and ArgumentDirection, in that order.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    if (position != 0) {
      consumer.accept("Position", PropertyConverter.export(position));
    }
    String name = getName();
    // Skips both a null name and the NO_NAME sentinel, which is compared by identity.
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
    // IN is never written, so an absent ArgumentDirection key stands for IN.
    if (argumentDirection != null && argumentDirection != DasArgument.Direction.IN) {
      consumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection));
    }
    DataType dataType = getDataType();
    // NO_DATA_TYPE is compared by identity, like NO_NAME above.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
    String defaultExpression = getDefaultExpression();
    if (defaultExpression != null) {
      consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Keep this list in step with the keys exportProperties writes.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ArgumentDirection", "DataType", "DefaultExpression");
  }
}
