package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What implementing members works on: an expected type (an object literal typed by an interface), a class and its supertypes.
 */
public final class TypeScriptImplementMemberUtil {
  private TypeScriptImplementMemberUtil() {
  }

  /** The expected type when it has members to implement; null for none or "any" (nothing is known of its members). */
  @Nullable
  public static JSType filterExpectedTypeForImplement(@Nullable JSType expectedType) {
    return expectedType == null || expectedType instanceof JSAnyType ? null : expectedType;
  }

  /**
   * Adds to a class (one just built from text, too) each method it lacks of the interfaces it implements and the abstract ones of the
   * classes it extends, with a body that throws; with a type given, the methods of that type's class instead.
   */
  public static void implementAllMissingMembersForMemberOwner(@NotNull JSClass owner, @Nullable JSType type) {
    // Starts from the implemented interfaces. A given type replaces them with that type's class.
    java.util.List<JSClass> supers = new java.util.ArrayList<>(java.util.Arrays.asList(owner.getImplementedInterfaces()));
    if (type != null) {
      supers.clear();
      // Resolved by its type text. Anything other than a class leaves the list empty, and with the
      // abstract pass skipped, nothing is added.
      PsiElement typeClass = com.intellij.lang.javascript.psi.resolve.JSResolveUtil.findType(type.getTypeText(), owner, true);
      if (typeClass instanceof JSClass) supers.add((JSClass)typeClass);
    }
    StringBuilder members = new StringBuilder();
    // The abstract methods of super classes are added only without a type. They come first, and
    // appendMissing drops later duplicates, so a name found in both sources is generated once,
    // from here.
    for (JSClass aSuper : type == null ? owner.getSuperClasses() : JSClass.EMPTY_ARRAY) {
      for (JSFunction function : aSuper.getFunctions()) {
        if (JSPsiImplUtils.hasModifier(function, JSAttributeList.ModifierType.ABSTRACT)) appendMissing(owner, function, members);
      }
    }
    for (JSClass aSuper : supers) {
      for (JSFunction function : aSuper.getFunctions()) appendMissing(owner, function, members);
    }
    if (members.length() == 0) return;
    // The members are parsed inside a throwaway class with the owner as context, then moved
    // across, so the generated text must parse as class members. The name "A" never reaches the
    // file.
    JSClass withMembers = JSChangeUtil.createStatementPsiFromTextWithContext("class A {" + members + "}", owner, JSClass.class);
    // The owner's last child is taken as its closing brace. Adding each member before it keeps the
    // buffer's order.
    PsiElement rBrace = owner.getLastChild();
    // If parsing fails or the owner has no children, nothing changes.
    if (withMembers == null || rBrace == null) return;
    for (JSFunction function : withMembers.getFunctions()) owner.addBefore(function, rBrace);
  }

  /**
   * Adds to the class the given members it lacks: a method with a body that throws, a field with its written type. The callers pass
   * no type and the flag false; neither changes anything here.
   */
  public static void implementMembersForMemberOwner(@NotNull JSClass owner, @NotNull java.util.Set<? extends com.intellij.lang.javascript.psi.JSNamedElement> toImplement,
                                                    @Nullable JSType type, boolean unused) {
    StringBuilder members = new StringBuilder();
    for (com.intellij.lang.javascript.psi.JSNamedElement member : toImplement) {
      String name = member.getName();
      if (member instanceof JSFunction) {
        appendMissing(owner, (JSFunction)member, members);
      }
      else if (member instanceof com.intellij.lang.javascript.psi.JSVariable && name != null && owner.findFieldByName(name) == null) {
        PsiElement typeElement = ((com.intellij.lang.javascript.psi.JSVariable)member).getTypeElement();
        // Written as "name: type;", or "name;" when the member has no written type.
        members.append("\n").append(name).append(typeElement != null ? ": " + typeElement.getText() : "").append(";\n");
      }
    }
    if (members.length() == 0) return;
    JSClass withMembers = JSChangeUtil.createStatementPsiFromTextWithContext("class A {" + members + "}", owner, JSClass.class);
    PsiElement rBrace = owner.getLastChild();
    if (withMembers == null || rBrace == null) return;
    // getMembers yields fields as well as methods, so both kinds are moved.
    for (Object member : withMembers.getMembers()) owner.addBefore((PsiElement)member, rBrace);
  }

  /** A new method's body in TypeScript: it throws, as an implemented member's does. */
  public static void appendDefaultMethodBody(@NotNull PsiElement context, @Nullable JSType expectedType, @NotNull StringBuilder buffer,
                                             @NotNull String methodName) {
    // The context, expected type and method name do not affect the body.
    buffer.append("throw new Error(\"Method not implemented.\");");
  }

  /** The body a code template gives with the properties filled in. */
  @NotNull
  public static String getBodyTextFromTemplate(@NotNull com.intellij.ide.fileTemplates.FileTemplate template,
                                               @NotNull java.util.Properties properties) {
    return template.getText(properties);
  }

  private static void appendMissing(JSClass owner, JSFunction function, StringBuilder members) {
    String name = function.getName();
    // Skips names the class declares and names already generated. With "\nbar(a) {...}" in the
    // buffer, "bar" is skipped, since "\n" + name + "(" marks the start of a generated method.
    if (name == null || owner.findFunctionByName(name) != null || members.indexOf("\n" + name + "(") >= 0) return;
    // The parameter and return type texts are copied as written, types and defaults included.
    String parameters = function.getParameterList() != null ? function.getParameterList().getText() : "()";
    PsiElement returnType = function.getReturnTypeElement();
    members.append("\n").append(name).append(parameters).append(returnType != null ? ": " + returnType.getText() : "")
      .append(" {\nthrow new Error(\"Method not implemented.\");\n}\n");
  }
}
