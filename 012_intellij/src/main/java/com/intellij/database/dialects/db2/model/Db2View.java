/*
 * Describes a DB2 view as a schema child that is also a trigger target, so it owns two child
 * families: triggers and positioned columns. getFamilyKinds and getFamilies report those families
 * as parallel lists. exportProperties emits the name, name flags, comment, system flag and source
 * text length, skipping each at its default, and getPropertyNames gives the same keys in emission
 * order.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2View extends Db2LikeTable, BasicView, Db2TriggerTarget, Db2SourceAware {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    return getParent();
  }
  
  @Override
  @Nullable Db2Schema getParent();

  @Override
  default @Nullable NamingFamily<? extends Db2View> getParentFamily() {
    return null;
  }

  @Override
  @NotNull NamingFamily<? extends Db2Trigger> getTriggers();

  @Override
  @NotNull PositioningNamingFamily<? extends Db2ViewColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // This list is index-aligned with getFamilies: TRIGGER at 0 pairs with getTriggers and COLUMN
    // at 1 with getColumns, so reordering one list means reordering the other.
    return Arrays.asList(ObjectKind.TRIGGER, ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Arrays.asList(getTriggers(), getColumns());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * With this default, System is never exported unless an implementation returns true.
   */
  @Override
  default boolean isSystem() {
    return false;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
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

    boolean system = isSystem();
    if (system) {
      consumer.accept("System", PropertyConverter.export(system));
    }

    // A length of 0 is treated as unset and is not exported.
    int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "System", "SourceTextLength");
  }
}
