package com.intellij.lang.javascript.ecmascript6.types;

import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The type expected for an argument of a call to an overloaded function: one expected type per overload; which one
 * counts is decided when the overload is chosen. Until then it stands for the union of them.
 */
public final class TypeScriptOverloadContextualType extends JSTypeBaseImpl {
  /**
   * One entry per overload; the list is stored as given, so later changes by the caller show
   * through.
   */
  @NotNull private final List<JSTypeWithSignature> myTypes;
  private final int myIndex;
  @NotNull private final JSCallLikeExpression myExpression;

  public TypeScriptOverloadContextualType(@NotNull JSTypeSource source, @NotNull List<JSTypeWithSignature> types, int index,
                                          @NotNull JSCallLikeExpression expression) {
    super(source);
    myTypes = types;
    myIndex = index;
    myExpression = expression;
  }

  @NotNull
  public List<JSTypeWithSignature> getTypes() {
    return myTypes;
  }

  /**
   * The index of the argument the type is expected for.
   */
  public int getIndex() {
    return myIndex;
  }

  @NotNull
  public JSCallLikeExpression getExpression() {
    return myExpression;
  }

  /**
   * The union of the overloads' types, with the call's generic arguments applied to each (inferred only when infer is
   * set).
   */
  @NotNull
  public JSType asCompositeWithAppliedGenerics(boolean infer) {
    // Each overload's type is evaluated against its own signature with this argument's index.
    List<JSType> types = ContainerUtil.map(myTypes, signature -> signature.evaluateGenerics(myExpression, myIndex, infer));
    // One overload yields its own type, not a one-member composite; an empty list yields an empty
    // composite.
    return types.size() == 1 ? types.get(0) : new JSCompositeTypeImpl(getSource(), types);
  }

  @NotNull
  private JSType asComposite() {
    // Declared types, no call context: what text, assignability, equivalence and hashing compare.
    List<JSType> types = ContainerUtil.map(myTypes, JSTypeWithSignature::getType);
    return types.size() == 1 ? types.get(0) : new JSCompositeTypeImpl(getSource(), types);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    asComposite().buildTypeText(format, builder);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    return asComposite().isDirectlyAssignableType(type, context);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    // Only the types are visited; the functions of the signatures are not.
    for (JSTypeWithSignature signature : myTypes) signature.getType().accept(visitor);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> funRecursive) {
    // Returns this when no type changed, keeping identity; an entry whose type changed keeps its
    // function.
    List<JSTypeWithSignature> newTypes = new ArrayList<>(myTypes.size());
    boolean changed = false;
    for (JSTypeWithSignature signature : myTypes) {
      JSType newType = signature.getType().transformTypeHierarchy(funRecursive);
      changed |= newType != signature.getType();
      newTypes.add(newType == signature.getType() ? signature : new JSTypeWithSignature(newType, signature.getFunction()));
    }
    return changed ? new TypeScriptOverloadContextualType(getSource(), newTypes, myIndex, myExpression) : this;
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptOverloadContextualType(source, myTypes, myIndex, myExpression);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, boolean strictFunction) {
    TypeScriptOverloadContextualType other = (TypeScriptOverloadContextualType)that;
    // Equivalence needs the very same expression object and argument index, besides equivalent
    // unions.
    return myExpression == other.myExpression && myIndex == other.myIndex && asComposite().isEquivalentTo(other.asComposite(), context, strictFunction);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Uses only parts that equivalence also compares, so equivalent instances hash alike; the
    // expression is left out.
    return asComposite().resolvedHashCode() * 31 + myIndex;
  }
}
