/*
 * Models a Vertica view as a schema child whose only children are its columns, building on the
 * table-like and source-aware contracts. Its family lists pair the COLUMN kind with the getColumns
 * family at the same index. exportProperties emits identity, name flags and view settings,
 * skipping null, false and zero values, under keys that getPropertyNames lists in the same order.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertView extends VertLikeTable, BasicView, VertSourceAware {
  @Override
  default @NotNull ObjectKind getKind() { ObjectKind kind=ObjectKind.VIEW; return kind; }

  /**
   * The schema is the parent itself, so a detached view reports no schema.
   */
  @Override
  default @Nullable VertSchema getSchema() { return getParent(); }
  @Override
  @Nullable VertSchema getParent();

  /**
   * No parent family is exposed, so this returns null even when a schema is present.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends VertView> getParentFamily() { return null; }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends VertViewColumn> getColumns();

  /**
   * The single COLUMN kind must stay at the same index as getColumns in getFamilies, so that kinds
   * and families line up.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getColumns());
  }

  @Override
  default @Nullable String getComment() { return null; }
  @Override
  default boolean isTemporary() { return false; }
  /**
   * 0 is both the default and the value exportProperties skips, so a view without a known source
   * length exports no SourceTextLength.
   */
  @Override
  default int getSourceTextLength() { return 0; }
  default boolean isInheritPrivileges() { return false; }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId;
    // Long.MIN_VALUE stands for "no id" here, so no ObjectId entry is written for it.
    if ((objectId=getObjectId())!=Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    String name;
    if ((name=getName())!=null && name!=ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate;
    if ((nameSurrogate=isNameSurrogate())) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted;
    if ((nameScripted=isNameScripted())) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted;
    if ((nameQuoted=isNameQuoted())) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment;
    if ((comment=getComment())!=null) consumer.accept("Comment", PropertyConverter.export(comment));
    boolean temporary;
    if ((temporary=isTemporary())) consumer.accept("Temporary", PropertyConverter.export(temporary));
    int sourceTextLength;
    // Any nonzero length is exported: a length of 120 gives a SourceTextLength entry, while 0
    // gives none.
    if ((sourceTextLength=getSourceTextLength())!=0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    boolean inheritPrivileges;
    // Written only when true, so the default false never appears in the output.
    if ((inheritPrivileges=isInheritPrivileges())) consumer.accept("InheritPrivileges", PropertyConverter.export(inheritPrivileges));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // All nine keys are listed, even when exportProperties left some out because they held default
    // values.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Temporary", "SourceTextLength", "InheritPrivileges");
  }
}
