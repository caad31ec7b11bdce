/*
 * Defines the editable HSQL view node. It is a schema child identified by an object id, and its
 * only child family is its columns. getFamilies exposes just that family, and getSchema returns
 * the parent. importProperties loads the object id, name, name flags, comment, system flag and
 * source text length from a string map, using a default when a key is absent.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.importBoolean;
import static com.intellij.database.model.properties.PropertyConverter.importInt;
import static com.intellij.database.model.properties.PropertyConverter.importLong;
import static com.intellij.database.model.properties.PropertyConverter.importString;

public interface HsqlModView extends HsqlView, HsqlModLikeTable, BasicModView, HsqlModSourceAware, BasicModIdentifiedElement {
  @Override
  @NotNull
  default HsqlModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  HsqlModSchema getParent();

  /**
   * HsqlModTable's parent family is a plain naming family, but views are kept in an identifying
   * family. importProperties below also sets an ObjectId for the view.
   */
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends HsqlModView> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends HsqlModViewColumn> getColumns();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // singletonList gives an immutable one-element list holding just the column family.
    return Collections.singletonList(getColumns());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean system);

  @Override
  void setSourceTextLength(int sourceTextLength);

  /**
   * All eight setters run on every call, so properties missing from the map are reset to defaults
   * rather than left as they were.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String system = _properties.get("System");
    String sourceTextLength = _properties.get("SourceTextLength");

    // A missing ObjectId falls back to Long.MIN_VALUE. For example, a map with only Name yields an
    // objectId of Long.MIN_VALUE, System false and a source length of 0.
    setObjectId(objectId != null ? importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    setSystem(system != null ? importBoolean(system) : false);
    setSourceTextLength(sourceTextLength != null ? importInt(sourceTextLength) : 0);
  }

}
