package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a symbol processor knows of the qualifier of the name it looks for: the namespaces to look in (the qualifier's
 * types with their type hierarchies), and whether the name is looked up globally (unqualified), on a qualifier, or
 * where that cannot be told.
 */
public class JSTypeInfo {
  public enum GlobalStatusHint {GLOBAL, NONGLOBAL, UNKNOWN}

  /**
   * Levels in the order added, each with its namespace and its depth in its hierarchy, 0 being the
   * top.
   */
  @NotNull public final List<JSContextLevel> myContextLevels = new ArrayList<>();
  @NotNull private final GlobalStatusHint myGlobalStatusHint;
  /**
   * Once set, neither isGlobalContext nor isNonGlobalContext holds, whatever the hint. Nothing
   * clears it.
   */
  private boolean myForcedUnknownContext;
  private boolean myTypeWasProcessed;
  @NotNull private final List<JSRecordType> myRecordTypes = new ArrayList<>();
  private int myCurrentLevel;

  public JSTypeInfo(@NotNull GlobalStatusHint globalStatusHint) {
    myGlobalStatusHint = globalStatusHint;
  }

  public boolean isGlobalContext() {
    return !myForcedUnknownContext && myGlobalStatusHint == GlobalStatusHint.GLOBAL;
  }

  public boolean isNonGlobalContext() {
    return !myForcedUnknownContext && myGlobalStatusHint == GlobalStatusHint.NONGLOBAL;
  }

  public void setForcedUnknownContext() {
    myForcedUnknownContext = true;
  }

  /**
   * A processed type that gave neither namespaces nor record types still makes the info non-empty.
   */
  public boolean isEmpty() {
    return myContextLevels.isEmpty() && myRecordTypes.isEmpty() && !myTypeWasProcessed;
  }

  public void setTypeWasProcessed() {
    myTypeWasProcessed = true;
  }

  /** Whether a type of the qualifier was met (even one that gave no namespace). */
  public boolean typeWasProcessed() {
    return myTypeWasProcessed;
  }

  /** The record types (object literal types, interfaces' members) whose members are the names looked for. */
  @NotNull
  public List<JSRecordType> getRecordTypes() {
    return myRecordTypes;
  }

  public void addRecordType(@NotNull JSRecordType recordType) {
    myRecordTypes.add(recordType);
    myTypeWasProcessed = true;
  }

  /** Whether a named namespace of the qualifier is known (the names can be told by type, not only guessed). */
  public boolean hasExplicitNamespace() {
    for (JSContextLevel level : myContextLevels) {
      if (!level.isGlobal()) return true;
    }
    return false;
  }

  /**
   * Whether the namespace (null: the global one) is among those looked in, on a compatible static or instance side.
   */
  public boolean hasMatchedNamespace(@Nullable JSQualifiedName namespace, @NotNull JSContext context) {
    // The global namespace matches when the lookup is unqualified or a global level (window, say)
    // was added.
    if (namespace == null) return isGlobalContext() || myContextLevels.stream().anyMatch(JSContextLevel::isGlobal);
    for (JSContextLevel level : myContextLevels) {
      // A level whose namespace has no qualified name never matches a named namespace.
      JSQualifiedName levelName = level.myNamespace.getQualifiedName();
      if (levelName != null && levelName.equals(namespace) &&
          (level.myNamespace.getJSContext() == JSContext.UNKNOWN || context == JSContext.UNKNOWN || level.myNamespace.getJSContext() == context)) {
        return true;
      }
    }
    return false;
  }

  /** Looks in the global namespace too (the window object's members). */
  public void addGlobalType() {
    addNamespace(JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create("window", null), JSContext.INSTANCE, null, true), true);
  }

  /**
   * Adds a namespace to look in. At the top it starts a new hierarchy (level 0); otherwise it is the next level of the
   * hierarchy added last. A namespace already there is not added again.
   */
  public void addNamespace(@Nullable JSNamespace namespace, boolean insertAtTop) {
    if (namespace == null) return;
    // A duplicate must agree on side, qualified name and locality; a namespace differing in any of
    // them becomes another level.
    for (JSContextLevel level : myContextLevels) {
      if (level.myNamespace.getJSContext() == namespace.getJSContext() &&
          level.myNamespace.getQualifiedName().equals(namespace.getQualifiedName()) &&
          level.myNamespace.isLocal() == namespace.isLocal()) {
        return;
      }
    }
    // Example: A at top gets 0, then B and C not at top get 1 and 2, then D at top restarts at 0.
    // A duplicate returns early and leaves the counter unchanged.
    if (insertAtTop) {
      myCurrentLevel = 0;
    }
    else {
      myCurrentLevel++;
    }
    myContextLevels.add(new JSContextLevel(namespace, myCurrentLevel));
  }

  /**
   * Adds the namespace with the given static or instance side and strictness.
   */
  public void addNamespace(@Nullable JSNamespace namespace, boolean insertAtTop, @NotNull JSContext context, boolean isStrict) {
    if (namespace == null) return;
    addNamespace(JSNamedTypeFactory.createNamespace(namespace.getQualifiedName(), context, namespace.getSourceElement(), isStrict,
                                                    false, namespace.isLocal()), insertAtTop);
  }

  /**
   * Adds a type: its namespace when it is one.
   */
  public void addType(@Nullable JSType type, boolean insertAtTop) {
    if (type instanceof JSNamespace) addNamespace((JSNamespace)type, insertAtTop);
  }

  /**
   * Adds Object, the base of every object type, as the last level.
   */
  public void addBaseObjectType() {
    // Goes one level below the namespace added last, unless an equal Object namespace is already
    // there.
    addNamespace(JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create("Object", null), JSContext.INSTANCE, null, true), false);
  }

  /**
   * Adds the namespaces of a dotted name (an ActionScript package "a.b" gives "a.b") at the top.
   */
  public void buildIndexListFromQNameAndCorrectQName(@NotNull String qName) {
    // An empty name adds nothing.
    if (qName.isEmpty()) return;
    JSQualifiedName name = JSQualifiedNameImpl.fromQualifiedName(qName);
    // The name is added on the static side, as a new top hierarchy.
    addNamespace(JSNamedTypeFactory.createNamespace(name, JSContext.STATIC, null, true), true);
  }

  @Override
  public String toString() {
    return myGlobalStatusHint + (myForcedUnknownContext ? "(unknown)" : "") + myContextLevels;
  }
}
