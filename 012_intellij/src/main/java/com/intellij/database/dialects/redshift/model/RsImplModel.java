package com.intellij.database.dialects.redshift.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.openapi.util.text.StringUtil;

import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RsImplModel extends BaseModel implements RsModModel {
  static final class Root extends BaseRoot implements RsModRoot {
    /**
     * The families are created while Root is still being constructed, so their constructors may
     * rely only on the owner's meta object, which comes from the static model and not from
     * instance state.
     */
    private final RsImplModel.Root.Databases myDatabases = new RsImplModel.Root.Databases(this);
    private final RsImplModel.Root.Users myUsers = new RsImplModel.Root.Users(this);
    RsImplModel myModel;

    private Root(@NotNull RsImplModel model) {
      // The dbms is taken from the meta model of the owning model, so every Root reports the same
      // dbms as its model.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public RsImplModel getModel() {
      return myModel;
    }

    @Override
    @NotNull
    public BasicMetaObject getMetaObject() {
      return RsMetaModel.MODEL.root;
    }

    @Override
    @NotNull
    public RsImplModel.Root.Databases getDatabases() {
      return myDatabases;
    }

    @Override
    @NotNull
    public RsImplModel.Root.Users getUsers() {
      return myUsers;
    }

    /**
     * Each object kind maps to exactly one child family; any other kind has no family here and
     * yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.DATABASE) return myDatabases;
      if (kind == ObjectKind.USER) return myUsers;
      return null;
    }

    private static final class Databases extends BaseNamingIdentifyingFamily<RsImplModel.Database> {
      private final BasicMetaObject meta;

      private Databases(@NotNull RsImplModel.Root owner) {
        super(owner);
        // The meta object for databases must exist under the root meta object; the assert only
        // checks this when assertions are enabled.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        assert meta != null;
      }

      @Override
      protected RsImplModel.Database instantiate() {
        return new RsImplModel.Database(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Users extends BaseNamingIdentifyingFamily<RsImplModel.User> {
      private final BasicMetaObject meta;

      private Users(@NotNull RsImplModel.Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.USER);
        assert meta != null;
      }

      @Override
      protected RsImplModel.User instantiate() {
        return new RsImplModel.User(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  static final class User extends BaseRegularNamedElement implements RsModUser {
    private User(@NotNull BaseFamily<? extends RsImplModel.User> parentFamily) {
      super(parentFamily);
    }

    private User(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public RsImplModel.Root getParent() {
      // The parent family's owner is always the Root, because Users is the only family that
      // creates User instances.
      return ((RsImplModel.Root)getParentFamily().owner);
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<RsImplModel.User> getParentFamily() {
      // The cast holds because every User is created by the Users family, which is a
      // BaseNamingIdentifyingFamily of User.
      return ((BaseNamingIdentifyingFamily<RsImplModel.User>)super.getParentFamily());
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Users have no child families of any kind.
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
      if (RsImplModel.eq(myComment, comment)) {
        return;
      }
      // modifying() runs before the field is written and only when the value differs, so setting
      // the same comment again does not mark the element as changed.
      modifying();
      // Stored through nullize, so an empty string is kept as null; the equality check above
      // compares the raw argument, so passing an empty string while the field is null still counts
      // as a change.
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySuperUser = false;

    @Override
    public boolean isSuperUser() {
      return mySuperUser;
    }

    @Override
    public void setSuperUser(boolean superUser) {
      if (mySuperUser == superUser) {
        return;
      }
      modifying();
      mySuperUser = superUser;
    }

    private boolean myCreateDb = false;

    @Override
    public boolean isCreateDb() {
      return myCreateDb;
    }

    @Override
    public void setCreateDb(boolean createDb) {
      if (myCreateDb == createDb) {
        return;
      }
      modifying();
      myCreateDb = createDb;
    }

    /**
     * A connection limit of zero is the initial value; this setter accepts any long without a
     * range check.
     */
    private long myConnectionLimit = 0L;

    @Override
    public long getConnectionLimit() {
      return myConnectionLimit;
    }

    @Override
    public void setConnectionLimit(long connectionLimit) {
      if (myConnectionLimit == connectionLimit) {
        return;
      }
      modifying();
      myConnectionLimit = connectionLimit;
    }

    @Nullable
    private String myValidUntil = null;

    @Override
    @Nullable
    public String getValidUntil() {
      return myValidUntil;
    }

    @Override
    public void setValidUntil(@Nullable String validUntil) {
      if (RsImplModel.eq(myValidUntil, validUntil)) {
        return;
      }
      modifying();
      myValidUntil = StringUtil.nullize(validUntil);
    }

    @NotNull
    private List<String> myConfig = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getConfig() {
      return myConfig;
    }

    @Override
    public void setConfig(@Nullable List<String> config) {
      // The list is copied into an immutable list first, so later changes to the caller's list
      // cannot reach the model, and null is stored as an empty list.
      List<String> x = config != null ? ImmutableList.copyOf(config) : Collections.emptyList();
      // Only the case where both the old and new lists are empty skips the change; any non-empty
      // list, even one equal to the current value, still calls modifying() and replaces the field.
      if (x.isEmpty() && myConfig.isEmpty()) {
        return;
      }
      modifying();
      myConfig = x;
    }

    /**
     * Long.MIN_VALUE marks an object id that has not been assigned yet.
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
      myObjectId = objectId;
    }
  }

  static final class Database extends BaseRegularNamedElement implements RsModDatabase {
    private Database(@NotNull BaseFamily<? extends RsImplModel.Database> parentFamily) {
      super(parentFamily);
    }

    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public RsImplModel.Root getParent() {
      // The parent family's owner is always the Root, because Databases is the only family that
      // creates Database instances.
      return ((RsImplModel.Root)getParentFamily().owner);
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<RsImplModel.Database> getParentFamily() {
      return ((BaseNamingIdentifyingFamily<RsImplModel.Database>)super.getParentFamily());
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    private final RsImplModel.Database.Schemas mySchemas = new RsImplModel.Database.Schemas(this);
    private final RsImplModel.Database.ExternalSchemas myExternalSchemas = new RsImplModel.Database.ExternalSchemas(this);

    @Override
    @NotNull
    public RsImplModel.Database.Schemas getSchemas() {
      return mySchemas;
    }

    @Override
    @NotNull
    public RsImplModel.Database.ExternalSchemas getExternalSchemas() {
      return myExternalSchemas;
    }

    /**
     * Schemas and external schemas are separate families, each looked up by its own object kind.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.EXTERNAL_SCHEMA) return myExternalSchemas;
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
      if (RsImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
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
      if (RsImplModel.eq(myOwner, owner)) {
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

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
      if (myCurrent == current) {
        return;
      }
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
      if (myVisible == visible) {
        return;
      }
      modifying();
      myVisible = visible;
    }

    // Long.MIN_VALUE stands for an unassigned object id and is never registered
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.put(objectId, identifiedElement);
    }

    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.remove(objectId);
    }

    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // Lookup covers only elements registered through registerIdentifiedElement; an unknown id,
      // or Long.MIN_VALUE, returns null.
      return myIdentifiedElements.get(objectId);
    }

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
      // The old id is removed from the map before the new one is added, so a stale key never keeps
      // resolving to this database after its id changes.
      deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Per-database index from object id to element, filled and emptied by the register methods
     * above.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements =
      new TLongObjectHashMap<BasicIdentifiedElement>();

    private static final class Schemas extends BaseNamingIdentifyingFamily<RsImplModel.Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull RsImplModel.Database owner) {
        super(owner);
        // The meta object for schemas must exist under the database meta object; the assert only
        // checks this when assertions are enabled.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected RsImplModel.Schema instantiate() {
        return new RsImplModel.Schema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ExternalSchemas extends BaseNamingIdentifyingFamily<RsImplModel.ExternalSchema> {
      private final BasicMetaObject meta;

      private ExternalSchemas(@NotNull RsImplModel.Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXTERNAL_SCHEMA);
        assert meta != null;
      }

      @Override
      protected RsImplModel.ExternalSchema instantiate() {
        return new RsImplModel.ExternalSchema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  @Override
  @NotNull
  public BasicMetaModel getMetaModel() {
    return RsMetaModel.MODEL;
  }

  /**
   * Created once per model; the Root's families in turn fix the meta objects of databases and
   * users.
   */
  private final RsImplModel.Root myRoot = new RsImplModel.Root(this);

  @Override
  @NotNull
  public RsRoot getRoot() {
    return myRoot;
  }
}
