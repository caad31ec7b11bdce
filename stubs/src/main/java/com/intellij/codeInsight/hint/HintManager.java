// Stand-in for the host IDE's platform: shows hints in editors. A question hint keeps its action until the user accepts
// it; headless here, the last question hint's action is kept and run by acceptQuestionHint.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

public class HintManager {
  private static final HintManagerImpl ourInstance = new HintManagerImpl();

  public static HintManager getInstance() { return ourInstance; }

  protected QuestionAction myQuestionAction;

  /** Shows a question hint with the text over the range; accepting it runs the action. */
  public void showQuestionHint(Editor editor, String text, int offset1, int offset2, QuestionAction action) {
    // Nothing is shown here and the text and range are ignored, unlike IntelliJ.
    myQuestionAction = action;
  }

  /** Runs the action of the shown question hint (as the user accepting it does); whether it did something. */
  public boolean acceptQuestionHint() {
    QuestionAction action = myQuestionAction;
    myQuestionAction = null;
    return action != null && action.execute();
  }
}
