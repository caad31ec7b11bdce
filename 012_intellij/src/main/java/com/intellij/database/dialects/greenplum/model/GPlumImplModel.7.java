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
import com.intellij.database.model.properties.SourceError;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GPlumImplModel extends BaseModel implements GPlumModModel {
  /**
   * A column of an external table; it is positioned by its short index within the parent's column
   * family.
   */
  static final class ExternalTableColumn extends BaseModel.BaseRegularNamedElement implements GPlumModExternalTableColumn {
    private ExternalTableColumn(BaseModel.@NotNull BaseFamily<? extends ExternalTableColumn> parentFamily) {
      super(parentFamily);
    }

    private ExternalTableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull ExternalTable getParent() {
      return (ExternalTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<ExternalTableColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<ExternalTableColumn>)super.getParentFamily();
    }

    /**
     * The model is reached through the parent chain rather than stored on the element.
     */
    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * An external table column has no child families, so every kind yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * A short field, so a position outside the range -32768 to 32767 cannot be stored.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) {
        return;
      }
      // Every setter calls modifying() before writing the field and returns early when the value
      // is unchanged, so a no-op assignment never marks the model as modified.
      modifying();
      myPosition = position;
    }

    @Nullable
    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Equality is tested on the raw argument, but an empty string is stored as null, so passing
      // "" when the comment is already null still calls modifying() without changing the stored
      // value.
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      // Empty strings are kept as null, so callers only ever see either a null comment or a
      // non-empty one.
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // DataType values are compared with equals, so an equal but distinct instance does not count
      // as a modification.
      if (myDataType.equals(dataType)) {
        return;
      }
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
      if (myNotNull == notNull) {
        return;
      }
      modifying();
      myNotNull = notNull;
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }
  }

  /**
   * A view inside a schema, holding its columns, rules and triggers together with source-text
   * metadata such as length, errors and the invalid flag.
   */
  static final class View extends BaseModel.BaseRegularNamedElement implements GPlumModView {
    private View(BaseModel.@NotNull BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<View>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * The child families are created with the view and never replaced, so these getters always
     * return the same instances.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Rules myRules = new Rules(this);

    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Only columns, rules and triggers can be children of a view; any other kind yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return myColumns;
      }
      if (kind == ObjectKind.RULE) {
        return myRules;
      }
      if (kind == ObjectKind.TRIGGER) {
        return myTriggers;
      }
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Nullable
    private String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(myOwner, owner)) {
        return;
      }
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) {
        return;
      }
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
      if (mySystem == system) {
        return;
      }
      modifying();
      mySystem = system;
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) {
        return;
      }
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    @NotNull
    private List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      // Errors are stored as an immutable copy, so later changes to the caller's list cannot alter
      // the model without going through modifying(); null is treated as an empty list.
      List<SourceError> x = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      // Only the both-empty case skips the change notification; any non-empty list counts as a
      // change even when its contents equal the current errors.
      if (x.isEmpty() && myErrors.isEmpty()) {
        return;
      }
      modifying();
      myErrors = x;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) {
        return;
      }
      modifying();
      myInvalid = invalid;
    }

    /**
     * Columns keep an explicit position, unlike rules and triggers, which are named and identified
     * families.
     */
    private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull View owner) {
        super(owner);
        // Each family takes its meta object from the owner's meta tree; a missing child kind would
        // leave meta null, and only the assertion catches that.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ViewColumn instantiate() {
        return new ViewColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;

      private Rules(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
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

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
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

    /**
     * Long.MIN_VALUE marks an id that was never assigned; the first setObjectId deregisters this
     * value before registering the real id.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      // A view is looked up by object id, so changing the id must move its registration: drop the
      // old key first, then register under the new one, or the database index keeps a stale entry.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A column of a view; it has the same fields and setter rules as ExternalTableColumn.
   */
  static final class ViewColumn extends BaseModel.BaseRegularNamedElement implements GPlumModViewColumn {
    private ViewColumn(BaseModel.@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull View getParent() {
      return (View)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * A view column has no child families.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) {
        return;
      }
      modifying();
      myPosition = position;
    }

    @Nullable
    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) {
        return;
      }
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
      if (myNotNull == notNull) {
        return;
      }
      modifying();
      myNotNull = notNull;
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }
  }
}
