// Stand-in for the host IDE's platform: opens completion or parameter info by itself while typing. Headless there is no popup:
// the project's controller keeps what was asked last (the start's typing prints it).
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Map;
import java.util.WeakHashMap;

public class AutoPopupController {
  private static final Map<Project, AutoPopupController> ourControllers = new WeakHashMap<>();

  private String myLastPopup;

  public static synchronized AutoPopupController getInstance(Project project) {
    return ourControllers.computeIfAbsent(project, p -> new AutoPopupController());
  }

  public void autoPopupMemberLookup(Editor editor, com.intellij.openapi.util.Condition<? super com.intellij.psi.PsiFile> condition) {
    myLastPopup = "completion at " + editor.getCaretModel().getOffset();
  }

  public void autoPopupParameterInfo(Editor editor, PsiElement highlightedMethod) {
    myLastPopup = "parameter info at " + editor.getCaretModel().getOffset();
  }

  /** What was asked to pop up last (then forgotten), or null. */
  public String takeLastPopup() {
    String popup = myLastPopup;
    myLastPopup = null;
    return popup;
  }
}
