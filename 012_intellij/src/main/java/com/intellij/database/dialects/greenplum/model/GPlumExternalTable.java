/*
 * Defines the model contract for an external table in the Greenplum metadata tree. It reports
 * itself as a foreign-table kind whose schema is its parent, groups its children into column, rule
 * and trigger families, and supplies defaults for the generic and external-table attributes.
 * exportProperties reads each attribute through its getter, converts it with PropertyConverter and
 * passes it to a name/value consumer only when it differs from an "unset" value. An implementation
 * that keeps these defaults therefore exports no entry for them. getPropertyNames lists the same
 * twenty-one keys in the order the export emits them.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.GPlumExternalTableFormat;
import com.intellij.database.model.properties.GPlumExternalTableRejectLimitType;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The metadata representation of a Greenplum external table.
 */
public interface GPlumExternalTable extends GPlumLocalOrExternalTable {

  @NotNull
  @Override
  default ObjectKind getKind() {
    // External tables are classified under the generic foreign-table kind, so code that dispatches
    // on kind sees them as foreign tables, not plain tables.
    return ObjectKind.FOREIGN_TABLE;
  }

  @Nullable
  @Override
  default GPlumSchema getSchema() {
    // The schema is simply the parent, so it is null whenever the table has no parent.
    return getParent();
  }

  @Nullable
  @Override
  GPlumSchema getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<? extends @NotNull GPlumExternalTable> getParentFamily() {
    // Returns no family of the parent schema, so callers looking up the owning family for this
    // type get null.
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<? extends @NotNull GPlumExternalTableColumn> getColumns();

  @Override
  @NotNull
  NamingIdentifyingFamily<? extends @NotNull GPlumRule> getRules();

  @Override
  @NotNull
  NamingIdentifyingFamily<? extends @NotNull GPlumTrigger> getTriggers();

  @NotNull
  @Override
  default List<@NotNull ObjectKind> getFamilyKinds() {
    // Kinds are listed in the same order as the families from getFamilies, so position i in one
    // list matches position i in the other.
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.RULE, ObjectKind.TRIGGER);
  }

  @NotNull
  @Override
  default List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    // Builds a new fixed-size list on each call from the three family getters that implementations
    // must supply.
    return Arrays.asList(getColumns(), getRules(), getTriggers());
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @Nullable
  @Override
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  default boolean isSystem() {
    return false;
  }

  @Override
  default long getStateNumber() {
    // Zero is the value exportProperties treats as absent, so this default never produces a
    // StateNumber entry.
    return 0;
  }

  @NotNull
  @Override
  default List<@NotNull Integer> getDistributionKeys() {
    // With no keys and no random distribution by default, neither DistributionKeys nor
    // DistributedRandomly is exported unless an implementation overrides them.
    return Collections.emptyList();
  }

  @Override
  default boolean isDistributedRandomly() {
    return false;
  }

  /**
   * A boxed Boolean defaulting to false; the export unboxes it and writes Writable only when it is
   * true.
   */
  default @NotNull Boolean getWritable() {
    return false;
  }

  default @NotNull List<@NotNull String> getLocations() {
    return Collections.emptyList();
  }

  default @Nullable String getCommand() {
    return null;
  }

  default @Nullable String getExecLocation() {
    return null;
  }

  default @NotNull GPlumExternalTableFormat getFormat() {
    // TEXT is the default format, and the export omits Format when it is TEXT, so changing this
    // default changes which tables produce a Format entry.
    return GPlumExternalTableFormat.TEXT;
  }

  default @Nullable String getFormatOptions() {
    return null;
  }

  default @Nullable String getEncoding() {
    return null;
  }

  default int getRejectLimit() {
    // A reject limit of 0 counts as unset and is not exported, and the ROWS limit type below is
    // likewise omitted.
    return 0;
  }

  default @NotNull GPlumExternalTableRejectLimitType getRejectLimitType() {
    return GPlumExternalTableRejectLimitType.ROWS;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE marks an unassigned id; any other value, including 0 or a negative id, is
    // exported.
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));

    String name = getName();
    // The name is skipped when it is null or the NO_NAME constant.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));

    boolean nameSurrogate = isNameSurrogate();
    // Boolean flags are written only when true, so a false flag leaves no entry at all.
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));

    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));

    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));

    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));

    String owner = getOwner();
    if (owner != null) consumer.accept("Owner", PropertyConverter.export(owner));

    boolean faceless = isFaceless();
    if (faceless) consumer.accept("Faceless", PropertyConverter.export(faceless));

    boolean system = isSystem();
    if (system) consumer.accept("System", PropertyConverter.export(system));

    long stateNumber = getStateNumber();
    // A state number of 0 is skipped, while a state of 5, for example, yields a StateNumber entry
    // with the converted value 5.
    if (stateNumber != 0) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));

    List<@NotNull Integer> distributionKeys = getDistributionKeys();
    if (!distributionKeys.isEmpty()) consumer.accept("DistributionKeys", PropertyConverter.exportListOfInteger(distributionKeys));

    boolean distributedRandomly = isDistributedRandomly();
    if (distributedRandomly) consumer.accept("DistributedRandomly", PropertyConverter.export(distributedRandomly));

    @NotNull Boolean writable = getWritable();
    if (writable != null && writable) consumer.accept("Writable", PropertyConverter.export(writable.booleanValue()));

    @NotNull List<@NotNull String> locations = getLocations();
    if (!locations.isEmpty()) consumer.accept("Locations", PropertyConverter.exportListOfString(locations));

    String command = getCommand();
    if (command != null) consumer.accept("Command", PropertyConverter.export(command));

    String execLocation = getExecLocation();
    if (execLocation != null) consumer.accept("ExecLocation", PropertyConverter.export(execLocation));

    @NotNull GPlumExternalTableFormat format = getFormat();
    // Format is written only for non-TEXT formats, so a TEXT table exports nothing here.
    if (format != null && format != GPlumExternalTableFormat.TEXT) consumer.accept("Format", PropertyConverter.export(format));

    String formatOptions = getFormatOptions();
    if (formatOptions != null) consumer.accept("FormatOptions", PropertyConverter.export(formatOptions));

    String encoding = getEncoding();
    if (encoding != null) consumer.accept("Encoding", PropertyConverter.export(encoding));

    int rejectLimit = getRejectLimit();
    // For example, a limit of 10 with type ROWS exports only RejectLimit, because ROWS is skipped
    // below.
    if (rejectLimit != 0) consumer.accept("RejectLimit", PropertyConverter.export(rejectLimit));

    @NotNull GPlumExternalTableRejectLimitType rejectLimitType = getRejectLimitType();
    if (rejectLimitType != null && rejectLimitType != GPlumExternalTableRejectLimitType.ROWS) consumer.accept("RejectLimitType", PropertyConverter.export(rejectLimitType));
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // The keys must match those used in exportProperties, so any new property needs an entry in
    // both places.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Owner", "Faceless", "System", "StateNumber", "DistributionKeys", "DistributedRandomly", "Writable", "Locations", "Command", "ExecLocation", "Format", "FormatOptions", "Encoding", "RejectLimit", "RejectLimitType");
  }
}
