/*
 * Describes a Derby view as a model node whose parent is a schema and whose only child family is
 * its columns. The kind, family and default property methods fix that shape. exportProperties
 * reads the same getters, so an implementation that overrides getComment, isSystem or
 * getSourceTextLength changes what gets exported. getPropertyNames lists every key that export can
 * emit, in the same order.
 */
package com.intellij.database.dialects.derby.model;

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
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DerbyView extends DerbyLikeTable, BasicView, DerbySourceAware{
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Override
  default @Nullable DerbySchema getSchema() {
    // The schema is just the parent, so a view with no parent also reports no schema.
    return getParent();
  }

  @Override
  @Nullable DerbySchema getParent();

  @Override
  default @Nullable NamingFamily<? extends DerbyView> getParentFamily() {
    // A view does not report a family it belongs to.
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<? extends DerbyViewColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // This has one entry, and getFamilies below also has one entry, the columns family. The two
    // lists line up by index.
    return Collections.singletonList(ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getColumns());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isSystem() {
    return false;
  }

  @Override
  default int getSourceTextLength() {
    // Zero here means "SourceTextLength" is never exported by default, because export skips zero.
    return 0;
  }

  /**
   * Emits only values that differ from their default: a null or NO_NAME name, false flags, a null
   * comment and a zero length are all skipped. For example, a view named V with no flags set and
   * these defaults emits just Name=V.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String namePropertyValue = getName();
    // This compares by reference, so only the NO_NAME constant itself is treated as "no name".
    if (namePropertyValue != null && namePropertyValue != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(namePropertyValue));
    }
    boolean nameSurrogatePropertyValue = isNameSurrogate();
    if (nameSurrogatePropertyValue) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogatePropertyValue));
    }
    boolean nameScriptedPropertyValue = isNameScripted();
    if (nameScriptedPropertyValue) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScriptedPropertyValue));
    }
    boolean nameQuotedPropertyValue = isNameQuoted();
    if (nameQuotedPropertyValue) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuotedPropertyValue));
    }
    String commentPropertyValue = getComment();
    if (commentPropertyValue != null) {
      consumer.accept("Comment", PropertyConverter.export(commentPropertyValue));
    }
    boolean systemPropertyValue = isSystem();
    if (systemPropertyValue) {
      consumer.accept("System", PropertyConverter.export(systemPropertyValue));
    }
    int sourceTextLengthPropertyValue = getSourceTextLength();
    if (sourceTextLengthPropertyValue != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLengthPropertyValue));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Same keys and order as exportProperties, including keys that the defaults never emit.
    return Arrays.asList(
      "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "System", "SourceTextLength"
    );
  }
}
