/*
 * Reports module specifiers in JavaScript require() calls and ES6 imports whose npm package is not
 * found installed in a node_modules folder, or is not listed in any project package.json, and
 * offers quick fixes to install it, record it in dependencies or devDependencies, or run an
 * update. The anonymous visitor picks a resolver for each specifier and hands it to check. check
 * filters out aliased, core and currently updating modules, then feeds each non-library
 * package.json directory to an InstallationDetector, whose accumulated state decides whether and
 * what to report. When the module is both declared and installed during on-the-fly highlighting,
 * checkTypings may instead suggest installing global type definitions.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager;
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.buildTools.webpack.WebPackConfigManager;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Convertor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmUsedModulesInstalledInspection extends JSInspection {
  /**
   * Array form is what JSLibraryUtil.hasDirectoryInPath takes; its single element is also the
   * folder name passed to getTopLibraryFolder.
   */
  public static final String[] NODE_MODULES = new String[]{"node_modules"};

  @Override
  @NotNull
  protected PsiElementVisitor createVisitor(final ProblemsHolder holder,
                                            LocalInspectionToolSession session) {
    JSModuleVisitor visitor = new JSModuleVisitor() {
      @Override
      protected void processRequire(@NotNull JSCallExpression call,
                                    @NotNull JSLiteralExpression argument,
                                    @NotNull JSModuleVisitor.ImportResolver importResolver,
                                    @NotNull JSModuleVisitor.ModulePointerBuilder pointerBuilder) {
        // Only require calls are gated on the Node core library association; imports reach check
        // without this test.
        if (!NodeCoreLibraryManager.isAssociatedWithNodeCoreLibrary(session.getFile())) {
          return;
        }
        Project p = session.getFile().getProject();
        // Strips the quotes from the literal text, so 'lodash/fp' becomes lodash/fp.
        String moduleName = StringUtil.unquoteString(argument.getText());
        Convertor<VirtualFile, VirtualFile> importResolverConvertor = getRequireImportResolver(p, argument, moduleName);
        NpmUsedModulesInstalledInspection.check(argument, moduleName, holder, importResolver, importResolverConvertor, pointerBuilder);
      }

      @Override
      protected void processImport(@NotNull PsiElement literalElement,
                                   @NotNull String quotedLiteralValue,
                                   @NotNull PsiReference[] references,
                                   @NotNull JSModuleVisitor.ImportResolver importResolver,
                                   @NotNull JSModuleVisitor.ModulePointerBuilder pointerBuilder) {
        // The ES6 resolver ignores the module root it is given, so every package.json directory
        // yields the same resolved file.
        Convertor<VirtualFile, VirtualFile> es6Resolver = NpmUsedModulesInstalledInspection.getES6Resolver(importResolver);
        NpmUsedModulesInstalledInspection.check(literalElement, quotedLiteralValue, holder, importResolver, es6Resolver, pointerBuilder);
      }

      @Override
      protected boolean isAvailable(@NotNull PsiElement element) {
        return DialectDetector.isJavaScript(element);
      }

      // Builds a convertor that maps a package.json directory to the file this require resolves to
      // there, falling back to the package directory under that root's node_modules; null means
      // not found.
      @NotNull
      private Convertor<VirtualFile, VirtualFile> getRequireImportResolver(@NotNull final Project project,
                                                                           @NotNull final JSExpression argument,
                                                                           @NotNull final String moduleName) {
        return moduleRoot -> {
          JSModuleBaseReference reference = getNodeModuleReference(argument);
          // Without a module reference the node_modules directory fallback below is not tried
          // either.
          if (reference == null) return null;

          // Poly-variant references contribute every candidate; a plain reference contributes its
          // single target, or nothing when it does not resolve.
          ResolveResult[] list;
          if (reference instanceof PsiPolyVariantReference) {
            list = ((PsiPolyVariantReference)reference).multiResolve(false);
          }
          else {
            PsiElement resolve = ((PsiReference)reference).resolve();
            if (resolve != null) {
              list = new ResolveResult[]{new PsiElementResolveResult(resolve)};
            }
            else {
              list = null;
            }
          }

          if (list != null) {
            for (ResolveResult result : list) {
              if (result != null && result.isValidResult() && result.getElement() != null && result.getElement().isValid()) {
                PsiElement resolve = result.getElement();
                PsiFileSystemItem psiFile = resolve instanceof PsiFileSystemItem ? (PsiFileSystemItem)resolve : resolve.getContainingFile();
                // A candidate counts only if it is a non-directory JavaScript or TypeScript
                // definition file associated with node_modules whose require module info is known
                // for this root; the first such candidate wins.
                if (!psiFile.isDirectory() &&
                    (DialectDetector.JAVASCRIPT_FILE_TYPES.contains(psiFile.getVirtualFile().getFileType()) ||
                     TypeScriptUtil.isDefinitionFile(psiFile.getVirtualFile())) &&
                    psiFile instanceof PsiFile &&
                    NodeModuleUtil.checkNodeModulesAssociation((PsiFile)psiFile, true) &&
                    NodeModuleUtil.getRequireModuleInfo(project, moduleRoot, psiFile.getVirtualFile()) != null) {
                  return psiFile.getVirtualFile();
                }
              }
            }
          }

          // Fallback uses the first path segment as the package directory: lodash/fp gives lodash,
          // looked up as moduleRoot/node_modules/lodash. A specifier made only of slashes, such as
          // "/", splits to an empty array, so the whole name is used.
          String[] split = moduleName.replace("\\", "/").split("/");
          String dirName = split.length == 0 ? moduleName : split[0];
          VirtualFile nm = moduleRoot.findChild(JSLibraryUtil.NODE_MODULES);
          if (nm != null) {
            return nm.findChild(dirName);
          }
          return null;
        };
      }

      // Returns the first JSModuleBaseReference among the argument's references, or null when it
      // has none.
      private JSModuleBaseReference getNodeModuleReference(JSExpression argument) {
        PsiReference[] references = argument.getReferences();
        for (PsiReference reference : references) {
          if (reference instanceof JSModuleBaseReference) {
            return (JSModuleBaseReference)reference;
          }
        }
        return null;
      }
    };
    return visitor;
  }

  /**
   * Returns the virtual file of the first import target that has one, regardless of the module
   * root passed in.
   */
  @NotNull
  private static Convertor<VirtualFile, VirtualFile> getES6Resolver(@NotNull final JSModuleVisitor.ImportResolver importResolver) {
    Convertor<VirtualFile, VirtualFile> convertor = moduleRoot -> {
      for (PsiElement e : importResolver.resolveImportModules()) {
        VirtualFile importPackageJson = PsiUtilCore.getVirtualFile(e);
        if (importPackageJson != null) {
          return importPackageJson;
        }
      }
      return null;
    };
    return convertor;
  }

  @Override
  @Nls
  @NotNull
  public String getDisplayName() {
    return "Check require() reference";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WEAK_WARNING;
  }

  private static void check(@Nullable PsiElement element,
                            @Nullable String moduleName,
                            final ProblemsHolder holder,
                            @NotNull final JSModuleVisitor.ImportResolver importResolver,
                            @NotNull final Convertor<VirtualFile, VirtualFile> resolver,
                            @NotNull final JSModuleVisitor.ModulePointerBuilder pointerCreator) {
    // Nothing to check without both a specifier and an element to attach a problem to.
    if (moduleName == null || element == null) {
      return;
    }
    moduleName = moduleName.trim();
    final String nodeModuleName = JSFileReferencesUtil.getNodeModuleName(moduleName);
    // Specifiers that JSFileReferencesUtil does not accept as node_modules package names, for
    // example relative paths, are never reported.
    if (!JSFileReferencesUtil.isAcceptableNodeModulesPackageName(nodeModuleName)) return;

    final Project project = element.getProject();

    // Webpack aliases resolve the name elsewhere, so they are not treated as npm packages.
    if (isAliasedModule(nodeModuleName, project)) {
      return;
    }

    // Node core modules need no installation, whether recognised by name or by a core module file.
    if (NodeCoreLibraryManager.isCoreModuleName(nodeModuleName)) return;
    VirtualFile coreModule = NodeCoreLibraryManager.getInstance(project).findCoreModuleFileByName(nodeModuleName);
    if (coreModule != null) return;

    // While an external package.json dependency update is running for this module, the result
    // would be stale, so nothing is reported.
    if (PackageJsonDependenciesExternalUpdateManager.getInstance(project).isExternalUpdateRunning(nodeModuleName)) {
      return;
    }

    Collection<VirtualFile> packageJsonFiles = FilenameIndex.getVirtualFilesByName(
      project, "package.json", GlobalSearchScope.projectScope(project));
    // package.json files that look like library files, such as those inside installed packages,
    // are not treated as project roots.
    packageJsonFiles = ContainerUtil.filter(packageJsonFiles, file -> !JSLibraryUtil.isProbableLibraryFile(file));
    // Becomes true once any project package.json lists the module and stays true for the rest of
    // the loop.
    boolean contentOfRequireRecorded = false;

    // One detector is shared by every root, so installation state accumulates across all
    // package.json directories.
    InstallationDetector installationDetector = new InstallationDetector(project, resolver);
    if (!packageJsonFiles.isEmpty()) {
      for (VirtualFile packageJsonFile : packageJsonFiles) {
        final VirtualFile moduleRoot = packageJsonFile.getParent();
        if (moduleRoot != null && packageJsonFile.isValid()) {
          if (!NodeModuleUtil.moduleNotInPackageJson(nodeModuleName, packageJsonFile)) {
            contentOfRequireRecorded = true;
          }

          installationDetector.accept(moduleRoot);
          // Stops at the first root where the module is declared somewhere and found installed so
          // far; no error is reported, only the optional typings hint.
          if (contentOfRequireRecorded && installationDetector.isInstalledMaybeMultiple()) {
            if (holder.isOnTheFly()) {
              checkTypings(element, nodeModuleName, importResolver, installationDetector, holder);
            }
            return;
          }
        }
      }
    }
    // The project base directory is tried only when there is no project package.json at all.
    if (!installationDetector.isInstalledMaybeMultiple() && packageJsonFiles.isEmpty()) {
      installationDetector.accept(project.getBaseDir());
    }

    // The pointer is created only when a problem may be reported.
    final InstallNodeModuleQuickFix.ModuleElement moduleElement = pointerCreator.createPointer();

    // Reports when nothing was found installed, or when every resolved file lies under
    // node_modules; an installation resolved outside node_modules with no declaration passes
    // silently.
    if (installationDetector.isLibraryResolveOnly() || !installationDetector.isInstalledMaybeMultiple()) {
      // With several installations the detector holds no single node_modules directory, so this is
      // null and the not-installed branch is taken.
      VirtualFile nodeModules = installationDetector.isInstalledMaybeMultiple() ? installationDetector.getNodeModules() : null;
      reportModulesIsNotInstalledErrorWithFixes(moduleElement,
                                                packageJsonFiles,
                                                contentOfRequireRecorded,
                                                nodeModules,
                                                (text, fixes) -> holder.registerProblem(element,
                                                                                        text,
                                                                                        ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                                                                        fixes.toArray(LocalQuickFix.EMPTY_ARRAY)));
    }
  }

  /**
   * Webpack treats a trailing $ on an alias key as an exact-match alias, so both forms are
   * checked.
   */
  private static boolean isAliasedModule(String nodeModuleName, Project project) {
    Map<String, String> alias = WebPackConfigManager.Companion.instance(project).config().getResolve().getAlias();
    return alias.containsKey(nodeModuleName) || alias.containsKey(nodeModuleName + "$");
  }

  /**
   * Suggests global type definitions only when the installed package.json has no typings and the
   * name is not scoped (no leading @). If the detector saw several installations, myNodeModules is
   * null, the state is MODULE_DIRECTORY_NOT_EXIST and nothing is suggested.
   */
  private static void checkTypings(@NotNull PsiElement element,
                                   @NotNull String moduleName,
                                   @NotNull JSModuleVisitor.ImportResolver importResolver,
                                   @NotNull InstallationDetector installationDetector,
                                   @NotNull ProblemsHolder holder) {
    if (modulePackageJsonHasTypings(moduleName, installationDetector.myNodeModules) == ModuleTypingsState.NO_TYPINGS
        && !moduleName.startsWith("@")) {
      Collection<PsiElement> elements = importResolver.resolveImportModules();
      for (PsiElement psiElement : elements) {
        if (DialectDetector.isTypeScript(psiElement)) {
          // if TypeScript file from module is imported then we assume typings from package are not used
          return;
        }
      }
      // Registered at INFORMATION level, so it offers the fix without showing as a warning.
      holder.registerProblem(element, JSBundle.message("npm.modules.install.global.types.fix.name"), ProblemHighlightType.INFORMATION,
                             new TypeScriptInstallGlobalTypesFix(moduleName));
    }
  }

  /**
   * With a known node_modules directory, only an undeclared module is reported, as missing from
   * dependencies; a declared one gets no problem. Without it, a not-installed error is reported,
   * with add-to-dependencies fixes only when the module is undeclared.
   */
  public static void reportModulesIsNotInstalledErrorWithFixes(@NotNull final InstallNodeModuleQuickFix.ModuleElement moduleElement,
                                                               @NotNull final Collection<VirtualFile> packageJsonFiles,
                                                               final boolean contentOfRequireRecorded,
                                                               @Nullable final VirtualFile nodeModules,
                                                               @NotNull Reporter reporter) {
    if (nodeModules != null) {
      if (!contentOfRequireRecorded) {
        reportModuleIsNotInDependencies(packageJsonFiles, nodeModules, moduleElement, reporter);
      }
    }
    else {
      List<LocalQuickFix> fixes = new ArrayList<>();
      if (!contentOfRequireRecorded) {
        fixes.add(new InstallNodeModuleAddToDependenciesQuickFix(moduleElement, packageJsonFiles));
        fixes.add(new InstallNodeModuleAddToDevDependenciesQuickFix(moduleElement, packageJsonFiles));
      }
      fixes.add(new InstallNodeModuleQuickFix(moduleElement, packageJsonFiles));
      // Running an update only makes sense when there is a package.json to update from.
      if (!packageJsonFiles.isEmpty()) {
        fixes.add(new RunNpmUpdateQuickFix(moduleElement, packageJsonFiles));
      }
      reporter.reportError
        (JSBundle.message("npm.modules.inspection.content.of.require.module.not.installed.warning"), fixes);
    }
  }

  /**
   * Offers to record the already installed module into dependencies or devDependencies, using its
   * node_modules directory.
   */
  private static void reportModuleIsNotInDependencies(@NotNull final Collection<VirtualFile> packageJsonFiles,
                                                      @NotNull final VirtualFile nodeModules,
                                                      @NotNull final InstallNodeModuleQuickFix.ModuleElement moduleElement,
                                                      @NotNull Reporter reporter) {
    reporter.reportError(JSBundle.message("npm.modules.inspection.content.of.require.not.in.dependencies.warning"),
                         ContainerUtil.newArrayList(new RecordModuleIntoDepPackageJsonQuickFix(moduleElement, packageJsonFiles, nodeModules),
                                                    new RecordModuleIntoDevPackageJsonQuickFix(moduleElement, packageJsonFiles,
                                                                                               nodeModules)));
  }

  /**
   * Lets callers decide how an error is registered; check forwards message and fixes to the
   * ProblemsHolder as a generic error or warning.
   */
  interface Reporter {
    void reportError(@NotNull String message, @NotNull final List<LocalQuickFix> fixes);
  }

  /**
   * Accumulates, across repeated accept calls, where the module resolved and whether those
   * locations lie under node_modules.
   */
  private static class InstallationDetector {
    @NotNull
    private final Project myProject;
    @NotNull
    private final Convertor<? super VirtualFile, ? extends VirtualFile> myResolver;
    /**
     * Starts true and is cleared as soon as one resolved file has no node_modules directory on its
     * path up to its content root.
     */
    private boolean myIsLibraryResolveOnly;
    /**
     * Once set it stays set; further accept calls cannot restore a single directory.
     */
    private boolean myMultipleInstallations;
    /**
     * Parent of the top library folder from the only installation seen so far; null before any hit
     * or after a second one.
     */
    private VirtualFile myNodeModules;


    InstallationDetector(@NotNull Project project, @NotNull Convertor<? super VirtualFile, ? extends VirtualFile> resolver) {
      myIsLibraryResolveOnly = true;
      myProject = project;
      myResolver = resolver;
    }

    public void accept(@NotNull VirtualFile packageJsonParent) {
      // A null resolution leaves all state untouched, so roots where the module is not found do
      // not count against anything.
      VirtualFile resolveFile = myResolver.convert(packageJsonParent);
      if (resolveFile != null) {
        myIsLibraryResolveOnly &=
          JSLibraryUtil.hasDirectoryInPath(resolveFile, NODE_MODULES, NodeModuleUtil.findParentContentRoot(myProject, resolveFile));

        VirtualFile folder = JSLibraryUtil.getTopLibraryFolder(resolveFile, NODE_MODULES[0], null);
        if (folder != null) {
          // First hit records the directory; any later hit, even in the same directory, marks
          // multiple installations and clears it.
          if (!myMultipleInstallations && myNodeModules == null) {
            myNodeModules = folder.getParent();
          }
          else {
            myMultipleInstallations = true;
            myNodeModules = null;
          }
        }
      }
    }

    public boolean isLibraryResolveOnly() {
      return myIsLibraryResolveOnly;
    }

    public boolean isInstalledMaybeMultiple() {
      return myNodeModules != null || myMultipleInstallations;
    }

    public VirtualFile getNodeModules() {
      return myNodeModules;
    }
  }

  public static ModuleTypingsState modulePackageJsonHasTypings(@NotNull String moduleName, @Nullable VirtualFile nodeModulesDirectory) {
    if (nodeModulesDirectory == null) {
      return ModuleTypingsState.MODULE_DIRECTORY_NOT_EXIST;
    }
    List<String> pathParts = ContainerUtil.newArrayList();
    pathParts.addAll(Arrays.stream(moduleName.split("/")).filter((el) -> !StringUtil.isEmpty(el)).collect(Collectors.toList()));
    pathParts.add("package.json");
    VirtualFile packageJsonForModule = VfsUtil.findRelativeFile(nodeModulesDirectory, ArrayUtil.toStringArray(pathParts));
    if (packageJsonForModule != null) {
      PackageJsonData moduleData = PackageJsonData.getOrCreate(packageJsonForModule);
      return moduleData.hasTypings() ? ModuleTypingsState.HAS_TYPINGS : ModuleTypingsState.NO_TYPINGS;
    }
    else {
      return ModuleTypingsState.MODULE_DIRECTORY_NOT_EXIST;
    }
  }

  /**
   * Only NO_TYPINGS leads checkTypings to suggest global types; the other two states suppress the
   * hint.
   */
  public enum ModuleTypingsState {
    HAS_TYPINGS,
    NO_TYPINGS,
    MODULE_DIRECTORY_NOT_EXIST
  }
}
