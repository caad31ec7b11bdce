/*
 * Models a TypeScript generic type-parameter declaration: an id plus an optional constraint type
 * and an optional default type, both held as lazy values. Every operation here (hierarchy copying,
 * visiting, equivalence, hashing and text building) reads those types through getConstraintType
 * and getDefaultType, so each one forces the lazy values. copyTypeHierarchy builds a new
 * declaration only when a child transform actually changes something. toGenericParameter turns the
 * declaration into a parameter that keeps the id, source and constraint but not the default.
 */
package com.intellij.lang.javascript.psi.types.typescript;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class TypeScriptGenericDeclarationTypeImpl extends JSTypeBaseImpl implements JSGenericParameterType {

  /**
   * Identity of the parameter: getName reads its name, and equivalence and hashing both include
   * it.
   */
  @NotNull private final JSTypeSubstitutor.JSTypeGenericId myId;

  /**
   * Null means the declaration has no constraint, and getConstraintType then returns null; the
   * same rule holds for the default below.
   */
  @Nullable private final NotNullLazyValue<? extends JSType> myConstraintType;
  @Nullable private final NotNullLazyValue<? extends JSType> myDefaultType;

  public TypeScriptGenericDeclarationTypeImpl(@NotNull JSTypeSubstitutor.JSTypeGenericId id,
                                              @Nullable NotNullLazyValue<? extends JSType> constraintType,
                                              @Nullable NotNullLazyValue<? extends JSType> defaultType,
                                              @NotNull JSTypeSource source) {

    super(source);
    myId = id;
    myConstraintType = constraintType;
    myDefaultType = defaultType;
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {

    JSType defaultType = getDefaultType();
    final JSType newDefault = JSTypeUtils.transformTypeHierarchySafe(defaultType, childTransform);

    JSType constraintType = getConstraintType();
    final JSType newConstraint = JSTypeUtils.transformTypeHierarchySafe(constraintType, childTransform);

    // Identity comparison keeps the same instance when the transform returns both children
    // unchanged. Otherwise the results are wrapped as constant lazy values. For example, if only
    // the default changes, the copy holds the new default plus the already computed constraint,
    // and neither needs recomputing later.
    return newDefault == defaultType && newConstraint == constraintType ? this :
           new TypeScriptGenericDeclarationTypeImpl(myId,
                                                    newConstraint != null ?
                                                    NotNullLazyValue.createConstantValue(newConstraint) : null,
                                                    newDefault != null ?
                                                    NotNullLazyValue.createConstantValue(newDefault) : null,
                                                    getSource());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The lazy holders are passed on as they are, without being evaluated, so changing only the
    // source never forces the constraint or default to be computed.
    return new TypeScriptGenericDeclarationTypeImpl(myId, myConstraintType, myDefaultType, source);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType,
                                                 @NotNull ProcessingContext processingContext) {
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    super.acceptChildren(visitor);
    // Children are visited in a fixed order: base children first, then the constraint, then the
    // default; absent ones are skipped.
    final JSType constraintType = getConstraintType();
    if (constraintType != null) constraintType.accept(visitor);

    final JSType defaultType = getDefaultType();
    if (defaultType != null) defaultType.accept(visitor);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast throws unless the argument is an instance of this class.
    final TypeScriptGenericDeclarationTypeImpl rType = (TypeScriptGenericDeclarationTypeImpl)type;
    // Names are compared before the possibly costly equivalence checks on the children.
    if (!rType.getName().equals(getName())) return false;

    JSType rTypeConstraintType = rType.getConstraintType();
    JSType rTypeDefaultType = rType.getDefaultType();

    JSType constraintType = getConstraintType();
    // A missing constraint matches only a missing constraint on the other side. The same holds for
    // the default below.
    if (constraintType == null ? rTypeConstraintType != null
                               : !constraintType.isEquivalentTo(rTypeConstraintType, context, allowResolve)) return false;


    JSType defaultType = getDefaultType();
    if (defaultType == null ? rTypeDefaultType != null
                            : !defaultType.isEquivalentTo(rTypeDefaultType, context, allowResolve)) return false;

    // The id is checked only after the name, constraint and default all match.
    return myId.equals(rType.myId);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Null children are passed to the safe helper, so a declaration without a constraint or
    // default still hashes consistently.
    return Objects.hash(getClass(),
                        myId.hashCode(),
                        JSTypeResolvedHashCodeUtil.getResolvedHashCodeSafe(getConstraintType()),
                        JSTypeResolvedHashCodeUtil.getResolvedHashCodeSafe(getDefaultType()));
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The text is the name, then "=" and the default, then " extends " and the constraint. For
    // example, T with default string and constraint object prints "T=string extends object".
    builder.append(myId.getName());
    final JSType defaultType = getDefaultType();
    if (defaultType != null) {
      builder.append("=");
      defaultType.buildTypeText(format, builder);
    }
    final JSType constraintType = getConstraintType();
    if (constraintType != null) {
      builder.append(" extends ");
      constraintType.buildTypeText(format, builder);
    }
  }

  @Nullable
  public JSType getConstraintType() {
    // Evaluates the lazy value when one was given; otherwise returns null.
    return myConstraintType != null ? myConstraintType.getValue() : null;
  }

  @Nullable
  public JSType getDefaultType() {
    return myDefaultType != null ? myDefaultType.getValue() : null;
  }

  @NotNull
  public String getName() {
    return myId.getName();
  }

  @Override
  @NotNull
  public final JSTypeSubstitutor.JSTypeGenericId getGenericId() {
    return myId;
  }

  @NotNull
  public JSType toGenericParameter() {
    // Only the constraint is carried over; the default type is dropped.
    return new TypeScriptGenericParameterImpl(myId, getSource(), getConstraintType());
  }
}
