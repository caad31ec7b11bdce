package com.intellij.database.dialects.redshift.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.RsExternalTableStorageType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable RsExternalTable.
 */
public interface RsModExternalTable extends RsExternalTable, BasicModTable, BasicModIdentifiedElement, BasicModNamedElement {
  @Override
  @NotNull RsModExternalSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModExternalTable> getParentFamily();

  @Override
  default @NotNull RsModDatabase getDatabase() {
    return getParent().getDatabase();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends RsModExternalTableColumn> getColumns();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getColumns());
  }

  void setComment(@Nullable String comment);

  void setInputFormat(@Nullable String inputFormat);

  void setLocation(@Nullable String location);

  void setObjectId(long objectId);

  void setOutputFormat(@Nullable String outputFormat);

  void setProps(@NotNull List<String> props);

  void setSerdeProperties(@NotNull List<String> serdeProperties);

  void setSerializationLib(@Nullable String serializationLib);

  void setStorageType(@NotNull RsExternalTableStorageType storageType);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _inputFormat = properties.get("InputFormat");
    String _location = properties.get("Location");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _outputFormat = properties.get("OutputFormat");
    String _props = properties.get("Props");
    String _serdeProperties = properties.get("SerdeProperties");
    String _serializationLib = properties.get("SerializationLib");
    String _storageType = properties.get("StorageType");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setInputFormat(_inputFormat != null ? PropertyConverter.importString(_inputFormat) : null);
    setLocation(_location != null ? PropertyConverter.importString(_location) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setOutputFormat(_outputFormat != null ? PropertyConverter.importString(_outputFormat) : null);
    setProps(_props != null ? PropertyConverter.importListOfString(_props) : Collections.emptyList());
    setSerdeProperties(_serdeProperties != null ? PropertyConverter.importListOfString(_serdeProperties) : Collections.emptyList());
    setSerializationLib(_serializationLib != null ? PropertyConverter.importString(_serializationLib) : null);
    setStorageType(_storageType != null ? PropertyConverter.importRsExternalTableStorageType(_storageType) : RsExternalTableStorageType.UNKNOWN);
  }
}
