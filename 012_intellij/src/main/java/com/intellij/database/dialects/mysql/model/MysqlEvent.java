package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseEvent;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.MysqlEventStatus;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The scheduled event of the model (mysql).
 */
public interface MysqlEvent extends MysqlBaseEvent, BasicNamedElement, BasicMajorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEDULED_EVENT;
  }

  @Override
  @Nullable MysqlSchema getParent();

  @Override
  default @Nullable NamingFamily<? extends MysqlEvent> getParentFamily() {
    return null;
  }

  /**
   * An event's parent is its schema, so this forwards getParent() and is null when that is null.
   */
  @Override
  default @Nullable MysqlSchema getSchema() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getDefiner() {
    return null;
  }

  default @Nullable String getEnds() {
    return null;
  }

  default @Nullable String getInterval() {
    return null;
  }

  default @Nullable Date getLastExecuted() {
    return null;
  }

  /**
   * False is the default, and exportProperties writes Preserve only when it is true.
   */
  default boolean isPreserve() {
    return false;
  }

  /**
   * Zero is the default, so a length of 0 is never exported.
   */
  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable String getStarts() {
    return null;
  }

  default @Nullable MysqlEventStatus getStatus() {
    return null;
  }


  /**
   * Emits each property only when it differs from its default, in the order of getPropertyNames.
   * The name is left out only when it is the ModelConsts.NO_NAME instance, compared by reference.
   * Booleans are written only when true, SourceTextLength only when non-zero, and the remaining
   * values only when non-null.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    String p5 = getDefiner(); if (p5 != null) consumer.accept("Definer", PropertyConverter.export(p5));
    String p6 = getEnds(); if (p6 != null) consumer.accept("Ends", PropertyConverter.export(p6));
    String p7 = getInterval(); if (p7 != null) consumer.accept("Interval", PropertyConverter.export(p7));
    Date p8 = getLastExecuted(); if (p8 != null) consumer.accept("LastExecuted", PropertyConverter.export(p8));
    boolean p9 = isPreserve(); if (p9) consumer.accept("Preserve", PropertyConverter.export(p9));
    int p10 = getSourceTextLength(); if (p10 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p10));
    String p11 = getStarts(); if (p11 != null) consumer.accept("Starts", PropertyConverter.export(p11));
    MysqlEventStatus p12 = getStatus(); if (p12 != null) consumer.accept("Status", PropertyConverter.export(p12));
  }

  /**
   * Every key exportProperties may write, in the same order. A key added there must be added here
   * as well.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Definer", "Ends", "Interval", "LastExecuted", "Preserve", "SourceTextLength", "Starts", "Status");
  }
}
