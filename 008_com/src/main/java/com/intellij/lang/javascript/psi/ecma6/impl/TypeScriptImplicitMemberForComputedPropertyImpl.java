package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImplicitMemberForComputedProperty;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member with a computed name taken as the member of the name looked for, with the type it has there.
 */
public class TypeScriptImplicitMemberForComputedPropertyImpl extends JSLocalImplicitElementImpl implements TypeScriptImplicitMemberForComputedProperty {
  private final boolean myTemporary;

  public TypeScriptImplicitMemberForComputedPropertyImpl(@NotNull String name, @Nullable JSType type, @NotNull PsiElement explicitElement,
                                                         boolean temporary) {
    // The kind is always Property, with the explicit element as provider, so this member takes
    // that element's range and offset.
    super(name, type, explicitElement, JSImplicitElement.Type.Property);
    myTemporary = temporary;
  }

  @Nullable
  @Override
  public PsiElement getExplicitElement() {
    // This is the same element the constructor received as its provider.
    return getParent();
  }

  @Nullable
  @Override
  public ES6ImportExportSpecifier findSpecifierElement() {
    PsiElement explicit = getExplicitElement();
    if (!(explicit instanceof JSComputedPropertyNameOwner)) return null;
    // Takes the first reference anywhere under the element (for example "sym" in "[sym]: T"). It
    // returns that reference's resolved target only when that target is an import or export
    // specifier.
    JSReferenceExpression reference = PsiTreeUtil.findChildOfType(explicit, JSReferenceExpression.class);
    if (reference == null) return null;
    PsiElement resolved = reference.resolve();
    return resolved instanceof ES6ImportExportSpecifier ? (ES6ImportExportSpecifier)resolved : null;
  }

  @Override
  public boolean isTemporary() {
    // Set once at construction.
    return myTemporary;
  }
}
