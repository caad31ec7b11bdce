// Stand-in for the host IDE's platform: something to go to, with the text of the action going there.
package com.intellij.pom;

public interface NavigatableWithText extends Navigatable {
  String getNavigateActionText(boolean focusEditor);
}
