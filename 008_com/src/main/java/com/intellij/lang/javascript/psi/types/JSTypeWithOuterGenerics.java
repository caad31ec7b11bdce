/*
 * Pairs a wrapped type with a substitutor holding the generic arguments of its enclosing types,
 * and delegates most behaviour to the wrapped type. Namespace queries answer through the wrapped
 * type only when it is itself a namespace, falling back to null, false or UNKNOWN. Transformations
 * and distribution rebuild the wrapper around new parts and keep the same outer arguments. The
 * outer arguments take effect only in the record-type view, where they are applied to the wrapped
 * type's members.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps a type together with the generic arguments of its outer types.
 */
public final class JSTypeWithOuterGenerics extends JSTypeBaseImpl implements JSType.CompositeStructure, JSNamespace, JSWrapperType {
  @NotNull private final JSTypeSubstitutor myOuterArguments;
  @NotNull private final JSType myType;

  /**
   * The source defaults to the wrapped type's own source.
   */
  public JSTypeWithOuterGenerics(@NotNull final JSType type, @NotNull final JSTypeSubstitutor outer) {
    this(type, outer, type.getSource());
  }

  public JSTypeWithOuterGenerics(@NotNull final JSType type, @NotNull final JSTypeSubstitutor outer, @NotNull final JSTypeSource source) {
    super(source);
    myType = type;
    myOuterArguments = outer;
  }

  @NotNull
  public JSType getType() {
    return myType;
  }

  @Override
  @Nullable
  public JSQualifiedName getQualifiedName() {
    final JSType type = getType();
    return type instanceof JSNamespace ? ((JSNamespace)type).getQualifiedName() : null;
  }

  @Override
  public boolean isLocal() {
    final JSNamespace namespace = getNamespace();
    return namespace != null && namespace.isLocal();
  }

  @Override
  public boolean isDeclaration() {
    final JSNamespace type = getNamespace();
    return type != null && type.isDeclaration();
  }

  @Override
  public boolean inheritsFunction() {
    final JSNamespace type = getNamespace();
    return type != null && type.inheritsFunction();
  }

  @Override
  @NotNull
  public JSContext getJSContext() {
    final JSNamespace type = getNamespace();
    return type != null ? type.getJSContext() : JSContext.UNKNOWN;
  }

  @NotNull
  public JSType distributeType() {
    if (myType instanceof JSDistributedType) {
      final JSType distributeType = ((JSDistributedType)myType).distributeType();
      // When distribution leaves the wrapped type unchanged, this same instance is returned;
      // otherwise the result is rewrapped with the same outer arguments and takes its source from
      // the distributed type.
      return myType == distributeType ? this : new JSTypeWithOuterGenerics(distributeType, myOuterArguments);
    }

    return this;
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull final Function<JSType, JSType> childTransform) {
    final JSType newType = childTransform.fun(myType);
    final JSTypeSubstitutor oldOuterArgs = getOuterArguments();
    // The child transform is applied to every outer argument as well as to the wrapped type, so
    // substitutions reach the generic arguments too.
    JSTypeSubstitutor newOuterArgs = oldOuterArgs.transformValues(outerArg -> JSTypeUtils.transformTypeHierarchySafe(outerArg, childTransform));
    final boolean hasNewOuters = oldOuterArgs != newOuterArgs;

    // Returning this when nothing changed keeps the instance identical, so callers can tell by
    // identity that the transform had no effect.
    if (!hasNewOuters && myType == newType) {
      return this;
    }
    return new JSTypeWithOuterGenerics(newType, newOuterArgs);
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTypeWithOuterGenerics(myType, myOuterArguments, source);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return myType.isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull final JSType type,
                                                @Nullable final ProcessingContext context,
                                                boolean allowResolve) {
    // The cast holds because this is only called for the same class; only the wrapped types are
    // compared, not the outer arguments.
    return myType.isEquivalentTo(((JSTypeWithOuterGenerics)type).myType, context, allowResolve);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    final JSTypeSubstitutor outer = getOuterArguments();
    final int outerKeys = JSTypeResolvedHashCodeUtil.getHashCode(outer.keys());
    final int outerValues = JSTypeResolvedHashCodeUtil.getResolvedHashCode(outer.types());
    // The hash mixes the substitutor's keys, the resolved hashes of its values and the wrapped
    // type's resolved hash.
    return Objects.hash(outerValues, outerKeys, myType.resolvedHashCode());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Type text is the wrapped type's text alone; outer arguments are never printed.
    myType.buildTypeText(format, builder);
  }

  @Override
  @NotNull
  public JSType getOriginalType() {
    return myType;
  }

  @Nullable
  public static JSTypeSubstitutor getGenericArguments(@NotNull final JSNamespace namespace) {
    // Gives null for any namespace that is not this wrapper.
    return namespace instanceof JSTypeWithOuterGenerics ? ((JSTypeWithOuterGenerics)namespace).getOuterArguments() : null;
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    // The visitor descends into the wrapped type only, not into the outer arguments.
    myType.accept(visitor);
  }

  @Nullable
  private JSNamespace getNamespace() {
    return myType instanceof JSNamespace ? (JSNamespace)myType : null;
  }

  @NotNull
  public JSTypeSubstitutor getOuterArguments() {
    // Each call builds a new substitutor from the stored one rather than handing out the field
    // itself.
    return new JSTypeSubstitutor(myOuterArguments);
  }

  @NotNull
  @Override
  public JSType substitute() {
    return getOriginalType();
  }

  @Override
  protected boolean useCacheForRecordType() {
    return true;
  }

  @NotNull
  @Override
  protected JSRecordType asRecordTypeNoCache() {
    JSRecordType type = myType.asRecordType();
    // The outer generic arguments are applied to the wrapped type's record view; if the result is
    // not a record type, the unsubstituted record is returned instead.
    JSType applied = JSTypeUtils.applyGenericArguments(type, myOuterArguments);
    return applied instanceof JSRecordType ? (JSRecordType)applied : type;
  }
}
