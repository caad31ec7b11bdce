/*
 * Models the untyped built-in Function type. It prints as "Function" and accepts values that are
 * callable: null, function types, named types that inherit Function, and object types with call
 * signatures. As a function signature it knows no return, construct or this type, and reports a
 * single parameter with no declared type. copyWithReturnType returns the same instance, so a
 * return type can never be attached to it.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Function.
 *
 */
public final class JSPrimitiveFunctionType extends JSSpecialNamedTypeImpl implements JSFunctionType {
  public JSPrimitiveFunctionType(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  public JSPrimitiveFunctionType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Function");
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    // Null is accepted before any other check.
    if (type instanceof JSNullType) return true;
    if (type instanceof JSFunctionTypeImpl) return true;
    if (type instanceof JSTypeImpl) {
      // A named type is accepted when inheritsFunction reports that its inheritance includes
      // Function.
      if (((JSTypeImpl) type).inheritsFunction()) return true;
      if (isTypeScript()) {
        // In TypeScript, substitute() may yield a different type object; when it does, the check
        // restarts on that result through the public entry point. When it does not, control falls
        // through to the record and superclass checks.
        JSType resolved = type.substitute();
        if (resolved != type) return isDirectlyAssignableType(resolved, context);
      }
    }

    if (type instanceof JSRecordType) {
      // An object type counts as a function exactly when it has at least one call signature;
      // record types never reach the superclass check.
      return !((JSRecordType)type).getCallSignatures().isEmpty();
    }
    return super.isDirectlyAssignableTypeImpl(type, context);
  }

  @Override @Nullable
  public JSType getReturnType() {
    // No return, construct or this type is known, so these three getters return null.
    return null;
  }

  @Override @Nullable
  public JSType getNewType() {
    return null;
  }

  @Override
  @NotNull
  public List<JSParameterTypeDecorator> getParameters() {
    // Each call builds a new one-element list whose parameter decorator has a null type.
    return Collections.singletonList(new JSParameterTypeDecoratorImpl(null, true, true, false));
  }

  @Override
  @NotNull
  public JSFunctionType copyWithReturnType(@NotNull JSType newReturnType) {
    // There is no return type to replace, so this same untyped Function is returned and
    // newReturnType is ignored.
    return this;
  }

  @Override @Nullable
  public JSType getThisType() {
    return null;
  }

  @Override
  public boolean hasGenericArguments() {
    return false;
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSPrimitiveFunctionType(source, getTypeContext());
  }
}
