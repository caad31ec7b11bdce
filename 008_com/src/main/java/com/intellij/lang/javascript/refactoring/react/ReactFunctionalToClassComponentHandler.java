package com.intellij.lang.javascript.refactoring.react;

import com.intellij.lang.javascript.frameworks.react.tsx.TypeScriptReactComponentUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pieces of a function component that the conversion between class and function components shares: a function's block body,
 * a component variable's declared component type, the export keywords and the render method's return type.
 */
public class ReactFunctionalToClassComponentHandler {
  /** The function's body when it is a block (null for an arrow function with an expression body, or no function). */
  @Nullable
  public static JSBlockStatement findFunctionBlockBody(@Nullable JSFunction function) {
    return function == null ? null : function.getBlock();
  }

  /**
   * The declared type of a component variable when it is one of React's function component types ("const C: SFC = ..." gives
   * "SFC"); null for any other element or type.
   */
  @Nullable
  public static TypeScriptSingleType getSFCTypeDeclaration(@Nullable JSNamedElement element) {
    if (!(element instanceof JSVariable)) return null;
    JSTypeDeclaration type = ((JSVariable)element).getTypeElement();
    if (!(type instanceof TypeScriptSingleType)) return null;
    // Only the last segment of a qualified name is compared, so "React.SFC" matches as "SFC". A
    // missing name is matched as an empty string instead of failing.
    String name = StringUtil.getShortName(StringUtil.notNullize(((TypeScriptSingleType)type).getQualifiedTypeName()));
    return TypeScriptReactComponentUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES.contains(name) ? (TypeScriptSingleType)type : null;
  }

  /** Writes "export" (and "default") onto the new declaration as the component had them. */
  public static void copyExportStatus(@NotNull JSClass from, @NotNull JSAttributeListOwner to) {
    JSAttributeList list = from.getAttributeList();
    // A class that is not exported gives the new declaration nothing, so it keeps its own
    // modifiers.
    boolean exported = list != null && list.hasModifier(JSAttributeList.ModifierType.EXPORT);
    if (!exported) return;
    JSAttributeListWrapper wrapper = new JSAttributeListWrapper(to);
    wrapper.overrideModifier(JSAttributeList.ModifierType.EXPORT, true);
    // Written as true or false to match the class, so a "default" already on the target is cleared
    // when the class had none.
    wrapper.overrideModifier(JSAttributeList.ModifierType.DEFAULT, list.hasModifier(JSAttributeList.ModifierType.DEFAULT));
    // Both overrides are gathered first and only reach the target here, in one write.
    wrapper.applyTo(to);
  }

  /** Gives the new function the return type written on the render method (none written: nothing changes). */
  public static void copyReturnType(@Nullable JSFunction from, @Nullable JSFunction to) {
    if (from == null || to == null) return;
    JSTypeDeclaration returnType = from.getReturnTypeElement();
    if (returnType == null) return;
    // The type goes over as text and is parsed again beside the target function.
    JSRefactoringUtil.setFunctionReturnType(to, returnType.getText());
  }
}
