/*
 * Decides whether a JavaScript or TypeScript element can be imported into a place, works out the
 * module path for it, and builds and inserts the import and export statements. The availability
 * checks (isAvailableForImport, checkSymbolInFile) work through resolveSymbolInModule, which
 * compares by-name resolution results against the element to import. The search-scope builders
 * limit which files may offer candidates. The module-name helpers pick the path text. The insert
 * helpers build PSI and pass it to insertPsiElementToScope, which commits the document and edits
 * inside a write command. The class keeps no mutable state, only two constants.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ImportOptimizer;
import com.intellij.lang.LanguageImportStatements;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.ecmascript6.refactoring.ES6ReferenceExpressionsInfo;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.imports.ES6ImportOptimizer;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.ES6ImportAction;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.NodeJSModulesSearcher;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.intentions.TypeScriptImportAction;
import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory;
import com.intellij.lang.typescript.psi.TypeScriptAddImportExecutor;
import com.intellij.lang.typescript.psi.TypeScriptAutoImportUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptAugmentationUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6CreateImportUtil {
  /**
   * Prefix that isIndexFile matches against a file name: "index.js" and "index.d.ts" match, but
   * "indexer.js" does not.
   */
  public static final String INDEX_WITH_DOT = "index.";
  /**
   * Anchor types given to findAnchorToInsert, so that new exports are placed relative to the
   * file's existing export declarations.
   */
  private static final TokenSet EXPORT_ELEMENT_TYPES = TokenSet.create(ES6StubElementTypes.EXPORT_DECLARATION);

  /**
   * Returns true only when fileToCheck is a JSFile whose dialect supports import declarations and
   * which exports elementToImport in a form that resolves from place. A non-JSElement counts only
   * if it is itself a file equivalent to fileToCheck, which is the case of importing a whole file.
   */
  public static boolean checkSymbolInFile(@NotNull Project project, @NotNull VirtualFile fileToCheck, @NotNull PsiElement elementToImport, @NotNull PsiElement place) {
    PsiFile possiblePsiFile = PsiManager.getInstance(project).findFile(fileToCheck);
    if (!(possiblePsiFile instanceof JSFile)) return false;

    JSFile file = (JSFile)possiblePsiFile;
    if (!(elementToImport instanceof JSElement)) {
      return elementToImport instanceof PsiFile && possiblePsiFile.isEquivalentTo(elementToImport);
    }
    DialectOptionHolder holder = DialectDetector.dialectOfElement(file);
    // If the dialect can't be determined, or it has no import declarations, no ES6 import can
    // target this file.
    if (holder == null || !holder.hasFeature(JSLanguageFeature.IMPORT_DECLARATIONS)) return false;
    return resolveSymbolInModule((JSElement)elementToImport, place, file) != null;
  }

  /**
   * Derives the name the element would be exported under, resolves that name in module, and
   * returns the first valid result matching the element. A match can be direct, through a proxy,
   * or through a default export. Returns null when no name can be derived or nothing matches.
   * Export specifiers are first replaced by their alias or by the declaration they resolve to, so
   * the comparison is made against that element and not against the specifier itself.
   */
  @Nullable
  public static ResolveResult resolveSymbolInModule(@NotNull JSElement elementToImport, @NotNull PsiElement place, @NotNull JSElement module) {
    String name = getExportedNameForResolveInModule(elementToImport);
    if (name == null) return null;
    ResolveResult[] results = ES6PsiUtil.resolveSymbolInModule(name, place, module);
    JSElement toCheck = elementToImport instanceof ES6ExportSpecifier ? expandExportSpecifierForResolveSymbolInModule((ES6ExportSpecifier)elementToImport) : elementToImport;
    return StreamEx.of(results).filter(ResolveResult::isValidResult).filter(el -> isDirectOrIndirectEquivalent(toCheck, el.getElement())).findAny().orElse(null);
  }

  /**
   * Accepts three kinds of match: plain equivalence; a TypeScript proxy whose explicit element is
   * the one to import; and a default-exported element reached through an
   * ES6ExportDefaultAssignment.
   */
  private static boolean isDirectOrIndirectEquivalent(@NotNull JSElement toImport, @Nullable PsiElement resolvedByName) {
    if (toImport.isEquivalentTo(resolvedByName)) return true;
    if (resolvedByName instanceof TypeScriptProxyImplicitElement) {
      PsiElement explicit = ((TypeScriptProxyImplicitElement)resolvedByName).getExplicitElement();
      if (explicit != null && explicit.isEquivalentTo(toImport)) return true;
    }
    // Covers `function foo() {}` paired with `export default foo`. The name "default" resolves to
    // the assignment, and foo must appear among the assignment's meaningful elements.
    if (toImport instanceof JSElementBase &&
        ((JSElementBase)toImport).isExportedWithDefault() &&
        resolvedByName instanceof ES6ExportDefaultAssignment) {
      Collection<PsiElement> elements = JSStubBasedPsiTreeUtil.calculateMeaningfulElements(resolvedByName);
      return elements.contains(toImport);
    }
    return false;
  }

  /**
   * Specifiers use their declared name, and default assignments use "default". An element that is
   * exported with default but not also exported by name uses "default". Anything else uses its own
   * name, which may be null and then stops the lookup.
   */
  @Nullable
  private static String getExportedNameForResolveInModule(@NotNull JSElement element) {
    if (element instanceof ES6ImportExportSpecifier) {
      return ((ES6ImportExportSpecifier)element).getDeclaredName();
    }
    if (element instanceof ES6ExportDefaultAssignment) {
      return "default";
    }
    if (element instanceof JSElementBase) {
      JSElementBase elementBase = (JSElementBase)element;
      // For example, `export default class A {}` gives "default", while a class that is also
      // exported by name gives "A".
      if (elementBase.isExportedWithDefault() && !elementBase.isExported()) {
        return "default";
      }
    }

    return element.getName();
  }

  @NotNull
  private static JSElement expandExportSpecifierForResolveSymbolInModule(@NotNull ES6ExportSpecifier elementToImport) {
    ES6ExportSpecifierAlias alias = elementToImport.getAlias();
    if (alias != null) return alias;

    List<JSElement> elements = JSResolveResult
      .toElements(elementToImport.multiResolve(false),
                  true)
      .stream()
      .filter(el -> el instanceof JSElement)
      .map(el -> (JSElement)el)
      .collect(Collectors.toList());

    if (!elements.isEmpty()) {
      for (JSElement element : elements) {
        PsiElement externalModule = ES6PsiUtil.findExternalModule(element);
        if (externalModule != null &&
            !TypeScriptAugmentationUtil.isExternalModuleAugmentation(externalModule)) {
          return element;
        }
      }

      // The list is non-empty at this point, so this returns the first resolved element and the
      // default is never used.
      return ContainerUtil.getFirstItem(elements, elementToImport);
    }

    return elementToImport;
  }

  /**
   * Walks up from dstFile's parent until it finds a directory named in directories. It returns a
   * pair: the package directory below that match, and the matched directory itself. Example: for
   * /p/node_modules/lib/dist/a.js, where only lib has a package.json, the walk visits dist and
   * then lib, and returns (lib, node_modules). Returns null if a stop directory is reached first.
   */
  @Nullable
  public static Pair<VirtualFile, VirtualFile> findParentLibraryDirectory(@NotNull Project project, @NotNull VirtualFile dstFile, @NotNull String[] directories) {
    VirtualFile currentDirectory = dstFile.getParent();
    // If dstFile is itself a directory whose parent matches at once, dstFile becomes the package
    // directory.
    VirtualFile prevDirectory = dstFile.isDirectory() ? dstFile : null;
    VirtualFile prevDirectoryWithPackageJson = null;
    VirtualFile[] stopCandidates = ProjectRootManager.getInstance(project).getContentRoots();
    VirtualFile dir = project.getBaseDir();
    // Stop directories are the content roots that equal the project base directory or lie outside
    // it. When the base directory is null, the list is empty and the walk may go up to the file
    // system root.
    List<VirtualFile> stopDirs = StreamEx.of(stopCandidates).filter(el -> dir != null && (el.equals(dir) || !VfsUtilCore.isAncestor(dir, el, true))).toList();

    while (currentDirectory != null) {
      if (ArrayUtil.contains(currentDirectory.getName(), directories)) {
        // A package.json directory wins over the plain previous directory. Because it is
        // overwritten on each step upward, it holds the highest package.json directory below the
        // match.
        VirtualFile module = prevDirectoryWithPackageJson == null ? prevDirectory : prevDirectoryWithPackageJson;
        return Pair.create(module, currentDirectory);
      }

      // The name test runs before this check, so a stop directory whose name is in directories
      // still matches.
      if (stopDirs.contains(currentDirectory)) break;
      if (null != currentDirectory.findChild("package.json")) {
        prevDirectoryWithPackageJson = currentDirectory;
      }
      prevDirectory = currentDirectory;
      currentDirectory = currentDirectory.getParent();
    }
    return null;
  }

  /**
   * Returns the empty scope when the context file has no virtual file. TypeScript contexts get
   * their own scope builder, and all others get the ES6 one.
   */
  @NotNull
  public static GlobalSearchScope createSymbolToImportSearchScope(@NotNull Project project, @NotNull PsiElement context) {
    VirtualFile contextFile = context.getContainingFile().getOriginalFile().getVirtualFile();
    if (contextFile == null) return GlobalSearchScope.EMPTY_SCOPE;

    if (DialectDetector.isTypeScript(context)) {
      return TypeScriptAutoImportUtil.createSymbolToImportSearchScope(project, context, contextFile);
    }
    else {
      return createES6SymbolToImportSearchScope(project, context, contextFile);
    }
  }

  /**
   * Narrows the context's resolve scope. Ordinary project files pass unchanged. Library files,
   * predefined library files and node_modules files pass only under all of these conditions: they
   * sit in a node_modules directory; the context dialect supports imports; they are .d.ts files or
   * ES6-module JS files; and their node_modules belongs to an ancestor of the context directory or
   * is the global node_modules directory.
   */
  @NotNull
  private static GlobalSearchScope createES6SymbolToImportSearchScope(@NotNull Project project, @NotNull PsiElement context, @NotNull VirtualFile contextFile) {
    GlobalSearchScope baseScope = JSResolveUtil.getResolveScope(context);

    VirtualFile directoryOfContext = contextFile.getParent();
    if (directoryOfContext == null) return baseScope;

    ProjectFileIndex index = ProjectFileIndex.getInstance(project);
    Set<VirtualFile> predefinedLibraryFiles = JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles();
    VirtualFile globalCandidate = TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory();
    // The global node_modules directory is taken as the parent of the global types directory, and
    // only when that directory exists and is valid.
    VirtualFile globalNodeModules = globalCandidate != null && globalCandidate.isValid() ? globalCandidate.getParent() : null;
    boolean acceptNodeModulesES6LikeSymbols = DialectDetector.hasFeature(context, JSLanguageFeature.IMPORT_DECLARATIONS);

    PsiManager manager = context.getManager();

    return new DelegatingGlobalSearchScope(baseScope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) return false;
        VirtualFile nodeModules = NodeModuleSearchUtil.findAncestorNodeModulesDir(file);

        // Library files and predefined files outside any node_modules directory are rejected by
        // the check that follows.
        if (nodeModules != null || index.isInLibrary(file) || predefinedLibraryFiles.contains(file)) {
          if (nodeModules == null) return false;

          // Because && binds tighter than ||, both alternatives require
          // acceptNodeModulesES6LikeSymbols. The PSI-loading ES6 check runs only when the file is
          // not a definition file.
          if (acceptNodeModulesES6LikeSymbols &&
              TypeScriptUtil.isDefinitionFile(file)
               ||
              acceptNodeModulesES6LikeSymbols &&
              isAcceptableES6File(file, manager)) {

            VirtualFile parent = nodeModules.getParent();
            if (parent == null) return false;
            // Example: with context /p/src/a.js, a file in /p/node_modules is accepted because /p
            // contains /p/src. A file in /q/node_modules is rejected unless that directory is the
            // global node_modules.
            return VfsUtilCore.isAncestor(parent, directoryOfContext, false) ||
                   (globalNodeModules != null && nodeModules.equals(globalNodeModules));
          }
          return false;
        }
        return true;
      }

      // Loads the file's PSI and accepts it only when it is a JSFile whose module status is ES6.
      private boolean isAcceptableES6File(@NotNull VirtualFile file, @NotNull PsiManager manager) {
        PsiFile psiFile = manager.findFile(file);
        return psiFile instanceof JSFile && ((JSFile)psiFile).getModuleStatus() == JSFile.ModuleStatus.ES6;
      }
    };
  }

  /**
   * Wraps the original element of context, so the check runs against it and not against a copy.
   */
  public static boolean isAvailableForImport(@NotNull final PsiElement candidate, @NotNull PsiElement context) {
    return isAvailableForImport(candidate, new JSImportPlaceInfo(context.getOriginalElement()));
  }

  /**
   * Returns a TypeScript import action when the context is TypeScript, or when toImport is
   * TypeScript declared in an external TypeScript module. In every other case it returns the plain
   * ES6 action.
   */
  public static ES6ImportAction createImportAction(@Nullable Editor editor,
                                                   @NotNull PsiElement context,
                                                   @Nullable String name,
                                                   @Nullable JSQualifiedNamedElement toImport,
                                                   @NotNull ES6ImportAction.ImportElementFilter filter) {
    if (DialectDetector.isTypeScript(context)) {
      return new TypeScriptImportAction(editor, context, name, filter);
    }
    else if (toImport != null && DialectDetector.isTypeScript(toImport)) {
      PsiElement module = ES6PsiUtil.findExternalModule(toImport);
      if (module instanceof TypeScriptModule && ((TypeScriptModule)module).isExternal()) {
        return new TypeScriptImportAction(editor, context, name, filter);
      }
    }
    return new ES6ImportAction(editor, context, name, filter);
  }

  /**
   * Adds an export declaration that refers to the module path of elementToImport, placed relative
   * to the existing exports. It returns without a change when no module name, scope or declaration
   * can be produced. The caller needs read access, and the edit itself runs in
   * insertPsiElementToScope's write command.
   */
  public static void insertExport(@NotNull JSQualifiedNamedElement elementToImport,
                                  @NotNull ES6ImportPsiUtil.ImportExportType type,
                                  @NotNull String importedName,
                                  @Nullable String exportedName,
                                  @NotNull PsiElement place) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    final JSModuleNameInfo moduleNameInfo = getModuleNameInfo(elementToImport, place);
    if (moduleNameInfo == null) return;

    PsiElement scope = getScopeToAdd(place, true);
    if (scope == null) return;

    ES6ImportPsiUtil.CreateImportExportInfo createInfo = new ES6ImportPsiUtil.CreateImportExportInfo(exportedName, importedName, type, false, false);
    final ES6ImportExportDeclaration exportDeclaration = ES6ImportPsiUtil.createImportExport(place, createInfo, moduleNameInfo.getPath());
    if (exportDeclaration == null) return;
    Pair<Boolean, PsiElement> placeForAnchor = ES6ImportPsiUtil.findAnchorToInsert(scope, EXPORT_ELEMENT_TYPES, false);
    insertPsiElementToScope(exportDeclaration, scope, placeForAnchor, null);
  }

  /**
   * Builds the text "export ", then "default " when type is DEFAULT, then the specifier text. The
   * specifier text follows the spaces-within-imports setting and ends with the file's semicolon
   * style. The text is parsed into a statement and inserted relative to the existing exports.
   */
  public static void insertExportName(@NotNull ES6ImportPsiUtil.ImportExportType type,
                                      @NotNull String importedName,
                                      @Nullable String exportedName,
                                      @NotNull PsiElement place) {
    PsiElement scope = getScopeToAdd(place, true);
    if (scope == null) return;

    ES6ImportPsiUtil.CreateImportExportInfo info = new ES6ImportPsiUtil.CreateImportExportInfo(exportedName, importedName, type, true, false);
    StringBuilder builder = new StringBuilder("export ");
    if (type == ES6ImportPsiUtil.ImportExportType.DEFAULT) {
      builder.append("default ");
    }
    builder.append(info.getRawText(JSCodeStyleSettings.getSettings(place).SPACES_WITHIN_IMPORTS))
      .append(JSCodeStyleSettings.getSemicolon(place.getContainingFile()));
    // The statement is parsed with place as context, so it uses place's dialect. A null result
    // means nothing is inserted.
    ASTNode importNode = JSChangeUtil.createStatementFromTextWithContext(builder.toString(), place);
    if (importNode == null) return;
    Pair<Boolean, PsiElement> placeForAnchor = ES6ImportPsiUtil.findAnchorToInsert(scope, EXPORT_ELEMENT_TYPES, false);
    insertPsiElementToScope(importNode.getPsi(), scope, placeForAnchor, null);
  }

  /**
   * TypeScript places use the path builder and reuse existing imports. JavaScript places without a
   * main module root use the same builder on the element's file. Otherwise the Node.js module
   * searcher supplies the name.
   */
  @Nullable
  public static JSModuleNameInfo getModuleNameInfo(@NotNull JSQualifiedNamedElement elementToImport, @NotNull PsiElement place) {
    if (DialectDetector.isTypeScript(place)) {
      return ES6CreateImportUtil.getExternalFileModuleName(elementToImport, place, true);
    }

    PsiFile targetPsiFile = elementToImport.getContainingFile();
    VirtualFile targetFile = targetPsiFile.getVirtualFile();
    final VirtualFile root = NodeModuleUtil.getMainModuleRoot(place);
    if (root == null) return ES6CreateImportUtil.getExternalFileModuleName(elementToImport, targetFile, place, true);

    return NodeJSModulesSearcher.getModuleInfo(place, elementToImport, elementToImport.getContainingFile());
  }

  /**
   * The candidate must be exportable or an export specifier, the place dialect must be known,
   * TypeScript contexts must accept it, and it must have an export scope. In ECMA6 dialects some
   * cases are rejected: TypeScript compile-time types unless the dialect is Flow, and augmentation
   * modules. A TypeScript module scope must be default-exported and internal. Any other scope
   * passes only if it is a CommonJS JSFile. The final word belongs to isExportedElement.
   */
  public static boolean isAvailableForImport(@NotNull PsiElement candidate, @NotNull JSImportPlaceInfo info) {
    if (!ES6PsiUtil.isElementCanBeExported(candidate) && !(candidate instanceof ES6ExportSpecifier)) return false;
    DialectOptionHolder holder = DialectDetector.dialectOfElement(info.getPlace());
    if (holder == null) return false;

    if (holder.isTypeScript && !TypeScriptAutoImportUtil.isContextAcceptable(candidate, info)) {
      return false;
    }

    JSElement scope = ES6PsiUtil.getExportScope(candidate);
    if (scope == null) return false;

    if (holder.isECMA6) {
      if (!holder.isFlow && candidate instanceof TypeScriptCompileTimeType) return false;
      if (TypeScriptPsiUtil.isAugmentationModule(scope)) return false;
      if (scope instanceof TypeScriptModule) {
        if (!((TypeScriptModule)scope).isExportedWithDefault()) return false;
        if (!((TypeScriptModule)scope).isInternal()) return false;
      }
      else if (!((scope instanceof JSFile) && ((JSFile)scope).isCommonJSModule())) {
        return false;
      }
    }

    return TypeScriptAutoImportUtil.isExportedElement(candidate, info);
  }

  /**
   * Uses a filter that accepts every context and keeps every candidate. It then runs the action
   * straight on toImport, skipping the preparation step.
   */
  public static void insertImport(@NotNull PsiElement place, @NotNull JSQualifiedNamedElement toImport, @Nullable String importedName) {
    ES6ImportAction action = ES6CreateImportUtil.createImportAction(null, place, importedName, toImport, new ES6ImportAction.ImportElementFilter() {
      @Override
      public boolean isValidContext(@NotNull PsiElement context) {
        return true;
      }

      @NotNull
      @Override
      public List<JSElement> filterByContext(@NotNull PsiElement context, @NotNull List<JSElement> result) {
        return result;
      }
    });
    action.executeWithoutPrepare(toImport);
  }

  public static PsiElement getExternalModuleScope(@NotNull PsiElement place) {
    return getScopeToAdd(place, true);
  }

  /**
   * For a place in a non-JS file, such as markup holding script, the enclosing embedded content is
   * the scope. If there is none, it falls through to the rules below. With fromExternalModule set,
   * the scope is the external module or else the containing file. Otherwise it is the nearest
   * enclosing file or TypeScript module.
   */
  @Nullable
  public static PsiElement getScopeToAdd(@NotNull PsiElement place, boolean fromExternalModule) {
    if (!(place.getContainingFile() instanceof JSFile)) {
      JSEmbeddedContent content = PsiTreeUtil.getParentOfType(place, JSEmbeddedContent.class);
      if (content != null) {
        return content;
      }
    }

    if (fromExternalModule) {
      PsiElement module = ES6PsiUtil.findExternalModule(place);
      return module != null ? module : place.getContainingFile();

    }
    else {
      //noinspection unchecked
      return PsiTreeUtil.getParentOfType(place, PsiFile.class, TypeScriptModule.class);
    }
  }

  /**
   * Inserts createdPsi after the anchor when placeFor.first is TRUE, and before it otherwise. The
   * document is committed first, so PSI and text agree before the tree changes. The caller must
   * hold read access. The edit runs as a single named write command on the scope's file.
   */
  public static void insertPsiElementToScope(@NotNull final PsiElement createdPsi,
                                             @NotNull final PsiElement scope,
                                             @NotNull final Pair<Boolean, PsiElement> placeFor,
                                             @Nullable final Editor editor) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    final PsiFile file = scope.getContainingFile();
    final Project project = scope.getProject();
    WriteCommandAction.writeCommandAction(project, file)
      .withName(JSBundle.message("ts.add.import.statement.family.name"))
      .run(() -> {
        PsiDocumentManager manager = PsiDocumentManager.getInstance(project);
        Document document = editor != null ? editor.getDocument() : manager.getDocument(file);
        if (document != null) {
          manager.commitDocument(document);
        }
        if (Boolean.TRUE.equals(placeFor.first)) {
          scope.addAfter(createdPsi, placeFor.second);
        }
        else {
          PsiElement nodeInsertBefore = placeFor.second;
          // This must be computed before the insertion, because afterwards the new element sits in
          // front of the anchor.
          boolean isFirstElement = PsiTreeUtil.skipSiblingsBackward(nodeInsertBefore, PsiWhiteSpace.class) == null;
          final PsiElement added = JSChangeUtil.doAddBefore(scope, createdPsi, nodeInsertBefore);
          if (isFirstElement) {
            // When the new element went in front of the first statement, a newline is placed
            // between them, so the old first statement doesn't share the new element's line.
            JSChangeUtil.addWs(scope.getNode(), nodeInsertBefore.getNode(), "\n");
            // If the new element is now the very first child of embedded content, a newline is
            // also added right after the start of that content, before the element.
            if (added.getPrevSibling() == null && scope instanceof JSEmbeddedContent) {
              JSChangeUtil.addWs(scope.getNode(), added.getNode(), "\n");
            }
          }
        }
      });
  }

  /**
   * Picks the anchor by module name, then inserts through insertPsiElementToScope.
   */
  public static void findPlaceAndInsertES6Import(@NotNull PsiElement scope, @NotNull PsiElement created, @NotNull String moduleName, @Nullable Editor editor) {
    Pair<Boolean, PsiElement> anchor = ES6ImportPsiUtil.findPlaceByModuleName(scope, moduleName);
    insertPsiElementToScope(created, scope, anchor, editor);
  }

  /**
   * Picks a general import anchor in scope, without regard to module name, then inserts.
   */
  public static void findPlaceAndInsertAnyImport(@NotNull PsiElement scope, @NotNull PsiElement created, @Nullable Editor editor) {
    Pair<Boolean, PsiElement> anchor = ES6ImportPsiUtil.findPlaceForImport(scope);
    insertPsiElementToScope(created, scope, anchor, editor);
  }

  /**
   * Completes an unfinished import such as `import {a, b`, whose last child, or the last child of
   * its named imports, is an error element. Example: the text becomes `import {a, b} from './m';`.
   * That text is parsed as a dummy file in the same dialect, and the closing brace and from-part
   * are copied into the original. Returns false when there is no error element, the dialect is
   * unknown, or the reparse doesn't give a single import.
   */
  public static boolean insertFromClause(@NotNull ES6ImportDeclaration originalDeclaration, @NotNull String quotedRefText) {
    PsiElement errorCandidate = originalDeclaration.getLastChild();
    if (errorCandidate instanceof ES6NamedImports) {
      errorCandidate = errorCandidate.getLastChild();
    }

    if (!(errorCandidate instanceof PsiErrorElement)) {
      return false;
    }

    String currentText = originalDeclaration.getText();
    ASTNode originalNamedImports = originalDeclaration.getNode().findChildByType(ES6ElementTypes.NAMED_IMPORTS);
    // Precondition: the declaration must contain named imports, because the from-part is attached
    // after them.
    assert originalNamedImports != null : currentText;
    PsiElement anchor = originalNamedImports.getPsi();

    // This tests the whole declaration text, so any "}" counts, and a "}" is appended only when
    // none is present.
    boolean hasCloseBrace = currentText.contains("}");
    String newText = currentText + (hasCloseBrace ? "" : "}") +
                                  " from " +
                                  quotedRefText +
                                  JSCodeStyleSettings.getSemicolon(originalDeclaration.getContainingFile());
    Project project = originalDeclaration.getProject();
    PsiFileFactory psiFileFactory = PsiFileFactory.getInstance(project);
    JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(originalDeclaration);
    if (dialect == null) return false;
    PsiFile dummy = psiFileFactory.createFileFromText("dummy", dialect, newText);

    // The new text must parse to exactly one import declaration. If not, the text is logged as an
    // attachment and nothing changes.
    if (!(dummy.getFirstChild() instanceof ES6ImportDeclaration) ||
        dummy.getChildren().length > 1) {
      Logger.getInstance(ES6CreateImportUtil.class).error("Incorrect new import text", new Attachment("newText.txt", newText));
      return false;
    }

    ES6ImportDeclaration declaration = (ES6ImportDeclaration)dummy.getFirstChild();
    ES6FromClause fromClause = declaration.getFromClause();
    assert fromClause != null : newText;
    final ASTNode node = declaration.getNode();
    final ASTNode importsNode = node.findChildByType(ES6ElementTypes.NAMED_IMPORTS);
    assert importsNode != null : newText;
    // A brace is taken from the reparsed named imports only when the original lacked one, and it
    // is added to the original named imports.
    final ASTNode closeBrace = hasCloseBrace ? null : importsNode.findChildByType(JSTokenTypes.RBRACE);
    // The copied range runs from the node after the named imports up to the last child. This
    // covers the from-part and the trailing semicolon when one is produced.
    final PsiElement fromPartStartRange = importsNode.getTreeNext().getPsi();
    assert fromPartStartRange != null : newText;
    final PsiElement fromPartEndRange = declaration.getLastChild();

    final PsiElement errorElement = errorCandidate;
    WriteCommandAction.writeCommandAction(project, originalDeclaration.getContainingFile())
      .withName("Complete import statement")
      .run(() -> {
        if (!hasCloseBrace) {
          assert closeBrace != null;
          originalNamedImports.addChild(closeBrace);
        }
        // The from-part goes after the original named imports, which by now may hold the added
        // brace. The stale error element is deleted last.
        originalDeclaration.addRangeAfter(fromPartStartRange, fromPartEndRange, anchor);
        errorElement.delete();
      });
    return true;
  }

  /**
   * Uses direct module names only, with no excluded names. The first name the processor accepts is
   * kept, and the result is null when none is found.
   */
  @Nullable
  public static JSModuleNameInfo getExactExternalFileModuleName(@NotNull PsiElement place, @NotNull VirtualFile dstFile) {
    JSImportPathBuilder builder = JSImportPathBuilder.createBuilder(new JSImportPathConfigurationImpl(place, dstFile));
    Ref<JSModuleNameInfo> ref = Ref.create();
    Processor<JSModuleNameInfo> processor = JSImportPathBuilder.createSearchProcessor(ref, ArrayUtil.EMPTY_STRING_ARRAY, dstFile);
    builder.processDirectModuleNames(false, processor);
    return ref.get();
  }

  @Nullable
  public static JSModuleNameInfo getExternalFileModuleName(@NotNull JSElement elementToImport,
                                                           @NotNull PsiElement place,
                                                           boolean useExistingImports) {
    // The original file is used, so an element taken from a copied file resolves to the real
    // file's virtual file.
    PsiFile originalFile = elementToImport.getContainingFile().getOriginalFile();
    return getExternalFileModuleName(elementToImport, originalFile.getVirtualFile(), place, useExistingImports);
  }

  @Nullable
  public static JSModuleNameInfo getExternalFileModuleName(@Nullable PsiElement elementToImport,
                                                           @NotNull VirtualFile dstFile,
                                                           @NotNull PsiElement place, boolean useExistingImports) {
    JSImportPathBuilder builder = JSImportPathBuilder.createBuilder(new JSImportPathConfigurationImpl(place, elementToImport, dstFile, useExistingImports));
    return getExternalFileModuleName(builder);
  }

  /**
   * Names blacklisted in the code style settings are excluded, and the processor stores the first
   * accepted name in the ref.
   */
  public static JSModuleNameInfo getExternalFileModuleName(@NotNull JSImportPathBuilder builder) {
    Ref<JSModuleNameInfo> ref = Ref.create();
    String[] excludedNames = JSCodeStyleSettings.getSettings(builder.myPlace).getBlacklistImports();
    builder.processModuleNames(JSImportPathBuilder.createSearchProcessor(ref, excludedNames, builder.myPlaceFile));
    return ref.get();
  }

  /**
   * Handles a single info with no exclusions.
   */
  public static void addRequiredImports(@NotNull ES6ReferenceExpressionsInfo info, @NotNull PsiElement destinationModule) {
    addRequiredImports(ContainerUtil.list(info), Conditions.alwaysFalse(), destinationModule);
  }

  /**
   * Works in two phases. First, it imports referenced elements from other modules, skipping any
   * element whose external module is destinationModule, since that would be a self-import. Second,
   * it imports each locally exported referenced element that excludedFilter does not reject, under
   * the element's own name. Only JSQualifiedNamedElement instances are handled in the second
   * phase.
   */
  public static void addRequiredImports(@NotNull Collection<? extends ES6ReferenceExpressionsInfo> infos,
                                        @NotNull Condition<? super PsiElement> excludedFilter, @NotNull PsiElement destinationModule) {
    List<Pair<ES6ImportPsiUtil.CreateImportExportInfo, PsiElement>> imports = infos.stream()
      .flatMap(i -> i.getReferencedImports().entrySet().stream())
      .filter(pair -> {
        PsiElement toImport = pair.getValue();
        PsiElement targetModule = ES6PsiUtil.findExternalModule(toImport, false);
        return !destinationModule.isEquivalentTo(targetModule);
      })
      .map(entry -> Pair.create(entry.getKey(), entry.getValue()))
      .collect(Collectors.toList());

    addRequiredImports(destinationModule, imports);

    List<PsiElement> elements = infos.stream()
      .flatMap(info -> info.getExportedLocalReferencedElements().stream())
      .filter(e -> !excludedFilter.value(e))
      .collect(Collectors.toList());
    for (PsiElement element : elements) {
      if (element instanceof JSQualifiedNamedElement) {
        insertImport(destinationModule, (JSQualifiedNamedElement)element, ((JSQualifiedNamedElement)element).getName());
      }
    }
  }

  /**
   * Requires write access. Elements in TypeScript modules go through TypeScriptAddImportExecutor,
   * which may reuse an existing import. All other elements become plain JS imports.
   */
  public static void addRequiredImports(@NotNull PsiElement destinationModule,
                                        @NotNull Collection<? extends Pair<ES6ImportPsiUtil.CreateImportExportInfo, PsiElement>> imports) {
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    for (Pair<ES6ImportPsiUtil.CreateImportExportInfo, PsiElement> entry : imports) {
      ES6ImportPsiUtil.CreateImportExportInfo createInfo = entry.getFirst();
      PsiElement element = entry.getSecond();
      PsiElement module = ES6PsiUtil.findExternalModule(element, false);
      if (module instanceof TypeScriptModule) {
        final String exportedName = createInfo.getExportedName();
        final String importedName = createInfo.getImportedName();
        // Each name falls back to the other. For example, exported "foo" with imported null gives
        // "foo" for both.
        String actualExportedName = ObjectUtils.coalesce(exportedName, importedName);
        String actualImportedName = ObjectUtils.coalesce(importedName, exportedName);
        String externalModuleText = ((TypeScriptModule)module).getExternalModuleText();
        // Skipped when the module has no external module text or neither name is known.
        if (externalModuleText != null && actualExportedName != null) {
          new TypeScriptAddImportExecutor(actualImportedName, null, destinationModule).createImportOrUseExisting(exportedName, module, externalModuleText, createInfo.getImportType());
        }
      }
      else {
        ES6ImportPsiUtil.insertJSImport(destinationModule, createInfo, element, null);
      }
    }
  }

  /**
   * The first registered optimizer that supports the file runs immediately, and the method
   * returns. ES6ImportOptimizer is the fallback when none supports the file.
   */
  public static void optimizeImports(@NotNull PsiElement toOptimize) {
    PsiFile file = toOptimize.getContainingFile();
    Set<ImportOptimizer> optimizers = LanguageImportStatements.INSTANCE.forFile(file);
    for (ImportOptimizer optimizer : optimizers) {
      if (optimizer.supports(file)) {
        optimizer.processFile(file).run();
        return;
      }
    }
    new ES6ImportOptimizer().processFile(file).run();
  }

  /**
   * Returns false when the specifier has no declaration. Aliased specifiers and declarations not
   * placed directly in a file are accepted. Of the file-level ones, only re-exports are
   * restricted.
   */
  public static boolean isAcceptableExportSpecifier(@NotNull ES6ExportSpecifier specifier) {
    ES6ExportDeclaration declaration = specifier.getDeclaration();
    if (declaration == null) return false;
    if (specifier.getAlias() != null) return true;
    PsiElement context = declaration.getContext();
    if (!(context instanceof PsiFile)) return true;


    VirtualFile vFile =((PsiFile)context).getVirtualFile();
    if (declaration.isReExport())  {
      // re-exports are rejected in index files and probable library files
      return !isIndexFile(context) && !JSLibraryUtil.isProbableLibraryFile(vFile);
    } else {
      return true;
    }
  }

  /**
   * The test is case-sensitive: "index.ts" counts as an index file but "Index.ts" does not.
   */
  private static boolean isIndexFile(@Nullable PsiElement element) {
    if (!(element instanceof PsiFile)) return false;
    return ((PsiFile)element).getName().startsWith(INDEX_WITH_DOT);
  }
}
