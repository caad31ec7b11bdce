// Stand-in for the host IDE's platform: a text field that completes its text from a provider's items.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

public class TextFieldWithAutoCompletion<T> extends EditorTextField {
  private final TextFieldWithAutoCompletionListProvider<T> myProvider;

  /**
   * showCompletionHint is ignored in this stub; the platform shows a completion hint.
   */
  public TextFieldWithAutoCompletion(Project project, TextFieldWithAutoCompletionListProvider<T> provider, boolean showCompletionHint,
                                     String text) {
    super(text, project);
    myProvider = provider;
  }

  public TextFieldWithAutoCompletionListProvider<T> getProvider() {
    return myProvider;
  }
}
