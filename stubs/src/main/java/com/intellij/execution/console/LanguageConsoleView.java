// Stand-in for the host IDE's platform: a console of a language: its printed history, and an input editor where the user types
// what the console's handler executes.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public interface LanguageConsoleView extends ConsoleView {
  Project getProject();

  String getTitle();

  void setTitle(String title);

  /** The input's file. */
  PsiFile getFile();

  VirtualFile getVirtualFile();

  EditorEx getCurrentEditor();

  EditorEx getConsoleEditor();

  Document getEditorDocument();

  /** The editor showing the printed history. */
  EditorEx getHistoryViewer();

  Language getLanguage();

  void setLanguage(Language language);

  String getPrompt();

  void setPrompt(String prompt);

  ConsoleViewContentType getPromptAttributes();

  void setPromptAttributes(ConsoleViewContentType textAttributes);

  void setInputText(String inputText);

  boolean isEditable();

  void setEditable(boolean editable);

  void setConsoleEditorEnabled(boolean consoleEditorEnabled);

  boolean isConsoleEditorEnabled();
}
