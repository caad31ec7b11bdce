// Stand-in for the host IDE's platform: how an item of the completion list is shown: icon, text (bold, struck out), tail and type text.
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

public class LookupElementPresentation {
  private Icon myIcon;
  private Icon myTypeIcon;
  private String myItemText;
  private String myTailText;
  private String myTypeText;
  private boolean myBold;
  private boolean myStrikeout;
  private boolean myTailGrayed;
  private boolean myTypeGrayed;
  private boolean myUnderlined;

  public void setIcon(Icon icon) { myIcon = icon; }
  public Icon getIcon() { return myIcon; }
  public void setItemText(String text) { myItemText = text; }
  public String getItemText() { return myItemText; }
  public void setTailText(String text) { setTailText(text, false); }
  public void setTailText(String text, boolean grayed) { myTailText = text; myTailGrayed = grayed; }
  public void appendTailText(String text, boolean grayed) { myTailText = (myTailText == null ? "" : myTailText) + text; myTailGrayed = grayed; }
  public String getTailText() { return myTailText; }
  public boolean isTailGrayed() { return myTailGrayed; }
  public void setTypeText(String text) { myTypeText = text; }
  public void setTypeText(String text, Icon icon) { myTypeText = text; myTypeIcon = icon; }
  public String getTypeText() { return myTypeText; }
  public Icon getTypeIcon() { return myTypeIcon; }
  public void setTypeGrayed(boolean grayed) { myTypeGrayed = grayed; }
  public boolean isTypeGrayed() { return myTypeGrayed; }
  public void setItemTextBold(boolean bold) { myBold = bold; }
  public boolean isItemTextBold() { return myBold; }
  public void setStrikeout(boolean strikeout) { myStrikeout = strikeout; }
  public boolean isStrikeout() { return myStrikeout; }
  public void setItemTextUnderlined(boolean underlined) { myUnderlined = underlined; }
  public boolean isItemTextUnderlined() { return myUnderlined; }
  /** Whether the item is shown for real (not only measured). */
  public boolean isReal() { return true; }

  /** The text, tail, type text and marks, as the list shows them. */
  @Override
  public String toString() {
    return (myItemText == null ? "" : myItemText) + (myTailText != null ? myTailText : "") + (myTypeText != null ? "  " + myTypeText : "") +
           (myBold ? " (bold)" : "") + (myStrikeout ? " (struck out)" : "");
  }
}
