// Stand-in for the host IDE's platform: the listeners of a refactoring's run: for an element, the registered providers' listeners
// (refactoring.elementListenerProvider), told together.
package com.intellij.refactoring;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider;

import java.util.ArrayList;
import java.util.List;

public class RefactoringTransaction {
  private static final ExtensionPointName<RefactoringElementListenerProvider> PROVIDERS =
    ExtensionPointName.create("com.intellij.refactoring.elementListenerProvider");

  public RefactoringElementListener getElementListener(PsiElement element) {
    List<RefactoringElementListener> listeners = new ArrayList<>();
    for (RefactoringElementListenerProvider provider : PROVIDERS.getExtensionList()) {
      RefactoringElementListener listener = provider.getListener(element);
      if (listener != null) listeners.add(listener);
    }
    // Listeners are called at once here, unlike the IDE, which holds the calls until commit.
    return new RefactoringElementListener() {
      @Override
      public void elementMoved(PsiElement newElement) { for (RefactoringElementListener l : listeners) l.elementMoved(newElement); }

      @Override
      public void elementRenamed(PsiElement newElement) { for (RefactoringElementListener l : listeners) l.elementRenamed(newElement); }
    };
  }
}
