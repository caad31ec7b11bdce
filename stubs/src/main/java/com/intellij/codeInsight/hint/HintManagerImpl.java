// Stand-in for the host IDE's platform: the hint manager with hints made by the caller.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.LightweightHint;

public class HintManagerImpl extends HintManager {
  public static HintManagerImpl getInstanceImpl() { return (HintManagerImpl)getInstance(); }

  /** Shows the hint over the range; accepting it runs the action. */
  public void showQuestionHint(Editor editor, int offset1, int offset2, LightweightHint hint, QuestionAction action, short constraint) {
    hint.show();
    // Range and constraint are ignored here, unlike IntelliJ.
    myQuestionAction = action;
  }
}
