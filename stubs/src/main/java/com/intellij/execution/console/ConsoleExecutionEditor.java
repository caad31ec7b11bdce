// Stand-in for the host IDE's platform: a console's input editor (on the console's input file), its prompt, whether it takes input.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ConsoleExecutionEditor implements Disposable {
  private final LanguageConsoleImpl.Helper myHelper;
  private final EditorEx myEditor;
  private final JPanel myComponent = new JPanel();
  private String myPrompt = "> ";
  private ConsoleViewContentType myPromptAttributes = ConsoleViewContentType.USER_INPUT;
  private boolean myEditable = true;
  private boolean myEnabled = true;

  public ConsoleExecutionEditor(LanguageConsoleImpl.Helper helper) {
    myHelper = helper;
    Document document = helper.getDocument();
    myEditor = new EditorImpl(document == null ? new DocumentImpl("") : document, helper.project);
  }

  public void initComponent() {
    myComponent.add(myEditor.getContentComponent());
  }

  public EditorEx getEditor() { return myEditor; }

  public EditorEx getCurrentEditor() { return myEditor; }

  public JComponent getComponent() { return myComponent; }

  public VirtualFile getVirtualFile() { return myHelper.virtualFile; }

  public Document getDocument() { return myEditor.getDocument(); }

  public String getPrompt() { return myPrompt; }

  public void setPrompt(String prompt) { myPrompt = prompt; }

  public ConsoleViewContentType getPromptAttributes() { return myPromptAttributes; }

  public void setPromptAttributes(ConsoleViewContentType attributes) { myPromptAttributes = attributes; }

  public boolean isEditable() { return myEditable; }

  public void setEditable(boolean editable) { myEditable = editable; }

  boolean isEnabled() { return myEnabled; }

  void setEnabled(boolean enabled) { myEnabled = enabled; }

  /**
   * Releases nothing in this stub; the platform's releases the input editor here.
   */
  @Override
  public void dispose() { }
}
