/*
 * Quick fix and intention that installs a missing Node module through the package manager,
 * optionally recording it in package.json as a dependency or dev dependency. Both entry points,
 * invoke and applyFix, lead to applyFixImpl. It filters the candidate package.json files, asks the
 * user to pick one when several remain, then calls invokeAction with that file or with null.
 * invokeAction checks the interpreter, saves package.json when recording, picks the save flag for
 * npm or a yarn-style manager, marks package.json as externally updated and hands the install to
 * NpmPackageInstallerLight with a listener that clears that mark. ModuleElement implementations
 * read the module name on demand from PSI through smart pointers.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.ui.components.JBList;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.packaging.PackageManagementService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstallNodeModuleQuickFix implements LocalQuickFix, IntentionAction, JSModulesQuickFix, Comparable<FileModifier> {

  private final ModuleElement myModuleElement;
  /**
   * When true, package.json is created or saved before the install and a save flag may be passed
   * to the package manager.
   */
  private final boolean myRecordIntoPackageJson;
  private final boolean myInstallAll;
  private final boolean myAsDevDependency;
  /**
   * Copy of the candidate package.json files; it may hold invalid files, which are filtered out
   * only when the fix runs.
   */
  private final List<VirtualFile> myPackageJsonFiles;
  /**
   * Name captured at construction; isAvailable compares it with the current name so the fix is
   * withdrawn if the import text changes after the fix was offered.
   */
  private final String myModuleName;

  public InstallNodeModuleQuickFix(@NotNull ModuleElement module, @NotNull Collection<? extends VirtualFile> virtualFiles) {
    this(module, false, false, false, virtualFiles);
  }

  protected InstallNodeModuleQuickFix(@NotNull ModuleElement module,
                                      boolean addToPackageJsonFile,
                                      boolean installAll,
                                      boolean asDevDependency,
                                      @NotNull Collection<? extends VirtualFile> virtualFiles) {
    myModuleElement = module;
    myModuleName = module.getModuleName();
    myRecordIntoPackageJson = addToPackageJsonFile;
    myInstallAll = installAll;
    myAsDevDependency = asDevDependency;
    myPackageJsonFiles = new ArrayList<>(virtualFiles);
  }

  /**
   * Recording takes priority over install-all, so a fix with both flags set reads as a dependency
   * install; the module name is read live and may be null once the element is gone.
   */
  @Nls
  @NotNull
  @Override
  public String getText() {
    String moduleName = myModuleElement.getModuleName();
    if (myRecordIntoPackageJson) {
      if (myAsDevDependency) {
        return JSBundle.message("node.js.quickfix.install.node.module.with.dev.dependencies.text", moduleName);
      }
      else {
        return JSBundle.message("node.js.quickfix.install.node.module.with.dependencies.text", moduleName);
      }
    } else if (myInstallAll) {
      return NpmManager.getInstance(myModuleElement.getProject()).getNpmInstallPresentableText();
    }
    else {
      return JSBundle.message("node.js.quickfix.install.node.module.text", moduleName);
    }
  }

  @Nls
  @NotNull
  @Override
  public String getName() {
    return getText();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("node.js.quickfix.install.node.module.family.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return StringUtil.equals(myModuleName, myModuleElement.getModuleName());
  }

  @Override
  public final void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    applyFixImpl(project, file);
  }

  /**
   * The fix shows dialogs and popups and launches an external install, so it runs outside a write
   * action; savePackageJson saves the document itself.
   */
  @Override
  public final boolean startInWriteAction() {
    return false;
  }

  @Override
  public final void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    applyFixImpl(project, descriptor.getPsiElement().getContainingFile());
  }

  /**
   * When several package.json files exist, the work happens later in the popup callback, so the
   * project and the source file are captured in the lambda.
   */
  private void applyFixImpl(@NotNull Project project, @NotNull PsiFile file) {
    showSelectPackagePopupIfRequired(project, myPackageJsonFiles, packageJsonFile -> invokeAction(project, file, packageJsonFile));
  }

  /**
   * packageJsonFile is null when no valid candidate exists; the install then runs in the project
   * base directory.
   */
  private void invokeAction(@NotNull Project project, @NotNull PsiFile file, @Nullable VirtualFile packageJsonFile) {
    // Install-all needs a concrete package.json and skips the interpreter check; with a null file
    // it falls through to a single-module install.
    if (myInstallAll && packageJsonFile != null) {
      InstallNodeLocalDependenciesAction.runAndShowConsole(project, packageJsonFile);
      return;
    }

    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
    if (interpreter == null) {
      Messages.showErrorDialog(project,
                               JSBundle.message("node.js.quickfix.install.node.module.error.no.interpreter.text"),
                               JSBundle.message("node.js.quickfix.install.node.module.error.no.interpreter.title"));
      return;
    }

    String customArgument = null;
    if (myRecordIntoPackageJson) {
      // May create package.json; the returned file replaces the chosen one, and a null result
      // aborts the fix.
      packageJsonFile = savePackageJson(project, packageJsonFile);
      if (packageJsonFile == null) return;
      // Example: npm with a dev dependency gets --save-dev and a yarn-style manager gets --dev; a
      // regular dependency gets --save on npm and no flag on yarn, since yarn add records the
      // dependency by default.
      boolean yarnMode = NpmUtil.isYarnAlikePackageRef(NpmManager.getInstance(project).getPackageRef());
      if (myAsDevDependency) {
        customArgument = yarnMode ? "--dev" : "--save-dev";
      }
      else {
        customArgument = yarnMode ? null : "--save";
      }
    }

    String moduleName = myModuleElement.getModuleName();
    // Null when the smart pointer has lost its element, leaving nothing to install.
    if (moduleName == null) return;
    // Marks this package.json and module as being updated externally; the returned Runnable ends
    // that state and is called by the listener when the install finishes.
    Runnable done =
      PackageJsonDependenciesExternalUpdateManager.getInstance(project).externalUpdateStarted(packageJsonFile, moduleName);
    // Restarts highlighting for the source file so its problems are re-evaluated.
    DaemonCodeAnalyzer.getInstance(project).restart(file);

    PackageManagementService.Listener listener = new PackageManagementService.Listener() {
      @Override
      public void operationStarted(String packageName) {
      }

      @Override
      public void operationFinished(String packageName, @Nullable PackageManagementService.ErrorDescription errorDescription) {
        // done runs on success and on failure, before any error dialog, so the external-update
        // mark is cleared whenever the installer reports completion.
        done.run();
        if (errorDescription != null) {
          Messages.showErrorDialog(project,
                                   JSBundle.message("node.js.quickfix.install.node.module.error.prefix.text",
                                                    errorDescription.getMessage()),
                                   JSBundle.message("node.js.quickfix.install.node.module.error.no.interpreter.title"));
        }
      }
    };

    if (project.getBasePath() == null) return;
    NpmPackageInstallerLight installerLight = ServiceManager.getService(NpmPackageInstallerLight.class);
    // The working directory is the chosen package.json's folder, or the project base path when no
    // file was chosen.
    File dir = new File(packageJsonFile == null ? project.getBasePath() : packageJsonFile.getParent().getPath());
    installerLight.installPackage(project, interpreter, moduleName, null, dir, listener, customArgument);
  }

  /**
   * Install-all fixes (id 0) sort before single-module fixes (id 1); any other FileModifier
   * compares as equal.
   */
  @Override
  public int compareTo(@NotNull FileModifier o) {
    if (o instanceof InstallNodeModuleQuickFix) {
      return Comparing.compare(getCompareId(), ((InstallNodeModuleQuickFix)o).getCompareId());
    }
    return 0;
  }

  /**
   * Makes sure package.json exists, then writes its in-memory document to disk so the package
   * manager sees pending editor changes before it rewrites the file. If ensurePackageJsonExist
   * gives no PSI, the input file is returned unchanged and may be null.
   */
  private static VirtualFile savePackageJson(Project project, VirtualFile packageJsonFile) {
    PsiFile packageJsonPsi = RecordModuleIntoPackageJsonQuickFix.ensurePackageJsonExist(project, packageJsonFile, null);
    packageJsonFile = packageJsonPsi != null ? packageJsonPsi.getVirtualFile() : packageJsonFile;
    if (packageJsonFile != null) {
      FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
      Document document = fileDocumentManager.getDocument(packageJsonFile);
      if (document != null) {
        fileDocumentManager.saveDocument(document);
      }
    }
    return packageJsonFile;
  }

  /**
   * Calls invokeAction at once: with null when no valid file is left, or with the first file when
   * there is exactly one or in unit-test mode. Otherwise it shows a popup and calls invokeAction
   * only after the user picks an entry.
   */
  static void showSelectPackagePopupIfRequired(@NotNull Project project,
                                               @NotNull List<VirtualFile> packageJsonFiles,
                                               @NotNull Consumer<? super VirtualFile> invokeAction) {
    packageJsonFiles = ContainerUtil.filter(packageJsonFiles, file -> file.isValid());
    if (packageJsonFiles.isEmpty()) {
      invokeAction.consume(null);
    }
    else if (packageJsonFiles.size() == 1 || ApplicationManager.getApplication().isUnitTestMode()) {
      invokeAction.consume(packageJsonFiles.get(0));
    }
    else {
      // Sorting happens before the labels are built, so list index i matches index i of
      // finalPackageJsonFiles.
      Collections.sort(packageJsonFiles, NodeModuleUtil.VIRTUAL_FILE_COMPARATOR);
      JBList<Object> list = new JBList();
      List<Object> paths = new ArrayList<>();
      for (VirtualFile file : packageJsonFiles) {
        paths.add(file.getPath());
      }
      list.setListData(ArrayUtil.toObjectArray(paths));

      // The parameter was reassigned by the filter, so it is copied into an effectively final
      // variable that the callback lambda can capture.
      List<VirtualFile> finalPackageJsonFiles = packageJsonFiles;
      JBPopup popup = JBPopupFactory.getInstance().createListPopupBuilder(list).setTitle("Select package.json File")
        .setItemChoosenCallback(() -> {
          int selectedIndex = list.getSelectedIndex();
          // A negative index means nothing is selected, and then no action runs.
          if (selectedIndex >= 0) {
            invokeAction.consume(finalPackageJsonFiles.get(selectedIndex));
          }
        }).createPopup();
      // The popup is placed near the active text editor if there is one, otherwise centred in the
      // current window.
      Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      if (editor != null) {
        popup.showInBestPositionFor(editor);
      }
      else {
        popup.showCenteredInCurrentWindow(project);
      }
    }
  }

  private int getCompareId() {
    if (myInstallAll) {
      return 0;
    }
    else {
      return 1;
    }
  }

  /**
   * Holds the PSI element through a smart pointer so the name can be recomputed after edits;
   * subclasses only extract the raw specifier text from the element.
   */
  abstract static class ModuleElementBase<T extends PsiElement> implements ModuleElement {

    protected final SmartPsiElementPointer<T> myPointer;

    ModuleElementBase(@NotNull T element) {
      myPointer = SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element);
    }

    @Override
    @Nullable
    public String getModuleName() {
      T element = myPointer.getElement();
      // Returns null when the pointer no longer resolves or the element is invalid; otherwise the
      // unquoted text is passed through JSFileReferencesUtil.getNodeModuleName.
      if (element != null && element.isValid()) {
        return JSFileReferencesUtil.getNodeModuleName(getModuleNameImpl(element));
      }
      return null;
    }

    protected abstract String getModuleNameImpl(@NotNull T element);

    @NotNull
    @Override
    public Project getProject() {
      return myPointer.getProject();
    }
  }

  /**
   * Takes the specifier from an ES6 from clause's reference text; for example, from 'lodash'
   * yields lodash after unquoting, and a null reference text becomes an empty string.
   */
  static class ES6FromClauseModuleElement extends ModuleElementBase<ES6FromClause> {

    ES6FromClauseModuleElement(@NotNull ES6FromClause element) {
      super(element);
    }

    @Override
    protected String getModuleNameImpl(@NotNull ES6FromClause element) {
      return JSStringUtil.unquoteStringLiteralValue(StringUtil.notNullize(element.getReferenceText()));
    }
  }

  /**
   * Uses the literal element's full text as the module specifier.
   */
  static class StringLiteralModuleElement extends ModuleElementBase<PsiElement> {

    StringLiteralModuleElement(@NotNull PsiElement literal) {
      super(literal);
    }

    @Override
    protected String getModuleNameImpl(@NotNull PsiElement literal) {
      // Strips the quotes from the literal's text; a null text becomes an empty string.
      return JSStringUtil.unquoteStringLiteralValue(StringUtil.notNullize(literal.getText()));
    }
  }

  /**
   * The small view of a module reference that the fix needs: a module name read on demand that may
   * be null, and the owning project used to look up services.
   */
  interface ModuleElement {

    @Nullable
    String getModuleName();

    @NotNull
    Project getProject();
  }
}
