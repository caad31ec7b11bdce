// Stand-in for the host IDE's platform: message and input dialogs. No window is shown here: the answers come from the test
// dialogs set (the host's way for headless runs); with none set, an input dialog is cancelled and a question gets its
// cancelling answer. A "do not ask again" option is told the answer and that the option was left unticked.
package com.intellij.openapi.ui;

import java.awt.Component;
import javax.swing.Icon;

public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;
  public static final String OK_BUTTON = "OK";
  public static final String YES_BUTTON = "Yes";
  public static final String NO_BUTTON = "No";
  public static final String CANCEL_BUTTON = "Cancel";

  /** Answers a question dialog with the index of a button. */
  public interface TestDialog {
    int show(String message);
  }

  /** Answers an input dialog with the text typed (null: cancelled). */
  public interface TestInputDialog {
    String show(String message);
  }

  private static volatile TestDialog ourTestDialog;
  private static volatile TestInputDialog ourTestInputDialog;

  public static TestDialog setTestDialog(TestDialog dialog) {
    TestDialog old = ourTestDialog;
    ourTestDialog = dialog;
    return old;
  }

  public static TestInputDialog setTestInputDialog(TestInputDialog dialog) {
    TestInputDialog old = ourTestInputDialog;
    ourTestInputDialog = dialog;
    return old;
  }

  /**
   * Null in this stub, as are the error and warning icons; the platform returns its own icon for
   * each kind.
   */
  public static Icon getQuestionIcon() { return null; }

  public static Icon getErrorIcon() { return null; }

  public static String showInputDialog(String message, String title, Icon icon, String initialValue, InputValidator validator) {
    TestInputDialog dialog = ourTestInputDialog;
    String answer = dialog == null ? null : dialog.show(message);
    // The dialog's OK button stays disabled while the validator rejects the text.
    if (answer != null && validator != null && !(validator.checkInput(answer) && validator.canClose(answer))) return null;
    return answer;
  }

  public static String showInputDialog(com.intellij.openapi.project.Project project, String message, String title, Icon icon,
                                       String initialValue, InputValidator validator) {
    return showInputDialog(message, title, icon, initialValue, validator);
  }

  public static String showInputDialog(Component parent, String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return showInputDialog(message, title, icon, initialValue, validator);
  }

  private static int answer(String message, int cancelling, DialogWrapper.DoNotAskOption doNotAskOption) {
    TestDialog dialog = ourTestDialog;
    int exitCode = dialog == null ? cancelling : dialog.show(message);
    if (doNotAskOption != null && doNotAskOption.canBeHidden() && (exitCode != cancelling || doNotAskOption.shouldSaveOptionsOnCancel())) {
      doNotAskOption.setToBeShown(true, exitCode);
    }
    return exitCode;
  }

  public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon,
                                       DialogWrapper.DoNotAskOption doNotAskOption) {
    return answer(message, CANCEL, doNotAskOption);
  }

  public static int showYesNoDialog(String message, String title, String yesText, String noText, Icon icon,
                                    DialogWrapper.DoNotAskOption doNotAskOption) {
    return answer(message, NO, doNotAskOption);
  }

  public static int showYesNoDialog(String message, String title, String yesText, String noText, Icon icon) {
    return answer(message, NO, null);
  }

  public static int showYesNoDialog(com.intellij.openapi.project.Project project, String message, String title, Icon icon) {
    return answer(message, NO, null);
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    return answer(message, NO, null);
  }

  /** A question with three buttons: the index of the button pressed (the third one cancels). */
  public static int showYesNoCancelDialog(Component parent, String message, String title, String yesText, String noText, String cancelText,
                                          Icon icon) {
    return answer(message, CANCEL, null);
  }

  /** A message with the buttons: the index of the button pressed, or -1 when closed. */
  public static int showDialog(com.intellij.openapi.project.Project project, String message, String title, String[] options,
                               int defaultOptionIndex, Icon icon) {
    return answer(message, -1, null);
  }

  public static int showYesNoDialog(com.intellij.openapi.project.Project project, String message, String title, String yesText,
                                    String noText, Icon icon) {
    return answer(message, NO, null);
  }

  public static String showInputDialog(com.intellij.openapi.project.Project project, String message, String title, Icon icon) {
    return showInputDialog(message, title, icon, null, null);
  }

  /** An input whose text is not shown as it is typed. */
  public static String showPasswordDialog(com.intellij.openapi.project.Project project, String message, String title, Icon icon) {
    return showInputDialog(message, title, icon, null, null);
  }

  public static Icon getWarningIcon() { return null; }

  public static void showInfoMessage(String message, String title) { answer(message, OK, null); }

  public static void showWarningDialog(com.intellij.openapi.project.Project project, String message, String title) { answer(message, OK, null); }

  public static void showErrorDialog(String message, String title) { answer(message, OK, null); }

  public static void showErrorDialog(java.awt.Component component, String message, String title) { answer(message, OK, null); }

  public static void showErrorDialog(com.intellij.openapi.project.Project project, String message, String title) { answer(message, OK, null); }

  /** A list to choose from: the index of the value chosen, or -1 when cancelled. */
  public static int showChooseDialog(String message, String title, String[] values, String initialValue, Icon icon) {
    TestDialog dialog = ourTestDialog;
    int index = dialog == null ? -1 : dialog.show(message);
    return index >= 0 && index < values.length ? index : -1;
  }

  /** Sets the pane up to show the message (as HTML when it is, else as plain text) in the font of the size, read-only. */
  public static javax.swing.JTextPane configureMessagePaneUi(javax.swing.JTextPane messageComponent, String message,
                                                             com.intellij.util.ui.UIUtil.FontSize fontSize) {
    messageComponent.setContentType(message.startsWith("<html>") ? "text/html" : "text/plain");
    messageComponent.setText(message);
    messageComponent.setEditable(false);
    messageComponent.setFont(com.intellij.util.ui.UIUtil.getFont(fontSize, messageComponent.getFont()));
    return messageComponent;
  }

  /** The component, in a scroll pane when its text is longer than the given columns and lines. */
  public static javax.swing.JComponent wrapToScrollPaneIfNeeded(javax.swing.JComponent component, int columns, int lines) {
    String text = component instanceof javax.swing.text.JTextComponent ? ((javax.swing.text.JTextComponent)component).getText() : "";
    String[] textLines = text.split("\n", -1);
    boolean wide = false;
    for (String line : textLines) wide |= line.length() > columns;
    return wide || textLines.length > lines ? new javax.swing.JScrollPane(component) : component;
  }
}
