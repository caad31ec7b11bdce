package com.intellij.database.dialects.db2.model;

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

public final class Db2ImplModel extends BaseModel implements Db2ModModel {

  static final class Schema extends BaseRegularNamedElement implements Db2ModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {super(parentFamily);}

    private Schema(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Root getParent() {
      // The owner of the parent family is always the Root. The cast fails with ClassCastException
      // if a Schema is placed under a family owned by anything else.
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      // The model is reached through the parent, so a schema answers with the model of the Root
      // that owns its family.
      return getParent().getModel();
    }

    /**
     * Field initializers run before the constructor body but after super(...) returns, so each
     * family is built once getMetaObject() on this schema can answer. The family constructors look
     * up their child meta object from it.
     */
    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    private final Views myViews = new Views(this);

    @Override
    public @NotNull Views getViews() {
      return myViews;
    }

    private final MatViews myMatViews = new MatViews(this);

    @Override
    public @NotNull MatViews getMatViews() {
      return myMatViews;
    }

    private final Modules myModules = new Modules(this);

    @Override
    public @NotNull Modules getModules() {
      return myModules;
    }

    private final Synonyms mySynonyms = new Synonyms(this);

    @Override
    public @NotNull Synonyms getSynonyms() {
      return mySynonyms;
    }

    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() {
      return myDefTypes;
    }

    private final Variables myVariables = new Variables(this);

    @Override
    public @NotNull Variables getVariables() {
      return myVariables;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    private final Sequences mySequences = new Sequences(this);

    @Override
    public @NotNull Sequences getSequences() {
      return mySequences;
    }

    // Maps an object kind to the child family holding objects of that kind.
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      // PACKAGE objects are kept in the Modules family, so lookups by PACKAGE return modules.
      if (kind == ObjectKind.PACKAGE) return myModules;
      if (kind == ObjectKind.SYNONYM) return mySynonyms;
      // OBJECT_TYPE objects are kept in the DefTypes family.
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.VARIABLE) return myVariables;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {return myComment;}

    @Override
    public void setComment(@Nullable String comment) {
      // Setting an equal value returns before modifying(), so a no-op set leaves the model
      // unmarked as changed.
      if (eq(myComment, comment)) return;
      // modifying() runs before the field is written, so any check or bookkeeping it does sees the
      // old value.
      modifying();
      // An empty comment is stored as null, so getComment() never returns "". Setting "" when the
      // field is already null is caught by the eq check only if eq treats them as equal; otherwise
      // modifying() runs and the stored value stays null.
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {return myIntrospectionTimestamp;}

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {return myCurrent;}

    @Override
    public void setCurrent(boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {return myVisible;}

    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }

    /**
     * Each family binds one ObjectKind child meta object of the owning schema and creates its
     * elements through instantiate(). The meta object is resolved once in the constructor and
     * returned unchanged afterwards.
     */
    private static final class Tables extends BaseNamingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
        // The child meta object for this kind must exist under the schema's meta object. The
        // assert only fires with assertions enabled; otherwise a null meta reaches getMetaObject()
        // callers.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected Table instantiate() {
        // The new element gets this family as its parent family, which is how it later reaches the
        // owning schema.
        return new Table(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class Views extends BaseNamingFamily<View> {
      private final BasicMetaObject meta;

      private Views(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert meta != null;
      }

      @Override
      protected View instantiate() {
        return new View(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class MatViews extends BaseNamingFamily<MatView> {
      private final BasicMetaObject meta;

      private MatViews(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.MAT_VIEW);
        assert meta != null;
      }

      @Override
      protected MatView instantiate() {
        return new MatView(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    /**
     * Unlike Tables, Views and MatViews, the families from here on extend
     * BaseNamingIdentifyingFamily rather than BaseNamingFamily.
     */
    private static final class Modules extends BaseNamingIdentifyingFamily<Module> {
      private final BasicMetaObject meta;

      private Modules(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.PACKAGE);
        assert meta != null;
      }

      @Override
      protected Module instantiate() {
        return new Module(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class Synonyms extends BaseNamingIdentifyingFamily<Synonym> {
      private final BasicMetaObject meta;

      private Synonyms(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SYNONYM);
        assert meta != null;
      }

      @Override
      protected Synonym instantiate() {
        return new Synonym(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class DefTypes extends BaseNamingIdentifyingFamily<DefType> {
      private final BasicMetaObject meta;

      private DefTypes(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_TYPE);
        assert meta != null;
      }

      @Override
      protected DefType instantiate() {
        return new DefType(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class Variables extends BaseNamingIdentifyingFamily<Variable> {
      private final BasicMetaObject meta;

      private Variables(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VARIABLE);
        assert meta != null;
      }

      @Override
      protected Variable instantiate() {
        return new Variable(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class Routines extends BaseNamingIdentifyingFamily<Routine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected Routine instantiate() {
        return new Routine(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class Sequences extends BaseNamingIdentifyingFamily<Sequence> {
      private final BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert meta != null;
      }

      @Override
      protected Sequence instantiate() {
        return new Sequence(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }
  }
}
