package com.intellij.database.dialects.greenplum.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.PgRelation;
import com.intellij.openapi.util.text.StringUtil;

import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  @NotNull
  @Override
  public BasicMetaModel getMetaModel() {
    return GPlumMetaModel.MODEL;
  }

  /**
   * Root is built while this model is still being constructed. The Root constructor only calls
   * getMetaModel(), which returns a static value, so no other instance state is needed yet.
   */
  private final Root myRoot = new Root(this);

  @NotNull
  @Override
  public GPlumRoot getRoot() {
    return myRoot;
  }

  static final class Role extends BaseRegularNamedElement implements GPlumModRole {
    private Role(@NotNull BaseFamily<? extends Role> parentFamily) {
      super(parentFamily);
    }

    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Root getParent() {
      // Roles are created only by the Roles family, whose owner is a Root, so this cast holds.
      return (Root) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Role> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Role>) super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // A role has no child families for any object kind.
      return null;
    }

    @Nullable
    private String myComment = null;

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      // The value is stored through nullize, so an empty string is kept as null. The getter
      // therefore never returns an empty comment.
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySuperRole = false;

    @Override
    public boolean isSuperRole() {
      return mySuperRole;
    }

    @Override
    public void setSuperRole(boolean superRole) {
      // Each setter returns early when the value is unchanged, so modifying() runs only on a real
      // change.
      if (mySuperRole == superRole) return;
      modifying();
      mySuperRole = superRole;
    }

    private boolean myInherit = false;

    @Override
    public boolean isInherit() {
      return myInherit;
    }

    @Override
    public void setInherit(boolean inherit) {
      if (myInherit == inherit) return;
      modifying();
      myInherit = inherit;
    }

    private boolean myCreateRole = false;

    @Override
    public boolean isCreateRole() {
      return myCreateRole;
    }

    @Override
    public void setCreateRole(boolean createRole) {
      if (myCreateRole == createRole) return;
      modifying();
      myCreateRole = createRole;
    }

    private boolean myCreateDb = false;

    @Override
    public boolean isCreateDb() {
      return myCreateDb;
    }

    @Override
    public void setCreateDb(boolean createDb) {
      if (myCreateDb == createDb) return;
      modifying();
      myCreateDb = createDb;
    }

    private boolean myCanLogin = false;

    @Override
    public boolean isCanLogin() {
      return myCanLogin;
    }

    @Override
    public void setCanLogin(boolean canLogin) {
      if (myCanLogin == canLogin) return;
      modifying();
      myCanLogin = canLogin;
    }

    private long myConnectionLimit = 0L;

    @Override
    public long getConnectionLimit() {
      return myConnectionLimit;
    }

    @Override
    public void setConnectionLimit(long connectionLimit) {
      if (myConnectionLimit == connectionLimit) return;
      modifying();
      myConnectionLimit = connectionLimit;
    }

    @Nullable
    private String myValidUntil = null;

    @Nullable
    @Override
    public String getValidUntil() {
      return myValidUntil;
    }

    @Override
    public void setValidUntil(@Nullable String validUntil) {
      if (GPlumImplModel.eq(myValidUntil, validUntil)) return;
      modifying();
      // An empty string is stored as null, the same as for the comment.
      myValidUntil = StringUtil.nullize(validUntil);
    }

    @NotNull
    private List<String> myConfig = Collections.emptyList();

    @NotNull
    @Override
    public List<String> getConfig() {
      return myConfig;
    }

    @Override
    public void setConfig(@Nullable List<String> config) {
      // Copying into an immutable list means later changes to the caller's list do not reach the
      // model. A null argument is stored as an empty list.
      List<String> x = config != null ? ImmutableList.copyOf(config) : Collections.emptyList();
      // Only the case where both the old and new lists are empty returns early. Any non-empty list
      // calls modifying(), even one equal to the current list.
      if (x.isEmpty() && myConfig.isEmpty()) return;
      modifying();
      myConfig = x;
    }

    /**
     * Long.MIN_VALUE marks an unset id. A role's id is not added to any identified-element lookup.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }
  }

  static final class Database extends BaseRegularNamedElement implements GPlumModDatabase {
    private Database(@NotNull BaseFamily<? extends Database> parentFamily) {
      super(parentFamily);
    }

    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Root getParent() {
      // Databases are created only by the Databases family, whose owner is a Root, so this cast
      // holds.
      return (Root) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Database> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Database>) super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Schemas looks up its meta object through this database during field initialization. The meta
     * object must therefore be available before the constructor finishes.
     */
    private final Schemas mySchemas = new Schemas(this);

    @NotNull
    @Override
    public Schemas getSchemas() {
      return mySchemas;
    }

    private final Extensions myExtensions = new Extensions(this);

    @NotNull
    @Override
    public Extensions getExtensions() {
      return myExtensions;
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only schemas and extensions are children of a database. Any other kind yields null.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.EXTENSION) return myExtensions;
      return null;
    }

    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    // Long.MIN_VALUE marks an unset object id and is never registered
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.put(objectId, identifiedElement);
      }
    }

    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.remove(objectId);
      }
    }

    @Nullable
    @Override
    public BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // This returns null for an id that was never registered, including Long.MIN_VALUE, which is
      // never stored.
      return myIdentifiedElements.get(objectId);
    }

    /**
     * Long.MIN_VALUE marks an unset id. The register and deregister helpers ignore this value, so
     * a new database is not in its own lookup until an id is set.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // The old id is dropped before the new one is stored, so the lookup never keeps a stale
      // entry under the previous id. The new id is registered only after assignment, which makes a
      // change from 5 to 7 leave only 7 mapped to this database.
      deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      registerIdentifiedElement(myObjectId, this);
    }

    @Nullable
    private String myComment = null;

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) return;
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

    @Nullable
    private String myOwner = null;

    @Nullable
    @Override
    public String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (GPlumImplModel.eq(myOwner, owner)) return;
      modifying();
      // An empty owner string is stored as null.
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

    @NotNull
    private Set<PgRelation> myRelations = Collections.emptySet();

    @NotNull
    @Override
    public Set<PgRelation> getRelations() {
      return myRelations;
    }

    @Override
    public void setRelations(@Nullable Set<PgRelation> relations) {
      // A null argument becomes an empty set, and a non-null set is copied into an immutable one.
      // As with config, only the empty-to-empty case skips modifying().
      Set<PgRelation> x = relations != null ? ImmutableSet.copyOf(relations) : Collections.emptySet();
      if (x.isEmpty() && myRelations.isEmpty()) return;
      modifying();
      myRelations = x;
    }

    private static final class Schemas extends BaseNamingIdentifyingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Database owner) {
        super(owner);
        // The meta model must declare SCHEMA as a child of the database meta object. With
        // assertions disabled, a missing entry is stored as null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected Schema instantiate() {
        // Each new schema is created with this family as its parent family, which ties it to the
        // owning database.
        return new Schema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Extensions extends BaseNamingIdentifyingFamily<Extension> {
      private final BasicMetaObject meta;

      private Extensions(@NotNull Database owner) {
        super(owner);
        // The meta model must declare EXTENSION under the database meta object.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXTENSION);
        assert meta != null;
      }

      @Override
      protected Extension instantiate() {
        return new Extension(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  static final class Root extends BaseModel.BaseRoot implements GPlumModRoot {
    GPlumImplModel myModel;

    private Root(@NotNull GPlumImplModel model) {
      // The dbms comes from the static meta model, so it is available even though the model
      // instance is not fully constructed yet.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public GPlumImplModel getModel() {
      return myModel;
    }

    @NotNull
    @Override
    public BasicMetaObject getMetaObject() {
      return GPlumMetaModel.MODEL.root;
    }

    /**
     * This runs during field initialization, before the constructor body sets myModel. Databases
     * therefore reads getMetaObject(), which returns the static root and does not depend on
     * myModel.
     */
    private final Databases myDatabases = new Databases(this);

    @NotNull
    @Override
    public Databases getDatabases() {
      return myDatabases;
    }

    private final Roles myRoles = new Roles(this);

    @NotNull
    @Override
    public Roles getRoles() {
      return myRoles;
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only databases and roles are children of the root. Any other kind yields null.
      if (kind == ObjectKind.DATABASE) return myDatabases;
      if (kind == ObjectKind.ROLE) return myRoles;
      return null;
    }

    private static final class Databases extends BaseNamingIdentifyingFamily<Database> {
      private final BasicMetaObject meta;

      private Databases(@NotNull Root owner) {
        super(owner);
        // The meta model must declare DATABASE under the root meta object.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        assert meta != null;
      }

      @Override
      protected Database instantiate() {
        return new Database(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Roles extends BaseNamingIdentifyingFamily<Role> {
      private final BasicMetaObject meta;

      private Roles(@NotNull Root owner) {
        super(owner);
        // The meta model must declare ROLE under the root meta object.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROLE);
        assert meta != null;
      }

      @Override
      protected Role instantiate() {
        return new Role(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }
}
