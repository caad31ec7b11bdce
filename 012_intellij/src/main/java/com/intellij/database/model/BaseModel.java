package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModelListener;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.util.DbUtil;
import com.intellij.database.util.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the models of every DBMS: the model (with its source text storage and a count of its changes), its
 * root, its named elements and the families that hold them. A DBMS's model ({@code XxxImplModel}) extends it with
 * one nested class per kind of element and per family.
 */
public abstract class BaseModel implements BasicModModel {
  private ModelTextStorage myTextStorage = new MemoryTextStorage();
  private long myModificationCount;
  private final List<BasicModelListener> myListeners = new CopyOnWriteArrayList<>();
  private final Set<BasicElement> myCreated = new LinkedHashSet<>();
  private final Set<BasicElement> myModified = new LinkedHashSet<>();
  private final Set<BasicElement> myRemoved = new LinkedHashSet<>();
  private int myModifyDepth;

  @Override
  public abstract @NotNull BasicMetaModel getMetaModel();

  @Override
  public abstract @NotNull BasicRoot getRoot();

  @Override
  public @NotNull ModelTextStorage getTextStorage() {
    return myTextStorage;
  }

  /**
   * Where the source texts of the elements go (in memory by default).
   */
  public void setTextStorage(@NotNull ModelTextStorage textStorage) {
    myTextStorage = textStorage;
  }

  /**
   * How many changes the model has had; it grows with every change of an element or a family.
   */
  public long getModificationCount() {
    return myModificationCount;
  }

  void modificationHappened(@NotNull BasicElement element) {
    myModificationCount++;
    myModified.add(element);
    if (myModifyDepth == 0) fireModelChanged();
  }

  void elementCreated(@NotNull BasicElement element) {
    myCreated.add(element);
    if (myModifyDepth == 0) fireModelChanged();
  }

  void elementRemoved(@NotNull BasicElement element) {
    myRemoved.add(element);
    if (myModifyDepth == 0) fireModelChanged();
  }

  @Override
  public void addListener(@NotNull BasicModelListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void removeListener(@NotNull BasicModelListener listener) {
    myListeners.remove(listener);
  }

  /**
   * The listeners are told once per outermost modify (or per change made outside one), with what it made, changed and
   * dropped.
   */
  private void fireModelChanged() {
    if (myCreated.isEmpty() && myModified.isEmpty() && myRemoved.isEmpty()) return;
    List<BasicElement> created = new ArrayList<>(myCreated);
    List<BasicElement> modified = new ArrayList<>(myModified);
    List<BasicElement> removed = new ArrayList<>(myRemoved);
    myCreated.clear();
    myModified.clear();
    myRemoved.clear();
    for (BasicModelListener listener : myListeners) listener.modelChanged(created, modified, removed);
  }

  @Override
  public <R extends BasicModRoot> void modify(@NotNull Class<R> rootClass, @NotNull ModelModifier<? super R> modifier) {
    myModifyDepth++;
    try {
      modifier.perform(rootClass.cast(getRoot()));
    }
    finally {
      if (--myModifyDepth == 0) fireModelChanged();
    }
  }

  @Override
  public void writeSources(@NotNull Runnable runnable) {
    myTextStorage.writeSession(runnable);
  }

  protected static boolean eq(@Nullable Object a, @Nullable Object b) {
    return Objects.equals(a, b);
  }

  /**
   * An element of a model: it belongs to a family of its parent, or (made from a meta object alone) to none.
   */
  public abstract static class BaseElement implements BasicModElement {
    final @Nullable BaseFamily<?> myParentFamily;
    private final @Nullable BasicMetaObject myDetachedMetaObject;
    private boolean mySyncPending;

    protected BaseElement(@NotNull BaseFamily<?> parentFamily) {
      myParentFamily = parentFamily;
      myDetachedMetaObject = null;
    }

    protected BaseElement(@Nullable BasicMetaObject metaObject) {
      myParentFamily = null;
      myDetachedMetaObject = metaObject;
    }

    @Override
    public @Nullable BaseFamily<?> getParentFamily() {
      return myParentFamily;
    }

    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      if (myParentFamily != null) return myParentFamily.getMetaObject();
      assert myDetachedMetaObject != null;
      return myDetachedMetaObject;
    }

    @Override
    public boolean isSyncPending() {
      return mySyncPending;
    }

    @Override
    public void setSyncPending(boolean syncPending) {
      mySyncPending = syncPending;
    }

    /**
     * Called before every change of the element: counts the change in its model (an element of no family has none).
     */
    protected void modifying() {
      BaseModel model = findModel();
      if (model != null) model.modificationHappened(this);
    }

    @Nullable BaseModel findModel() {
      return myParentFamily == null ? null : myParentFamily.owner.findModel();
    }

    @Override
    public String toString() {
      return getKind().code() + " " + getDisplayName();
    }
  }

