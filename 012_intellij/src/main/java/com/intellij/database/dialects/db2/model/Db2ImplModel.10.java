package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.Db2DataTypeSubKind;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generated-style model for DB2 objects. Each element keeps its state in plain fields, and every
 * setter follows one pattern: return early when the value is unchanged, otherwise call modifying()
 * before writing the field.
 */
public final class Db2ImplModel extends BaseModel implements Db2ModModel {

  @SuppressWarnings("unused")
  final static class DefType extends BaseRegularNamedElement implements Db2ModDefType {
    private DefType(@NotNull final BaseFamily<? extends DefType> parentFamily) {
      super(parentFamily);
    }

    private DefType(@NotNull final BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      // The cast relies on the parent family's owner always being a Schema for this element kind.
      final Schema owner = (Schema)getParentFamily().owner;
      return owner;
    }

    @Override
    @NotNull
    @SuppressWarnings("unchecked")
    public BaseNamingIdentifyingFamily<DefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefType>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Both child families are built during field initialization. Their constructors call
     * owner.getMetaObject(), so the meta object must already be set by the super constructor
     * before these initializers run.
     */
    private final Attributes myAttributes = new Attributes(this);
    private final Methods myMethods = new Methods(this);

    @Override
    @NotNull
    public Attributes getAttributes() {
      return myAttributes;
    }

    @Override
    @NotNull
    public Methods getMethods() {
      return myMethods;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable final String comment) {
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      // modifying() runs before the field is written, while the element still holds its old value.
      // A write that happens without it is not reported as a change.
      modifying();
      // A null comment and an empty comment are stored the same way, as null. The eq check above
      // compares the raw argument, so setting "" over a null comment still calls modifying() even
      // though the stored value stays null.
      myComment = StringUtil.nullize(comment);
    }

    @Nullable
    private Db2DataTypeSubKind mySubKind = null;

    @Override
    @Nullable
    public Db2DataTypeSubKind getSubKind() {
      return mySubKind;
    }

    @Override
    public void setSubKind(@Nullable final Db2DataTypeSubKind subKind) {
      if (Db2ImplModel.eq(mySubKind, subKind)) {
        return;
      }
      modifying();
      mySubKind = subKind;
    }

    private boolean myInstantiable = false;

    @Override
    public boolean isInstantiable() {
      return myInstantiable;
    }

    @Override
    public void setInstantiable(final boolean instantiable) {
      if (myInstantiable == instantiable) {
        return;
      }
      modifying();
      myInstantiable = instantiable;
    }

    private boolean myFinal = false;

    @Override
    public boolean isFinal() {
      return myFinal;
    }

    @Override
    public void setFinal(final boolean finnal) {
      if (myFinal == finnal) {
        return;
      }
      modifying();
      myFinal = finnal;
    }

    private boolean myWithFunctionAccess = false;

    @Override
    public boolean isWithFunctionAccess() {
      return myWithFunctionAccess;
    }

    @Override
    public void setWithFunctionAccess(final boolean withFunctionAccess) {
      if (myWithFunctionAccess == withFunctionAccess) {
        return;
      }
      modifying();
      myWithFunctionAccess = withFunctionAccess;
    }

    @NotNull
    private DataType mySourceType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getSourceType() {
      return mySourceType;
    }

    @Override
    public void setSourceType(@NotNull final DataType sourceType) {
      // The field is never null, because it starts as NO_DATA_TYPE and the parameter is @NotNull,
      // so equals can be called on it directly.
      if (mySourceType.equals(sourceType)) return;
      modifying();
      mySourceType = sourceType;
    }

    /**
     * 0 is the default when no array length has been set.
     */
    private int myArrayLength = 0;

    @Override
    public int getArrayLength() {
      return myArrayLength;
    }

    @Override
    public void setArrayLength(final int arrayLength) {
      if (myArrayLength == arrayLength) {
        return;
      }
      modifying();
      myArrayLength = arrayLength;
    }

    @NotNull
    private DataType myArrayIndexType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getArrayIndexType() {
      return myArrayIndexType;
    }

    @Override
    public void setArrayIndexType(@NotNull final DataType arrayIndexType) {
      if (myArrayIndexType.equals(arrayIndexType)) return;
      modifying();
      myArrayIndexType = arrayIndexType;
    }

    /**
     * Attributes are kept by position as well as by name, so their order is significant. Methods,
     * below, are identified by name instead.
     */
    private static final class Attributes extends BasePositioningNamingFamily<DefTypeAttribute> {
      private final BasicMetaObject meta;

