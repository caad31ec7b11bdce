package com.intellij.database.dialects.redshift.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.openapi.util.text.StringUtil;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RsImplModel extends BaseModel implements RsModModel {
  static final class Schema extends BaseRegularNamedElement implements RsModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Database getParent() {
      // The owner of the parent family is always cast to Database; a schema placed in a family
      // owned by anything else would fail here with a ClassCastException.
      return (Database)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      // The model is taken from the parent database rather than stored, so a schema reports the
      // model of whichever database owns its family.
      return getParent().getModel();
    }


    /**
     * Family fields are initialised with this during construction, so each family constructor
     * reads getMetaObject() from a schema whose constructor body has not finished yet.
     */
    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() {
      return myDefTypes;
    }

    private static final class DefTypes extends BaseNamingIdentifyingFamily<DefType> {
      private final BasicMetaObject meta;

      private DefTypes(@NotNull Schema owner) {
        super(owner);

        // The family's meta object is the OBJECT_TYPE child of the schema's meta; the assertion
        // requires the schema meta to declare that kind.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_TYPE);
        assert meta != null;
      }

      @Override
      protected DefType instantiate() { return new DefType(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }


    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    private static final class Tables extends BaseNamingIdentifyingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);

        // The TABLE child of the schema meta must exist, or the assertion fails while the schema
        // is being constructed.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected Table instantiate() { return new Table(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }






    private final Views myViews = new Views(this);

    @Override
    public @NotNull Views getViews() {
      return myViews;
    }

    private static final class Views extends BaseNamingIdentifyingFamily<View> {
      private final BasicMetaObject meta;

      private Views(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert meta != null;
      }

      @Override
      protected View instantiate() { return new View(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    private static final class Routines extends BaseNamingIdentifyingFamily<Routine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected Routine instantiate() { return new Routine(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    private final Aggregates myAggregates = new Aggregates(this);

    @Override
    public @NotNull Aggregates getAggregates() {
      return myAggregates;
    }

    private static final class Aggregates extends BaseNamingIdentifyingFamily<Aggregate> {
      private final BasicMetaObject meta;

      private Aggregates(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.AGGREGATE);
        assert meta != null;
      }

      @Override
      protected Aggregate instantiate() { return new Aggregate(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    private final Operators myOperators = new Operators(this);

    @Override
    public @NotNull Operators getOperators() {
      return myOperators;
    }

    private static final class Operators extends BaseNamingIdentifyingFamily<Operator> {
      private final BasicMetaObject meta;

      private Operators(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OPERATOR);
        assert meta != null;
      }

      @Override
      protected Operator instantiate() { return new Operator(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Maps an object kind to the child family that holds it; any kind without a family here,
     * including unknown ones, yields null rather than throwing.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.AGGREGATE) return myAggregates;
      if (kind == ObjectKind.OPERATOR) return myOperators;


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
      // Equal values return early without calling modifying(), so setting the same comment twice
      // raises no change. The stored value goes through nullize, so an empty string is kept as
      // null.
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }
    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      // Every setter compares first and calls modifying() only on a real change, before the field
      // is written.
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }


    @Nullable
    private String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      // Same rule as the comment: an empty owner is stored as null, and an unchanged value
      // triggers no modification.
      if (eq(myOwner, owner)) return;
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
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }


    @Nullable
    private Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      // Timestamps are compared with eq, so setting an equal Date object does not count as a
      // modification; the given instance is stored as passed.
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private long myIntrospectionStateNumber = 0;

    @Override
    public long getIntrospectionStateNumber() {
      return myIntrospectionStateNumber;
    }

    @Override
    public void setIntrospectionStateNumber(long introspectionStateNumber) {
      if (myIntrospectionStateNumber == introspectionStateNumber) return;
      modifying();
      myIntrospectionStateNumber = introspectionStateNumber;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {
      return myVisible;
    }

    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }


    /**
     * Long.MIN_VALUE marks a schema whose object id has not been assigned yet; zero is not used as
     * the unset value.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      // modifying() runs before any state changes, so the change notification sees the schema
      // still holding its old id and index entry.
      modifying();

      // keep the database's id index in sync with the new id
      Database db = parent(Database.class);
      // Deregister under the old id before the field changes, then register under the new one;
      // reversing the order would leave the index holding the stale id pointing at this schema.
      // The initial Long.MIN_VALUE is deregistered too on the first assignment.
      db.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      db.registerIdentifiedElement(myObjectId, this);
    }

  }
}
