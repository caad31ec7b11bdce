package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements TypeScript methods in a class (or an object literal): those of the interfaces it implements, with the flag the
 * abstract ones of the classes it extends. Each generated method throws until it is written.
 */
public class TypeScriptImplementMembersFix extends BaseCreateMembersFix<TypeScriptFunction> {
  private final boolean myOnlyAbstract;

  public TypeScriptImplementMembersFix(@NotNull PsiElement jsClass, boolean onlyAbstract) {
    super(jsClass);
    myOnlyAbstract = onlyAbstract;
  }

  @Override
  public Set<TypeScriptFunction> getElementsToProcess() {
    // LinkedHashSet keeps the order of the supers and their functions, and keeps a function
    // element met twice only once.
    Set<TypeScriptFunction> functions = new LinkedHashSet<>();
    // Only a class gets candidates here; an object literal owner yields an empty set.
    if (!(myJsClass instanceof JSClass)) return functions;
    JSClass jsClass = (JSClass)myJsClass;
    for (JSClass aSuper : myOnlyAbstract ? jsClass.getSuperClasses() : jsClass.getImplementedInterfaces()) {
      for (JSFunction function : aSuper.getFunctions()) {
        // Skips non-TypeScript functions, nameless ones, names the class already declares and,
        // with the flag, methods that are not abstract.
        if (!(function instanceof TypeScriptFunction) || function.getName() == null || jsClass.findFunctionByName(function.getName()) != null ||
            myOnlyAbstract && !JSPsiImplUtils.hasModifier(function, JSAttributeList.ModifierType.ABSTRACT)) {
          continue;
        }
        functions.add((TypeScriptFunction)function);
      }
    }
    return functions;
  }

  /** "name(parameters): type {\n throw new Error("Method not implemented.");\n}"; null when the owner already has a member of that name. */
  @Nullable
  @Override
  public String buildFunctionText(@NotNull TypeScriptFunction function, @Nullable JSTypeSubstitutor typeSubstitutor) {
    String name = function.getName();
    // Checked again at build time, not only when the set was collected.
    if (name == null || myJsClass instanceof JSClass && ((JSClass)myJsClass).findFunctionByName(name) != null) return null;
    if (myJsClass instanceof JSObjectLiteralExpression) {
      for (JSProperty property : ((JSObjectLiteralExpression)myJsClass).getProperties()) {
        // A property counts as implemented only when its text is longer than its name. A bare
        // shorthand "foo" has the same length as its name, so the method is still generated.
        if (name.equals(property.getName()) && property.getTextRange().getLength() > name.length()) return null;
      }
    }
    StringBuilder body = new StringBuilder();
    TypeScriptImplementMemberUtil.appendDefaultMethodBody(myJsClass, null, body, name);
    // Modifiers and signature come from the base class helpers; the body is the throwing default.
    return getModifiersText(function) + name + getSignatureText(function) + " {\n" + body + "\n}";
  }
}
