// Stand-in for the host IDE's CSS plug-in: how a named style sheet element is shown in lists: its name, its file and its icon.
package com.intellij.psi.css.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssNamedElement;

import javax.swing.Icon;

public class CssNamedItemPresentation implements ItemPresentation {
  private final CssNamedElement myElement;

  public CssNamedItemPresentation(CssNamedElement element) { myElement = element; }

  @Override
  public String getPresentableText() { return myElement.getName(); }

  @Override
  public String getLocationString() {
    PsiFile file = myElement.getContainingFile();
    return file == null ? null : file.getName();
  }

  @Override
  public Icon getIcon(boolean unused) { return myElement.getIcon(0); }
}
