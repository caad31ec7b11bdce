package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type parameter declared by the key parameter of a mapped type ({[K in keyof T]: ...}).
 */
public final class TypeScriptMappedTypeGenericParameterImpl extends TypeScriptGenericParameterImpl {
  /**
   * A new parameter starts with applying set to false. Only copyWithSourceAndApplying sets the
   * flag.
   */
  public TypeScriptMappedTypeGenericParameterImpl(@NotNull JSTypeSubstitutor.JSTypeGenericId id, @NotNull JSTypeSource source, @Nullable JSType constraintType) {
    this(id, source, constraintType, false);
  }

  private TypeScriptMappedTypeGenericParameterImpl(@NotNull JSTypeSubstitutor.JSTypeGenericId id,
                                                 @NotNull JSTypeSource source,
                                                 @Nullable JSType constraintType,
                                                 boolean isGenericApplying) {
    super(id, source, constraintType, isGenericApplying);
  }

  @NotNull
  @Override
  public JSGenericParameterImpl copyWithSourceAndApplying(@NotNull JSTypeSource source, boolean isApplying) {
    // Overridden so that copies stay mapped-type parameters.
    return new TypeScriptMappedTypeGenericParameterImpl(getGenericId(), source, getConstraintType(), isApplying);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    JSType constraint = getConstraintType();
    JSType newConstraint = JSTypeUtils.transformTypeHierarchySafe(constraint, childTransform);
    // When the transform returns the same constraint reference, this instance is kept. Otherwise
    // the id, source and applying flag carry over with the new constraint.
    return newConstraint == constraint ? this : new TypeScriptMappedTypeGenericParameterImpl(getGenericId(), getSource(), newConstraint, isApplying());
  }
}
