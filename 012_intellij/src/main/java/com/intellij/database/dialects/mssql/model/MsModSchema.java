/*
 * Editable model of a SQL Server schema under a database, which owns seven editable families:
 * sequences, alias types, table types, tables, views, routines and synonyms. getFamilies exposes
 * them together, and importProperties restores scalar state, including three checksum values, from
 * a string map. Each present entry is converted with PropertyConverter, and each absent one gets a
 * default.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModSchema extends MsSchema, BasicModSchema, BasicModIdentifiedElement, BasicModNamedElement {

  /**
   * Delegates to getParent, so the schema's database is its direct parent in the model tree.
   */
  @Override
  default @NotNull MsModDatabase getDatabase() {
    return getParent();
  }

  @Override
  @NotNull MsModDatabase getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModSchema> getParentFamily();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModSequence> getSequences();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModAliasType> getAliasTypes();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModTableType> getTableTypes();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModTable> getTables();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModView> getViews();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModRoutine> getRoutines();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModSynonym> getSynonyms();

  /**
   * Lists the seven child families in a fixed order, with sequences first and synonyms last, so
   * any caller that iterates them visits the families in that order; the list from Arrays.asList
   * is fixed-size.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getSequences(), getAliasTypes(), getTableTypes(), getTables(), getViews(), getRoutines(), getSynonyms());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  void setAliasTypesCheckSum(long aliasTypesCheckSum);

  void setTableTypesCheckSum(long tableTypesCheckSum);

  void setDescriptionsCheckSum(long descriptionsCheckSum);

  /**
   * Each of the twelve setters runs unconditionally, so a missing entry replaces the current value
   * with its default: Long.MIN_VALUE for ObjectId, NO_NAME for Name, false for the flags, null for
   * Comment and IntrospectionTimestamp, and 0L for the checksums.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    String current = _properties.get("Current");
    String visible = _properties.get("Visible");
    String aliasTypesCheckSum = _properties.get("AliasTypesCheckSum");
    String tableTypesCheckSum = _properties.get("TableTypesCheckSum");
    String descriptionsCheckSum = _properties.get("DescriptionsCheckSum");

    // The ObjectId default is Long.MIN_VALUE here as well, the same as for keys and routines.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing IntrospectionTimestamp is stored as null, and the setter accepts null.
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    // Current and Visible default to false, so a map without them leaves the schema marked as
    // neither current nor visible.
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
    // Each checksum is parsed as a long by importLong; a map that has only AliasTypesCheckSum sets
    // that one and resets the table-type and description checksums to 0L.
    setAliasTypesCheckSum(aliasTypesCheckSum != null ? PropertyConverter.importLong(aliasTypesCheckSum) : 0L);
    setTableTypesCheckSum(tableTypesCheckSum != null ? PropertyConverter.importLong(tableTypesCheckSum) : 0L);
    setDescriptionsCheckSum(descriptionsCheckSum != null ? PropertyConverter.importLong(descriptionsCheckSum) : 0L);
  }
}
