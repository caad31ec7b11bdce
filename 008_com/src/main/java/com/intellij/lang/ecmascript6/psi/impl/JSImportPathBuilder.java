/*
 * Computes candidate module specifiers for importing a file, or a symbol from it, at a given
 * place, and passes each candidate as a JSModuleNameInfo to a Processor that stops the search by
 * returning false. processModuleNames first reuses the path of an existing import that already
 * resolves to the symbol. Then, with node resolution, it tries names through symlinked sibling
 * packages and parent directories, and finally contributor names, root-relative paths and a "./"
 * relative path. Path mappings are scored separately by resolveMappingsForBaseUrl, which keeps the
 * best match across all substitutions. checkSymbolAndGetFile is the shared test that a candidate
 * file or directory really leads to the imported file or element.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.javascript.JSFileReference;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSModulePattern;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.JSModuleNameInfoImpl;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.typescript.modules.TypeScriptNodeReference;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairFunction;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.resourceRoots.WebResourcesPathsConfiguration;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every field is final and set once from the configuration, so a builder serves exactly one place
 * and one import target; createBuilder picks the subclass, which supplies
 * processModuleUsingNodeModules.
 */
public abstract class JSImportPathBuilder {
  private static final Logger LOGGER = Logger.getInstance(JSImportPathBuilder.class);

  /**
   * Null when only a file is imported; checkSymbolAndGetFile then accepts only exact file matches,
   * and npm package resolution uses the place as its dialect context.
   */
  @Nullable protected final PsiElement myElementToImport;
  @NotNull protected final PsiElement myPlace;
  @NotNull protected final VirtualFile myPlaceFile;
  @NotNull protected final VirtualFile myFileToImport;
  @NotNull protected final Project myProject;
  /**
   * The external module that encloses the place, or the original file; processExistingImports
   * reads the import declarations from it.
   */
  @NotNull protected final PsiElement myPlaceModule;
  @NotNull private final String[] myExtensions;
  @NotNull protected final JSImportPathConfiguration myConfiguration;

  protected JSImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    myConfiguration = configuration;
    PsiElement place = myConfiguration.getPlace();

