/*
 * Describes a Hive function that sits directly under the model root and owns a positioned, named
 * family of arguments. That argument family is its only child family, exposed through getFamilies
 * with ARGUMENT as the matching kind. Comment and class name default to null and the temporary
 * flag to false. exportProperties writes each property only when it differs from those defaults.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveFunction extends HiveFunctionBase {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  /**
   * Reads getParent, so it yields null for a function that is not attached to a root.
   */
  default @Nullable HiveRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable
  HiveRoot getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends HiveFunction> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends HiveArgument> getArguments();

  /**
   * The single kind here pairs with the single family returned by getFamilies.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @Nullable String getClassName() {
    return null;
  }

  /**
   * Defaults to false, which exportProperties treats as absent, so Temporary is exported only when
   * an implementation returns true.
   */
  default boolean isTemporary() {
    return false;
  }

  /**
   * For example, a temporary function named f with class name c exports Name, ClassName and
   * Temporary, in that order.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    {
      final String $this = getName();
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
      final String $this = getClassName();
      if ($this != null) {
        consumer.accept("ClassName", PropertyConverter.export($this));
      }
    }
    {
      final boolean $this = isTemporary();
      if ($this) {
        consumer.accept("Temporary", PropertyConverter.export($this));
      }
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists the same names, in the same order, that exportProperties writes.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ClassName", "Temporary");
  }
}
