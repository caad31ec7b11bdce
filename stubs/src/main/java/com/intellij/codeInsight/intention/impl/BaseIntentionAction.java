// Stand-in for the host IDE's platform: an action at the caret whose text is set by the action itself.
package com.intellij.codeInsight.intention.impl;

import com.intellij.codeInsight.intention.IntentionAction;

public abstract class BaseIntentionAction implements IntentionAction {
  private String myText = "";

  @Override
  public String getText() { return myText; }

  protected void setText(String text) { myText = text; }
}
