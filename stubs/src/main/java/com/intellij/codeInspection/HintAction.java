// Stand-in for the host IDE's platform: an action that can also be offered as a hint (a popup) at the caret.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;

public interface HintAction extends IntentionAction {
  /** Shows the hint; true when one was shown. */
  boolean showHint(Editor editor);
}
