package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.InvalidEnumConstantValue;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

/**
 * What a named type resolved to: the qualified name and the declarations found for it.
 */
public final class JSResolvedTypeInfoImpl implements JSResolvedTypeInfo {
  @NotNull private final String myResolvedTypeText;
  @NotNull private final Collection<PsiElement> myDeclarations;

  public JSResolvedTypeInfoImpl(@NotNull String resolvedTypeText, @NotNull Collection<? extends PsiElement> declarations) {
    myResolvedTypeText = resolvedTypeText;
    // Nulls are dropped and List.copyOf makes an immutable copy, so later changes to the caller's
    // collection are not seen and the list can be handed out directly.
    myDeclarations = List.copyOf(ContainerUtil.filter(declarations, e -> e != null));
  }

  @NotNull
  @Override
  public String getResolvedTypeText() {
    return myResolvedTypeText;
  }

  @NotNull
  @Override
  public Collection<PsiElement> getDeclarations() {
    return myDeclarations;
  }

  @Nullable
  @Override
  public <T extends PsiElement> T getDeclarationOfType(@NotNull Class<T> declarationClass) {
    // The first match in the order the declarations were given.
    return ContainerUtil.findInstance(myDeclarations, declarationClass);
  }

  @NotNull
  @Override
  public <T extends PsiElement> List<T> getDeclarationsOfType(@NotNull Class<T> declarationClass) {
    return ContainerUtil.findAll(myDeclarations, declarationClass);
  }

  @Nullable
  @Override
  public JSType getAliasedType() {
    // Only the first alias declaration counts.
    TypeScriptTypeAlias alias = getDeclarationOfType(TypeScriptTypeAlias.class);
    return alias == null ? null : alias.getParsedTypeDeclaration();
  }

  @Override
  public boolean isEnum() {
    return getDeclarationOfType(TypeScriptEnum.class) != null;
  }

  @Override
  public boolean isEnumLiteral() {
    return getDeclarationOfType(TypeScriptEnumField.class) != null;
  }

  @Override
  public boolean isEnumWithLiteralValues() {
    TypeScriptEnum tsEnum = getDeclarationOfType(TypeScriptEnum.class);
    if (tsEnum == null) return false;
    // Only the entries that are TypeScriptEnumField are checked.
    TypeScriptEnumField[] fields = java.util.Arrays.stream(tsEnum.getFields()).filter(TypeScriptEnumField.class::isInstance).toArray(TypeScriptEnumField[]::new);
    // An enum with no members does not count as having literal values.
    if (fields.length == 0) return false;
    for (TypeScriptEnumField field : fields) {
      // A single member whose constant value has no string form makes the whole enum non-literal.
      if (field.getConstantValue().getAsString() == null) return false;
    }
    return true;
  }

  @NotNull
  @Override
  public EnumConstantValue getEnumConstValue() {
    // InvalidEnumConstantValue keeps the result non-null when the name is not an enum member.
    TypeScriptEnumField field = getDeclarationOfType(TypeScriptEnumField.class);
    return field == null ? InvalidEnumConstantValue.INSTANCE : field.getConstantValue();
  }

  @Override
  public boolean isLocal() {
    // No declarations means not local.
    if (myDeclarations.isEmpty()) return false;
    for (PsiElement declaration : myDeclarations) {
      // Strict search, so a function declaration is not its own container; one declaration outside
      // every function makes the whole name non-local.
      if (PsiTreeUtil.getParentOfType(declaration, JSFunction.class, true) == null) return false;
    }
    return true;
  }

  @Override
  public boolean isAbstract() {
    JSClass jsClass = getDeclarationOfType(JSClass.class);
    // Only the first JSClass declaration is consulted; one that is not an attribute list owner is
    // never abstract.
    if (!(jsClass instanceof JSAttributeListOwner)) return false;
    JSAttributeList attributeList = ((JSAttributeListOwner)jsClass).getAttributeList();
    return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.ABSTRACT);
  }
}
