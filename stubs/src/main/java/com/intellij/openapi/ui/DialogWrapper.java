// Stand-in for the host IDE's platform: a dialog; here only its "do not ask again" option.
package com.intellij.openapi.ui;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  /** The "do not ask again" check box of a question dialog. */
  public interface DoNotAskOption {
    boolean isToBeShown();
    void setToBeShown(boolean toBeShown, int exitCode);
    boolean canBeHidden();
    boolean shouldSaveOptionsOnCancel();
    String getDoNotShowMessage();

    abstract class Adapter implements DoNotAskOption {
      public abstract void rememberChoice(boolean isSelected, int exitCode);

      @Override public boolean isToBeShown() { return true; }
      @Override public void setToBeShown(boolean toBeShown, int exitCode) { rememberChoice(!toBeShown, exitCode); }
      @Override public boolean canBeHidden() { return true; }
      @Override public boolean shouldSaveOptionsOnCancel() { return false; }
      @Override public String getDoNotShowMessage() { return "Do not ask again"; }
    }
  }
}
