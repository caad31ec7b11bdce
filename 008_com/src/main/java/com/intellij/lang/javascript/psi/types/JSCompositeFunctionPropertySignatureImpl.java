package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureCommonImpl;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A property declared more than once with function types (the overloads of a method): one property whose type is the
 * combination of the members' function types.
 */
public final class JSCompositeFunctionPropertySignatureImpl implements PropertySignatureCommonImpl {
  @NotNull private final String myName;
  @NotNull private final List<JSRecordType.PropertySignature> myMembers;
  private final boolean myOptional;
  @NotNull private final JSTypeSource mySource;

  public JSCompositeFunctionPropertySignatureImpl(@NotNull String name,
                                                  @NotNull List<JSRecordType.PropertySignature> members,
                                                  boolean optional,
                                                  @NotNull JSTypeSource source) {
    myName = name;
    // The list is stored as given. Its order is part of this property's identity, because
    // isEquivalentTo and resolvedHashCode both walk it position by position.
    myMembers = members;
    myOptional = optional;
    mySource = source;
  }

  @NotNull
  public List<JSRecordType.PropertySignature> getMembers() {
    return myMembers;
  }

  @NotNull
  @Override
  public String getMemberName() {
    return myName;
  }

  @Override
  public boolean isOptional() {
    return myOptional;
  }

  @Nullable
  @Override
  public JSType getJSType() {
    // Members without a type are skipped. If none is left, the result is null. A single one is
    // returned as it is, so one overload reads as its plain function type rather than a composite
    // of one.
    List<JSType> types = ContainerUtil.mapNotNull(myMembers, JSRecordType.PropertySignature::getJSType);
    if (types.isEmpty()) return null;
    return types.size() == 1 ? types.get(0) : new JSCompositeTypeImpl(mySource, types);
  }

  @NotNull
  @Override
  public JSRecordType.MemberSource getMemberSource() {
    List<PsiElement> elements = new ArrayList<>();
    for (JSRecordType.PropertySignature member : myMembers) {
      // All members' declarations are gathered in member order, so the composite points at every
      // overload.
      elements.addAll(member.getMemberSource().getAllSourceElements());
    }
    return JSRecordMemberSourceFactory.createSource(elements, JSRecordType.MemberSourceKind.CompositeSignature);
  }

  @NotNull
  @Override
  public JSRecordType.PropertySignature copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    List<JSRecordType.PropertySignature> newMembers = ContainerUtil.map(myMembers, member -> member.copyTypeHierarchy(childTransform));
    // When every member comes back as the same object, the transform changed nothing, so this is
    // returned and callers can compare by reference.
    if (ContainerUtil.equalsIdentity(myMembers, newMembers)) return this;
    return new JSCompositeFunctionPropertySignatureImpl(myName, newMembers, myOptional, mySource);
  }

  @Override
  public boolean isEquivalentTo(@Nullable JSRecordType.TypeMember other, boolean allowResolve) {
    if (other == this) return true;
    if (!(other instanceof JSCompositeFunctionPropertySignatureImpl)) return false;
    JSCompositeFunctionPropertySignatureImpl that = (JSCompositeFunctionPropertySignatureImpl)other;
    // Comparison is pairwise by position: the same overloads in another order are not equivalent.
    if (!myName.equals(that.myName) || myOptional != that.myOptional || myMembers.size() != that.myMembers.size()) return false;
    for (int i = 0; i < myMembers.size(); i++) {
      if (!myMembers.get(i).isEquivalentTo(that.myMembers.get(i), allowResolve)) return false;
    }
    return true;
  }

  @Override
  public int resolvedHashCode() {
    // Name and optional flag are hashed, then each member in order. This matches the positional
    // comparison, so equivalent composites hash alike.
    int result = Objects.hash(myName, myOptional);
    for (JSRecordType.PropertySignature member : myMembers) {
      result = 31 * result + member.resolvedHashCode();
    }
    return result;
  }

  @Override
  public String toString() {
    return myName + ": " + myMembers;
  }
}