      private Attributes(@NotNull DefType owner) {
        super(owner);
        // The meta object of this type must declare an OBJECT_ATTRIBUTE child. The assert only
        // catches a missing one when assertions are enabled; otherwise getMetaObject() returns
        // null.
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

    private static final class Methods extends BaseNamingIdentifyingFamily<Method> {
      private final BasicMetaObject meta;

      private Methods(@NotNull DefType owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.METHOD);
        assert meta != null;
      }

      @Override
      protected Method instantiate() {
        return new Method(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Long.MIN_VALUE marks an id that has not been assigned yet. 0 is not used for this, so 0 can
     * be a real id.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(final long objectId) {
      // An unchanged id returns early so the element is not deregistered and registered again, and
      // no modification is recorded.
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      // The registry lives on the enclosing Root, so this element must already be attached under a
      // Root before an id is set.
      final Root database = parent(Root.class);
      // The old id must be dropped from the root registry before the field changes. Otherwise the
      // registry keeps a stale entry under the previous id that still points at this element. On
      // the first call the old id is Long.MIN_VALUE, the unset default.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Returns the child family for a kind: OBJECT_ATTRIBUTE and METHOD are handled here. Any other
     * kind gives null, meaning this element has no children of that kind.
     */
    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
      if (kind == ObjectKind.METHOD) return myMethods;
      return null;
    }
  }

  /**
   * Module-level counterpart of DefType. It has the same fields and setter rules, adds the
   * published flag, and has no methods family.
   */
  @SuppressWarnings("unused")
  final static class ModuleDefType extends BaseRegularNamedElement implements Db2ModModuleDefType {
    private ModuleDefType(@NotNull final BaseFamily<? extends ModuleDefType> parentFamily) {
      super(parentFamily);
    }

    private ModuleDefType(@NotNull final BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Module getParent() {
      // The cast relies on the owner of the parent family always being a Module.
      final Module owner = (Module)getParentFamily().owner;
      return owner;
    }

    @Override
    @NotNull
    @SuppressWarnings("unchecked")
    public BaseNamingIdentifyingFamily<ModuleDefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ModuleDefType>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    private final Attributes myAttributes = new Attributes(this);

    @Override
    @NotNull
    public Attributes getAttributes() {
      return myAttributes;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable final String comment) {
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      // Empty strings are normalized to null, so an empty comment and no comment are stored the
      // same way.
      myComment = StringUtil.nullize(comment);
    }

    @Nullable
    private Db2DataTypeSubKind mySubKind = null;

    @Override
    @Nullable
    public Db2DataTypeSubKind getSubKind() {
      return mySubKind;
    }

    @Override
    public void setSubKind(@Nullable final Db2DataTypeSubKind subKind) {
      if (Db2ImplModel.eq(mySubKind, subKind)) {
        return;
      }
      modifying();
      mySubKind = subKind;
    }

    private boolean myInstantiable = false;

    @Override
    public boolean isInstantiable() {
      return myInstantiable;
    }

    @Override
    public void setInstantiable(final boolean instantiable) {
      if (myInstantiable == instantiable) {
        return;
      }
      modifying();
      myInstantiable = instantiable;
    }

    private boolean myFinal = false;

    @Override
    public boolean isFinal() {
      return myFinal;
    }

    @Override
    public void setFinal(final boolean finnal) {
      if (myFinal == finnal) {
        return;
      }
      modifying();
      myFinal = finnal;
    }

    private boolean myWithFunctionAccess = false;

    @Override
    public boolean isWithFunctionAccess() {
      return myWithFunctionAccess;
    }

    @Override
    public void setWithFunctionAccess(final boolean withFunctionAccess) {
      if (myWithFunctionAccess == withFunctionAccess) {
        return;
      }
      modifying();
      myWithFunctionAccess = withFunctionAccess;
    }

    @NotNull
    private DataType mySourceType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getSourceType() {
      return mySourceType;
    }

    @Override
    public void setSourceType(@NotNull final DataType sourceType) {
      if (mySourceType.equals(sourceType)) return;
      modifying();
      mySourceType = sourceType;
    }

    private int myArrayLength = 0;

    @Override
    public int getArrayLength() {
      return myArrayLength;
    }

    @Override
    public void setArrayLength(final int arrayLength) {
      if (myArrayLength == arrayLength) {
        return;
      }
      modifying();
      myArrayLength = arrayLength;
    }

    @NotNull
    private DataType myArrayIndexType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getArrayIndexType() {
      return myArrayIndexType;
    }

    @Override
    public void setArrayIndexType(@NotNull final DataType arrayIndexType) {
      if (myArrayIndexType.equals(arrayIndexType)) return;
      modifying();
      myArrayIndexType = arrayIndexType;
    }

    private boolean myPublished = false;

    @Override
    public boolean isPublished() {
      return myPublished;
    }

    @Override
    public void setPublished(final boolean published) {
      if (myPublished == published) {
        return;
      }
      modifying();
      myPublished = published;
    }

    private static final class Attributes extends BasePositioningNamingFamily<DefTypeAttribute> {
      private final BasicMetaObject meta;

      private Attributes(@NotNull ModuleDefType owner) {
        super(owner);
        // As in DefType, the meta object must declare an OBJECT_ATTRIBUTE child, and the assert
        // checks this only when assertions are enabled.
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Keeps the root registry in step with the id: the old id is removed first, then the new one
     * is added for this element.
     */
    @Override
    public void setObjectId(final long objectId) {
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      final Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Only OBJECT_ATTRIBUTE has a family here. Any other kind, including METHOD, gives null.
     */
    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
      return null;
    }
  }
}
