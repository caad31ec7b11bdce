package com.intellij.database.dialects.db2.model;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Db2ImplModel extends BaseModel implements Db2ModModel {

  @Override
  @NotNull
  public BasicMetaModel getMetaModel() {
    return Db2MetaModel.MODEL;
  }

  private final Root myRoot = new Root(this);

  @Override
  @NotNull
  public Db2Root getRoot() {
    return myRoot;
  }

  static final class Root extends BaseRoot implements Db2ModRoot {
    Db2ImplModel myModel;

    private Root(@NotNull Db2ImplModel model) {
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public Db2ImplModel getModel() {
      return myModel;
    }

    @Override
    @NotNull
    public BasicMetaObject getMetaObject() {
      return Db2MetaModel.MODEL.root;
    }

    private final Schemas mySchemas = new Schemas(this);

    @Override
    @NotNull
    public Schemas getSchemas() {
      return mySchemas;
    }

    private final Roles myRoles = new Roles(this);

    @Override
    @NotNull
    public Roles getRoles() {
      return myRoles;
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) {
        return mySchemas;
      }
      if (kind == ObjectKind.ROLE) {
        return myRoles;
      }
      return null;
    }

    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      // Long.MIN_VALUE marks an element with no object id yet, so it is never put in the id index
      // and cannot shadow a real id.
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.put(objectId, identifiedElement);
      }
    }

    private static final class Schemas extends BaseNamingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        // The root meta object must declare a schema child; without it the family has no meta
        // object.
        assert meta != null;
      }

      @Override
      protected Schema instantiate() {
        return new Schema(this);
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

    /**
     * Index from object id to element for this root, kept current only through
     * registerIdentifiedElement and deregisterIdentifiedElement.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    /**
     * Removing the unset marker is skipped for the same reason, so clearing an element that never
     * had an id leaves the index untouched.
     */
    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.remove(objectId);
      }
    }

    @Override
    @Nullable
    public BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // Returns null for an id that was never registered or has been deregistered.
      return myIdentifiedElements.get(objectId);
    }
  }

  static final class Role extends BaseRegularNamedElement implements Db2ModRole {

    private Role(@NotNull BaseFamily<? extends Role> parentFamily) {
      super(parentFamily);
    }

    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Root getParent() {
      // A role's family is always owned by the root, which makes this cast hold.
      return (Root)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Role> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Role>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
      // The equality check happens before nullize, so an empty string replacing a null comment
      // still counts as a change and calls modifying(), though the stored value stays null.
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      // Empty comments are stored as null, so getComment never returns an empty string.
      myComment = StringUtil.nullize(comment);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // Returning early on an unchanged id avoids marking the model modified and re-indexing the
      // same entry.
      if (myObjectId == objectId) return;
      modifying();
      Root database = parent(Root.class);
      // The old id must be dropped before the new one is stored, otherwise the index would keep a
      // stale mapping from the previous id to this role.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
