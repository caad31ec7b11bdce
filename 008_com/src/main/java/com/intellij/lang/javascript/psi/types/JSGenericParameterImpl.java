/*
 * Models a generic type parameter, identified by a generic id plus an "applying" flag, as a type
 * whose assignability checks double as inference steps. When a generic-mappings context is present
 * in the processing context and the flag is set, each checked type is recorded as a candidate
 * argument for this parameter and the check succeeds. Otherwise assignability simply succeeds. The
 * constraint type, null here but overridable, decides the simple type text, the result of complete
 * substitution and the record-type view. Only the name is serialized.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.MultiMap;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSGenericParameterImpl extends JSTypeBaseImpl implements JSTypeWithIncompleteSubstitution,
                                                                      JSGenericParameterType {
  @NotNull
  private final JSTypeSubstitutor.JSTypeGenericId myId;
  /**
   * Part of equality and hashing, so an applying and a non-applying parameter with the same id are
   * different types.
   */
  private final boolean myApplying;

  public JSGenericParameterImpl(@NotNull String name, @NotNull final JSTypeSource source) {
    this(new JSTypeSubstitutor.StringGenericId(name), source, false);
  }

  public JSGenericParameterImpl(@NotNull JSTypeSubstitutor.JSTypeGenericId id,
                                @NotNull final JSTypeSource source,
                                boolean isGenericApplying) {
    super(source);
    myId = id;
    myApplying = isGenericApplying;
  }

  /**
   * Deserialization rebuilds the id from the stored name alone; the applying flag is not stored,
   * so it is always false here.
   */
  protected JSGenericParameterImpl(@NotNull final JSTypeSource source, @NotNull final CharacterIterator inputStream) {
    super(source);
    myId = new JSTypeSubstitutor.StringGenericId(JSTypeSerializer.readString(inputStream));
    myApplying = false;

  }

  @Override
  public void serialize(@NotNull final StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myId.getName(), outputStream);
  }

  @Override
  public void accept(JSRecursiveTypeVisitor typeProcessor) {
    typeProcessor.visitJSGenericParameter(this);
  }

  @Override
  protected void buildTypeTextImpl(JSType.@NotNull TypeTextFormat format, @NotNull final JSTypeTextBuilder builder) {
    String name = myId.getName();
    if (format == JSType.TypeTextFormat.SIMPLE) {
      // Marks applying parameters in simple text, so T becomes " 'Applying'T", and a constraint X
      // then yields " 'Applying'T(extends X)".
      name = myApplying ? " 'Applying'" + name : name;
      final JSType constraintType = getConstraintType();
      if (constraintType != null) {
        builder.append(name + "(extends " + constraintType.getTypeText(JSType.TypeTextFormat.SIMPLE) + ")");
        return;
      }
    }

    builder.append(name);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    return Objects.hash(getClass(), myId, myApplying);
  }

  @Override
  protected final boolean checkAlwaysAssignableType(@NotNull JSType elementType, @Nullable ProcessingContext processingContext) {
    boolean result = super.checkAlwaysAssignableType(elementType, processingContext);
    // When the base check already succeeds, the mapping step would be skipped, so it is run here
    // only for its side effect on the processing context.
    if (result && isApplying() && processingContext != null) {
      // still record the generic mapping for the applied type
      isDirectlyAssignableTypeImpl(elementType, processingContext);
      return true;
    }

    return result;
  }

  @Override
  protected final boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    final JSGenericMappings context =
      processingContext.get(JSGenericTypesEvaluator.ourGenericArgumentsMapKey);
    // The inference path needs both the mappings context and the applying flag; without either,
    // the subclass hook decides.
    if (context != null && isApplying()) {
      return isDirectAssignableInApplying(elementType, processingContext, context);
    }
    else {
      return isDirectlyAssignableTypeWithoutApplying(elementType, processingContext);
    }
  }

  protected final boolean isDirectAssignableInApplying(@NotNull JSType elementType,
                                                       @NotNull ProcessingContext processingContext,
                                                       @NotNull JSGenericMappings context) {
    MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> genericArgumentsMap = context.getMapping();
    MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> deepGenericArgumentsMap = context.getDeepMapping();

    final JSTypeSubstitutor.JSTypeGenericId ownId = getGenericId();
    // If this id already has candidates and the checked type is another generic parameter, that
    // parameter inherits all of them in the deep mapping: with T mapped to {string}, checking U
    // records U to {string} and leaves T unchanged.
    if (elementType instanceof JSGenericParameterType && genericArgumentsMap.containsKey(ownId)) {
      deepGenericArgumentsMap.put(((JSGenericParameterType)elementType).getGenericId(), genericArgumentsMap.get(ownId));
    }
    else {
      // Otherwise the checked type is added as one more candidate, so repeated checks accumulate
      // several values under this id.
      genericArgumentsMap.putValue(ownId, elementType);
    }

    if (isContravariant()) processingContext.put(JSGenericTypesEvaluator.ourHadContravariantGenerics, true);

    // Succeeds unconditionally; conflicts between candidates are left to whoever reads the
    // mappings.
    return true;
  }

  protected boolean isDirectlyAssignableTypeWithoutApplying(@NotNull JSType elementType,
                                                            @NotNull ProcessingContext processingContext) {
    return true;
  }

  @Nullable
  public JSType getConstraintType() {
    return null;
  }

  @Override
  public final @NotNull JSType substituteCompletely() {
    final JSType constraintType = getConstraintType();
    // Falls back to the parameter itself when no constraint exists, so the result is never null.
    return constraintType == null ? this
                                  : constraintType;
  }

  public static boolean isCallEnvironment(final @Nullable ProcessingContext processingContext) {
    // A missing key or a null context both count as not a call environment; only an explicit TRUE
    // counts.
    return processingContext != null && Boolean.TRUE.equals(processingContext.get(CALL_ENV_KEY));
  }

  public final @NotNull String getName() {
    return myId.getName();
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean isLenient) {
    // Compares only id and applying flag, ignoring source, which matches the fields used in the
    // hash.
    return myId.equals(((JSGenericParameterImpl)type).getGenericId()) && ((JSGenericParameterImpl)type).myApplying == myApplying;
  }

  @Override
  protected final @NotNull JSGenericParameterImpl copyWithNewSource(@NotNull final JSTypeSource source) {
    return copyWithSourceAndApplying(source, myApplying);
  }

  public @NotNull JSGenericParameterImpl copyWithSourceAndApplying(@NotNull final JSTypeSource source, boolean isApplying) {
    return new JSGenericParameterImpl(myId, source, isApplying);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    // A parameter has no child types, so the transform is never applied and the instance is
    // reused.
    return this;
  }

  protected boolean isContravariant() {
    // A missing or non-TypeScript source element falls through to true, so such parameters are
    // treated as contravariant.
    final PsiElement source = getSource().getSourceElement();
    if (!(source instanceof TypeScriptType)) return true;
    // A TypeScript type nested anywhere inside a function type is contravariant; elsewhere it is
    // not.
    return PsiTreeUtil.getContextOfType(source, TypeScriptFunctionType.class) != null;
  }

  @Override
  public final @NotNull JSTypeSubstitutor.JSTypeGenericId getGenericId() {
    return myId;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // An unconstrained parameter exposes no members, so it gets an empty record instead of the
    // base computation.
    return getConstraintType() != null ? super.asRecordTypeNoCache() : emptyRecordType();
  }

  public boolean isApplying() {
    return myApplying;
  }
}