    myProject = place.getProject();
    String[] extensions = ArrayUtil.copyOf(configuration.extensions());
    // Sorts a copy by descending length, so the configuration's own array is not reordered and
    // loops try longer extensions first. For example, [".ts", ".d.ts"] becomes [".d.ts", ".ts"].
    Arrays.sort(extensions, Comparator.comparing(el -> -el.length()));
    myExtensions = extensions;
    // The place may sit in a completion copy, so the original file and element are used to find
    // real modules and virtual files; without an original element the original file stands in.
    PsiFile originalFile = place.getContainingFile().getOriginalFile();
    PsiElement originalElement = CompletionUtil.getOriginalElement(place);
    if (originalElement == null) originalElement = originalFile;
    // An original element that is itself an external module is used directly; otherwise the
    // nearest external module around the place is used, falling back to the whole original file.
    myPlaceModule = ES6PsiUtil.isExternalModule(originalElement) ? originalElement
                                                                 : ObjectUtils.coalesce(ES6PsiUtil.findExternalModule(place),
                                                                                        originalFile);
    myPlace = place;
    myPlaceFile = originalFile.getVirtualFile();
    myElementToImport = configuration.getElementToImport();
    myFileToImport = configuration.getFileToImport();
  }

  /**
   * A TypeScript place gets the TypeScript builder; a non-TypeScript place importing a TypeScript
   * element gets the mixed builder; every other case gets the generic builder.
   */
  @NotNull
  public static JSImportPathBuilder createBuilder(@NotNull JSImportPathConfiguration configuration) {
    PsiElement place = configuration.getPlace();
    if (DialectDetector.isTypeScript(place)) {
      return new TypeScriptImportPathBuilder(configuration);
    }
    PsiElement toImport = configuration.getElementToImport();
    if (toImport != null && DialectDetector.isTypeScript(toImport)) {
      return new TypeScriptInES6ImportPathBuilder(configuration);
    }
    return new JSAnyModuleImportPathBuilder(configuration);
  }

  /**
   * Gives a name relative to resource directories, source roots or the content root, as chosen by
   * getPathRelativeToRoots, or null when none contains the module.
   */
  @Nullable
  protected JSModuleNameInfo processRootPaths(@NotNull final VirtualFile moduleFileOrDirectory,
                                              @NotNull final VirtualFile resolvedModuleFile) {
    String rootPath = getPathRelativeToRoots(moduleFileOrDirectory);
    if (rootPath != null) {
      return createModuleNameInfo(rootPath, moduleFileOrDirectory, resolvedModuleFile);
    }
    return null;
  }

  @NotNull
  protected JSModuleNameInfo createModuleNameInfo(@NotNull final String rootPath,
                                                  @NotNull final VirtualFile moduleFileOrDirectory,
                                                  @NotNull VirtualFile resolvedModuleFile) {
    return new JSModuleNameInfoImpl(rootPath, moduleFileOrDirectory, resolvedModuleFile, myPlace, myExtensions,
                                    myConfiguration.forceExtension());
  }

  /**
   * Order matters: symlinked package names come first, then the parent-directory walk, then the
   * imported file itself. A false result from either node step means the processor stopped, so the
   * later steps are skipped.
   */
  protected final void processDirectModuleNames(final boolean checkNodeResolution, @NotNull Processor<JSModuleNameInfo> processor) {
    if (checkNodeResolution && useNodeResolution()) {
      if (!processForNodeResolutionSymlinks(processor)) return;

      if (!processModuleFileWithNodeResolution(processor)) return;
    }

    processForModuleFile(processor, myFileToImport, myFileToImport);
  }

  /**
   * Covers a plain file in another package (another main module root) that is linked into a
   * node_modules directory, either the place's own root or the root above both packages. Returning
   * true means "keep searching", including every case where this lookup does not apply.
   */
  protected boolean processForNodeResolutionSymlinks(@NotNull Processor<? super JSModuleNameInfo> processor) {
    if (!myFileToImport.isDirectory() &&
        !NodeModuleUtil.hasNodeModulesDirInPath(myFileToImport, ProjectUtil.guessProjectDir(myProject))) {
      VirtualFile placeRoot = NodeModuleUtil.getMainModuleRoot(myPlace);
      if (placeRoot == null) return true;

      VirtualFile importRoot = NodeModuleUtil.findMainModuleRoot(myProject, myFileToImport);
      // With no import root, or the same root as the place, there is no separate package to reach
      // through a link.
      if (importRoot == null || placeRoot.equals(importRoot)) return true;

      VirtualFile importPackageJson = PackageJsonUtil.findChildPackageJsonFile(importRoot);
      if (importPackageJson == null) return true;

      VirtualFile commonParent = VfsUtilCore.getCommonAncestor(placeRoot, importRoot);
      // If the import root is itself the common ancestor, it contains the place root, so it is not
      // a sibling package.
      if (commonParent == null || importRoot.equals(commonParent)) return true;

      PackageJsonData importData = PackageJsonUtil.getOrCreateData(importPackageJson);
      String importPackageName = importData.getName();
      // A package.json without a name falls back to the directory name, which getLinkedPackage
      // then looks up under node_modules.
      if (importPackageName == null) {
        importPackageName = importRoot.getName();
      }
      String pathFromImportRoot = VfsUtilCore.getRelativePath(myFileToImport, importRoot);
      if (pathFromImportRoot == null) return true;
      VirtualFile placeRootNodeModules = placeRoot.findChild("node_modules");
      // The place root's own node_modules is tried first, then the one in the main module root
      // above both packages.
      if (!processSymlinkForNodeModules(processor, getLinkedProject(importRoot, placeRootNodeModules, importPackageName))) {
        return false;
      }

      VirtualFile rootProject = NodeModuleUtil.findMainModuleRoot(myProject, commonParent);
      if (rootProject == null) return true;

      VirtualFile commonRootNodeModules = rootProject.findChild("node_modules");
      return processSymlinkForNodeModules(processor, getLinkedProject(importRoot, commonRootNodeModules, importPackageName));
    }
    return true;
  }

  /**
   * First reports the bare package name for each entry file that the linked package resolves to,
   * mapped back to its source file under the import root. Then it reports a linked path for each
   * file or directory from the import root down to the imported file that resolves to the target.
   */
  private boolean processSymlinkForNodeModules(@NotNull Processor<? super JSModuleNameInfo> processor,
                                               @Nullable final JSSymlinkLinkedProject linkedProject) {
    if (linkedProject == null) return true;

    final VirtualFile importRoot = linkedProject.getImportRoot();
    for (VirtualFile packageResolveFile : resolveFileAsNpmPackage(linkedProject.getLinkedPackage())) {
      if (packageResolveFile == null) continue;

      VirtualFile sourceFile = linkedProject.getSourceFileByLinkedFile(packageResolveFile);
      if (sourceFile == null) continue;

      // The mapped source file must still lead to the imported file or contain the element;
      // otherwise the package name would import the wrong thing.
      if (checkSymbolAndGetFile(sourceFile) == null) continue;

      if (!processor.process(createModuleNameInfo(linkedProject.getPackageName(), importRoot, sourceFile))) return false;
    }

    return processHierarchy(importRoot, (candidate, resolvedFile) -> {
      String path = linkedProject.getLinkedPath(candidate);
      if (path == null) return true;

      return processor.process(createModuleNameInfo(path, candidate, resolvedFile));
    });
  }

  /**
   * Builds names in the manner of Node's relative local lookup, where a directory that resolves as
   * a package can stand for the file inside it.
   */
  private boolean processModuleFileWithNodeResolution(@NotNull Processor<JSModuleNameInfo> processor) {
    //Using NodeJS 'Relative Local Lookup' logic create file names
    VirtualFile importDirectory = myFileToImport.getParent();
    VirtualFile sourceRoot = ProjectFileIndex.getInstance(myProject).getContentRootForFile(importDirectory);
    // When the place lies inside the import directory, the plain relative path is enough and the
    // walk is skipped.
    if (VfsUtilCore.isAncestor(importDirectory, myPlaceFile, true)) return true;
    VirtualFile placeDirectory = myPlaceFile.getParent();
    if (placeDirectory == null) return true;
    return iterateParentDirectoriesForNodeResolution(processor, importDirectory, placeDirectory, sourceRoot);
  }

  /**
   * Walks upward from the import directory and stops at the content root or the place directory,
   * whichever comes first, and excludes both. The walk also ends when getParent returns null at
   * the file system root. Each directory that resolves to the target yields candidates via
   * processForModuleFile.
   */
  private boolean iterateParentDirectoriesForNodeResolution(@NotNull Processor<JSModuleNameInfo> processor,
                                                            @NotNull VirtualFile toIterateDirectory,
                                                            @NotNull VirtualFile placeDirectory,
                                                            @Nullable VirtualFile sourceRoot) {
    while (toIterateDirectory != null) {
      if (sourceRoot != null && sourceRoot.equals(toIterateDirectory)) break;

      if (toIterateDirectory.equals(placeDirectory)) break;

      VirtualFile resolvedModuleFile = checkSymbolAndGetFile(toIterateDirectory);
      if (resolvedModuleFile != null && !processForModuleFile(processor, toIterateDirectory, resolvedModuleFile)) return false;
      toIterateDirectory = toIterateDirectory.getParent();
    }
    return true;
  }

  /**
   * Reports candidates in a fixed order: contributor names, then the root-relative path when
   * configured, then the path relative to the place file.
   */
  private boolean processForModuleFile(@NotNull Processor<JSModuleNameInfo> processor,
                                       VirtualFile moduleFileOrDirectory,
                                       VirtualFile resolvedModuleFile) {
    if (!processContributorsForModuleFile(processor, moduleFileOrDirectory, resolvedModuleFile)) return false;

    if (myConfiguration.isProcessRootPaths()) {
      final JSModuleNameInfo rootModuleInfo = processRootPaths(moduleFileOrDirectory, resolvedModuleFile);
      if (rootModuleInfo != null && !processor.process(rootModuleInfo)) {
        return false;
      }
    }

    // When no relative path exists, for example across file systems, it falls back to the path of
    // the imported file itself and then to its bare name, and reports that file as both module and
    // resolved file.
    String externalModuleName = VfsUtilCore.findRelativePath(myPlaceFile, moduleFileOrDirectory, '/');
    if (externalModuleName == null) {
      externalModuleName = VfsUtilCore.findRelativePath(myPlaceFile, myFileToImport, '/');
      if (externalModuleName == null) {
        externalModuleName = myFileToImport.getName();
      }
      moduleFileOrDirectory = resolvedModuleFile = myFileToImport;
    }
    // A path that is not explicitly relative gets "./", so "lib/a" becomes "./lib/a" while "../x"
    // is kept as it is.
    if (!externalModuleName.startsWith(".") && !externalModuleName.startsWith(File.separator)) {
      externalModuleName = "./" + externalModuleName;
    }
    return processor.process(createModuleNameInfo(externalModuleName, moduleFileOrDirectory, resolvedModuleFile));
  }

  /**
   * Contributors are asked in their sorted order, and only those applicable to the place are
   * asked; invalid or null answers are ignored.
   */
  private boolean processContributorsForModuleFile(@NotNull Processor<JSModuleNameInfo> processor,
                                                   @NotNull VirtualFile moduleFileOrDirectory,
                                                   @NotNull VirtualFile resolvedModuleFile) {
    for (JSModuleReferenceContributor contributor : JSModuleReferenceContributor.getSortedExtensions()) {
      if (contributor.isApplicable(myPlace)) {
        JSModuleNameInfo contributorModulePath = contributor.getModuleInfo(myConfiguration, moduleFileOrDirectory, resolvedModuleFile);
        if (contributorModulePath != null && contributorModulePath.isValid()) {
          if (!processor.process(contributorModulePath)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Uses the module file or directory relative to rootFile, or failing that the imported file
   * itself, and returns null when neither lies under rootFile.
   */
  @Nullable
  protected JSModuleNameInfo getPathForRoot(@NotNull VirtualFile moduleFileOrDirectory,
                                            @NotNull VirtualFile resolvedModuleFile,
                                            @NotNull VirtualFile rootFile) {
    String path = VfsUtilCore.findRelativePath(rootFile, moduleFileOrDirectory, '/');
    if (path == null) {
      path = VfsUtilCore.findRelativePath(rootFile, myFileToImport, '/');
    }
    if (path != null) {
      return createModuleNameInfo(path, moduleFileOrDirectory, resolvedModuleFile);
    }
    return null;
  }

  protected boolean useNodeResolution() {
    return JSCodeStyleSettings.isUseNodeResolution(myPlace);
  }

  /**
   * When the existing-import step stops the processor, the computed names are never produced.
   */
  public final void processModuleNames(@NotNull final Processor<JSModuleNameInfo> processor) {
    if (!processExistingImports(processor)) {
      return;
    }
    processModuleNamesWithoutExistingImports(processor);
  }

  public void processModuleNamesWithoutExistingImports(@NotNull Processor<JSModuleNameInfo> processor) {
    processDirectModuleNames(true, processor);
  }

  /**
   * Reuses the from-clause text of an import in the place module whose target module resolves the
   * symbol. It reports the first such match and returns the processor's answer at once.
   */
  protected boolean processExistingImports(@NotNull Processor<JSModuleNameInfo> processor) {
    if (!myConfiguration.useExistingImports() || !(myElementToImport instanceof JSElement)) {
      return true;
    }
    PsiFile file = myElementToImport.getContainingFile();
    final VirtualFile elementToExportFile = file.getVirtualFile();
    boolean isLibraryFile = JSLibraryUtil.isProbableLibraryFile(elementToExportFile, myProject);
    final List<ES6ImportDeclaration> declarations = ES6ImportPsiUtil.getImportDeclarations(myPlaceModule);
    Collection<PsiElement> objects;
    final Set<PsiElement> visitedModules = ContainerUtil.newTroveSet();
    for (ES6ImportDeclaration declaration : declarations) {
      final ES6FromClause clause = declaration.getFromClause();
      objects = clause == null ? Collections.emptyList() : clause.resolveReferencedElements();
      for (PsiElement object : objects) {
        // An already visited module ends scanning of this declaration's targets, so a module
        // shared by several imports is checked only once.
        if (!visitedModules.add(object)) break;
        if (object instanceof JSFile) {
          VirtualFile virtualFile = ((JSFile)object).getVirtualFile();
          // Library and non-library files are not mixed, so a project symbol is never imported
          // through a library module, nor the reverse.
          if (JSLibraryUtil.isProbableLibraryFile(virtualFile, myProject) != isLibraryFile) break;
          ResolveResult resolved = ES6CreateImportUtil.resolveSymbolInModule((JSElement)myElementToImport, myPlace, (JSFile)object);
          if (resolved != null) {
            String path = JSStringUtil.unquoteStringLiteralValue(StringUtil.notNullize(clause.getReferenceText()));
            return processor.process(createModuleNameInfo(path, virtualFile, virtualFile));
          }
        }
      }
    }
    return true;
  }

  /**
   * @param contextFile Could be null for common modules without context
   */
  @NotNull
  public static Processor<JSModuleNameInfo> createSearchProcessor(@NotNull final Ref<? super JSModuleNameInfo> ref,
                                                                  @NotNull final String[] excludedNames,
                                                                  @Nullable VirtualFile contextFile) {
    boolean hasExcludedNames = excludedNames.length > 0;
    final Set<String> excludedPaths = hasExcludedNames ? ContainerUtil.newHashSet() : Collections.emptySet();
    final Collection<String> excludePatterns = hasExcludedNames ? ContainerUtil.newSmartList() : Collections.emptyList();
    for (String name : excludedNames) {
      if (!name.contains("*")) {
        excludedPaths.add(name);
      }
      else {
        excludePatterns.add(name);
      }
    }
    Pattern excludePattern = createExcludeNamePattern(contextFile, excludePatterns);
    return info -> {
      if (info.isValid() && (
        !hasExcludedNames || !isExcludedName(excludedPaths, excludePattern, info))) {
        // A second accepted info means a caller ignored the earlier false and kept calling; the
        // first result is kept and false is returned again.
        if (ref.get() != null) {
          LOGGER.error("Processor wasn't stop properly. Please make sure that all places use the returned value for stop");
          return false;
        }
        ref.set(info);
        return false;
      }
      return true;
    };
  }

  /**
   * Checks the module name first against the exact excluded names, then against the combined glob
   * pattern when there is one.
   */
  public static boolean isExcludedName(@NotNull Set<String> excludedNames,
                                       @Nullable Pattern excludePattern,
                                       @NotNull JSModuleNameInfo info) {
    final String path = info.getModuleName();
    if (excludedNames.contains(path)) return true;

    if (excludePattern == null) return false;

    return JSPathMappingsUtil.checkMappingPattern(path, excludePattern);
  }

  /**
   * Converts the globs with tsconfig exclude semantics into one regular expression, which is
   * anchored using contextFile; it is null when there are no patterns.
   */
  @Nullable
  public static Pattern createExcludeNamePattern(@Nullable VirtualFile contextFile, Collection<String> patterns) {
    if (patterns.isEmpty()) return null;

    String text = TypeScriptConfigUtil.getRegularExpressionForGlobPattern(patterns, "", TypeScriptConfigUtil.WildCardType.EXCLUDE);
    return JSPathMappingsUtil.createMappingPattern(text, contextFile);
  }

  /**
   * Returns the file that the candidate stands for: the candidate itself if it is the imported
   * file; for a directory, its npm package entry; otherwise the first resolved file that contains
   * the element to import. It returns null when nothing matches, and always null for a
   * non-matching candidate when no element is given.
   */
  @Nullable
  protected final VirtualFile checkSymbolAndGetFile(@NotNull final VirtualFile moduleFileOrDirectory) {
    if (moduleFileOrDirectory.equals(myFileToImport)) return moduleFileOrDirectory;

    Collection<VirtualFile> resolvedFiles = Collections.singleton(moduleFileOrDirectory);
    if (moduleFileOrDirectory.isDirectory()) {
      resolvedFiles = resolveFileAsNpmPackage(moduleFileOrDirectory);
    }
    if (resolvedFiles.isEmpty()) {
      return null;
    }

    final VirtualFile candidate = resolvedFiles.stream().filter(el -> el.equals(myFileToImport)).findAny().orElse(null);
    if (candidate != null) {
      return candidate;
    }

    if (myElementToImport == null) {
      return null;
    }

    for (VirtualFile resolvedFile : resolvedFiles) {
      if (ES6CreateImportUtil.checkSymbolInFile(myProject, resolvedFile, myElementToImport, myPlace)) {
        return resolvedFile;
      }
    }

    return null;
  }

  /**
   * The list holds at most one file, because resolveAsNpmPackage returns a single file or null.
   */
  @NotNull
  protected Collection<VirtualFile> resolveFileAsNpmPackage(@NotNull final VirtualFile moduleFileOrDirectory) {
    return ContainerUtil.createMaybeSingletonList(resolveAsNpmPackage(moduleFileOrDirectory, myElementToImport == null ? myPlace : myElementToImport));
  }

  /**
   * A TypeScript context uses the TypeScript directory search processor; every other context uses
   * the default Node processor.
   */
  @Nullable
  private VirtualFile resolveAsNpmPackage(@NotNull VirtualFile pathFile, @NotNull PsiElement context) {
    NodeModuleDirectorySearchProcessor processor;
    if (DialectDetector.isTypeScript(context)) {
      processor = new TypeScriptNodeReference.TypeScriptNodeModuleDirectorySearchProcessor(myProject);
    }
    else {
      processor = NodeModuleDirectorySearchProcessor.PROCESSOR;
    }
    return JSExactFileReference.resolveForNpmPackages(pathFile, processor);
  }

  /**
   * Priority order: the shortest path among the web resource directories, then the shortest among
   * the place module's source roots, then the path from the place file's content root.
   */
  @Nullable
  private String getPathRelativeToRoots(@NotNull final VirtualFile moduleFile) {
    final WebResourcesPathsConfiguration pathsConfiguration = WebResourcesPathsConfiguration.getInstance(myProject);
    //noinspection ConstantConditions
    if (pathsConfiguration != null) {
      String path = JSFileReferencesUtil.getShortestPathInContexts(moduleFile, pathsConfiguration.getResourceDirectories(), false);
      if (path != null) {
        return path;
      }
    }

    Module module = ModuleUtilCore.findModuleForPsiElement(myPlace);
    if (module != null) {
      ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
      VirtualFile[] sourceRoots = rootManager.getSourceRoots();
      if (sourceRoots.length > 0) {
        String path = JSFileReferencesUtil.getShortestPathInContexts(moduleFile, ContainerUtil.newArrayList(sourceRoots), false);
        if (path != null) {
          return path;
        }
      }
    }

    VirtualFile contentRoot = ProjectRootManager.getInstance(myProject).getFileIndex().getContentRootForFile(myPlaceFile);
    return contentRoot != null ? VfsUtilCore.findRelativePath(contentRoot, moduleFile, '/') : null;
  }

  @Nullable
  protected final NodeModuleUtil.NodeModuleStructure getNodeModuleStructureForImportedFile() {
    return NodeModuleUtil.getNodeModuleStructure(myProject, myFileToImport);
  }

  @NotNull
  protected JSModuleNameInfo createNodeModuleNameInfo(@NotNull NodeModuleUtil.NodeModuleStructure structure,
                                                      @NotNull VirtualFile moduleOrFileToImport,
                                                      @NotNull VirtualFile resolvedFile) {
    String path = getNodeModulePath(structure.moduleDirectory, structure.directoryToCalcModuleName, moduleOrFileToImport);
    return createModuleNameInfo(path, moduleOrFileToImport, resolvedFile);
  }

  /**
   * Turns one substitution and one of its mapping targets into an alias for the imported file, or
   * null. An exact substitution maps one file, and the pattern itself becomes the name. A wildcard
   * substitution walks from the start directory down toward the imported file and returns the
   * first path that matches the mapped string and resolves to the target.
   */
  @Nullable
  protected JSModuleNameInfo getModuleNameForMapping(@NotNull VirtualFile baseUrl,
                                                     JSModulePathSubstitution substitution,
                                                     @NotNull String mapping) {
    String pattern = substitution.getPattern();
    if (StringUtil.isEmpty(pattern)) {
      return null;
    }
    // A bare "*" to "*" mapping would match any path as itself, so it is not used.
    if ("*".equals(pattern) && "*".equals(mapping)) return null;

    mapping = FileUtil.toSystemIndependentName(mapping);
    if (mapping.isEmpty()) return null;

    VirtualFile placeDirectory = myPlaceFile.getParent();
    if (substitution.isExact()) {
      VirtualFile pathFile = getPossibleFileWithExtension(baseUrl, mapping);
      if (pathFile != null) {
        VirtualFile file = isFromNestedDirectory(pathFile, myFileToImport) ? checkSymbolAndGetFile(pathFile) : null;
        // An index file that sits in the place's own directory is not imported through the exact
        // alias.
        if (file != null && Objects.equals(placeDirectory, file.getParent()) && file.getName().startsWith("index.")) return null;

        return file == null ? null : createModuleNameInfo(pattern, pathFile, file);
      }
      return null;
    }

    VirtualFile startDirectory = baseUrl;
    String pathPrefix = substitution.getPathPrefix(mapping);
    if (pathPrefix != null) {
      startDirectory = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, pathPrefix);
    }
    if (startDirectory == null) return null;

    // An empty list means the imported file is not under the start directory, so this mapping
    // cannot name it.
    List<VirtualFile> parents = collectParents(myFileToImport, startDirectory);
    if (parents.isEmpty()) {
      return null;
    }

    // When configured, a place inside the mapped directory gets no alias, so a relative path wins
    // for imports between files under the same mapping.
    if (myConfiguration.relativeForSamePathMappings() && isPlaceFromSamePaths(startDirectory)) {
      return null;
    }

    String partOfString = substitution.getMappedString(mapping);
    // Reversed, the list runs from the directory just under the start directory down to the
    // imported file, so the shortest matching path is tried first.
    for (VirtualFile pathFile : ContainerUtil.reverse(parents)) {
      if (pathFile.equals(placeDirectory)) continue;

      String stringToCheckPattern = VfsUtilCore.findRelativePath(startDirectory, pathFile, '/');
      if (StringUtil.isEmpty(stringToCheckPattern)) {
        continue;
      }

      JSModulePattern pathSubstitution =
        JSPathMappingsUtil.createPatternForString(partOfString, substitution.canStartWith());
      // A leading "/" is added to the relative path only when a path prefix moved the start
      // directory.
      Pair<JSModulePattern, String> matchedStar =
        JSPathMappingsUtil.findMaxElementByPaths((pathPrefix != null ? "/" : "") + stringToCheckPattern,
                                                 ContainerUtil.createMaybeSingletonList(pathSubstitution));

      if (matchedStar != null) {
        VirtualFile file = checkSymbolAndGetFile(pathFile);
        if (file != null) {
          return createModuleNameInfo(substitution.applyPattern(matchedStar.second), pathFile, file);
        }
      }
    }

    return null;
  }

  private boolean isPlaceFromSamePaths(@NotNull VirtualFile startDirectory) {
    return VfsUtilCore.isAncestor(startDirectory, myPlaceFile, true);
  }

  /**
   * A mapping that already has a known extension is resolved as given. Otherwise each extension is
   * tried, longest first, and then the bare mapping, which can be a directory. For example,
   * "src/util" with [".d.ts", ".ts"] tries "src/util.d.ts", then "src/util.ts", then "src/util".
   */
  @Nullable
  private VirtualFile getPossibleFileWithExtension(@NotNull VirtualFile baseUrl, @NotNull String mapping) {
    if (JSFileReference.findExtension(mapping, myExtensions) != null) {
      return JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, mapping);
    }
    else {
      for (String extension : myExtensions) {
        VirtualFile possibleFile = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, mapping + extension);
        if (possibleFile != null) {
          return possibleFile;
        }
      }
    }

    return JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, mapping);
  }

  /**
   * True when the mapped file is the target or its directory, or the directory that holds the
   * mapped file, contains the target; the non-strict ancestor check counts equality as
   * containment.
   */
  private static boolean isFromNestedDirectory(VirtualFile parentFile, VirtualFile dstFile) {
    if (parentFile.equals(dstFile)) {
      return true;
    }
    if (!parentFile.isDirectory()) {
      parentFile = parentFile.getParent();
    }
    return VfsUtilCore.isAncestor(parentFile, dstFile, false);
  }

  /**
   * Returns true without reporting anything when the imported file has no node module structure.
   * After node_modules names are reported, the search continues only when the place file also has
   * a node_modules directory in its path.
   */
  protected final boolean processModuleNameUsingNodeModules(@NotNull Processor<JSModuleNameInfo> processor) {
    NodeModuleUtil.NodeModuleStructure nodeModuleStructure = getNodeModuleStructureForImportedFile();
    if (nodeModuleStructure == null) return true;

    if (!processModuleUsingNodeModules(processor, nodeModuleStructure)) {
      return false;
    }

    return NodeModuleUtil.hasNodeModulesDirInPath(myPlaceFile, null);
  }

  protected abstract boolean processModuleUsingNodeModules(@NotNull Processor<JSModuleNameInfo> processor,
                                                           @NotNull NodeModuleUtil.NodeModuleStructure structure);

  @Nullable
  protected static String getNodeModulePath(@NotNull VirtualFile moduleDirectory,
                                            @NotNull VirtualFile directoryToCalcModuleName,
                                            @NotNull VirtualFile moduleOrFileToImport) {
    String path = VfsUtilCore.findRelativePath(directoryToCalcModuleName, moduleOrFileToImport, '/');

    if (path == null || !NodeModuleUtil.isTypesDir(directoryToCalcModuleName)) {
      return path;
    }

    final String name = moduleDirectory.getName();

    if (!path.startsWith(name)) {
      return path;
    }

    int separatorIndex = name.indexOf("__");
    if (separatorIndex <= 0) {
      return path;
    }

    String scope = name.substring(0, separatorIndex);
    String module = name.substring(separatorIndex + 2);

    if (scope.isEmpty() || module.isEmpty()) {
      return path;
    }

    String subPath = path.substring(name.length());

    return "@" + scope + "/" + module + subPath;
  }

  /**
   * Checks the imported file and each directory between it and parentToStop, from the top down,
   * and reports only those that resolve to the target.
   */
  protected boolean processHierarchy(@NotNull final VirtualFile parentToStop,
                                     @NotNull final PairFunction<? super VirtualFile, ? super VirtualFile, Boolean> parentFileProcessor) {
    return processElements(ContainerUtil.reverse(collectParents(myFileToImport, parentToStop)), parentFileProcessor);
  }

  protected boolean processElements(@NotNull List<VirtualFile> elementsToProcess,
                                    @NotNull PairFunction<? super VirtualFile, ? super VirtualFile, Boolean> fileProcessor) {
    for (VirtualFile current : elementsToProcess) {
      final VirtualFile resolved = checkSymbolAndGetFile(current);
      if (resolved != null) {
        if (!fileProcessor.fun(current, resolved)) return false;
      }
    }

    return true;
  }

  /**
   * Returns dstFile and then its ancestors, nearest first, stopping before parentToStop. For
   * /a/b/c.js with stop /a, this gives [/a/b/c.js, /a/b]. The list is empty when parentToStop is
   * not an ancestor.
   */
  @NotNull
  protected static List<VirtualFile> collectParents(@NotNull VirtualFile dstFile, @NotNull VirtualFile parentToStop) {
    List<VirtualFile> parents = ContainerUtil.newArrayList(dstFile);
    boolean hasParent = false;
    for (VirtualFile parent = dstFile.getParent(); parent != null; parent = parent.getParent()) {
      if (parentToStop.equals(parent)) {
        hasParent = true;
        break;
      }
      parents.add(parent);
    }

    if (!hasParent) {
      return ContainerUtil.emptyList();
    }
    return parents;
  }

  @Nullable
  protected JSSymlinkLinkedProject getLinkedProject(@NotNull final VirtualFile importRoot,
                                                    @Nullable final VirtualFile nodeModules,
                                                    @Nullable String packageName) {
    VirtualFile linkedPackage = getLinkedPackage(importRoot, nodeModules, packageName);
    if (linkedPackage == null) return null;
    return new JSSymlinkLinkedProject(importRoot, linkedPackage, packageName);
  }

  @Nullable
  public final JSModuleNameInfo resolveMappingsForBaseUrl(@NotNull VirtualFile baseUrl,
                                                          @NotNull Collection<? extends JSModulePathSubstitution> mappings) {
    return resolveMappingsForBaseUrl(Collections.singleton(baseUrl), mappings);
  }

  /**
   * Tries every substitution, every non-empty mapping and every base URL, and keeps the best
   * candidate according to shouldUseNewMapping. It returns null when path mappings are disabled or
   * nothing matches.
   */
  @Nullable
  public final JSModuleNameInfo resolveMappingsForBaseUrl(@NotNull Collection<VirtualFile> baseUrls,
                                                          @NotNull Collection<? extends JSModulePathSubstitution> mappings) {
    if (!myConfiguration.usePathMappings()) {
      return null;
    }
    JSModuleNameInfo currentInfo = null;
    String currentMapping = null;
    for (JSModulePathSubstitution substitution : mappings) {
      for (String mapping : substitution.getMappings()) {
        if (StringUtil.isEmpty(mapping)) {
          continue;
        }
        for (VirtualFile baseUrl : baseUrls) {
          JSModuleNameInfo possibleMapping = getModuleNameForMapping(baseUrl, substitution, mapping);
          if (possibleMapping != null && shouldUseNewMapping(currentInfo, currentMapping, possibleMapping, mapping)) {
            currentInfo = possibleMapping;
            currentMapping = mapping;
          }
        }
      }
    }
    return currentInfo;
  }

  private static boolean shouldUseNewMapping(@Nullable JSModuleNameInfo oldInfo,
                                             @Nullable String oldMapping,
                                             @NotNull JSModuleNameInfo newInfo,
                                             @NotNull String newMapping) {
    if (oldInfo == null || oldMapping == null) return true;

    if (!oldMapping.equals(newMapping)) {
      if (oldMapping.startsWith(newMapping)) return false;

      if (newMapping.startsWith(oldMapping)) return true;
    }

    return oldInfo.getPath().length() > newInfo.getPath().length();
  }

  /**
   * Finds the package by name under node_modules. It accepts the package only when it is a
   * different file whose canonical file is the import root, that is, a link pointing to the import
   * root.
   */
  @Nullable
  protected static VirtualFile getLinkedPackage(@NotNull VirtualFile importRoot,
                                                @Nullable VirtualFile nodeModules,
                                                @Nullable String packageName) {
    if (packageName != null && nodeModules != null) {
      VirtualFile linkedPackage = nodeModules.findFileByRelativePath(packageName);
      if (linkedPackage == null || importRoot.equals(linkedPackage))
        return null;
      if (!Objects.equals(linkedPackage.getCanonicalFile(), importRoot))
        return null;
      return linkedPackage;
    }
    return null;
  }
}
