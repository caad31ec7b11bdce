/*
 * Represents a call whose result type is not known yet: a base type applied to a list of argument
 * types, left for later evaluation through the inherited substitute. The stream constructor and
 * serialize must keep the same order, base type first and then the argument list. Copying a type
 * and transforming its children both rebuild it around the same source or transformed children.
 * Resolved hashing and equivalence take in both the base type and the full argument list.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSSpreadTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSApplyCallType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType, JSCallItem, JSType.CompositeStructure {
  @NotNull private final JSType myType;
  @NotNull private final List<JSType> myArgumentTypes;

  public JSApplyCallType(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    // With no arguments given, the argument list becomes a single spread of any, which stands for
    // any number of untyped arguments.
    this(baseType, Collections.singletonList(new JSSpreadTypeImpl(source, JSAnyType.get(source))), source);
  }

  public JSApplyCallType(@NotNull JSType baseType, @NotNull List<JSType> argumentTypes, @NotNull JSTypeSource source) {
    super(source);
    myType = baseType;
    // Null entries are replaced by any for this source, so [string, null] becomes [string, any]; a
    // list with no null is stored exactly as passed in.
    myArgumentTypes = argumentTypes.contains(null) ? ContainerUtil.map(argumentTypes, type -> ObjectUtils.notNull(type, JSAnyType.get(source))): argumentTypes;
  }

  public JSApplyCallType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the base type and then the arguments, the same order serialize writes them; swapping
    // these would misread stored data.
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myArgumentTypes = JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
    JSTypeSerializer.TYPES_SERIALIZER.write(myArgumentTypes, outputStream);
  }

  @Override
  public void acceptChildren(final JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
    for (JSType type : myArgumentTypes) {
      if (type != null) type.accept(visitor);
    }
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes; the base type and argument list are reused as they are.
    return new JSApplyCallType(myType, myArgumentTypes, source);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Including the class keeps a JSApplyNewType with the same fields from hashing like a plain
    // call.
    return Objects.hash(getClass(), myType.resolvedHashCode(), JSTypeResolvedHashCodeUtil.getResolvedHashCode(myArgumentTypes));
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast relies on the caller having already matched classes; the base types are compared
    // before the argument lists.
    return myType.isEquivalentTo(((JSApplyCallType)type).myType, context, allowResolve)
      && JSTypeCastUtil.areListsEquivalent(myArgumentTypes, ((JSApplyCallType)type).myArgumentTypes, context, allowResolve);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    // Always builds a new instance, even when the transform returns every child unchanged.
    JSType newBaseType = childTransform.fun(myType);
    List<JSType> newArguments = ContainerUtil.map(myArgumentTypes, childTransform);
    return new JSApplyCallType(newBaseType, newArguments, getSource());
  }

  public @NotNull JSType getBaseType() {
    return myType;
  }

  @Override
  public @NotNull List<JSType> getArgumentTypes(boolean contextual) {
    // The contextual flag is ignored, and the stored list itself is returned.
    return myArgumentTypes;
  }

  @Override
  public @Nullable PsiElement getPsiContext() {
    // Returns the source element, which can be null.
    return getSourceElement();
  }
}
