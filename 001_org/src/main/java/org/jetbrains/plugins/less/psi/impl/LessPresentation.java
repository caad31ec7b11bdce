package org.jetbrains.plugins.less.psi.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * How a variable or mixin is shown in "go to" lists: its name, and its file's name as the location.
 */
final class LessPresentation implements ItemPresentation {
  private final String myText;
  private final PsiFile myFile;
  private final Icon myIcon;

  /**
   * The file may be null, and then the location is null. The icon is null for variables.
   */
  LessPresentation(@NotNull String text, PsiFile file, Icon icon) {
    myText = text;
    myFile = file;
    myIcon = icon;
  }

  @Override
  public String getPresentableText() {
    return myText;
  }

  @Override
  public String getLocationString() {
    return myFile == null ? null : myFile.getName();
  }

  @Override
  public Icon getIcon(boolean unused) {
    // The same icon is given regardless of the flag.
    return myIcon;
  }
}
