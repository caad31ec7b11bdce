// Stand-in for the host IDE's platform: the base of "New ... File" actions. The folder is the one selected (the file's folder for a
// file); the dialog the action builds asks for the name and the kind, and the file is made from the kind's internal template
// (NAME: the name typed) in a write command, then opened.
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import javax.swing.Icon;

public abstract class CreateFileFromTemplateAction extends AnAction {
  protected CreateFileFromTemplateAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected abstract void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

  protected abstract String getActionName(PsiDirectory directory, String newName, String templateName);

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && getDirectory(e) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    PsiDirectory directory = getDirectory(e);
    if (project == null || directory == null) return;
    CreateFileFromTemplateDialog.Builder builder = CreateFileFromTemplateDialog.createDialog(project);
    buildDialog(project, directory, builder);
    String[] chosen = builder.show();
    if (chosen == null) return;
    PsiFile[] created = new PsiFile[1];
    WriteCommandAction.writeCommandAction(project).withName(getActionName(directory, chosen[0], chosen[1]))
      .run(() -> created[0] = createFile(chosen[0], chosen[1], directory));
    if (created[0] != null) FileEditorManager.getInstance(project).openFile(created[0].getVirtualFile(), true);
  }

  protected PsiFile createFile(String name, String templateName, PsiDirectory dir) {
    return createFileFromTemplate(name, FileTemplateManager.getInstance(dir.getProject()).getInternalTemplate(templateName), dir, null, false);
  }

  /** Makes NAME.EXT in the folder with the template's text (NAME put in). */
  public static PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir, String defaultTemplateProperty,
                                               boolean openFile) {
    // defaultTemplateProperty is ignored here, unlike the platform. This stub also only writes the
    // template text to a new file.
    Properties properties = FileTemplateManager.getInstance(dir.getProject()).getDefaultProperties();
    properties.setProperty("NAME", name);
    PsiFile file = dir.createFile(name + "." + template.getExtension());
    try {
      file.getVirtualFile().setBinaryContent(template.getText(properties).getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new com.intellij.util.IncorrectOperationException("Cannot write " + file.getName() + ": " + e.getMessage());
    }
    PsiFile written = PsiManager.getInstance(dir.getProject()).findFile(file.getVirtualFile());
    if (openFile) FileEditorManager.getInstance(dir.getProject()).openFile(written.getVirtualFile(), true);
    return written;
  }

  private static PsiDirectory getDirectory(AnActionEvent e) {
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    if (file != null && !file.isDirectory()) file = file.getParent();
    return file == null || e.getProject() == null ? null : PsiManager.getInstance(e.getProject()).findDirectory(file);
  }
}
