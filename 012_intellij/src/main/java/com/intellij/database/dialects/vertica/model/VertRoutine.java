/*
 * Models a Vertica routine as a major object under a schema, whose only child family is its
 * positional arguments. Most attributes (comment, source length, routine type, library, class,
 * language) default to empty values here. exportProperties emits each one only when it differs
 * from that empty value, so an implementation that overrides nothing exports just its identity and
 * name flags. The names passed to the consumer follow the same order as getPropertyNames.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.VerticaRoutineType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertRoutine
  extends BasicRoutine, BasicMajorObject, VertSourceAware, BasicIdentifiedElement, BasicNamedElement {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  /**
   * The schema is simply the parent, so both are null for a routine that is not attached to a
   * schema.
   */
  @Nullable
  default VertSchema getSchema() {
    return getParent();
  }

  @Override
  @Nullable
  VertSchema getParent();

  /**
   * Null by default, so no owning family is exposed unless an implementation overrides this.
   */
  @Nullable
  default NamingIdentifyingFamily<? extends VertRoutine> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<? extends VertRoutineArgument> getArguments();

  @Override
  @NotNull
  default List<@NotNull ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @Override
  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Nullable
  default String getComment() {
    return null;
  }

  /**
   * Zero is the default, and exportProperties treats it as absent.
   */
  default int getSourceTextLength() {
    return 0;
  }

  @Nullable
  default VerticaRoutineType getRoutineType() {
    return null;
  }

  @Nullable
  default String getLibraryName() {
    return null;
  }

  @Nullable
  default String getClassName() {
    return null;
  }

  @Nullable
  default String getLanguage() {
    return null;
  }

  /**
   * For a routine with object id 42, a quoted name "f" and every other value at its default, the
   * consumer receives exactly ObjectId, Name and NameQuoted, in that order.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<@NotNull String> consumer) {
    long oval = getObjectId();
    // Long.MIN_VALUE serves as the no-id marker and is never exported.
    if (oval != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(oval));
    String sval = getName();
    // The NO_NAME check compares references, so only that constant instance is suppressed.
    if (sval != null && sval != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(sval));
    boolean zval = isNameSurrogate();
    if (zval) consumer.accept("NameSurrogate", PropertyConverter.export(zval));
    zval = isNameScripted();
    if (zval) consumer.accept("NameScripted", PropertyConverter.export(zval));
    zval = isNameQuoted();
    if (zval) consumer.accept("NameQuoted", PropertyConverter.export(zval));
    String sval1 = getComment();
    if (sval1 != null) consumer.accept("Comment", PropertyConverter.export(sval1));
    int ival = getSourceTextLength();
    if (ival != 0) consumer.accept("SourceTextLength", PropertyConverter.export(ival));
    VerticaRoutineType eval = getRoutineType();
    if (eval != null) consumer.accept("RoutineType", PropertyConverter.export(eval));
    String sval2 = getLibraryName();
    if (sval2 != null) consumer.accept("LibraryName", PropertyConverter.export(sval2));
    String sval3 = getClassName();
    if (sval3 != null) consumer.accept("ClassName", PropertyConverter.export(sval3));
    String sval4 = getLanguage();
    if (sval4 != null) consumer.accept("Language", PropertyConverter.export(sval4));
  }

  /**
   * Lists the same eleven names, in the same order, that exportProperties can emit; keep both in
   * step when adding a property.
   */
  @Override
  @NotNull
  default List<String> getPropertyNames() {
    return Arrays
      .asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "RoutineType", "LibraryName",
              "ClassName", "Language");
  }
}