  /**
   * The root of a model; it keeps the DBMS and the server version.
   */
  public abstract static class BaseRoot extends BaseElement implements BasicModRoot {
    private @Nullable Dbms myDbms;
    private @Nullable Version myServerVersion;

    protected BaseRoot(@Nullable Dbms dbms) {
      super((BasicMetaObject)null);
      myDbms = dbms;
    }

    @Override
    public abstract @NotNull BasicMetaObject getMetaObject();

    @Override
    public abstract @NotNull BaseModel getModel();

    @Override
    @Nullable BaseModel findModel() {
      return getModel();
    }

    @Override
    public @Nullable BasicModElement getParent() {
      return null;
    }

    @Override
    public @Nullable Dbms getDbms() {
      return myDbms;
    }

    @Override
    public void setDbms(@Nullable Dbms dbms) {
      if (myDbms == dbms) return;
      modifying();
      myDbms = dbms;
    }

    @Override
    public @Nullable Version getServerVersion() {
      return myServerVersion;
    }

    @Override
    public void setServerVersion(@Nullable Version serverVersion) {
      if (eq(myServerVersion, serverVersion)) return;
      modifying();
      myServerVersion = serverVersion;
    }
  }

  /**
   * An element with a name (and the flags telling how the name was written).
   */
  public abstract static class BaseRegularNamedElement extends BaseElement implements BasicModNamedElement {
    private @NotNull String myName = ModelConsts.NO_NAME;
    private boolean myNameQuoted;
    private boolean myNameScripted;
    private boolean myNameSurrogate;

    protected BaseRegularNamedElement(@NotNull BaseFamily<?> parentFamily) {
      super(parentFamily);
    }

    protected BaseRegularNamedElement(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public void setName(@NotNull String name) {
      if (myName.equals(name) && (myName == ModelConsts.NO_NAME) == (name == ModelConsts.NO_NAME)) return;
      modifying();
      myName = name == ModelConsts.NO_NAME ? name : Objects.requireNonNull(DbUtil.intern(name));
      if (myParentFamily != null) myParentFamily.namesChanged();
    }

    @Override
    public boolean isNameQuoted() {
      return myNameQuoted;
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (myNameQuoted == nameQuoted) return;
      modifying();
      myNameQuoted = nameQuoted;
    }

    @Override
    public boolean isNameScripted() {
      return myNameScripted;
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (myNameScripted == nameScripted) return;
      modifying();
      myNameScripted = nameScripted;
    }

    @Override
    public boolean isNameSurrogate() {
      return myNameSurrogate;
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (myNameSurrogate == nameSurrogate) return;
      modifying();
      myNameSurrogate = nameSurrogate;
    }
  }

  /**
   * The children of one kind of an element, in the order they were created.
   */
  public abstract static class BaseFamily<E extends BaseElement> implements ModFamily<E> {
    public final @NotNull BaseElement owner;
    private final List<E> myElements = new ArrayList<>();

    protected BaseFamily(@NotNull BaseElement owner) {
      this.owner = owner;
    }

    /**
     * A new element of this family, not added yet.
     */
    protected abstract E instantiate();

    @Override
    public abstract @NotNull BasicMetaObject getMetaObject();

    @Override
    public @NotNull ObjectKind getKind() {
      return getMetaObject().kind;
    }

    @Override
    public @Nullable BasicModel getModel() {
      return owner.getModel();
    }

    @Override
    public int size() {
      return myElements.size();
    }

    @Override
    public int indexOf(@Nullable Object element) {
      return myElements.indexOf(element);
    }

    @Override
    public @NotNull List<E> toList() {
      return Collections.unmodifiableList(new ArrayList<>(myElements));
    }

    @Override
    public @NotNull Iterator<E> iterator() {
      return Collections.unmodifiableList(myElements).iterator();
    }

    @Override
    public @NotNull E createNewOne() {
      owner.modifying();
      E e = instantiate();
      myElements.add(e);
      namesChanged();
      BaseModel model = owner.findModel();
      if (model != null) model.elementCreated(e);
      return e;
    }

