/*
 * Models a column of a Vertica view as a leaf under that view, reached through getParent. The
 * schema is found by going through the view. The defaults are position 0, no comment and
 * ModelConsts.NO_DATA_TYPE, and exportProperties leaves all of these out. Exported keys follow the
 * order given by getPropertyNames, which starts with Position rather than an object id.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertViewColumn extends VertLikeColumn, BasicTableOrViewColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() { ObjectKind kind=ObjectKind.COLUMN; return kind; }

  /**
   * Returns the same object as getParent, typed as the view; getMajorObject and getSchema both go
   * through it.
   */
  default @Nullable VertView getView() { return getParent(); }
  @Override
  @Nullable VertView getParent();

  @Override
  default @Nullable VertView getMajorObject() { return getView(); }
  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends VertViewColumn> getParentFamily() { return null; }
  @Override
  default @Nullable VertSchema getSchema() {
    VertView view=getView();
    return view != null ? view.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * 0 is both the default and the skip value, so a column whose position was never set exports no
   * Position, while positions 1 and up are written.
   */
  @Override
  default short getPosition() { return 0; }
  @Override
  default @Nullable String getComment() { return null; }
  @Override
  default @NotNull DataType getDataType() { DataType type=ModelConsts.NO_DATA_TYPE; return type; }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position;
    if ((position=getPosition())!=0) consumer.accept("Position", PropertyConverter.export(position));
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
    DataType dataType;
    // Written only when the type is non-null and is not the NO_DATA_TYPE instance itself.
    if ((dataType=getDataType())!=null && dataType!=ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(dataType));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists all seven keys in export order, whether or not each one was emitted.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType");
  }
}
