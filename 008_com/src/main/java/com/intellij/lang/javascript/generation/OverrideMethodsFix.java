package com.intellij.lang.javascript.generation;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.validation.fixes.BaseCreateMembersFix;
import com.intellij.psi.PsiElement;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Overrides methods of a class's super classes: each generated method calls the method it overrides. */
public class OverrideMethodsFix extends BaseCreateMembersFix<JSFunction> {
  public OverrideMethodsFix(@NotNull JSClass jsClass) {
    super(jsClass);
  }

  /** The methods of the super classes (nearest first) the class does not declare, less constructors, private and static ones. */
  @Override
  public Set<JSFunction> getElementsToProcess() {
    JSClass jsClass = (JSClass)myJsClass;
    Map<String, JSFunction> functions = new LinkedHashMap<>();
    JSClassUtils.processClassesInHierarchy(jsClass, false, (aClass, typeSubstitutor, fromImplements) -> {
      // Interface methods are left out: they have no body a super call could reach.
      if (fromImplements || aClass.isInterface()) return true;
      for (JSFunction function : aClass.getFunctions()) {
        String name = function.getName();
        JSAttributeList attributeList = function.getAttributeList();
        // Skipped: nameless functions, constructors, statics, privates, and any name the class
        // already declares, whatever that declaration's signature.
        if (name == null || function.isConstructor() || function.getJSContext() == JSContext.STATIC ||
            attributeList != null && attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE ||
            jsClass.findFunctionByName(name) != null) {
          continue;
        }
        // putIfAbsent keeps the first function seen per name; with the nearest class walked first,
        // the closest super method wins and each name appears once.
        functions.putIfAbsent(name, function);
      }
      return true;
    });
    // The set keeps the map's order: nearest class first, then declaration order.
    return new LinkedHashSet<>(functions.values());
  }

  /** "name(parameters) {\n super.name(arguments);\n}", returning the call's value when the method declares a non-void return type. */
  @Nullable
  @Override
  public String buildFunctionText(@NotNull JSFunction function, @Nullable JSTypeSubstitutor typeSubstitutor) {
    String name = function.getName();
    if (name == null) return null;
    PsiElement returnType = function.getReturnTypeElement();
    // Only a declared type other than "void" adds "return "; with no return type the super call is
    // a plain statement.
    boolean returns = returnType != null && !"void".equals(returnType.getText());
    JSAttributeList attributeList = function.getAttributeList();
    // Only "protected" is written out; any other access type adds no word.
    String access = attributeList != null && attributeList.getAccessType() == JSAttributeList.AccessType.PROTECTED ? "protected " : "";
    // For a protected foo returning String: "protected " + modifiers + "foo" + signature + "
    // {\nreturn super.foo(" + arguments + ");\n}".
    return access + getModifiersText(function) + name + getSignatureText(function) + " {\n" +
           (returns ? "return " : "") + "super." + name + "(" + getArgumentsText(function) + ");\n}";
  }
}
