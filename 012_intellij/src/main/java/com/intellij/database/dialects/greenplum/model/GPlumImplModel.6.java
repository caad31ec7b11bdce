package com.intellij.database.dialects.greenplum.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.GPlumExternalTableFormat;
import com.intellij.database.model.properties.GPlumExternalTableRejectLimitType;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  /**
   * External table element in the model tree. Its parent family's owner is always a Schema, and it
   * owns columns, rules and triggers as child families.
   */
  static final class ExternalTable extends BaseRegularNamedElement implements GPlumModExternalTable {
    private ExternalTable(@NotNull BaseFamily<? extends ExternalTable> parentFamily) {
      super(parentFamily);
    }

    private ExternalTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ExternalTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ExternalTable>)super.getParentFamily();
    }

    /**
     * Maps an object kind to the child family that holds it. Only COLUMN, RULE and TRIGGER have
     * families here; every other kind yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return getColumns();
      }
      if (kind == ObjectKind.RULE) {
        return getRules();
      }
      if (kind == ObjectKind.TRIGGER) {
        return getTriggers();
      }
      return null;
    }

    /**
     * The model is reached through the parent schema rather than stored on the element.
     */
    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * The child families are created during field initialisation, and each constructor reads this
     * element's meta object. Construction therefore requires the meta object to declare the
     * matching child kind, which the asserts check.
     */
    private final com.intellij.database.dialects.greenplum.model.GPlumImplModel.ExternalTable.Columns myColumns = new Columns(this);
    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    /**
     * Columns keep their order by position as well as by name, unlike rules and triggers, which
     * are looked up by name and identity.
     */
    private static final class Columns extends BasePositioningNamingFamily<ExternalTableColumn> {
      private final BasicMetaObject meta;
      private Columns(@NotNull ExternalTable owner) {
        super(owner);
        var meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        this.meta = meta;
        // The meta object is assigned before the check. With assertions disabled, a missing child
        // kind leaves it null instead of failing here.
        assert meta != null;
      }
      @Override
      protected ExternalTableColumn instantiate() {
        return new ExternalTableColumn(this);
      }
      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final com.intellij.database.dialects.greenplum.model.GPlumImplModel.ExternalTable.Rules myRules = new Rules(this);
    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;
      private Rules(@NotNull ExternalTable owner) {
        super(owner);
        var meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
        this.meta = meta;
        assert meta != null;
      }
      @Override
      protected Rule instantiate() {
        return new Rule(this);
      }
      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final com.intellij.database.dialects.greenplum.model.GPlumImplModel.ExternalTable.Triggers myTriggers = new Triggers(this);
    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;
      private Triggers(@NotNull ExternalTable owner) {
        super(owner);
        var meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        this.meta = meta;
        assert meta != null;
      }
      @Override
      protected Trigger instantiate() {
        return new Trigger(this);
      }
      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    /**
     * Every string setter in this file follows the same order. An unchanged value returns before
     * modifying() is called, so no change is recorded. Otherwise modifying() runs before the field
     * is written, and StringUtil.nullize stores an empty string as null, so a getter never returns
     * "".
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(myOwner, owner)) return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    /**
     * Primitive and enum setters skip the call when the value is unchanged, so repeated
     * assignments never mark the element modified.
     */
    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    private List<Integer> myDistributionKeys = Collections.emptyList();

    @Override
    public @NotNull List<Integer> getDistributionKeys() {
      return myDistributionKeys;
    }

    /**
     * The incoming list is copied into an immutable list and null becomes an empty list, so the
     * getter never returns null and later changes to the caller's list do not reach the model. The
     * early return happens only when both the old and new lists are empty; any other call marks
     * the element modified and replaces the list.
     */
    @Override
    public void setDistributionKeys(@Nullable List<Integer> distributionKeys) {
      List<Integer> x = distributionKeys != null ? ImmutableList.copyOf(distributionKeys) : Collections.<Integer>emptyList();
      if (x.isEmpty() && myDistributionKeys.isEmpty()) return;
      modifying();
      myDistributionKeys = x;
    }

    private boolean myDistributedRandomly = false;

    @Override
    public boolean isDistributedRandomly() {
      return myDistributedRandomly;
    }

    @Override
    public void setDistributedRandomly(boolean distributedRandomly) {
      if (myDistributedRandomly == distributedRandomly) return;
      modifying();
      myDistributedRandomly = distributedRandomly;
    }

    private Boolean myWritable = false;

    @Override
    public @NotNull Boolean getWritable() {
      return myWritable;
    }

    @Override
    public void setWritable(@NotNull Boolean writable) {
      if (myWritable.equals(writable)) return;
      modifying();
      myWritable = writable;
    }

    private List<String> myLocations = Collections.emptyList();

    @Override
    public @NotNull List<String> getLocations() {
      return myLocations;
    }

    /**
     * Same rule as distribution keys: a null argument is stored as an empty list, the argument is
     * copied into an immutable list, and the only skipped call is one where both the old and new
     * lists are empty.
     */
    @Override
    public void setLocations(@Nullable List<String> locations) {
      List<String> x = locations != null ? ImmutableList.copyOf(locations) : Collections.<String>emptyList();
      if (x.isEmpty() && myLocations.isEmpty()) return;
      modifying();
      myLocations = x;
    }

    private String myCommand = null;

    @Override
    public @Nullable String getCommand() {
      return myCommand;
    }

    @Override
    public void setCommand(@Nullable String command) {
      if (eq(myCommand, command)) return;
      modifying();
      myCommand = StringUtil.nullize(command);
    }

    private String myExecLocation = null;

    @Override
    public @Nullable String getExecLocation() {
      return myExecLocation;
    }

    @Override
    public void setExecLocation(@Nullable String execLocation) {
      if (eq(myExecLocation, execLocation)) return;
      modifying();
      myExecLocation = StringUtil.nullize(execLocation);
    }

    /**
     * New external tables default to TEXT format with a reject limit of 0 counted in ROWS.
     */
    private GPlumExternalTableFormat myFormat = GPlumExternalTableFormat.TEXT;

    @Override
    public @NotNull GPlumExternalTableFormat getFormat() {
      return myFormat;
    }

    @Override
    public void setFormat(@NotNull GPlumExternalTableFormat format) {
      if (myFormat.equals(format)) return;
      modifying();
      myFormat = format;
    }

    private String myFormatOptions = null;

    @Override
    public @Nullable String getFormatOptions() {
      return myFormatOptions;
    }

    @Override
    public void setFormatOptions(@Nullable String formatOptions) {
      if (eq(myFormatOptions, formatOptions)) return;
      modifying();
      myFormatOptions = StringUtil.nullize(formatOptions);
    }

    private String myEncoding = null;

    @Override
    public @Nullable String getEncoding() {
      return myEncoding;
    }

    @Override
    public void setEncoding(@Nullable String encoding) {
      if (eq(myEncoding, encoding)) return;
      modifying();
      myEncoding = StringUtil.nullize(encoding);
    }

    private int myRejectLimit = 0;

    @Override
    public int getRejectLimit() {
      return myRejectLimit;
    }

    @Override
    public void setRejectLimit(int rejectLimit) {
      if (myRejectLimit == rejectLimit) return;
      modifying();
      myRejectLimit = rejectLimit;
    }

    private GPlumExternalTableRejectLimitType myRejectLimitType = GPlumExternalTableRejectLimitType.ROWS;

    @Override
    public @NotNull GPlumExternalTableRejectLimitType getRejectLimitType() {
      return myRejectLimitType;
    }

    @Override
    public void setRejectLimitType(@NotNull GPlumExternalTableRejectLimitType rejectLimitType) {
      if (myRejectLimitType.equals(rejectLimitType)) return;
      modifying();
      myRejectLimitType = rejectLimitType;
    }

    /**
     * Long.MIN_VALUE marks an element that has no object id assigned yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Re-keys this table in the enclosing database's identified-element registry. The old id must
     * be deregistered before the field changes, because afterwards the old key is no longer known
     * here; the new id is registered only once the field holds it. The initial id is
     * Long.MIN_VALUE, so the first call deregisters that value before registering the real one.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Column of a local table. It has no child families, so familyOf answers null for every kind.
   */
  static final class LocalTableColumn extends BaseRegularNamedElement implements GPlumModLocalTableColumn {
    private LocalTableColumn(@NotNull BaseFamily<? extends LocalTableColumn> parentFamily) {
      super(parentFamily);
    }

    private LocalTableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The parent family's owner is always the LocalTable this column belongs to.
     */
    @Override
    public @NotNull LocalTable getParent() {
      return (LocalTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<LocalTableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<LocalTableColumn>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    /**
     * The position is a short. The family orders columns by position, so an unchanged position
     * does not record a modification.
     */
    @Override
    public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Until a type is set, a column holds ModelConsts.NO_DATA_TYPE rather than null, which keeps
     * getDataType() non-null.
     */
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() {
      return myNotNull;
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    private boolean myInherited = false;

    @Override
    public boolean isInherited() {
      return myInherited;
    }

    @Override
    public void setInherited(boolean inherited) {
      if (myInherited == inherited) return;
      modifying();
      myInherited = inherited;
    }

    private String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    /**
     * A type id of 0 is the initial value before any id has been set.
     */
    private long myTypeId = 0;

    @Override
    public long getTypeId() {
      return myTypeId;
    }

    @Override
    public void setTypeId(long typeId) {
      if (myTypeId == typeId) return;
      modifying();
      myTypeId = typeId;
    }

    private String myBelongingSequenceName = null;

    @Override
    public @Nullable String getBelongingSequenceName() {
      return myBelongingSequenceName;
    }

    @Override
    public void setBelongingSequenceName(@Nullable String belongingSequenceName) {
      if (eq(myBelongingSequenceName, belongingSequenceName)) return;
      modifying();
      myBelongingSequenceName = StringUtil.nullize(belongingSequenceName);
    }
  }
}