    @Override
    public boolean remove(@NotNull BasicModElement element) {
      int index = myElements.indexOf(element);
      if (index < 0) return false;
      owner.modifying();
      forgetSources(element);
      myElements.remove(index);
      namesChanged();
      BaseModel model = owner.findModel();
      if (model != null) model.elementRemoved(element);
      return true;
    }

    @Override
    public void clear() {
      if (myElements.isEmpty()) return;
      owner.modifying();
      for (E e : myElements) forgetSources(e);
      List<E> removed = new ArrayList<>(myElements);
      myElements.clear();
      namesChanged();
      BaseModel model = owner.findModel();
      if (model != null) for (E e : removed) model.elementRemoved(e);
    }

    private void forgetSources(@NotNull BasicElement element) {
      BasicModel model = getModel();
      if (model == null) return;
      for (BasicElement e : element.getChildren()) forgetSources(e);
      if (element instanceof BasicSourceAware) model.getTextStorage().queueDelete(element);
    }

    /**
     * By position where the elements have one (columns, arguments), else by name; the order of equal ones stays.
     */
    @Override
    public void sort() {
      List<E> sorted = new ArrayList<>(myElements);
      sorted.sort((a, b) -> a instanceof BasicArrangedElement && b instanceof BasicArrangedElement
                            ? Short.compare(((BasicArrangedElement)a).getPosition(), ((BasicArrangedElement)b).getPosition())
                            : a.getName().compareTo(b.getName()));
      if (sorted.equals(myElements)) return;
      owner.modifying();
      myElements.clear();
      myElements.addAll(sorted);
    }

    /**
     * Called when an element's name changed or elements came or went.
     */
    void namesChanged() {
    }

    @Override
    public String toString() {
      return getKind().code() + " of " + owner;
    }
  }

  /**
   * A family whose elements are found by name (the first element of a name, when names repeat).
   */
  public abstract static class BaseNamingFamily<E extends BaseElement> extends BaseFamily<E> implements ModNamingFamily<E> {
    private @Nullable Map<String, E> myByName;

    protected BaseNamingFamily(@NotNull BaseElement owner) {
      super(owner);
    }

    @Override
    public @Nullable E get(@NotNull String name) {
      Map<String, E> byName = myByName;
      if (byName == null) {
        byName = new HashMap<>();
        for (E e : this) byName.putIfAbsent(e.getName(), e);
        myByName = byName;
      }
      return byName.get(name);
    }

    @Override
    void namesChanged() {
      myByName = null;
    }
  }

  /**
   * A naming family of positioned elements (columns, arguments).
   */
  public abstract static class BasePositioningNamingFamily<E extends BaseElement> extends BaseNamingFamily<E>
    implements ModPositioningNamingFamily<E> {
    protected BasePositioningNamingFamily(@NotNull BaseElement owner) {
      super(owner);
    }

    @Override
    public @NotNull List<E> get(@NotNull List<String> names) {
      List<E> result = new ArrayList<>(names.size());
      for (String name : names) result.add(get(name));
      return result;
    }

    @Override
    public @Nullable E getByNaturalPosition(int position) {
      for (E e : this) {
        if (e instanceof BasicArrangedElement && ((BasicArrangedElement)e).getPosition() == position) return e;
      }
      return null;
    }
  }

  /**
   * A naming family whose elements are also found by their object id.
   */
  public abstract static class BaseNamingIdentifyingFamily<E extends BaseElement> extends BaseNamingFamily<E>
    implements ModNamingIdentifyingFamily<E> {
    protected BaseNamingIdentifyingFamily(@NotNull BaseElement owner) {
      super(owner);
    }

    @Override
    public @Nullable E getByObjectId(long objectId) {
      for (E e : this) {
        if (e instanceof BasicIdentifiedElement && ((BasicIdentifiedElement)e).getObjectId() == objectId) return e;
      }
      return null;
    }
  }

  /**
   * A family of at most one element: creating one when it has it gives the one it has.
   */
  public abstract static class BaseSingletonFamily<E extends BaseElement> extends BaseFamily<E> implements ModSingletonFamily<E> {
    protected BaseSingletonFamily(@NotNull BaseElement owner) {
      super(owner);
    }

    @Override
    public @NotNull E createNewOne() {
      E existing = get();
      return existing != null ? existing : super.createNewOne();
    }
  }
}
