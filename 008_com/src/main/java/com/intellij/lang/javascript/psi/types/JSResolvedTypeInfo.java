package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

/** What a named type resolves to: its qualified name as resolved and the declarations it names, with what they tell. */
public interface JSResolvedTypeInfo {
  /** Whether the type resolves to interfaces only (and to at least one). */
  default boolean isInterface() {
    // No declarations gives false rather than the true that allMatch returns on an empty stream.
    Collection<PsiElement> declarations = getDeclarations();
    return !declarations.isEmpty() && declarations.stream().allMatch(
      d -> d instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass && ((com.intellij.lang.javascript.psi.ecmal4.JSClass<?>)d).isInterface());
  }

  /**
   * The qualified name the type resolved to.
   */
  @NotNull
  String getResolvedTypeText();

  /**
   * Never holds null in JSResolvedTypeInfoImpl, which drops null entries.
   */
  @NotNull
  Collection<PsiElement> getDeclarations();

  /** The first declaration of the given kind, if any. */
  @Nullable
  <T extends PsiElement> T getDeclarationOfType(@NotNull Class<T> declarationClass);

  @NotNull
  <T extends PsiElement> List<T> getDeclarationsOfType(@NotNull Class<T> declarationClass);

  /** The type a type alias declaration stands for; null when the name is not an alias. */
  @Nullable
  JSType getAliasedType();

  /** Whether the name is an enum. */
  boolean isEnum();

  /** Whether the name is a member of an enum. */
  boolean isEnumLiteral();

  /** Whether the name is an enum whose members all have constant values. */
  boolean isEnumWithLiteralValues();

  /** The constant value of the enum member the name is; an invalid value when it is none. */
  @NotNull
  EnumConstantValue getEnumConstValue();

  /** Whether the declarations are local to a function or a module rather than global. */
  boolean isLocal();

  /** Whether the name is an abstract class. */
  boolean isAbstract();
}
