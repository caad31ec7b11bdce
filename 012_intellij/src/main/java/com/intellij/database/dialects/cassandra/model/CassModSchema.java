/*
 * Mutable view of a Cassandra-dialect schema: it links the schema to its parent root, exposes its
 * five child families as one list, and loads its own properties from a string map. getRoot and
 * getParent return the same object, and getFamilies calls each family getter afresh on every call.
 * importProperties calls every setter it knows, whether or not the map holds the key, so one call
 * overwrites the whole property set.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModSchema extends CassSchema, BasicModSchema, BasicModNamedElement {

  /**
   * The root is the direct parent here, so there is no level between a schema and its root.
   */
  @Override @NotNull
  default CassModRoot getRoot() {
    //noinspection ConstantConditions
    return getParent();
  }

  @Override @NotNull CassModRoot getParent();
  @Override @NotNull ModNamingFamily<? extends CassModSchema> getParentFamily();

  @Override @NotNull ModNamingFamily<? extends CassModTable> getTables();
  @Override @NotNull ModNamingIdentifyingFamily<? extends CassModMatView> getMatViews();
  @Override @NotNull ModNamingIdentifyingFamily<? extends CassModFunction> getFunctions();
  @Override @NotNull ModNamingIdentifyingFamily<? extends CassModAggregate> getAggregates();
  @Override @NotNull ModNamingIdentifyingFamily<? extends CassModDefType> getDefTypes();

  /**
   * Builds a new fixed-size list on each call, in the order tables, mat views, functions,
   * aggregates, def types; callers that try to add or remove entries get
   * UnsupportedOperationException from Arrays.asList.
   */
  @Override @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    //noinspection unchecked,ConstantConditions
    return Arrays.asList(getTables(), getMatViews(), getFunctions(), getAggregates(), getDefTypes());
  }

  @Override void setComment(@Nullable String _comment);

  void setReplication(@Nullable String _replication);

  void setDurableWrites(boolean _durableWrites);

  @Override void setIntrospectionTimestamp(@Nullable Date _introspectionTimestamp);

  @Override void setCurrent(boolean _current);

  @Override void setVisible(boolean _visible);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Keys are matched exactly as spelled here, so a key that is absent or mapped to null takes
    // the fallback in the matching setter call below.
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String replication = _properties.get("Replication");
    String durableWrites = _properties.get("DurableWrites");
    String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    String current = _properties.get("Current");
    String visible = _properties.get("Visible");

    // With an empty map the name becomes NO_NAME, comment, replication and timestamp become null,
    // and the three name flags plus current and visible become false.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setReplication(replication != null ? PropertyConverter.importString(replication) : null);
    // DurableWrites is the only flag in this method that falls back to true rather than false.
    setDurableWrites(durableWrites != null ? PropertyConverter.importBoolean(durableWrites) : true);
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
  }
}
