// Stand-in for the host IDE's platform: the popup that lets the user pick the expression (or type) an introduce refactoring
// works on. Here the choice is a question with the candidates numbered from 0 (their texts by the renderer); the answer (the
// number) is handed to the callback, no answer (cancel) calls nothing; a single candidate is taken without asking.
package com.intellij.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import java.util.List;

public final class IntroduceTargetChooser {
  private IntroduceTargetChooser() { }

  public static <T extends PsiElement> void showChooser(Editor editor, List<T> expressions, Pass<T> callback,
                                                        Function<T, String> renderer) {
    showChooser(editor, expressions, callback, renderer, "Expressions");
  }

  public static <T extends PsiElement> void showChooser(Editor editor, List<? extends T> expressions, Pass<? super T> callback,
                                                        Function<? super T, String> renderer, String title) {
    if (expressions.size() == 1) {
      // a single candidate is taken without asking, as the popup does
      callback.pass(expressions.get(0));
      return;
    }
    String[] values = new String[expressions.size()];
    StringBuilder question = new StringBuilder(title);
    for (int i = 0; i < values.length; i++) {
      values[i] = renderer.fun(expressions.get(i));
      question.append("\n  ").append(i).append(": ").append(values[i]);
    }
    int index = Messages.showChooseDialog(question.toString(), title, values, values.length > 0 ? values[0] : null, null);
    if (index >= 0) callback.pass(expressions.get(index));
  }
}
