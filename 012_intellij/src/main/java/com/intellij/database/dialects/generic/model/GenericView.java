/*
 * Default behavior for a view node in the generic model: it reports itself as a VIEW whose schema
 * is its parent, exposes its columns as its one child family, and supplies fixed defaults for
 * comment, system flag and source length. exportProperties writes only the properties that differ
 * from those defaults, in the same order that getPropertyNames lists them.
 */
package com.intellij.database.dialects.generic.model;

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

public interface GenericView extends GenericLikeTable, BasicView, GenericSourceAware {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Override
  default @Nullable GenericSchema getSchema() {
    return getParent();
  }

  @Override
  @Nullable GenericSchema getParent();

  /**
   * Returns null by default, which leaves implementations to supply the family that holds the
   * view.
   */
  @Override
  default @Nullable NamingFamily<? extends GenericView> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<? extends GenericViewColumn> getColumns();

  /**
   * Kept in step with getFamilies, which pairs this one COLUMN kind with the one family returned
   * by getColumns.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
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
    return 0;
  }

  /**
   * Each property is sent only when it differs from its default, so a view with all defaults
   * exports nothing. Example: a view named orders that keeps the default hooks exports just Name.
   * The name is skipped when it is null or when it is the NO_NAME constant itself, which is
   * compared by reference.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    boolean system = isSystem();
    if (system) consumer.accept("System", PropertyConverter.export(system));
    int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
  }

  /**
   * Lists the full set of exportable names in export order, including those that exportProperties
   * skips as defaults.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "System", "SourceTextLength");
  }
}
