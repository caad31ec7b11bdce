/*
 * Defines the editable model of a sequence whose parent is a schema. It adds setters for the
 * sequence's own properties and default methods that resolve the schema, report child families and
 * load all properties from a string map. getSchema returns the parent. getFamilies returns an
 * empty list, so a sequence holds no child elements. importProperties feeds each map entry through
 * PropertyConverter into the matching setter.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModSequence extends VertSequence, BasicModIdentifiedElement, BasicModNamedElement {
  @Override @NotNull
  VertModSchema getParent();
  @Override @NotNull
  ModNamingIdentifyingFamily<? extends VertModSequence> getParentFamily();

  @Override @NotNull
  default VertModSchema getSchema() {
    // The schema is the direct parent. A null parent becomes an IllegalStateException naming
    // getSchema rather than a null return, which keeps the @NotNull contract.
    final VertModSchema parent = getParent();
    if (parent == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModSequence"
        ,
         "getSchema"
      ));
    }
    return parent;
  }

  @Override @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A sequence owns no child families, so generic traversal through getFamilies stops at this
    // element.
    final List families = Collections.emptyList();
    if (families == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModSequence"
        ,
         "getFamilies"
      ));
    }
    return families;
  }

  @Override void setComment(@Nullable String value);
  void setSequenceIdentity(@Nullable SequenceIdentity value);
  void setCycled(boolean value);
  void setCacheSize(long value);
  void setOwnerTableId(long value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All ten keys are read before any setter runs. Lookups are case-sensitive, and a key that is
    // missing gives the same null as a key mapped to null.
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String sequenceIdentity = _properties.get("SequenceIdentity");
    final String cycled = _properties.get("Cycled");
    final String cacheSize = _properties.get("CacheSize");
    final String ownerTableId = _properties.get("OwnerTableId");

    // Every setter is called on each import, so a property absent from the map is reset to its
    // default rather than kept. ObjectId becomes Long.MIN_VALUE, Name becomes ModelConsts.NO_NAME,
    // flags become false, Comment and SequenceIdentity become null, and CacheSize and OwnerTableId
    // become 0. For example, a map holding only Name=s1 and Cycled=true sets the name from
    // importString("s1") and the cycled flag from importBoolean("true"), and the other eight
    // properties take defaults.
    setObjectId(          objectId != null ? PropertyConverter.importLong(objectId): Long.MIN_VALUE);
    setName(              name != null ? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    setNameSurrogate(     nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate): false);
    setNameScripted(      nameScripted != null ? PropertyConverter.importBoolean(nameScripted): false);
    setNameQuoted(        nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted): false);
    setComment(           comment != null ? PropertyConverter.importString(comment): null);
    setSequenceIdentity(  sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(sequenceIdentity): null);
    setCycled(            cycled != null ? PropertyConverter.importBoolean(cycled): false);
    setCacheSize(         cacheSize != null ? PropertyConverter.importLong(cacheSize): 0L);
    setOwnerTableId(      ownerTableId != null ? PropertyConverter.importLong(ownerTableId): 0L);
  }
}
