// Stand-in for the host IDE's platform: an action offered for the element at the caret.
package com.intellij.codeInsight.intention;

public abstract class BaseElementAtCaretIntentionAction extends PsiElementBaseIntentionAction {
}
