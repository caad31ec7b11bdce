// Stand-in for the host IDE's platform: the appearance settings, with only the members the parts call.
package com.intellij.ide.ui;

public class UISettings {
  private static final UISettings ourInstance = new UISettings();
  public static final UISettings instance = ourInstance;
  /** The scale of the default font (none here). */
  public static final float defFontScale = 1f;
  private boolean myPresentationMode;
  private int myPresentationModeFontSize = 24;

  public static UISettings getInstance() { return ourInstance; }

  public boolean getPresentationMode() { return myPresentationMode; }
  public void setPresentationMode(boolean value) { myPresentationMode = value; }
  public int getPresentationModeFontSize() { return myPresentationModeFontSize; }
  public void setPresentationModeFontSize(int value) { myPresentationModeFontSize = value; }
}
