package com.intellij.lang.javascript.psi.ecmal4;
import org.jetbrains.annotations.Nullable;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;

import com.intellij.psi.stubs.StubElement;
import org.jetbrains.annotations.NotNull;

/**
 * A class (or, in TypeScript, an interface or an enum).
 *
 * @param <T> the type of the class's stub
 */
public interface JSClass<T extends StubElement> extends JSElementBase {
  /**
   * Shared zero-length array. It also serves as the array type for getSupers.
   */
  JSClass[] EMPTY_ARRAY = new JSClass[0];

  /** The functions declared in its body. */
  @NotNull
  JSFunction[] getFunctions();

  boolean isInterface();

  /** The classes it extends (for an interface: the interfaces it extends). */
  @NotNull
  JSClass[] getSuperClasses();

  /** The interfaces it implements. */
  @NotNull
  JSClass[] getImplementedInterfaces();

  /** The classes and interfaces it extends or implements. */
  @NotNull
  default JSClass[] getSupers() {
    // Super classes come first, then implemented interfaces. Duplicates are kept, and a new array
    // is returned each call.
    java.util.List<JSClass> result = new java.util.ArrayList<>(java.util.Arrays.asList(getSuperClasses()));
    result.addAll(java.util.Arrays.asList(getImplementedInterfaces()));
    return result.toArray(EMPTY_ARRAY);
  }

  /**
   * Null where no "extends" clause is present.
   */
  @Nullable
  JSReferenceList getExtendsList();

  /**
   * Null where no "implements" clause is present.
   */
  @Nullable
  JSReferenceList getImplementsList();

  /** Its members: functions, fields (the variables of its var statements), a TypeScript interface's type members. */
  @NotNull
  Iterable<? extends com.intellij.lang.javascript.psi.JSElement> getMembers();

  @NotNull
  com.intellij.lang.javascript.psi.JSField[] getFields();

  /**
   * Returns the first field whose name matches exactly. A field without a name never matches.
   */
  @Nullable
  default com.intellij.lang.javascript.psi.JSField findFieldByName(@NotNull String name) {
    for (com.intellij.lang.javascript.psi.JSField field : getFields()) {
      if (name.equals(field.getName())) return field;
    }
    return null;
  }

  /**
   * Only functions declared in its body are searched; the first one whose name matches exactly
   * wins.
   */
  @Nullable
  default JSFunction findFunctionByName(@NotNull String name) {
    for (JSFunction function : getFunctions()) {
      if (name.equals(function.getName())) return function;
    }
    return null;
  }

  /**
   * A null name matches only functions without a name. A null kind matches any kind. The first
   * match in declaration order wins.
   */
  @Nullable
  default JSFunction findFunctionByNameAndKind(@Nullable String name, @Nullable JSFunction.FunctionKind kind) {
    for (JSFunction function : getFunctions()) {
      if (java.util.Objects.equals(name, function.getName()) && (kind == null || function.getKind() == kind)) return function;
    }
    return null;
  }

  /**
   * The first function marked as a constructor, or null where the body declares none.
   */
  @Nullable
  default JSFunction getConstructor() {
    for (JSFunction function : getFunctions()) {
      if (function.isConstructor()) return function;
    }
    return null;
  }

  /** The type of its instances. */
  @NotNull
  com.intellij.lang.javascript.psi.JSType getJSType();

  /** The type of the class itself (its static side). */
  @NotNull
  com.intellij.lang.javascript.psi.JSType getStaticJSType();
}
