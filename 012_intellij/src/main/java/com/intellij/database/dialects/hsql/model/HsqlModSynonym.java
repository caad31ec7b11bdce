/*
 * Defines the editable HSQL synonym node of the database model. It sits directly under a schema,
 * owns no child families, and can be filled from a flat string-keyed property map. getSchema hands
 * back the same object as getParent. importProperties reads each known key, converts any value
 * present through PropertyConverter, and passes it to the matching setter. A missing key gets a
 * fixed default instead, so each of the eight imported properties is overwritten on every call.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSynonym;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.importBoolean;
import static com.intellij.database.model.properties.PropertyConverter.importObjectKind;
import static com.intellij.database.model.properties.PropertyConverter.importString;

public interface HsqlModSynonym extends HsqlSynonym, BasicModSynonym, BasicModNamedElement {
  @Override
  @NotNull
  default HsqlModSchema getSchema() {
    // The schema is the direct parent, with no owner in between.
    return getParent();
  }

  @NotNull
  @Override
  HsqlModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends HsqlModSynonym> getParentFamily();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Returns an empty list, so a synonym contributes no child elements through getFamilies.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setTargetSchemaName(@Nullable String targetSchemaName);

  @Override
  void setTargetObjectKind(@NotNull ObjectKind targetObjectKind);

  @Override
  void setTargetObjectName(@Nullable String targetObjectName);

  /**
   * Map.get yields null for an absent key, and each ternary then substitutes a default. The name
   * gets NO_NAME and the three name flags get false. The comment, target schema and target name
   * get null, and the target kind gets ObjectKind.NONE. For example, a map holding only
   * TargetObjectName leaves the kind at NONE and the target schema at null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String targetSchemaName = _properties.get("TargetSchemaName");
    String targetObjectKind = _properties.get("TargetObjectKind");
    String targetObjectName = _properties.get("TargetObjectName");

    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    setTargetSchemaName(targetSchemaName != null ? importString(targetSchemaName) : null);
    // The target-kind setter takes a @NotNull value, so the absent case falls back to
    // ObjectKind.NONE rather than null.
    setTargetObjectKind(targetObjectKind != null ? importObjectKind(targetObjectKind) : ObjectKind.NONE);
    setTargetObjectName(targetObjectName != null ? importString(targetObjectName) : null);
  }

}
