/*
 * Quick fix that turns an 'implements' reference list into the matching 'extends' list. applyFix
 * takes the text after the implements keyword, parses it as the extends clause of a throwaway
 * TypeScript interface, and puts that interface's extends list in place of the original. If any
 * step yields null, the code is left unchanged.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSReplaceImplementsExtendsKeyword extends FixAndIntentionAction  {

  public JSReplaceImplementsExtendsKeyword(@NotNull JSReferenceList referenceList) {
    registerElementRefForFix(referenceList, null);
  }

  @Override
  @Nls
  @NotNull
  public String getName() {
    return JSBundle.message("replace.implements.keyword.fix.name");
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }

  @Override
  protected void applyFix(Project project, PsiElement list, PsiFile file, Editor editor) {
    if (list == null) {
      return;
    }
    String listText = list.getText();
    if (listText == null) {
      return;
    }
    // Only the implements keyword is looked for, and a list without it is left alone.
    ASTNode implementsKeyword = list.getNode().findChildByType(JSTokenTypes.IMPLEMENTS_KEYWORD);
    if (implementsKeyword == null) {
      return;
    }
    // everything after the 'implements' keyword, reused as the extends list of a dummy interface
    String classNameList = listText.substring(implementsKeyword.getPsi().getStartOffsetInParent() + implementsKeyword.getTextLength());
    // For the list 'implements B, C' the parsed text is 'interface A extends  B, C {}', with the
    // leading space of the tail kept; the name A goes away with the dummy interface.
    ASTNode interface_ = JSChangeUtil.createStatementFromText(project, "interface A extends " + classNameList + " {}", JavaScriptSupportLoader.TYPESCRIPT);
    if (interface_ == null) {
      return;
    }
    // The cast relies on the text built above always parsing as a TypeScript interface.
    JSReferenceList referenceList = ((TypeScriptInterface)interface_.getPsi()).getExtendsList();
    if (referenceList == null) {
      return;
    }
    // The new extends list takes the place of the whole original list, keyword included.
    list.replace(referenceList);
  }

}
