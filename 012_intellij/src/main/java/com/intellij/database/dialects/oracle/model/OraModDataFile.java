package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModMinorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable OraDataFile.
 */
public interface OraModDataFile extends OraDataFile, BasicModNamedElement, BasicModMinorObject {
  /**
   * The parent of a data file is always a tablespace.
   */
  @Override
  @NotNull OraModTablespace getParent();

  @Override
  @NotNull ModNamingFamily<? extends OraModDataFile> getParentFamily();

  void setAutoExtensible(boolean autoExtensible);

  void setComment(@Nullable String comment);

  void setFileId(int fileId);

  void setSize(long size);

  void setSizeIncrement(long sizeIncrement);

  void setSizeLimit(long sizeLimit);


  /**
   * An absent or null entry resets the property to its default, so importing an empty map clears
   * the file's state.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _autoExtensible = properties.get("AutoExtensible");
    String _comment = properties.get("Comment");
    String _fileId = properties.get("FileId");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _size = properties.get("Size");
    String _sizeIncrement = properties.get("SizeIncrement");
    String _sizeLimit = properties.get("SizeLimit");
    // A missing flag becomes false.
    setAutoExtensible(_autoExtensible != null ? PropertyConverter.importBoolean(_autoExtensible) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // A missing file id becomes 0.
    setFileId(_fileId != null ? PropertyConverter.importInt(_fileId) : 0);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // Sizes are longs. A missing size, increment or limit becomes 0L, so an unknown limit reads
    // the same as a limit of 0.
    setSize(_size != null ? PropertyConverter.importLong(_size) : 0L);
    setSizeIncrement(_sizeIncrement != null ? PropertyConverter.importLong(_sizeIncrement) : 0L);
    setSizeLimit(_sizeLimit != null ? PropertyConverter.importLong(_sizeLimit) : 0L);
  }
}
