/*
 * Represents a TypeScript type predicate such as `x is T`, tied to a parameter index with an
 * optional guard type and parameter name. In presentable text it shows as boolean, and in other
 * formats as "name is T". Assignability and equivalence first require equal parameter indices and
 * then compare guard types, where two null guards match. Substitution and the qualified name both
 * collapse the predicate to boolean, so consumers of substituted types see no guard information.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptTypePredicateTypeImpl extends JSTypeBaseImpl implements JSType.CompositeStructure, JSNamespace {
  private final int myParameterIndex;
  @Nullable private final JSType myType;
  @Nullable
  private final String myParameterName;

  public TypeScriptTypePredicateTypeImpl(@Nullable JSType type, @NotNull JSTypeSource source, @Nullable String parameterName, int parameterIndex) {
    super(source);
    myType = type;
    myParameterName = parameterName;
    myParameterIndex = parameterIndex;
  }

  @Nullable
  public JSType getGuardType() {
    return myType;
  }

  @Nullable
  public String getParameterName() {
    return myParameterName;
  }

  public boolean isThisParameter() {
    // A predicate on the receiver is recognised only by the literal name "this".
    return "this".equals(myParameterName);
  }

  public int getParameterIndex() {
    return myParameterIndex;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The presentable format hides the predicate and shows only the boolean result the function
    // produces.
    if (format == TypeTextFormat.PRESENTABLE) {
      builder.append("boolean");
      return;
    }

    // A missing name falls back to "param", and a null guard leaves the text ending in "is ".
    String paramName = myParameterName == null ? "param" : myParameterName;
    builder.append(paramName + " is ");
    if (myType != null) {
      myType.buildTypeText(format, builder);
    }
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The parameter name is left out of the hash, consistent with comparisons that match on index
    // only.
    return Objects.hash(getClass(), JSTypeResolvedHashCodeUtil.getResolvedHashCodeSafe(myType), myParameterIndex);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType,
                                                 @NotNull ProcessingContext processingContext) {
    // Only another predicate gets the predicate-specific check; anything else goes straight to the
    // base logic.
    if (elementType instanceof TypeScriptTypePredicateTypeImpl) {
      if (isDirectlyAssignableTypeForPredicate((TypeScriptTypePredicateTypeImpl)elementType, processingContext)) {
        return true;
      }
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  private boolean isDirectlyAssignableTypeForPredicate(@NotNull TypeScriptTypePredicateTypeImpl typePredicateType,
                                                       @Nullable ProcessingContext processingContext) {
    final JSType rGuardType = typePredicateType.getGuardType();
    final JSType lGuardType = getGuardType();
    // Predicates on different parameter indices never assign to each other, whatever their guard
    // types.
    if (typePredicateType.getParameterIndex() != getParameterIndex()) return false;

    if (rGuardType != null && lGuardType != null) {
      return lGuardType.isDirectlyAssignableType(rGuardType, processingContext);
    }
    // If only one guard is null the result is false; if both are null it is true.
    return rGuardType == lGuardType;
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // The cast relies on the caller having matched classes; the rules mirror the assignability
    // check, using equivalence instead.
    TypeScriptTypePredicateTypeImpl typePredicateType = (TypeScriptTypePredicateTypeImpl)type;

    final JSType lGuardType = getGuardType();
    final JSType rGuardType = typePredicateType.getGuardType();
    if (typePredicateType.getParameterIndex() != getParameterIndex()) return false;

    if (lGuardType != null && rGuardType != null) {
      return lGuardType.isEquivalentTo(rGuardType, processingContext, allowResolve);
    }
    return lGuardType == rGuardType;
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor processor) {
    if (myType != null) {
      myType.accept(processor);
    }
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    JSType oldGuard = getGuardType();
    // Only the guard is transformed; the name and index carry over unchanged to any copy.
    JSType newGuardType =  JSTypeUtils.transformTypeHierarchySafe(oldGuard, childTransform);

    if (oldGuard == newGuardType) return this;

    return new TypeScriptTypePredicateTypeImpl(newGuardType, getSource(), getParameterName(), getParameterIndex());
  }

  public @NotNull JSType asBoolean() {
    // Each call creates a new named boolean type that carries this predicate's source.
    return JSNamedType.createType("boolean", getSource(), JSContext.INSTANCE);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTypePredicateTypeImpl(getGuardType(), source, getParameterName(), getParameterIndex());
  }

  @Override
  public @NotNull JSType substitute() {
    // Substitution erases the predicate to plain boolean, dropping the guard type.
    return asBoolean();
  }

  @Override
  public @Nullable JSQualifiedName getQualifiedName() {
    // The qualified name is Boolean for every predicate, whatever its guard type.
    return JSQualifiedNameImpl.create("Boolean", null);
  }
}
