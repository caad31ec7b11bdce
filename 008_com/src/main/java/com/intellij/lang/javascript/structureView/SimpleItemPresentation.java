package com.intellij.lang.javascript.structureView;

import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/** A structure view node's text, location and icon, as given. */
public class SimpleItemPresentation implements ItemPresentation {
  private final String myText;
  private final String myLocation;
  private final Icon myIcon;

  public SimpleItemPresentation(@Nullable String text, @Nullable String location, @Nullable Icon icon) {
    myText = text;
    myLocation = location;
    myIcon = icon;
  }

  @Nullable
  @Override
  public String getPresentableText() {
    return myText;
  }

  @Nullable
  @Override
  public String getLocationString() {
    return myLocation;
  }

  @Nullable
  @Override
  public Icon getIcon(boolean unused) {
    // The same icon whether the node is open or closed.
    return myIcon;
  }
}
