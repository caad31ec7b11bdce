package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

/** Adds to a JSDoc class the methods it has to implement, as prototype functions after its declaration. */
public class ImplementJSDocMethodsFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myClassFqn;
  private final java.util.Map<com.intellij.lang.javascript.highlighting.JSMethodToImplement.MethodKey, com.intellij.lang.javascript.highlighting.JSMethodToImplement> myMethods;

  public ImplementJSDocMethodsFix(String classFqn, java.util.Map<com.intellij.lang.javascript.highlighting.JSMethodToImplement.MethodKey, com.intellij.lang.javascript.highlighting.JSMethodToImplement> methods) {
    // The fix is anchored to the function of the first method. The map must not be empty, since
    // next() on an empty iterator throws NoSuchElementException.
    super(methods.values().iterator().next().myFunction);
    myClassFqn = classFqn;
    myMethods = methods;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.implement.methods", myClassFqn);
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    StringBuilder text = new StringBuilder();
    for (com.intellij.lang.javascript.highlighting.JSMethodToImplement method : myMethods.values()) {
      // The parameter list text is copied verbatim, parentheses included. "()" is used when the
      // function has none.
      String parameters = method.myFunction.getParameterList() != null ? method.myFunction.getParameterList().getText() : "()";
      // Static methods go on the class itself and instance methods on its prototype. For example,
      // a method foo with "(a, b)" on class my.Cls gives "\nmy.Cls.prototype.foo = function(a, b)
      // {\n};\n".
      text.append("\n").append(myClassFqn).append(method.myStatic ? "." : ".prototype.").append(method.myFunction.getName())
        .append(" = function").append(parameters).append(" {\n};\n");
    }
    // All methods are appended in one edit at the very end of the file, in the map's iteration
    // order.
    int end = file.getTextLength();
    JSChangeUtil.replaceText(file, end, end, text.toString());
  }

  /** The method as a member of a class or an object literal implementing it: "name(parameters) {\n}". */
  public static String formatFunction(PsiElement context, Project project, com.intellij.lang.javascript.highlighting.JSMethodToImplement method) {
    // The result has no trailing separator, and "static " is added only when the context is a
    // class, since an object literal cannot carry it.
    String parameters = method.myFunction.getParameterList() != null ? method.myFunction.getParameterList().getText() : "()";
    return (method.myStatic && context instanceof JSClass ? "static " : "") + method.myFunction.getName() + parameters + " {\n}";
  }
}
