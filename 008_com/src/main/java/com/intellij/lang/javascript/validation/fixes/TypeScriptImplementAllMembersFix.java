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

/** Adds to a class the methods of the interfaces it implements that it lacks (with the abstract flag: the abstract methods of its super classes), each throwing until written. */
public class TypeScriptImplementAllMembersFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final boolean myOnlyAbstract;

  public TypeScriptImplementAllMembersFix(PsiElement element, boolean onlyAbstract) {
    super(element);
    myOnlyAbstract = onlyAbstract;
  }

  @Override
  public String getText() {
    return JSBundle.message(myOnlyAbstract ? "typescript.fix.implement.abstract.members" : "typescript.fix.implement.all.members");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    if (!(startElement instanceof JSClass)) return;
    JSClass aClass = (JSClass)startElement;
    StringBuilder members = new StringBuilder();
    // With the flag, walks the super classes and keeps only their abstract methods. Without it,
    // walks the implemented interfaces and takes all their methods.
    for (JSClass aSuper : myOnlyAbstract ? aClass.getSuperClasses() : aClass.getImplementedInterfaces()) {
      for (JSFunction function : aSuper.getFunctions()) {
        boolean isAbstract = function.getAttributeList() != null && function.getAttributeList().hasModifier(JSAttributeList.ModifierType.ABSTRACT);
        // Nameless functions and names the class already declares are skipped, so applying the fix
        // again adds nothing twice.
        if (function.getName() == null || aClass.findFunctionByName(function.getName()) != null || myOnlyAbstract && !isAbstract) continue;
        // A function without a parameter list is written with "()".
        String parameters = function.getParameterList() != null ? function.getParameterList().getText() : "()";
        members.append("\n").append(function.getName()).append(parameters).append(" {\nthrow new Error(\"Method not implemented.\");\n}\n");
      }
    }
    // One before the end is the class's closing brace, so members land inside the body. For "class
    // A {}" (end 10), insertion at 9 gives "class A {\nfoo() {...}\n}".
    int offset = startElement.getTextRange().getEndOffset() - 1;
    // With nothing to add, the file is not touched.
    if (members.length() > 0) JSChangeUtil.replaceText(file, offset, offset, members.toString());
  }
}
