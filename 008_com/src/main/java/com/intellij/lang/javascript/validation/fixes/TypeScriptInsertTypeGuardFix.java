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

/** Guards the use of a value by a check of its type: an if statement around the statement, or a conditional expression; negated for a null check. */
public class TypeScriptInsertTypeGuardFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myType;
  private final com.intellij.lang.javascript.highlighting.TypeGuardSurroundKind mySurroundKind;
  private final boolean myNegation;
  private final boolean myAllowSimplify;

  public TypeScriptInsertTypeGuardFix(PsiElement element, JSType type, com.intellij.lang.javascript.highlighting.TypeGuardSurroundKind surroundKind, String discriminatedPropertyName, boolean negation, boolean allowSimplify) {
    super(element);
    myType = type.getTypeText();
    mySurroundKind = surroundKind;
    myNegation = negation;
    myAllowSimplify = allowSimplify;
  }

  @Override
  public String getText() {
    return JSBundle.message(mySurroundKind == com.intellij.lang.javascript.highlighting.TypeGuardSurroundKind.Ternary ? "typescript.fix.insert.type.guard.ternary" : "typescript.fix.insert.type.guard.if", myType);
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("typescript.fix.insert.type.guard.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    String value = startElement.getText();
    // With negation the check is the value itself where simplifying is allowed, else "value !=
    // null". Without negation, the names typeof can yield get a typeof test and any other type
    // gets instanceof. For value "x", type "string" gives typeof x === "string"; type "Foo" gives
    // x instanceof Foo.
    String check = myNegation ? (myAllowSimplify ? value : value + " != null")
                   : java.util.Arrays.asList("string", "number", "boolean", "symbol", "bigint", "undefined", "object", "function").contains(myType)
                     ? "typeof " + value + " === \"" + myType + "\"" : value + " instanceof " + myType;
    if (mySurroundKind == com.intellij.lang.javascript.highlighting.TypeGuardSurroundKind.Ternary) {
      // Only the value's own range is replaced, so the enclosing expression stays. The parentheses
      // keep the conditional one operand there, and a failed check yields undefined.
      JSChangeUtil.replaceText(file, startElement.getTextRange().getStartOffset(), startElement.getTextRange().getEndOffset(), "(" + check + " ? " + value + " : undefined)");
      return;
    }
    // The if form wraps the nearest enclosing statement; with none, the file is left unchanged.
    JSStatement statement = PsiTreeUtil.getParentOfType(startElement, JSStatement.class);
    if (statement == null) return;
    // The statement's text is copied as it is between the braces.
    JSChangeUtil.replaceText(file, statement.getTextRange().getStartOffset(), statement.getTextRange().getEndOffset(), "if (" + check + ") {\n" + statement.getText() + "\n}");
  }
}
