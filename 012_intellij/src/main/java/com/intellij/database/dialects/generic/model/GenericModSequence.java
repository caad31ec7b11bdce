/*
 * Describes a modifiable sequence in the generic model: a leaf element under a schema, with no
 * child families, carrying name flags, a comment and an optional identity. importProperties reads
 * six string keys and sets each field, falling back to a default when a key is absent.
 */
package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericModSequence extends GenericSequence, BasicModNamedElement {
  @NotNull
  @Override
  default GenericModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  GenericModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModSequence> getParentFamily();

  /**
   * An empty family list marks the sequence as a leaf, so generic traversal goes no deeper than
   * this element.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String $comment);

  void setIdentity(@Nullable SequenceIdentity $identity);

  /**
   * A missing "Identity" key sets the identity to null, just as a missing "Comment" does.
   * Re-importing a map without these keys therefore clears values set earlier.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String identity = _properties.get("Identity");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // PropertyConverter.importSequenceIdentity turns the identity text into a SequenceIdentity.
    // This line checks only that the key is present, not the form of its value.
    setIdentity(identity != null ? PropertyConverter.importSequenceIdentity(identity) : null);
  }
}
