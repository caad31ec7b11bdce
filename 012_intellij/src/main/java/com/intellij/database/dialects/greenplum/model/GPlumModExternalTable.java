/*
 * Models an editable Greenplum external table whose parent is a schema, and fills it from a flat
 * string map. getFamilies exposes the column, rule and trigger child families. The varargs setters
 * pass their arguments to the List overloads, so implementations store only the list form.
 * importProperties reads every known key, converts each present value through PropertyConverter,
 * and calls every setter with that value or a fixed default.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.GPlumExternalTableFormat;
import com.intellij.database.model.properties.GPlumExternalTableRejectLimitType;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModExternalTable extends GPlumExternalTable, GPlumModLocalOrExternalTable {
  /**
   * No cast is needed because getParent is narrowed below to return GPlumModSchema, so an external
   * table's parent is typed as its schema.
   */
  @Override
  default @NotNull GPlumModSchema getSchema() {
    @NotNull GPlumModSchema _result = getParent();
    return _result;
  }

  @Override
  @NotNull GPlumModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends GPlumModExternalTable> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends GPlumModExternalTableColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends GPlumModRule> getRules();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends GPlumModTrigger> getTriggers();

  /**
   * Builds a new list on each call, with columns first, then rules, then triggers. Arrays.asList
   * gives a fixed-size list, so adding or removing entries throws UnsupportedOperationException.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result = Arrays.asList(getColumns(), getRules(), getTriggers());
    return _result;
  }

  @Override
  void setComment(@Nullable String _value);

  @Override
  void setOwner(@Nullable String _value);

  @Override
  void setFaceless(boolean _value);

  @Override
  void setSystem(boolean _value);

  @Override
  void setStateNumber(long _value);

  @Override
  void setDistributionKeys(@NotNull List<Integer> _value);

  /**
   * setDistributionKeys(2, 5) forwards the list [2, 5], and a call with no arguments forwards an
   * empty list. The list is a view over the varargs array and is not copied.
   */
  @Override
  default void setDistributionKeys(Integer... _value) {
    setDistributionKeys(Arrays.asList(_value));
  }

  @Override
  void setDistributedRandomly(boolean _value);

  /**
   * Takes a boxed Boolean marked not null. importProperties passes false when the Writable key is
   * absent.
   */
  void setWritable(@NotNull Boolean _value);

  void setLocations(@NotNull List<String> _value);

  default void setLocations(String... _value) {
    setLocations(Arrays.asList(_value));
  }

  void setCommand(@Nullable String _value);

  void setExecLocation(@Nullable String _value);

  void setFormat(@NotNull GPlumExternalTableFormat _value);

  void setFormatOptions(@Nullable String _value);

  void setEncoding(@Nullable String _value);

  /**
   * Paired with setRejectLimitType. When neither key is present, importProperties sets a limit of
   * 0 counted in ROWS.
   */
  void setRejectLimit(int _value);

  void setRejectLimitType(@NotNull GPlumExternalTableRejectLimitType _value);

  /**
   * Every setter runs whether or not its key is present, so import resets unlisted fields to
   * defaults instead of keeping earlier values. For example, a map holding only Name=t1 leaves
   * ObjectId at Long.MIN_VALUE, StateNumber at 0, Locations empty, Format TEXT and Command null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String ObjectId = _properties.get("ObjectId");
    final String Name = _properties.get("Name");
    final String NameSurrogate = _properties.get("NameSurrogate");
    final String NameScripted = _properties.get("NameScripted");
    final String NameQuoted = _properties.get("NameQuoted");
    final String Comment = _properties.get("Comment");
    final String Owner = _properties.get("Owner");
    final String Faceless = _properties.get("Faceless");
    // This local variable shadows java.lang.System for the rest of the method, so any use of that
    // class here must be fully qualified.
    final String System = _properties.get("System");
    final String StateNumber = _properties.get("StateNumber");
    final String DistributionKeys = _properties.get("DistributionKeys");
    final String DistributedRandomly = _properties.get("DistributedRandomly");
    final String Writable = _properties.get("Writable");
    final String Locations = _properties.get("Locations");
    final String Command = _properties.get("Command");
    final String ExecLocation = _properties.get("ExecLocation");
    final String Format = _properties.get("Format");
    final String FormatOptions = _properties.get("FormatOptions");
    final String Encoding = _properties.get("Encoding");
    final String RejectLimit = _properties.get("RejectLimit");
    final String RejectLimitType = _properties.get("RejectLimitType");
    setObjectId((ObjectId != null) ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    setName((Name != null) ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate((NameSurrogate != null) ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted((NameScripted != null) ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted((NameQuoted != null) ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment((Comment != null) ? PropertyConverter.importString(Comment) : null);
    setOwner((Owner != null) ? PropertyConverter.importString(Owner) : null);
    setFaceless((Faceless != null) ? PropertyConverter.importBoolean(Faceless) : false);
    setSystem((System != null) ? PropertyConverter.importBoolean(System) : false);
    setStateNumber((StateNumber != null) ? PropertyConverter.importLong(StateNumber) : 0L);
    // List-valued keys fall back to an empty list rather than null, which keeps the NotNull
    // contracts of the list setters.
    setDistributionKeys((DistributionKeys != null) ? PropertyConverter.importListOfInteger(DistributionKeys) : Collections.emptyList());
    setDistributedRandomly((DistributedRandomly != null) ? PropertyConverter.importBoolean(DistributedRandomly) : false);
    setWritable((Writable != null) ? PropertyConverter.importBoolean(Writable) : false);
    setLocations((Locations != null) ? PropertyConverter.importListOfString(Locations) : Collections.emptyList());
    setCommand((Command != null) ? PropertyConverter.importString(Command) : null);
    setExecLocation((ExecLocation != null) ? PropertyConverter.importString(ExecLocation) : null);
    setFormat((Format != null) ? PropertyConverter.importGPlumExternalTableFormat(Format) : GPlumExternalTableFormat.TEXT);
    setFormatOptions((FormatOptions != null) ? PropertyConverter.importString(FormatOptions) : null);
    setEncoding((Encoding != null) ? PropertyConverter.importString(Encoding) : null);
    setRejectLimit((RejectLimit != null) ? PropertyConverter.importInt(RejectLimit) : 0);
    setRejectLimitType((RejectLimitType != null) ? PropertyConverter.importGPlumExternalTableRejectLimitType(RejectLimitType) : GPlumExternalTableRejectLimitType.ROWS);
  }
}
