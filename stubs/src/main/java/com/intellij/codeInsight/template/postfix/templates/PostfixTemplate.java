// Stand-in for the host IDE's platform: a postfix template: typed as ".KEY" after an expression, it is expanded (action
// ExpandLiveTemplateByTab) where it applies.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public abstract class PostfixTemplate {
  private final String myPresentableName;
  private final String myKey;
  private final String myExample;

  protected PostfixTemplate(String name, String example) {
    this(name, "." + name, example);
  }

  protected PostfixTemplate(String presentableName, String key, String example) {
    myPresentableName = presentableName;
    myKey = key;
    myExample = example;
  }

  public String getPresentableName() { return myPresentableName; }

  /** What is typed after the expression: "." and the name. */
  public String getKey() { return myKey; }

  public String getExample() { return myExample; }

  /** Whether the template applies to the element before the key (the key taken out of the document, the offset where it was). */
  public abstract boolean isApplicable(PsiElement context, Document copyDocument, int newOffset);

  public abstract void expand(PsiElement context, Editor editor);
}
