package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member a class has to implement: its type member and the element that declares it.
 */
public final class TypeScriptMemberInfo {
  /**
   * May be null: equals and hashCode go through Objects.equals and Objects.hash, which accept
   * null, so two infos with no member are equal when their elements are.
   */
  @Nullable private final JSRecordType.TypeMember myMember;
  @NotNull private final PsiElement myElement;

  private TypeScriptMemberInfo(@Nullable JSRecordType.TypeMember member, @NotNull PsiElement element) {
    myMember = member;
    myElement = element;
  }

  @NotNull
  public static TypeScriptMemberInfo create(@Nullable JSRecordType.TypeMember member, @NotNull PsiElement element) {
    return new TypeScriptMemberInfo(member, element);
  }

  @Nullable
  public JSRecordType.TypeMember getMember() {
    return myMember;
  }

  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  /**
   * Equality rests on both fields, the same two that hashCode uses, so infos can serve as set
   * elements and map keys.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TypeScriptMemberInfo)) return false;
    TypeScriptMemberInfo info = (TypeScriptMemberInfo)o;
    return Objects.equals(myMember, info.myMember) && myElement.equals(info.myElement);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myMember, myElement);
  }
}
