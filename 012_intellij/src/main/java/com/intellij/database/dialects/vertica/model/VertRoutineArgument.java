/*
 * Models one argument of a Vertica routine as a leaf with no child families. Navigation goes
 * upward only: the routine is the parent, and the schema is reached through that routine's own
 * parent. The defaults describe an input with position 0, no data type and no default expression.
 * exportProperties skips each of those defaults, so only overridden or naming values reach the
 * consumer.
 */
package com.intellij.database.dialects.vertica.model;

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

public interface VertRoutineArgument extends VertArgument, BasicLeaf {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  @Override
  @Nullable
  default VertRoutine getRoutine() {
    return getParent();
  }

  @Override
  @Nullable
  VertRoutine getParent();

  /**
   * Reports the owning routine as the major object, through getRoutine and so getParent.
   */
  @Nullable
  default VertRoutine getMajorObject() {
    return getRoutine();
  }

  @Nullable
  default PositioningNamingFamily<? extends VertRoutineArgument> getParentFamily() {
    return null;
  }

  @Override
  @Nullable
  default VertSchema getSchema() {
    // Walks two levels up, and a detached argument yields null instead of failing.
    VertRoutine parent = getRoutine();
    return parent != null ? parent.getSchema() : null;
  }

  @Override
  @NotNull
  default List<@NotNull ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * Zero is both the default and the value that exportProperties omits, so a position is exported
   * only when an implementation returns a nonzero one.
   */
  @Override
  default short getPosition() {
    return 0;
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  @NotNull
  default DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  @NotNull
  @Override
  default DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Nullable
  default String getDefaultExpression() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<@NotNull String> consumer) {
    short sval = getPosition();
    // Example: position 2, name "x", direction OUT and NO_DATA_TYPE yield Position, Name and
    // ArgumentDirection, while the data type is dropped.
    if (sval != 0) consumer.accept("Position", PropertyConverter.export(sval));
    String sval1 = getName();
    if (sval1 != null && sval1 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(sval1));
    boolean zval = isNameSurrogate();
    if (zval) consumer.accept("NameSurrogate", PropertyConverter.export(zval));
    zval = isNameScripted();
    if (zval) consumer.accept("NameScripted", PropertyConverter.export(zval));
    zval = isNameQuoted();
    if (zval) consumer.accept("NameQuoted", PropertyConverter.export(zval));
    String sval2 = getComment();
    if (sval2 != null) consumer.accept("Comment", PropertyConverter.export(sval2));
    DasArgument.Direction rval = getArgumentDirection();
    // IN is the default direction and is left out, as is a null.
    if (rval != null && rval != DasArgument.Direction.IN) consumer.accept("ArgumentDirection", PropertyConverter.export(rval));
    DataType tval = getDataType();
    // NO_DATA_TYPE is compared by reference, the same way as NO_NAME above.
    if (tval != null && tval != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(tval));
    String sval3 = getDefaultExpression();
    if (sval3 != null) consumer.accept("DefaultExpression", PropertyConverter.export(sval3));
  }

  /**
   * Nine names, in the order that exportProperties writes them.
   */
  @Override
  @NotNull
  default List<String> getPropertyNames() {
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ArgumentDirection", "DataType",
                         "DefaultExpression");
  }
}
