package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * A parameter of a function type: its type with the optional and rest flags, and the name where it is known.
 */
public final class JSParameterTypeDecoratorImpl implements JSParameterTypeDecorator {
  @Nullable private final String myName;
  @Nullable private final JSType myType;
  private final boolean myOptional;
  private final boolean myRest;
  private final boolean myExplicitlyDeclared;

  public JSParameterTypeDecoratorImpl(@Nullable String name, @Nullable JSType type, boolean optional, boolean rest, boolean explicitlyDeclared) {
    myName = name;
    myType = type;
    myOptional = optional;
    myRest = rest;
    myExplicitlyDeclared = explicitlyDeclared;
  }

  public JSParameterTypeDecoratorImpl(@Nullable JSType type, boolean optional, boolean rest, boolean explicitlyDeclared) {
    this(null, type, optional, rest, explicitlyDeclared);
  }

  /**
   * A copy of the decorator with another type.
   */
  public JSParameterTypeDecoratorImpl(@NotNull JSParameterTypeDecorator decorator, @Nullable JSType type) {
    // The name and all flags come from the decorator; only the type is replaced.
    this(decorator.getName(), type, decorator.isOptional(), decorator.isRest(), decorator.isExplicitlyDeclared());
  }

  @Nullable
  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  @Override
  public JSType getSimpleType() {
    return myType;
  }

  @Override
  public boolean isRest() {
    return myRest;
  }

  @Override
  public boolean isOptional() {
    return myOptional;
  }

  @NotNull
  @Override
  public JSParameterTypeDecorator getTypeDecorator() {
    return this;
  }

  @NotNull
  @Override
  public JSParameterTypeDecorator copyTypeHierarchy(@NotNull Function<JSType, JSType> typeMapping) {
    // A parameter without a type has nothing to transform.
    if (myType == null) return this;
    JSType newType = myType.transformTypeHierarchy(typeMapping);
    // An unchanged type gives back this, so callers can detect "no change" by reference.
    return newType == myType ? this : new JSParameterTypeDecoratorImpl(myName, newType, myOptional, myRest, myExplicitlyDeclared);
  }

  @Override
  public boolean isExplicitlyDeclared() {
    return myExplicitlyDeclared;
  }

  @Override
  public int resolvedHashCode() {
    // The name and the explicitly-declared flag are left out, so parameters that differ only in
    // those hash alike.
    return Objects.hash(JSTypeResolvedHashCodeUtil.getResolvedHashCodeSafe(myType), myOptional, myRest);
  }

  @Override
  public String toString() {
    // Example: a rest, optional parameter "args" of type string prints "...args?: string". A
    // missing type prints "?".
    return (myRest ? "..." : "") + (myName != null ? myName : "") + (myOptional ? "?" : "") + ": " + (myType != null ? myType.getTypeText() : "?");
  }
}
