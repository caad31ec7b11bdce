package com.intellij.database.dialects.redshift.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.openapi.util.text.StringUtil;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RsImplModel extends BaseModel implements RsModModel {

  /**
   * External schema element under a Database; it owns only the external-table family, and every
   * setter skips unchanged values so modifying() fires only on a real change.
   */
  static final class ExternalSchema extends BaseModel.BaseRegularNamedElement implements RsModExternalSchema {
    private ExternalSchema(@NotNull BaseModel.BaseFamily<? extends ExternalSchema> parentFamily) {
      super(parentFamily);
    }

    private ExternalSchema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    private static final class ExternalTables extends BaseNamingIdentifyingFamily<ExternalTable> {
      private final BasicMetaObject meta;

      private ExternalTables(@NotNull ExternalSchema owner) {
        super(owner);
        // The meta object must declare a FOREIGN_TABLE child; the assert fails at construction
        // otherwise, because this family is built in the owner's field initializer.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_TABLE);
        assert meta != null;
      }

      @Override
      protected ExternalTable instantiate() {
        return new ExternalTable(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    @Override
    @NotNull
    public Database getParent() {
      //noinspection ConstantConditions
      return (Database)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<ExternalSchema> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<ExternalSchema>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      // The model is reached through the parent chain, so a detached element with no owner cannot
      // resolve its model.
      return getParent().getModel();
    }

    /**
     * This initializer runs after the superclass constructor, so getMetaObject() must already be
     * usable when ExternalTables looks up its child kind.
     */
    private final ExternalTables myExternalTables = new ExternalTables(this);

    @Override
    @NotNull
    public ExternalTables getExternalTables() {
      return myExternalTables;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only FOREIGN_TABLE maps to a child family; any other kind yields null, meaning this
      // element holds no children of that kind.
      if (kind == ObjectKind.FOREIGN_TABLE) return myExternalTables;
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Equality is checked before normalizing, so an empty string still counts as a change
      // against null, calls modifying(), and then stores null again.
      if (eq(myComment, comment)) return;
      modifying();
      // Blank-to-null normalization keeps "" and null from being stored as two different states.
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0L;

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

    @Nullable
    private String myOwner = null;

    @Override
    @Nullable
    public String getOwner() {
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

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }

    @Nullable
    private Date myIntrospectionTimestamp = null;

    @Override
    @Nullable
    public Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      // The Date is stored as given; later changes to that Date object alter this field without
      // calling modifying().
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private long myIntrospectionStateNumber = 0L;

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

    @Nullable
    private String myDatabaseName = null;

    @Override
    @Nullable
    public String getDatabaseName() {
      return myDatabaseName;
    }

    @Override
    public void setDatabaseName(@Nullable String databaseName) {
      if (eq(myDatabaseName, databaseName)) return;
      modifying();
      myDatabaseName = StringUtil.nullize(databaseName);
    }

    @Nullable
    private String myIamRole = null;

    @Override
    @Nullable
    public String getIamRole() {
      return myIamRole;
    }

    @Override
    public void setIamRole(@Nullable String iamRole) {
      if (eq(myIamRole, iamRole)) return;
      modifying();
      myIamRole = StringUtil.nullize(iamRole);
    }

    @Nullable
    private String myUri = null;

    @Override
    @Nullable
    public String getUri() {
      return myUri;
    }

    @Override
    public void setUri(@Nullable String uri) {
      if (eq(myUri, uri)) return;
      modifying();
      myUri = StringUtil.nullize(uri);
    }

    @Nullable
    private String myPort = null;

    @Override
    @Nullable
    public String getPort() {
      return myPort;
    }

    @Override
    public void setPort(@Nullable String port) {
      if (eq(myPort, port)) return;
      modifying();
      myPort = StringUtil.nullize(port);
    }

    @Nullable
    private String myRegion = null;

    @Override
    @Nullable
    public String getRegion() {
      return myRegion;
    }

    @Override
    public void setRegion(@Nullable String region) {
      if (eq(myRegion, region)) return;
      modifying();
      myRegion = StringUtil.nullize(region);
    }

    /**
     * Schema kind is a plain int whose values are not checked here; 0 is the default before any
     * assignment.
     */
    private int mySchemaKind = 0;

    @Override
    public int getSchemaKind() {
      return mySchemaKind;
    }

    @Override
    public void setSchemaKind(int schemaKind) {
      if (mySchemaKind == schemaKind) return;
      modifying();
      mySchemaKind = schemaKind;
    }

    /**
     * Long.MIN_VALUE marks an id that has not been set yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      // The old id is dropped from the database index before the new one is stored, so the element
      // is never listed under both ids; an unset id is Long.MIN_VALUE, which is also deregistered
      // on the first assignment.
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * User-defined type under a Schema; its attributes form a positioned family, so their order is
   * part of the model state.
   */
  static final class DefType extends BaseModel.BaseRegularNamedElement implements RsModDefType {
    private DefType(@NotNull BaseModel.BaseFamily<? extends DefType> parentFamily) {
      super(parentFamily);
    }

    private DefType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    private static final class Attributes extends BasePositioningNamingFamily<DefTypeAttribute> {
      private final BasicMetaObject meta;

      private Attributes(@NotNull DefType owner) {
        super(owner);
        // The meta object must declare an OBJECT_ATTRIBUTE child, or construction fails on the
        // assert.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_ATTRIBUTE);
        assert meta != null;
      }

      @Override
      protected DefTypeAttribute instantiate() {
        return new DefTypeAttribute(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    @Override
    @NotNull
    public Schema getParent() {
      //noinspection ConstantConditions
      return (Schema)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<DefType> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<DefType>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    private final Attributes myAttributes = new Attributes(this);

    @Override
    @NotNull
    public Attributes getAttributes() {
      return myAttributes;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // OBJECT_ATTRIBUTE is the only kind with a child family here.
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0L;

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

    @NotNull
    private PgDataTypeSubKind mySubKind = PgDataTypeSubKind.NONE;

    @Override
    @NotNull
    public PgDataTypeSubKind getSubKind() {
      return mySubKind;
    }

    @Override
    public void setSubKind(@NotNull PgDataTypeSubKind subKind) {
      // Subkind is non-null and defaults to NONE, so equals is called on the current value without
      // a null check.
      if (mySubKind.equals(subKind)) return;
      modifying();
      mySubKind = subKind;
    }

    @Nullable
    private String myDefinition = null;

    @Override
    @Nullable
    public String getDefinition() {
      return myDefinition;
    }

    @Override
    public void setDefinition(@Nullable String definition) {
      if (eq(myDefinition, definition)) return;
      modifying();
      // An empty definition is stored as null, so callers cannot tell empty apart from absent.
      myDefinition = StringUtil.nullize(definition);
    }

    @Nullable
    private String myDefaultExpression = null;

    @Override
    @Nullable
    public String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      // The id registry lives on the enclosing Database, reached through parent(), not on the
      // Schema.
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Attribute of a DefType; it is a leaf element with no child families.
   */
  static final class DefTypeAttribute extends BaseModel.BaseRegularNamedElement implements RsModDefTypeAttribute {
    private DefTypeAttribute(@NotNull BaseModel.BaseFamily<? extends DefTypeAttribute> parentFamily) {
      super(parentFamily);
    }

    private DefTypeAttribute(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public DefType getParent() {
      //noinspection ConstantConditions
      return (DefType)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BasePositioningNamingFamily<DefTypeAttribute> getParentFamily() {
      //noinspection unchecked
      return (BasePositioningNamingFamily<DefTypeAttribute>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Position is a short, so at most 32767 attributes can hold distinct non-negative positions;
     * setting it does not reorder the family.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * NO_DATA_TYPE stands for an unset type, so the field is never null.
     */
    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // The incoming type must be non-null, because equals is called on the stored value and the
      // argument is stored unchecked.
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }
  }

}
