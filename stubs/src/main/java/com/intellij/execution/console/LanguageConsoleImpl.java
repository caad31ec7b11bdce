// Stand-in for the host IDE's platform: a language console: the printed history (the console view's document and editor) and the
// input editor of the console's file (its helper: project, file, title, language).
package com.intellij.execution.console;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;

public class LanguageConsoleImpl extends ConsoleViewImpl implements LanguageConsoleView {
  private final Helper myHelper;
  private final ConsoleExecutionEditor myConsoleExecutionEditor;

  public LanguageConsoleImpl(Helper helper) {
    super(helper.project);
    myHelper = helper;
    myConsoleExecutionEditor = new ConsoleExecutionEditor(helper);
    Disposer.register(this, myConsoleExecutionEditor);
  }

  public LanguageConsoleImpl(Project project, String title, Language language) {
    this(new Helper(project, new LightVirtualFile(title, language, "")));
  }

  @Override public Project getProject() { return myHelper.project; }
  @Override public String getTitle() { return myHelper.getTitle(); }
  @Override public void setTitle(String title) { myHelper.setTitle(title); }
  @Override public PsiFile getFile() { return myHelper.getFile(); }
  @Override public VirtualFile getVirtualFile() { return myHelper.virtualFile; }
  @Override public EditorEx getCurrentEditor() { return myConsoleExecutionEditor.getCurrentEditor(); }
  @Override public EditorEx getConsoleEditor() { return myConsoleExecutionEditor.getEditor(); }
  @Override public Document getEditorDocument() { return myConsoleExecutionEditor.getDocument(); }
  @Override public EditorEx getHistoryViewer() { return getEditor(); }
  @Override public Language getLanguage() { return myHelper.getLanguage(); }
  @Override public void setLanguage(Language language) { myHelper.setLanguage(language); }
  @Override public String getPrompt() { return myConsoleExecutionEditor.getPrompt(); }
  @Override public void setPrompt(String prompt) { myConsoleExecutionEditor.setPrompt(prompt); }
  @Override public ConsoleViewContentType getPromptAttributes() { return myConsoleExecutionEditor.getPromptAttributes(); }
  @Override public void setPromptAttributes(ConsoleViewContentType textAttributes) { myConsoleExecutionEditor.setPromptAttributes(textAttributes); }
  @Override public boolean isEditable() { return myConsoleExecutionEditor.isEditable(); }
  @Override public void setEditable(boolean editable) { myConsoleExecutionEditor.setEditable(editable); }
  @Override public void setConsoleEditorEnabled(boolean enabled) { myConsoleExecutionEditor.setEnabled(enabled); }
  @Override public boolean isConsoleEditorEnabled() { return myConsoleExecutionEditor.isEnabled(); }

  @Override
  public void setInputText(String inputText) {
    Document document = getEditorDocument();
    com.intellij.util.DocumentUtil.writeInRunUndoTransparentAction(() -> document.setText(inputText));
  }

  /** What a console is made of: its project and input file (with the file's title and language). */
  public static class Helper {
    public final Project project;
    public final VirtualFile virtualFile;
    private String myTitle;
    private Language myLanguage;

    public Helper(Project project, VirtualFile virtualFile) {
      this.project = project;
      this.virtualFile = virtualFile;
      myTitle = virtualFile.getName();
      myLanguage = virtualFile instanceof LightVirtualFile ? ((LightVirtualFile)virtualFile).getLanguage() : null;
    }

    public Project getProject() { return project; }

    public VirtualFile getVirtualFile() { return virtualFile; }

    public String getTitle() { return myTitle; }

    public void setTitle(String title) { myTitle = title; }

    public Language getLanguage() { return myLanguage; }

    public void setLanguage(Language language) { myLanguage = language; }

    /** The input's file (null when its language has no parser here). */
    public PsiFile getFile() { return PsiManager.getInstance(project).findFile(virtualFile); }

    public PsiFile getFileSafe() { return getFile(); }

    public Document getDocument() { return FileDocumentManager.getInstance().getDocument(virtualFile); }

    /** Sets the input editor up (as the console's language wants). */
    public void setupEditor(EditorEx editor) { }
  }
}
