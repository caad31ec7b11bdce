package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * Substitution of generic parameters by types.
 */
public class JSTypeSubstitutor {
  /** The substitution that substitutes nothing; it cannot be changed. */
  public static final JSTypeSubstitutor EMPTY = new JSTypeSubstitutor(Collections.emptyMap());

  /**
   * Identifies a generic parameter.
   */
  public interface JSTypeGenericId {
    /**
     * Equality of ids is left to implementations; StringGenericId compares by name alone.
     */
    @NotNull
    String getName();
  }

  /**
   * A generic parameter known by its name alone.
   */
  public static final class StringGenericId implements JSTypeGenericId {
    @NotNull private final String myName;

    public StringGenericId(@NotNull String name) {
      myName = name;
    }

    @NotNull
    @Override
    public String getName() {
      return myName;
    }

    @Override
    public boolean equals(Object o) {
      // Two StringGenericIds with the same name are the same map key.
      return o instanceof StringGenericId && myName.equals(((StringGenericId)o).myName);
    }

    @Override
    public int hashCode() {
      return myName.hashCode();
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  /**
   * The other's substitution looked up by the generic parameter's name alone, so that a parameter of another declaration of the
   * same generic (a source file's and its declaration file's) finds its type.
   */
  public static class StringTypeSubstitutor extends JSTypeSubstitutor {
    public StringTypeSubstitutor(@NotNull JSTypeSubstitutor other) {
      super(other);
    }

    @Nullable
    @Override
    public JSType get(@NotNull JSTypeGenericId id) {
      // Looks up by name, so an id of another kind finds the entry of a StringGenericId with the
      // same name. If several keys share the name, the first one put wins.
      return getForJSGenerics(id.getName());
    }

    @Override
    public boolean containsId(@NotNull JSTypeGenericId id) {
      // A linear scan over all keys, because keys of different id kinds do not equal each other
      // even when their names match.
      for (JSTypeGenericId key : keys()) {
        if (key.getName().equals(id.getName())) return true;
      }
      return false;
    }
  }

  /**
   * Insertion order is kept. It decides toString's order and which entry wins a lookup by name. A
   * key may map to null: containsId is then true while get returns null.
   */
  @NotNull private final Map<JSTypeGenericId, JSType> myMap;

  public JSTypeSubstitutor() {
    this(new LinkedHashMap<>());
  }

  /**
   * The map is taken as is. EMPTY's map is immutable, so calling put or putAll on EMPTY throws
   * UnsupportedOperationException; copy it first.
   */
  private JSTypeSubstitutor(@NotNull Map<JSTypeGenericId, JSType> map) {
    myMap = map;
  }

  /** A copy of the other's entries. */
  public JSTypeSubstitutor(@NotNull JSTypeSubstitutor other) {
    this(new LinkedHashMap<>(other.myMap));
  }

  /** {@code first.combine(second)}: the entries of both, the second's winning. */
  @NotNull
  public static JSTypeSubstitutor combine(@NotNull JSTypeSubstitutor first, @NotNull JSTypeSubstitutor second) {
    return first.combine(second);
  }

  /**
   * The target's entries with each type rewritten through the applied substitution (with T=string applied,
   * U=T[] becomes U=string[]).
   */
  @NotNull
  public static JSTypeSubstitutor combineWithApplying(@NotNull JSTypeSubstitutor applied, @NotNull JSTypeSubstitutor target,
                                                      @NotNull java.util.function.BiFunction<? super JSType, ? super JSTypeSubstitutor, ? extends JSType> apply) {
    // Returns the target itself, not a copy, so changing the result changes the target. The
    // applied substitution's own entries never appear in the result.
    if (applied.isEmpty()) return target;
    JSTypeSubstitutor result = new JSTypeSubstitutor();
    for (Map.Entry<JSTypeGenericId, JSType> entry : target.myMap.entrySet()) {
      // Null types stay null, and apply is not called for them.
      result.put(entry.getKey(), entry.getValue() == null ? null : apply.apply(entry.getValue(), applied));
    }
    return result;
  }

  public void put(@NotNull JSTypeGenericId id, @Nullable JSType type) {
    myMap.put(id, type);
  }

  public void putAll(@NotNull JSTypeSubstitutor other) {
    // The other's entries overwrite this one's for equal ids. An overwritten id keeps its old
    // position in the order.
    myMap.putAll(other.myMap);
  }

  @Nullable
  public JSType get(@NotNull JSTypeGenericId id) {
    return myMap.get(id);
  }

  public boolean containsId(@NotNull JSTypeGenericId id) {
    return myMap.containsKey(id);
  }

  /**
   * The type of the generic parameter of the name, however it is identified.
   */
  @Nullable
  public JSType getForJSGenerics(@NotNull String name) {
    for (Map.Entry<JSTypeGenericId, JSType> entry : myMap.entrySet()) {
      // Null both when no key has the name and when the first key with it maps to null.
      if (name.equals(entry.getKey().getName())) return entry.getValue();
    }
    return null;
  }

  @NotNull
  public Set<JSTypeGenericId> keys() {
    // A read-only view, not a copy, so it reflects later puts.
    return Collections.unmodifiableSet(myMap.keySet());
  }

  @NotNull
  public Collection<JSType> types() {
    return Collections.unmodifiableCollection(myMap.values());
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public int size() {
    return myMap.size();
  }

  /**
   * A new substitution with this one's entries and the other's, the other's winning where both have a parameter.
   */
  @NotNull
  public JSTypeSubstitutor combine(@NotNull JSTypeSubstitutor other) {
    // May return this or the other itself rather than a new object. {T=string}.combine({T=number,
    // U=boolean}) gives {T=number, U=boolean}, with T keeping this one's position.
    if (other.isEmpty()) return this;
    if (isEmpty()) return other;
    JSTypeSubstitutor result = new JSTypeSubstitutor();
    result.putAll(this);
    result.putAll(other);
    return result;
  }

  /**
   * A new substitution with every type transformed.
   */
  @NotNull
  public JSTypeSubstitutor transformValues(@NotNull Function<? super JSType, ? extends JSType> transformer) {
    // Returns this itself when empty, which may be EMPTY.
    if (isEmpty()) return this;
    JSTypeSubstitutor result = new JSTypeSubstitutor();
    for (Map.Entry<JSTypeGenericId, JSType> entry : myMap.entrySet()) {
      result.put(entry.getKey(), entry.getValue() == null ? null : transformer.apply(entry.getValue()));
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    // Compares entries only: order is ignored, and a StringTypeSubstitutor equals a plain one with
    // the same map.
    return o instanceof JSTypeSubstitutor && Objects.equals(myMap, ((JSTypeSubstitutor)o).myMap);
  }

  @Override
  public int hashCode() {
    return myMap.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("{");
    for (Map.Entry<JSTypeGenericId, JSType> entry : myMap.entrySet()) {
      // The separator goes before every entry but the first: "{T=string, U=null}".
      if (builder.length() > 1) builder.append(", ");
      builder.append(entry.getKey().getName()).append("=").append(entry.getValue() == null ? "null" : entry.getValue().getTypeText());
    }
    return builder.append("}").toString();
  }
}
