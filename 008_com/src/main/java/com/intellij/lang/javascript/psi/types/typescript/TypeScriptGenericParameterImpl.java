package com.intellij.lang.javascript.psi.types.typescript;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A use of a TypeScript type parameter, with the constraint ("extends") of its declaration.
 */
public class TypeScriptGenericParameterImpl extends JSGenericParameterImpl {
  /**
   * Null when the declaration has no extends clause. Then any type fits the parameter when no
   * mapping is recorded.
   */
  @Nullable private final JSType myConstraintType;

  public TypeScriptGenericParameterImpl(@NotNull JSTypeSubstitutor.JSTypeGenericId id, @NotNull JSTypeSource source, @Nullable JSType constraintType) {
    this(id, source, constraintType, false);
  }

  public TypeScriptGenericParameterImpl(@NotNull JSTypeSubstitutor.JSTypeGenericId id,
                                        @NotNull JSTypeSource source,
                                        @Nullable JSType constraintType,
                                        boolean isGenericApplying) {
    super(id, source, isGenericApplying);
    myConstraintType = constraintType;
  }

  @Nullable
  @Override
  public JSType getConstraintType() {
    return myConstraintType;
  }

  /**
   * Without a generic mapping to record into, a type fits the parameter where it fits its constraint.
   */
  @Override
  protected boolean isDirectlyAssignableTypeWithoutApplying(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return myConstraintType == null || myConstraintType.isDirectlyAssignableType(elementType, processingContext);
  }

  @NotNull
  @Override
  public JSGenericParameterImpl copyWithSourceAndApplying(@NotNull JSTypeSource source, boolean isApplying) {
    // The same constraint object goes to the copy; only the source and the applying flag change.
    return new TypeScriptGenericParameterImpl(getGenericId(), source, myConstraintType, isApplying);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    // The constraint goes through the same transform as the rest of the hierarchy.
    JSType newConstraint = JSTypeUtils.transformTypeHierarchySafe(myConstraintType, childTransform);
    // When the transform leaves the constraint as it is, this same instance is returned, so
    // callers can detect no change by reference.
    return newConstraint == myConstraintType ? this : new TypeScriptGenericParameterImpl(getGenericId(), getSource(), newConstraint, isApplying());
  }
}
