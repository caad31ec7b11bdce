/*
 * Shows a dialog where the user picks which top-level members of an ES6 module or file to move and
 * types a target file path, which it can create. The constructor puts a member selection table and
 * a visibility panel into the inherited center panel. doAction checks the input, turns the target
 * path into a PsiFile and runs the processor built by createProcessor on the selected members. The
 * checks run in this order: a non-empty selection, a non-empty path that differs from the source
 * field, an existing or newly created file, then a language compatible with the source. When the
 * processor finishes, its callback may open the first moved element and notifies the optional
 * MoveCallback.
 */
package com.intellij.lang.ecmascript6.refactoring;

import com.intellij.ide.util.EditorHelper;
import com.intellij.lang.Language;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.refactoring.ui.JSVisibilityPanel;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.ui.MemberSelectionPanelBase;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6MoveModuleMembersDialog extends ES6MoveSymbolDialog {
  private final ES6ModuleMemberSelectionTable mySelectionTable;
  /**
   * Source of the members: passed to the processor, used for the language check and to resolve the
   * target through its PsiManager.
   */
  @NotNull private final PsiElement mySourceModuleOrFile;
  /**
   * Only invoked from the processor's completion callback, and only when non-null.
   */
  @Nullable private final MoveCallback myMoveCallback;
  private final JSVisibilityPanel myVisibilityPanel;

  public ES6MoveModuleMembersDialog(
    @NotNull Project project,
    @NotNull String fromPath,
    @NotNull String toPath,
    @NotNull Collection<JSQualifiedNamedElement> selectedElements,
    @NotNull PsiElement sourceModuleOrFile,
    @Nullable MoveCallback moveCallback
  ) {
    super(project, fromPath, toPath, sourceModuleOrFile);
    mySourceModuleOrFile = sourceModuleOrFile;
    myMoveCallback = moveCallback;
    setTitle(JSBundle.message("es6.move.module.members.refactoring.name"));

    ES6ModuleMemberInfoModel memberInfoModel = new ES6ModuleMemberInfoModel(sourceModuleOrFile);
    List<ES6ModuleMemberInfo> moduleMembers = ES6ModuleMemberInfo.getModuleMembers(sourceModuleOrFile, selectedElements);
    mySelectionTable = new ES6ModuleMemberSelectionTable(moduleMembers, memberInfoModel);
    // The model listens to the table, and the explicit change event below seeds it with the
    // initial member list before the dialog is shown.
    mySelectionTable.addMemberInfoChangeListener(memberInfoModel);
    //noinspection unchecked
    memberInfoModel.memberInfoChanged(new MemberInfoChange<>(moduleMembers));
    mySelectionTable.setShowColumns(false);
    // The viewport is 400 pixels wide and tall enough for about eight rows.
    mySelectionTable.setPreferredScrollableViewportSize(new Dimension(400, mySelectionTable.getRowHeight() * 8));
    myCenterPanel.add(new MemberSelectionPanelBase("Members to move", mySelectionTable), BorderLayout.CENTER);

    myVisibilityPanel = new JSVisibilityPanel();
    myVisibilityPanel.configureOptions(true, true, false, false, false, false);
    // Defaults to "escalate". doAction reads this value even when the panel is hidden, so
    // non-external sources still move with escalation on.
    myVisibilityPanel.setVisibility("escalate");
    myVisibilityPanel.setVisible(ES6PsiUtil.isExternalModule(sourceModuleOrFile));
    myCenterPanel.add(myVisibilityPanel, BorderLayout.EAST);
    // init() comes after every component has been added to the center panel.
    init();
  }

  public String getSelectedVisibility() {
    return myVisibilityPanel.getVisibility();
  }

  /**
   * Maps the checked rows back to their PSI members, giving an empty list when nothing is checked.
   */
  public List<JSQualifiedNamedElement> getSelectedElements() {
    return ContainerUtil.map(mySelectionTable.getSelectedMemberInfos(), info -> info.getMember());
  }

  @Override
  protected void doAction() {
    String errorMessage = validateData();
    // On a validation message the error is shown and the method returns before super.doAction is
    // reached.
    if (!StringUtil.isEmpty(errorMessage)) {
      CommonRefactoringUtil.showErrorMessage(JSBundle.message("es6.move.module.members.refactoring.name"), errorMessage, null, myProject);
      return;
    }
    PsiFile toModule = getToModule();
    // Can be null after a declined creation prompt: validateData returns "", which counts as empty
    // above, and the file still doesn't exist, so the method returns silently.
    if (toModule == null) return;
    try {
      // Escalation is requested only when the panel's value equals "escalate".
      invokeRefactoring(createProcessor(toModule, getSelectedElements(), "escalate".equals(getSelectedVisibility())));
    }
    catch (IncorrectOperationException e) {
      CommonRefactoringUtil.showErrorMessage(
        RefactoringBundle.message("error.title"), e.getMessage(), null, myProject);
    }
    // Reached both after a successful run and after an IncorrectOperationException has been
    // reported.
    super.doAction();
  }

  @NotNull
  public BaseRefactoringProcessor createProcessor(
    @NotNull PsiFile toModule,
    @NotNull List<JSQualifiedNamedElement> elements,
    boolean escalateVisibility
  ) {
    ES6MoveModuleMembersProcessor processor = new ES6MoveModuleMembersProcessor(elements, toModule, mySourceModuleOrFile,
                                                                                escalateVisibility, newElements -> {
      // newElements are the moved elements in their new place, and only the first one is opened.
      if (isOpenInEditor()) {
        JSQualifiedNamedElement firstItem = ContainerUtil.getFirstItem(newElements);
        if (firstItem != null) EditorHelper.openInEditor(firstItem);
      }
      if (myMoveCallback != null) {
        myMoveCallback.refactoringCompleted();
      }
    });
    return processor;
  }

  @Nullable
  private String validateData() {
    if (getSelectedElements().isEmpty()) {
      return JSBundle.message("es6.move.module.members.refactoring.dialog.error.no.selected.items");
    }
    // The module path is the raw text of the target field.
    String modulePath = getModuleString();
    if (StringUtil.isEmpty(modulePath)) {
      return JSBundle.message("es6.move.module.members.refactoring.dialog.error.incorrect.module");
    }
    // A plain text comparison, so two different spellings of the same file are not caught here.
    if (StringUtil.equals(myFromField.getText(), modulePath)) {
      return JSBundle.message("es6.move.module.members.refactoring.dialog.error.modules.same");
    }
    Ref<String> error = Ref.create();
    // The file creation runs inside a named command. If it throws IncorrectOperationException, the
    // error is shown, error stays null and the checks continue.
    CommandProcessor.getInstance().executeCommand(myProject, () -> {
      try {
        error.set(checkOrCreateFile(myProject, modulePath, getTitle()));
      }
      catch (IncorrectOperationException e) {
        CommonRefactoringUtil.showErrorMessage(getTitle(), e.getMessage(), null, myProject);
      }
    }, JSBundle.message("es6.move.module.members.refactoring.create.file"), null);
    // Either a message, or "" when the user declined to create the file.
    if (error.get() != null) return error.get();
    PsiFile toModule = getToModule();
    // No resolvable target means nothing more to check, and doAction stops on its own null check.
    if (toModule == null) return null;
    Language toModuleLanguage = toModule.getLanguage();
    Language fromLanguage = mySourceModuleOrFile.getLanguage();
    // isKindOf lets a target in a dialect derived from the source language pass.
    if (!toModuleLanguage.isKindOf(fromLanguage)) {
      return "Target module has incompatible language";
    }
    return null;
  }

  @Nullable
  public static String checkOrCreateFile(@NotNull Project project, @NotNull String path, @NotNull String messageTitle) {
    path = FileUtil.toSystemIndependentName(path);
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(path);
    if (virtualFile != null) return null;
    // For example, "src/util.js" gives name "util.js" and directory "src", while "src/util" is
    // rejected because it has no extension.
    String toFileName = VfsUtil.extractFileName(path);
    String dirPath = VfsUtil.getParentDir(path);
    // Here we do not allow entering directory as a path. Need to enter also file name
    if (dirPath == null || toFileName == null || StringUtil.isEmpty(FileUtilRt.getExtension(toFileName))) {
      return JSBundle.message("es6.move.module.members.refactoring.dialog.error.incorrect.module");
    }
    int create =
      Messages.showYesNoDialog(project, JSBundle.message("es6.move.module.members.refactoring.create.file.message", toFileName),
                               messageTitle, Messages.getQuestionIcon());
    if (create == Messages.YES) {
      try {
        // The changes to the virtual file system run in a write action. createDirectories makes
        // any missing parent folders before the empty file is added.
        WriteAction.run(() -> {
          VirtualFile newDir = VfsUtil.createDirectories(dirPath);
          newDir.createChildData(project, toFileName);
        });
      }
      catch (IOException e) {
        // The IOException is rethrown unchecked with its message kept.
        throw new RuntimeException(e.getMessage(), e);
      }
    }
    else {
      return "";
    }
    return null;
  }

  @Nullable
  private PsiFile getToModule() {
    String modulePath = getModuleString();
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(modulePath);
    if (virtualFile == null) return null;
    // The lookup goes through the source element's PsiManager, so the file comes from the same
    // project.
    return mySourceModuleOrFile.getManager().findFile(virtualFile);
  }

  public String getModuleString() {
    return myModuleField.getText();
  }

  @Nullable
  @Override
  protected String getHelpId() {
    return "refactoring.javascript.move.symbol";
  }

}
