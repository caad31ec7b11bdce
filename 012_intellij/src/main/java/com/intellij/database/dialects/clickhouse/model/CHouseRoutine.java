/*
 * Read-only description of a routine in the model: it sits under the root, belongs to no parent
 * family, and its only children are its arguments. Most default methods return constants: kind
 * ROUTINE, routine kind FUNCTION, a null comment, a null aggregate flag and a source length of
 * zero. exportProperties and getPropertyNames work as a pair: the second lists, in the same order,
 * the seven keys the first can write. Export skips every value that equals its default, so only
 * non-default properties reach the consumer.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CHouseRoutine extends BasicRoutine, BasicOverloadable, CHouseSourceAware, BasicNamedElement {
  @Override
  @NotNull
  default ObjectKind getKind() {
    @NotNull ObjectKind _result = ObjectKind.ROUTINE;
    if (_result == null) {
      $$$reportNull$$$0(0);
    }
    return _result;
  }

  @Nullable
  default CHouseRoot getRoot() {
    // getRoot is another name for getParent and can be null just as getParent can.
    return getParent();
  }

  @Override
  @Nullable
  CHouseRoot getParent();

  @Override
  @Nullable
  default NamingFamily<@NotNull ? extends CHouseRoutine> getParentFamily() {
    // Returns null by default, so callers must handle a routine that has no parent family.
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends CHouseArgument> getArguments();

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // This must stay in step with getFamilies: one ARGUMENT kind for the one arguments family.
    @NotNull List<ObjectKind> _result = Collections.singletonList(ObjectKind.ARGUMENT);
    if (_result == null) {
      $$$reportNull$$$0(1);
    }
    return _result;
  }

  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> _result = Collections.singletonList(getArguments());
    if (_result == null) {
      $$$reportNull$$$0(2);
    }
    return _result;
  }

  @Override
  @Nullable
  default String getComment() {
    // This null default is exactly the value exportProperties skips, so a routine that overrides
    // none of these getters writes only its name and its true name flags.
    return null;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Nullable
  default Boolean getAggregate() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    if (consumer == null) {
      $$$reportNull$$$0(3);
    }
    final String nameValue = getName();
    // The check compares by identity: only the NO_NAME constant itself counts as unnamed, so a
    // separate string with the same content is still exported.
    if (nameValue != null && nameValue != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(nameValue));
    }
    final boolean nameSurrogateValue = isNameSurrogate();
    // Boolean flags are written only when true; false is left out.
    if (nameSurrogateValue) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogateValue));
    }
    final boolean nameScriptedValue = isNameScripted();
    if (nameScriptedValue) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScriptedValue));
    }
    final boolean nameQuotedValue = isNameQuoted();
    if (nameQuotedValue) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuotedValue));
    }
    final String commentValue = getComment();
    if (commentValue != null) {
      consumer.accept("Comment", PropertyConverter.export(commentValue));
    }
    final int sourceTextLengthValue = getSourceTextLength();
    // A length of zero is left out. For example, a length of 120 writes
    // SourceTextLength=export(120), while 0 writes nothing.
    if (sourceTextLengthValue != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLengthValue));
    }
    final Boolean aggregateValue = getAggregate();
    if (aggregateValue != null) {
      // Aggregate has three states: null is left out, while true and false are both written from
      // the unboxed value.
      consumer.accept("Aggregate", PropertyConverter.export(aggregateValue.booleanValue()));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // The order and spelling must match the keys written in exportProperties.
    @NotNull List<String> _result = Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "Aggregate");
    if (_result == null) {
      $$$reportNull$$$0(4);
    }
    return _result;
  }

  @Override
  default DasRoutine.Kind getRoutineKind() {
    // Every routine of this type reports itself as a function.
    return DasRoutine.Kind.FUNCTION;
  }

  /**
   * Turns code i into an exception. Codes 0 (getKind), 1 (getFamilyKinds), 2 (getFamilies) and 4
   * (getPropertyNames) are null return values and throw IllegalStateException. Code 3 is a null
   * consumer passed to exportProperties and throws IllegalArgumentException with the parameter
   * name as its first argument.
   */
  private static void $$$reportNull$$$0(int i) {
    String message;
    switch (i) {
      default:
        message = "@NotNull method %s.%s must not return null";
        break;
      case 3:
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    Object[] _holder;
    switch (i) {
      case 3:
        _holder = new Object[3];
        break;
      default:
        _holder = new Object[2];
        break;
    }
    int _index = 0;
    switch (i) {
      default:
        _holder[_index] = "com/intellij/database/dialects/clickhouse/model/CHouseRoutine";
        break;
      case 3:
        _holder[_index] = "consumer";
        break;
    }
    _index++;
    switch (i) {
      case 1:
        _holder[_index] = "getFamilyKinds";
        break;
      case 2:
        _holder[_index] = "getFamilies";
        break;
      case 3:
        _holder[_index] = "com/intellij/database/dialects/clickhouse/model/CHouseRoutine";
        break;
      case 4:
        _holder[_index] = "getPropertyNames";
        break;
      default:
        _holder[_index] = "getKind";
        break;
    }
    _index++;
    switch (i) {
      case 3:
        _holder[_index] = "exportProperties";
        break;
    }
    final Object[] _arguments = _holder;
    final String _formatted = String.format(message, _arguments);
    final Object _exception;
    switch (i) {
      default:
        _exception = new IllegalStateException(_formatted);
        break;
      case 3:
        _exception = new IllegalArgumentException(_formatted);
        break;
    }
    throw (RuntimeException)_exception;
  }
}
