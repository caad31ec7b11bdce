/*
 * Models an editable Oracle tablespace that sits directly under the model root. Its single child
 * family is its data files. The remaining setters hold storage attributes. `importProperties`
 * converts a string map into those properties, supplying a default for each absent key.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.OraTablespaceContentCategory;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModTablespace extends OraTablespace, OraModServerElement, BasicModNamedElement {
  @Override
  @NotNull
  default OraModRoot getRoot() {
    // A tablespace's root is its parent; it has no schema between them.
    @NotNull OraModRoot parent = getParent();
    return parent;
  }

  @Override
  @NotNull
  OraModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends OraModTablespace> getParentFamily();

  @Override
  @NotNull
  ModNamingFamily<? extends OraModDataFile> getDataFiles();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The data files are the only child family, so `getFamilies` returns them in an immutable
    // one-element list.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> result = Collections.singletonList(getDataFiles());
    return result;
  }

  @Override
  void setComment(@Nullable String comment);

  void setContentCategory(@Nullable OraTablespaceContentCategory contentCategory);

  void setNologging(boolean nologging);

  void setBlockSize(int blockSize);

  void setInitialExtent(int initialExtent);

  void setNextExtent(int nextExtent);

  @Override
  default void importProperties(@NotNull Map<String,String> _properties) {
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String ContentCategory = _properties.get("ContentCategory");
    String Nologging = _properties.get("Nologging");
    String BlockSize = _properties.get("BlockSize");
    String InitialExtent = _properties.get("InitialExtent");
    String NextExtent = _properties.get("NextExtent");
    // The map is not read for an object id here, so a tablespace import sets only names, comment
    // and storage attributes.
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // The content category is converted with `importEnumByCode`, which is given the enum class. An
    // absent key leaves it null, which the nullable setter accepts.
    setContentCategory(ContentCategory != null ? PropertyConverter.importEnumByCode(OraTablespaceContentCategory.class, ContentCategory) : null);
    setNologging(Nologging != null ? PropertyConverter.importBoolean(Nologging) : false);
    // The block size and both extent sizes are parsed as ints, and each one falls back to 0 when
    // its key is missing.
    setBlockSize(BlockSize != null ? PropertyConverter.importInt(BlockSize) : 0);
    setInitialExtent(InitialExtent != null ? PropertyConverter.importInt(InitialExtent) : 0);
    setNextExtent(NextExtent != null ? PropertyConverter.importInt(NextExtent) : 0);
  }

}
