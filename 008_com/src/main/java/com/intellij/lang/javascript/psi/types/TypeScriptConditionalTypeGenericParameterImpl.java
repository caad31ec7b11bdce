package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type parameter declared by an "infer" parameter of a conditional type (T extends Array<infer U> ? U : never).
 */
public final class TypeScriptConditionalTypeGenericParameterImpl extends TypeScriptGenericParameterImpl {
  /**
   * A new parameter starts with applying set to false. Only copyWithSourceAndApplying sets the
   * flag.
   */
  public TypeScriptConditionalTypeGenericParameterImpl(@NotNull JSTypeSubstitutor.JSTypeGenericId id, @NotNull JSTypeSource source, @Nullable JSType constraintType) {
    this(id, source, constraintType, false);
  }

  private TypeScriptConditionalTypeGenericParameterImpl(@NotNull JSTypeSubstitutor.JSTypeGenericId id,
                                                 @NotNull JSTypeSource source,
                                                 @Nullable JSType constraintType,
                                                 boolean isGenericApplying) {
    super(id, source, constraintType, isGenericApplying);
  }

  @NotNull
  @Override
  public JSGenericParameterImpl copyWithSourceAndApplying(@NotNull JSTypeSource source, boolean isApplying) {
    // Overridden so that copies keep this class instead of becoming a plain TypeScript generic
    // parameter.
    return new TypeScriptConditionalTypeGenericParameterImpl(getGenericId(), source, getConstraintType(), isApplying);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    JSType constraint = getConstraintType();
    JSType newConstraint = JSTypeUtils.transformTypeHierarchySafe(constraint, childTransform);
    // When the transform returns the same constraint reference, this instance is kept and nothing
    // is copied. Otherwise the id, source and applying flag carry over to the new instance.
    return newConstraint == constraint ? this : new TypeScriptConditionalTypeGenericParameterImpl(getGenericId(), getSource(), newConstraint, isApplying());
  }
}
