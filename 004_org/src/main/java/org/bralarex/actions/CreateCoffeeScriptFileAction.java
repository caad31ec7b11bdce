/*
 * Adds a New CoffeeScript File action that creates a file from a template, offering a plain file
 * kind and a class kind in the dialog and showing the CoffeeScript file type icon. DumbAware lets
 * it run while indexing.
 */
package org.bralarex.actions;

import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.ide.actions.CreateFileFromTemplateDialog;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import org.bralarex.file.CoffeeScriptFileType;
import org.jetbrains.annotations.NotNull;

public class CreateCoffeeScriptFileAction extends CreateFileFromTemplateAction implements DumbAware {
  public CreateCoffeeScriptFileAction() {
    super("CoffeeScript File", "Creates a CoffeeScript file", CoffeeScriptFileType.COFFEE_SCRIPT_FILE_TYPE.getIcon());
  }

  @Override
  protected void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder) {
    // The third argument of each kind is the template name used to create the file.
    builder.setTitle("New CoffeeScript File")
            .addKind("CoffeeScript File", CoffeeScriptFileType.COFFEE_SCRIPT_FILE_TYPE.getIcon(), "CoffeeScript File")
            .addKind("CoffeeScript Class", CoffeeScriptFileType.COFFEE_SCRIPT_FILE_TYPE.getIcon(), "CoffeeScript Class");
  }

  @Override
  protected String getActionName(PsiDirectory directory, @NotNull String newName, String templateName) {
    return "Create CoffeeScript file " + newName;
  }
}
