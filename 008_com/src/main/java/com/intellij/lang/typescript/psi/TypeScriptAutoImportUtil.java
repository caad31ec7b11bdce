/*
 * Decides whether a PSI element may be offered as an auto-import at a given place, and builds the
 * TypeScript import for it. isExportedElement checks where the element sits, whether a module
 * augmentation is acceptable, accessibility and export status. isContextAcceptable then filters by
 * how the reference at the place is used: in a `new`, in a call or in a strict type position. Both
 * the augmentation checks and isSelfExportedAugmentationModule find an export assignment through
 * getExportAssignment. createTypeScriptImport parses generated `import x = ...` text, and
 * createSymbolToImportSearchScope narrows node_modules candidates by tsconfig.
 */
package com.intellij.lang.typescript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptModuleAccessibilityChecker;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.intentions.TypeScriptAddImportStatementFix;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.TokenSet;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptAutoImportUtil {
  /**
   * Holds both export assignment kinds, ES6 `export default` and TypeScript export assignment;
   * getExportAssignment takes the first stubbed child of either kind.
   */
  public static final TokenSet EXPORT_ASSIGNMENTS = TokenSet.create(ES6ElementTypes.EXPORT_DEFAULT_ASSIGNMENT, TypeScriptElementTypes.EXPORT_ASSIGNMENT);

  public static boolean isExportedElement(PsiElement exportedElement, final JSImportPlaceInfo place) {
    if (exportedElement instanceof ES6ExportSpecifier) {
      return true;
    }
    // A variable's context is its var statement, so one more step up reaches the element that
    // holds the statement; the default-export and top-level checks below then apply to that
    // holder.
    PsiElement container = exportedElement.getContext();
    if (container instanceof JSVarStatement) {
      container = container.getContext();
    }
    if (container instanceof ES6ExportDefaultAssignment) {
      return true;
    }
    // Rejects containers that are not top level, JS files that are not CommonJS modules, and the
    // container of the place itself, since an element in the same container as the place needs no
    // import.
    if (!TypeScriptPsiUtil.isTopLevelContainer(container) ||
        (container instanceof JSFile && !((JSFile)container).isCommonJSModule()) ||
        container.isEquivalentTo(place.getContainer())) {
      return false;
    }
    // an augmentation is importable only if its enclosing module has an acceptable export assignment
    if (container instanceof TypeScriptModule) {
      final TypeScriptModule tsModule = (TypeScriptModule)container;
      if (tsModule.isAugmentation() && !isAugmentationAcceptable(tsModule)) {
        return false;
      }
    }

    final TypeScriptModuleAccessibilityChecker checker = TypeScriptModuleAccessibilityChecker.INSTANCE;
    // A non-null result from the checker reports an accessibility problem, so such an element is
    // not offered.
    if (checker.check(place.getPlace(), exportedElement) != null) {
      return false;
    }

    // Exclude ambient module declarations without export
    return ES6ImportHandler.isExported(exportedElement) || (exportedElement instanceof JSElementBase && ((JSElementBase)exportedElement).isExportedWithDefault());
  }

  /**
   * Acceptable only when the augmentation's parent is an external module whose first export
   * assignment is the TypeScript kind; an ES6 `export default` there, or no assignment, fails.
   */
  private static boolean isAugmentationAcceptable(@NotNull TypeScriptModule tsModule) {
    final PsiElement container = tsModule.getParent();
    if (!ES6PsiUtil.isExternalModule(container)) {
      return false;
    }
    final JSExportAssignment assignment = getExportAssignment(container);
    return assignment instanceof TypeScriptExportAssignment;
  }

  /**
   * Any place that is not a reference expression is accepted at once. A TypeScript module
   * candidate must be internal and have a resolvable external module; strict type contexts then
   * take only classes and modules before the usage checks.
   */
  public static boolean isContextAcceptable(@NotNull PsiElement elementToImport, @NotNull JSImportPlaceInfo place) {
    PsiElement context = place.getPlace();
    if (!(context instanceof JSReferenceExpression)) {
      return true;
    }

    // Modules count as class-like here, so they pass strict type contexts and follow the same new
    // and call rules as classes.
    boolean isClassType = elementToImport instanceof JSClass || elementToImport instanceof TypeScriptModule;

    if (elementToImport instanceof TypeScriptModule) {
      final TypeScriptModule namespace = (TypeScriptModule)elementToImport;
      if (!namespace.isInternal()) {
        return false;
      }
      final PsiElement realElement = ES6PsiUtil.findExternalModule(elementToImport);
      if (realElement == null) {
        return false;
      }
    }
    if (place.isStrictTypeContext() && !isClassType) {
      return false;
    }

    if (!isElementCanBeUsedInContext(elementToImport, place, isClassType)) {
      return false;
    }
    return true;
  }

  /**
   * For example, a function used as `new Foo()` has a JSNewExpression parent and classType false,
   * so it is rejected; a class used as `Foo()` is in a call context that is not a `new`, so it is
   * rejected too.
   */
  private static boolean isElementCanBeUsedInContext(@NotNull PsiElement elementToImport, @NotNull JSImportPlaceInfo place, boolean classType) {
    PsiElement parent = place.getParentElement();
    boolean isNewContext = parent instanceof JSNewExpression;
    boolean isCallContext = parent instanceof JSCallExpression;

    // in new context we can import only class
    if (!classType && isNewContext) {
      return false;
    }

    // class cannot be used in a plain call, only in new expressions
    if (classType && isCallContext && !isNewContext) {
      return false;
    }

    // compile-time type cannot be used in a call
    if (elementToImport instanceof TypeScriptCompileTimeType && isCallContext) {
      return false;
    }

    return true;
  }

  /**
   * All the work, including finding the module and writing the statement, is delegated to a
   * TypeScriptAddImportExecutor built from the name, editor and place.
   */
  public static void addImportStatement(@Nullable final Editor editor, @NotNull String name, @NotNull final JSElement elementToImport, @NotNull final PsiElement place) {
    TypeScriptAddImportExecutor executor = new TypeScriptAddImportExecutor(name, editor, place);
    executor.execute(elementToImport);
  }

  public static void showError(Project project, @Nullable Editor editor) {
    // Without an editor there is nowhere to show the hint, so nothing is reported.
    if (editor == null) return;
    String text = TypeScriptAddImportStatementFix.getActionName();
    CommonRefactoringUtil.showErrorHint(project, editor, "Cannot find module for import", text, null);
  }

  /**
   * True only when the module's context has an export assignment whose initializer reference
   * resolves, through the TypeScript import handler, to this same module.
   */
  static boolean isSelfExportedAugmentationModule(@NotNull TypeScriptModule container) {
    final PsiElement context = container.getContext();
    final JSExportAssignment assignment = getExportAssignment(context);
    if (assignment != null) {
      final String reference = assignment.getInitializerReference();
      if (reference != null) {
        final JSTypeResolveResult result = TypeScriptImportHandler.getInstance().resolveName(reference, assignment);
        return result.getElements().contains(container);
      }
    }
    return false;
  }

  /**
   * For example, name `foo` with type TS_REQUIRE_IMPORT and vfsName `"./foo"` gives `import foo =
   * require("./foo")` plus the file's semicolon; vfsName is inserted as given, so any quotes must
   * already be part of it.
   */
  public static TypeScriptImportStatement createTypeScriptImport(@NotNull PsiElement originalPlace,
                                                           @NotNull ES6ImportPsiUtil.CreateImportExportInfo info,
                                                           @NotNull String vfsName) {
    final ES6ImportPsiUtil.ImportExportType type = info.getImportType();
    final String name = info.getImportedName();

    final StringBuilder buf = new StringBuilder();
    buf.append("import ").append(name).append(" = ");
    if (type == ES6ImportPsiUtil.ImportExportType.TS_REQUIRE_IMPORT) {
      buf.append("require(").append(vfsName).append(')');
    } else {
      buf.append(vfsName);
    }
    // The semicolon comes from the containing file's code style settings, so it may be empty.
    buf.append(JSCodeStyleSettings.getSemicolon(originalPlace.getContainingFile()));

    // The text is parsed with the original place as context, which gives the new statement its
    // surrounding context.
    final ASTNode node = JSChangeUtil.createStatementFromTextWithContext(buf.toString(), originalPlace);
    // Returns null when parsing gives no node or gives a statement of another type.
    if (node == null || node.getElementType() != TypeScriptElementTypes.IMPORT_STATEMENT) {
      return null;
    }
    return node.getPsi(TypeScriptImportStatement.class);
  }

  @Nullable
  static JSExportAssignment getExportAssignment(@Nullable final PsiElement context) {
    if (context == null) return null;
    // Only the first matching child is used; an empty array gives null from getFirstElement and so
    // a null result.
    final PsiElement[] stubs = JSResolveUtil.getStubbedChildren(context, EXPORT_ASSIGNMENTS);
    final PsiElement assignmentElement = ArrayUtil.getFirstElement(stubs);
    return assignmentElement instanceof JSExportAssignment ? (JSExportAssignment)assignmentElement : null;
  }

  @NotNull
  public static GlobalSearchScope createSymbolToImportSearchScope(@NotNull final Project project, @NotNull final PsiElement context, @NotNull final VirtualFile contextFile) {
    // The config is looked up once per scope, not per file; a null config (or no config service) means no non-definition
    // node_modules file can ever match.
    TypeScriptConfigService configService = TypeScriptConfigService.Provider.get(project);
    TypeScriptConfig configFile = configService == null ? null : configService.getPreferableConfig(contextFile);
    GlobalSearchScope contextScope = JSResolveUtil.getResolveScope(context);
    // The wrapper keeps the resolve scope's behaviour and only narrows which files it contains.
    return new DelegatingGlobalSearchScope(contextScope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) {
          return false;
        }

        // Files outside node_modules and definition files pass as soon as the base scope contains
        // them.
        if (!TypeScriptUtil.isUnderNodeModules(file, project) || TypeScriptUtil.isDefinitionFile(file)) {
          return true;
        }
        if (configFile == null) {
          return false;
        }
        // A remaining node_modules file passes only if the tsconfig includes it or lists it in its
        // file list.
        if (configFile.isIncludedFile(file, false) || configFile.isFromFileList(file)) {
          return true;
        }

        return false;
      }
    };
  }
}
