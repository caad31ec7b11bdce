/*
 * Finds, orders and edits ES6 import and export declarations in a PSI tree. Lookups match existing
 * declarations either by their unquoted from text or by the elements their from clause resolves
 * to. findPlaceByModuleName and findAnchorToInsert choose where a new declaration goes and return
 * a pair whose flag is true when the new code belongs after the anchor and false when it belongs
 * before it. An existing declaration is extended through insertBinding or insertImportSpecifier,
 * which parse a throwaway statement from text, move its parts in inside a write command and then
 * look the result up again. The public insertJSImport overloads all lead to a module fix
 * descriptor applied by ImportES6ModuleFix, and CreateImportExportInfo carries the names and kind
 * used to render the braces text.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.javascript.JSFileReference;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.imports.JSOptimizeImportUtil;
import com.intellij.lang.javascript.modules.ImportES6ModuleFix;
import com.intellij.lang.javascript.modules.JSModuleFixDescriptor;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.ModuleFixCreator;
import com.intellij.lang.javascript.modules.NodeJSModulesSearcher;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ImportPsiUtil {

  /**
   * Keyword text written by CreateImportExportInfo.getRawText when it renders a default export.
   */
  public static final String DEFAULT = "default";
  public static final TokenSet ES6_IMPORT_DECLARATION = TokenSet.create(ES6ElementTypes.IMPORT_DECLARATION);
  /**
   * The element types that findPlaceForImport skips, so a new import lands after the last
   * TypeScript import statement or ES6 import declaration.
   */
  public static final TokenSet IMPORT_ELEMENT_TYPES = TokenSet.create(TypeScriptElementTypes.IMPORT_STATEMENT,
                                                                      ES6ElementTypes.IMPORT_DECLARATION);

  private static final Logger LOGGER = Logger.getInstance(ES6ImportPsiUtil.class);

  /**
   * Orders module texts: a non-null text sorts after null, a text not starting with "." sorts
   * before one that does, and anything else falls to a case-insensitive compare. Example: "lodash"
   * against "./util" gives -1, so package imports come before relative ones. When the first text
   * is null, StringUtil.compare decides.
   */
  public static final Comparator<String> IMPORT_FROM_PART_COMPARATOR = (fromClauseText1, fromClauseText2) -> {
    if (fromClauseText1 != null) {
      if (fromClauseText2 == null) return 1;
      if (!fromClauseText1.startsWith(".") && fromClauseText2.startsWith(".")) return -1;
      if (fromClauseText1.startsWith(".") && !fromClauseText2.startsWith(".")) return 1;
    }

    return StringUtil.compare(fromClauseText1, fromClauseText2, true);
  };

  /**
   * Returns the first import declaration whose unquoted from text, or module text when it has no
   * from clause, equals the unquoted moduleName, or null. An empty name after unquoting matches
   * nothing. With checkAcceptable, a match is also required to pass isAcceptableAsExistingImport;
   * elements that are not import declarations are skipped.
   */
  @Nullable
  public static ES6ImportDeclaration findExistingES6ImportByFromText(PsiElement[] declarations,
                                                                     @NotNull String moduleName,
                                                                     boolean checkAcceptable) {
    final String unquotedModule = StringUtil.unquoteString(moduleName);
    if (unquotedModule.isEmpty()) return null;

    for (PsiElement declaration : declarations) {
      if (declaration instanceof ES6ImportDeclaration) {
        final String fromText = getUnquotedFromClauseOrModuleText((ES6ImportDeclaration)declaration);
        if (unquotedModule.equals(fromText) && (!checkAcceptable || isAcceptableAsExistingImport((ES6ImportDeclaration)declaration))) {
          return (ES6ImportDeclaration)declaration;
        }
      }
    }
    return null;
  }

  /**
   * Decides whether more names can be added to a declaration. Any module text rejects it; any
   * braced specifier accepts it; otherwise it is accepted with no bindings or a single binding
   * that is not a namespace import. So `import * as ns from 'm'` and a declaration with two
   * bindings are rejected, since ES6 allows no braces group beside a namespace import.
   */
  public static boolean isAcceptableAsExistingImport(@NotNull final ES6ImportDeclaration declaration) {
    if (declaration.getImportModuleText() != null) return false;
    if (declaration.getImportSpecifiers().length > 0) return true;

    final ES6ImportedBinding[] bindings = declaration.getImportedBindings();
    return bindings.length == 0 || (bindings.length == 1 && !bindings[0].isNamespaceImport());
  }


  /**
   * Adds one name to an existing declaration and tells whether that worked. BARE needs no new
   * name, so it reports success without editing. A declaration with parse errors is left alone.
   * DEFAULT succeeds only when the declaration has no binding yet; with one already present it
   * falls through to false. SPECIFIER goes to insertImportSpecifier, and every other kind returns
   * false.
   */
  public static boolean tryToAddImportToExistingDeclaration(@NotNull final ES6ImportDeclaration declaration,
                                                           @NotNull final String importedName,
                                                           @Nullable final String exportedName,
                                                           @NotNull final ImportExportType type) {
    if (type == ImportExportType.BARE) {
      return true;
    }

    if (PsiTreeUtil.hasErrorElements(declaration)) {
      return false;
    }

    if (type == ImportExportType.DEFAULT) {
      ES6ImportedBinding[] bindings = declaration.getImportedBindings();
      if (bindings.length == 0) {
        return insertBinding(declaration, importedName) != null;
      }
    }

    if (type == ImportExportType.SPECIFIER) {
      final CreateImportExportInfo info = new CreateImportExportInfo(exportedName, importedName, type);
      return insertImportSpecifier(declaration, info) != null;
    }

    return false;
  }

  @NotNull
  public static Pair<Boolean, PsiElement> findPlaceByModuleName(@NotNull PsiElement scope, @NotNull String moduleName) {
    // Without module-name sorting, or when the scope has no ES6 import yet, the plain first-fit
    // place from findPlaceForImport is used.
    if (!JSCodeStyleSettings.getSettings(scope).IMPORT_SORT_MODULE_NAME) {
      return findPlaceForImport(scope);
    }

    final List<ES6ImportDeclaration> declarations = getImportDeclarations(scope);
    if (declarations.isEmpty()) return findPlaceForImport(scope);

    // A declaration without a from clause maps to null here, which IMPORT_FROM_PART_COMPARATOR
    // accepts.
    final Function<ES6ImportDeclaration, String> function = element -> getUnquotedFromClauseText(element);
    // Example: declarations from "a" and "c" and module "b" give position 0, so the new import
    // goes after the "a" declaration.
    final int position = getInsertAfterPosition(declarations, function, IMPORT_FROM_PART_COMPARATOR, moduleName);

    // The new module sorts before every existing one, so it goes before the first declaration. Its
    // leading comments, as found by JSOptimizeImportUtil, are kept above that declaration by
    // anchoring before the first of them.
    if (position == -1) {
      final ES6ImportDeclaration importDeclaration = declarations.get(0);
      PsiElement insertBefore = importDeclaration;
      final Document document = PsiDocumentManager.getInstance(scope.getProject()).getDocument(importDeclaration.getContainingFile());
      if (document != null) {
        List<PsiElement> comments = JSOptimizeImportUtil.getPrevComments(document, importDeclaration);
        if (comments.size() > 0) {
          insertBefore = comments.get(0);
        }
      }

      return Pair.create(false, insertBefore);
    } else {
      return Pair.create(true, declarations.get(position));
    }
  }

  @NotNull
  public static Pair<Boolean, PsiElement> findPlaceForImport(@NotNull final PsiElement scope) {
    // Anchors after the last import element, or before the first element that is not whitespace, a
    // directive or a comment.
    return findAnchorToInsert(scope, IMPORT_ELEMENT_TYPES, true);
  }

  @NotNull
  public static Pair<Boolean, PsiElement> findAnchorToInsert(@NotNull PsiElement scope, final TokenSet elementTypesToSkip, boolean first) {
    // In a TypeScript module the search starts just after the opening brace, so the brace and
    // header are never chosen as anchor. A scope with no children yields (true, null).
    PsiElement startElement = scope.getFirstChild();
    if (scope instanceof TypeScriptModule) {
      ASTNode lBrace = scope.getNode().findChildByType(JSTokenTypes.LBRACE);
      if (lBrace != null) {
        startElement = lBrace.getPsi().getNextSibling();
      }
    }

    if (startElement == null) return Pair.create(true, null);

    PsiElement currentChild = startElement;

    // Only for a file that starts with whitespace is that whitespace stepped over, so a later
    // check can put the import before it.
    final PsiElement afterWhitespaces = scope instanceof JSFile && currentChild instanceof PsiWhiteSpace
                                        ? JSRefactoringUtil.skipWhitespaces(startElement, true)
                                        : null;
    if (afterWhitespaces != null) {
      currentChild = afterWhitespaces;
    }

    PsiElement lastElement = null;
    // The loop runs over all remaining siblings, so lastElement ends as the last element of a
    // skipped type, not the first. It stops early only when no such element has been seen and the
    // current one is real code.
    while(currentChild != null) {
      if (elementTypesToSkip.contains(currentChild.getNode().getElementType())) {
        lastElement = currentChild;
      }
      else {
        // skipping directives, whitespaces and comments on top of the file
        if (lastElement == null && shouldInsertImportBeforeElement(currentChild)) {
          break;
        }
      }

      currentChild = currentChild.getNextSibling();
    }

    // The very first real element is code and no import precedes it, so the new import goes before
    // the leading whitespace itself.
    if (afterWhitespaces != null && afterWhitespaces == currentChild) {
      return Pair.create(false, startElement);
    }

    PsiElement place = lastElement;
    // No element of the skipped types was found. With first false, the anchor is the last child,
    // or the element before the closing brace of a TypeScript module, and the flag says insert
    // after.
    if (place == null) {
      if (!first) {
        place = scope.getLastChild();
        if (scope instanceof TypeScriptModule) {
          ASTNode rBrace = scope.getNode().findChildByType(JSTokenTypes.RBRACE);
          if (rBrace != null) {
            place = rBrace.getPsi().getPrevSibling();
          }
        }

        return Pair.create(true, place);
      }

      // With first true, the new code goes before the element where the loop stopped, which is
      // null when the loop reached the end.
      place = currentChild;
    }

    return Pair.create(lastElement != null, place);
  }

  /**
   * False for whitespace, compiler directive statements and comments, so those stay above the
   * imports at the top of a scope.
   */
  private static boolean shouldInsertImportBeforeElement(@Nullable PsiElement currentChild) {
    return !(currentChild instanceof PsiWhiteSpace) &&
           !JSPsiImplUtils.isCompilerDirectiveStatement(currentChild) &&
           !(currentChild instanceof PsiComment);
  }

  /**
   * Looks among the stubbed import declarations directly under placeModule, first by from text and
   * then by what their from clauses resolve to. anyImport is forwarded as checkAcceptable, so true
   * limits the result to declarations that can take more names.
   */
  @Nullable
  public static ES6ImportDeclaration findExistingES6Import(@NotNull final PsiElement placeModule,
                                                          @Nullable final PsiElement module,
                                                          @NotNull final String moduleName,
                                                          final boolean anyImport) {
    final PsiElement[] declarations = JSResolveUtil.getStubbedChildren(placeModule, ES6_IMPORT_DECLARATION);
    if (declarations.length == 0) return null;

    ES6ImportDeclaration result = findExistingES6ImportByFromText(declarations, moduleName, anyImport);
    if (result != null) return result;

    return findExistingES6ImportByFromModules(declarations, module, anyImport);
  }

  @Nullable
  public static ES6ImportDeclaration findExistingES6ImportByFromModules(@NotNull final PsiElement[] declarations,
                                                                        @Nullable final PsiElement module,
                                                                        final boolean checkAcceptable) {
    // Without a resolved module there is nothing to compare, so only the text match in
    // findExistingES6Import can succeed.
    if (module == null) return null;

    for (PsiElement declaration : declarations) {
      if (declaration instanceof ES6ImportDeclaration) {
        final ES6ImportDeclaration es6Import = (ES6ImportDeclaration)declaration;
        final ES6FromClause clause = es6Import.getFromClause();
        if (clause != null) {
          // A declaration matches when its from clause resolves to module, whatever text it was
          // written with.
          final Collection<PsiElement> resolvedElements = clause.resolveReferencedElements();
          if (resolvedElements.contains(module) &&
              (!checkAcceptable || isAcceptableAsExistingImport((ES6ImportDeclaration)declaration))) {
            return es6Import;
          }
        }
      }
    }

    return null;
  }


  /**
   * Returns the name under which an element is exported. An export assignment is named after its
   * file without an implicit extension, a specifier by its declared name, and anything else by
   * getName.
   */
  public static String getExportedElementName(@NotNull JSElement element) {
    if (element instanceof JSExportAssignment) {
      String fileName = element.getContainingFile().getName();
      return JSFileReference.getFileNameWithoutExtension(fileName, JSFileReference.IMPLICIT_EXTENSIONS);
    }
    else if (element instanceof ES6ImportExportSpecifier) {
      return ((ES6ImportExportSpecifier)element).getDeclaredName();
    }
    else {
      return element.getName();
    }
  }

  @NotNull
  public static String getQuote(@NotNull PsiElement context, @Nullable ASTNode stringLiteralNode) {
    JSCodeStyleSettings settings = JSCodeStyleSettings.getSettings(context);

    // The configured quote wins when the style forces it or when no literal is given; otherwise
    // the first character of the literal is reused. Example: a literal `'lodash'` gives "'", and
    // empty text gives a double quote.
    if (settings.FORCE_QUOTE_STYlE || stringLiteralNode == null) {
      return JSCodeStyleSettings.getQuote(context);
    } else {
      String text = stringLiteralNode.getText();
      return StringUtil.isEmpty(text) ? "\"" : String.valueOf(text.charAt(0));
    }
  }

  /**
   * True only for a Flow-dialect element that is a TypeScriptCompileTimeType.
   */
  public static boolean isFlowTypeDefinition(@Nullable PsiElement current) {
    return current != null && DialectDetector.isFlow(current) && current instanceof TypeScriptCompileTimeType;
  }

  @NotNull
  public static String wrapWithQuotesFromSettings(String externalModuleName, @NotNull PsiElement context) {
    // The name is placed as is between two copies of the configured quote; example: quote "'" and
    // name "x" give "'x'".
    final String quote = JSCodeStyleSettings.getQuote(context);
    externalModuleName = quote + externalModuleName + quote;
    return externalModuleName;
  }

  @NotNull
  public static List<ES6ImportDeclaration> getImportDeclarations(@NotNull PsiElement scope) {
    // Only direct stub children of scope are returned; declarations nested deeper are not.
    return PsiTreeUtil.getStubChildrenOfTypeAsList(scope, ES6ImportDeclaration.class);
  }

  @NotNull
  public static ES6ExistingImports getExistingImports(@NotNull PsiElement scope,
                                                      @NotNull String fromReferenceText) {
    final Collection<ES6ImportDeclaration> elements = getImportDeclarations(scope);
    final List<ES6ImportDeclaration> result = ContainerUtil.newArrayListWithCapacity(elements.size());

    for (ES6ImportDeclaration declaration : elements) {
      final String quotedFromClauseText = getFromClauseText(declaration);
      if (quotedFromClauseText != null &&
          fromReferenceText.equals(JSStringUtil.unquoteStringLiteralValue(quotedFromClauseText))) {
        result.add(declaration);
      }
    }

    return new ES6ExistingImports(result);
  }

  /**
   * Gathers the specifiers and bindings of several declarations from one module. Specifiers are
   * keyed by reference name, so a later specifier with the same name replaces an earlier one;
   * bindings are kept in order, duplicates included.
   */
  public static final class ES6ExistingImports {
    @NotNull private final Map<String, ES6ImportSpecifier> mySpecifiers;
    @NotNull private final Collection<ES6ImportedBinding> myBindings;
    @NotNull private final List<ES6ImportDeclaration> myDeclarations;

    public ES6ExistingImports(@NotNull List<ES6ImportDeclaration> declarations) {
      myDeclarations = ContainerUtil.newArrayListWithCapacity(declarations.size());
      mySpecifiers = ContainerUtil.newHashMap();
      myBindings = ContainerUtil.newArrayListWithCapacity(declarations.size());
      for (ES6ImportDeclaration declaration : declarations) {
        addDeclaration(declaration);
      }
    }

    /**
     * Records the declaration and merges its specifiers and bindings; it can also be called after
     * construction to grow the set.
     */
    public void addDeclaration(ES6ImportDeclaration declaration) {
      myDeclarations.add(declaration);

      ES6ImportSpecifier[] specifiers = declaration.getImportSpecifiers();
      for (ES6ImportSpecifier importSpecifier : specifiers) {
        mySpecifiers.put(importSpecifier.getReferenceName(), importSpecifier);
      }

      ContainerUtil.addAll(myBindings, declaration.getImportedBindings());
    }

    /**
     * Declarations are not counted, so one with neither specifiers nor bindings leaves the set
     * empty.
     */
    public boolean isEmpty() {
      return mySpecifiers.isEmpty() && myBindings.isEmpty();
    }

    @NotNull
    public Map<String, ES6ImportSpecifier> getSpecifiers() {
      // The live map is returned, so changes by the caller show up here.
      return mySpecifiers;
    }

    @NotNull
    public Collection<ES6ImportedBinding> getBindings() {
      return myBindings;
    }

    public void addSpecifier(@NotNull ES6ImportSpecifier specifier) {
      mySpecifiers.put(specifier.getReferenceName(), specifier);
    }

    public void addBinding(@NotNull ES6ImportedBinding binding) {
      myBindings.add(binding);
    }
  }

  /**
   * Returns the still quoted from text, or null for a null declaration, a missing from clause or
   * empty text.
   */
  @Nullable
  public static String getFromClauseText(@Nullable ES6ImportExportDeclaration declaration) {
    final ES6FromClause clause = declaration == null ? null : declaration.getFromClause();
    if (clause == null) return null;
    return StringUtil.nullize(clause.getReferenceText());
  }

  @Nullable
  public static String getUnquotedFromClauseOrModuleText(@NotNull final ES6ImportExportDeclaration declaration) {
    final String text = getUnquotedFromClauseText(declaration);
    if (text != null) return text;

    // Falls back to the module text of an import declaration without a from clause; export
    // declarations have no such fallback.
    final String moduleText = declaration instanceof ES6ImportDeclaration ? ((ES6ImportDeclaration)declaration).getImportModuleText() : null;
    return moduleText == null ? null : JSStringUtil.unquoteStringLiteralValue(moduleText);
  }

  @Nullable
  public static String getUnquotedFromClauseText(@NotNull final ES6ImportExportDeclaration declaration) {
    // Example: a from text `'./a'` becomes `./a`.
    final String fromClauseText = getFromClauseText(declaration);
    return fromClauseText == null ? null : JSStringUtil.unquoteStringLiteralValue(fromClauseText);
  }

  @Nullable
  public static ES6ImportedBinding insertBinding(@NotNull final ES6ImportDeclaration declaration, final String name) {
    // Precondition: no binding exists yet, because the new one is placed right after the import
    // keyword.
    assert declaration.getImportedBindings().length == 0;

    final ASTNode originalDeclarationNode = declaration.getNode();
    final ASTNode importKeyword = originalDeclarationNode.findChildByType(JSTokenTypes.IMPORT_KEYWORD);
    assert importKeyword != null;

    // With braced specifiers present the parsed text includes ", {}", so the throwaway statement
    // holds the binding followed by the comma that must separate it from the braces.
    final boolean needComma = declaration.getImportSpecifiers().length > 0;
    final ES6ImportDeclaration tempDeclaration =
      JSChangeUtil.createStatementPsiFromTextWithContext("import " + name + (needComma? ", {}" : "") + " from ''", declaration, ES6ImportDeclaration.class);
    assert tempDeclaration != null;

    final ES6ImportedBinding binding = ArrayUtil.getFirstElement(tempDeclaration.getImportedBindings());
    assert binding != null;

    final Project project = declaration.getProject();
    // The edit runs as a named write command on the file, so it can be undone as one step.
    WriteCommandAction.writeCommandAction(project, declaration.getContainingFile())
                      .withName("Add import binding to import")
                      .run(() -> {
      if (needComma) {
        final ES6NamedImports imports = tempDeclaration.getNamedImports();
        assert imports != null;
        // Copies the range from the binding up to the element before the empty braces, which
        // carries the binding and its comma, and places it after the import keyword.
        declaration.addRangeAfter(binding, imports.getPrevSibling(), importKeyword.getPsi());
      }
      else {
        declaration.addAfter(binding, importKeyword.getPsi());
      }
    });

    // The binding is read back from the edited declaration rather than from the throwaway one, so
    // the caller gets the element now in the file.
    return ArrayUtil.getFirstElement(declaration.getImportedBindings());
  }

  @Nullable
  public static ES6ImportSpecifier insertImportSpecifier(@NotNull final ES6ImportDeclaration declaration,
                                                         @NotNull final CreateImportExportInfo info) {
    final Project project = declaration.getProject();

    final String importedName = info.getImportedName();
    final String exportedName = info.getExportedName();
    // With neither name given there is nothing to insert; otherwise a missing name is filled from
    // the other one.
    if (importedName == null && exportedName == null) return null;

    final String actualExportedName = ObjectUtils.coalesce(exportedName, importedName);
    final String actualImportedName = ObjectUtils.coalesce(importedName, exportedName);

    final ES6ImportSpecifier[] specifiers = declaration.getImportSpecifiers();
    // An existing specifier whose declared name equals the name to import is returned unchanged
    // with a warning, so no duplicate is added.
    if (specifiers.length > 0) {
      final ES6ImportSpecifier specifier = findImportSpecifierByReferenceName(declaration, actualImportedName);
      if (specifier != null) {
        LOGGER.warn("Import specifier with name '" + actualImportedName + "' already exists");
        return specifier;
      }
    }

    // Null here means the declaration has a namespace import and no braces group can be added.
    final InsertPlaceInDeclaration insertPlace = getSpecifierInsertPlace(declaration, actualExportedName);
    if (insertPlace == null) return null;

    // SPECIFIER renders braces from the info, such as `{a as b}`; any other kind renders `{default
    // as name}`, so the default export is imported under the wanted name.
    final String importText = info.getImportType() == ImportExportType.SPECIFIER ? info.getRawText() : "{default as " + actualImportedName + "}";
    final ASTNode importNode = JSChangeUtil.createStatementFromTextWithContext(info.getDeclarationPrefixWithKeyword() + " " + importText, declaration);
    if (importNode == null) {
      return null;
    }

    final PsiElement anchor = insertPlace.getAnchor();
    if (anchor == null) {
      return null;
    }

    final List<PsiElement> elementsToAdd = ContainerUtil.newArrayList();
    final ASTNode namedPart = importNode.findChildByType(ES6ElementTypes.NAMED_IMPORTS);
    assert namedPart != null;
    // The host is the braces group when it already exists, else the declaration itself.
    final PsiElement host = insertPlace.host();

    // Existing braces take a single specifier with the commas the place asks for; without braces a
    // copy of the whole braces group is added, after a comma when a binding precedes it.
    if (insertPlace.hasSpecifiers()) {
      if (insertPlace.needCommaBefore()) {
        elementsToAdd.add(JSChangeUtil.createCommaPsiElement(declaration));
      }

      final ASTNode specifier = namedPart.findChildByType(ES6ElementTypes.IMPORT_SPECIFIER);
      if (isInvalid(specifier)) return null;

      elementsToAdd.add(specifier.getPsi());
      if (insertPlace.needCommaAfter()) {
        elementsToAdd.add(JSChangeUtil.createCommaPsiElement(declaration));
      }
    }
    else {
      final PsiElement namedImports = namedPart.getPsi().copy();
      if (insertPlace.needCommaBefore()) {
        elementsToAdd.add(JSChangeUtil.createCommaPsiElement(declaration));
      }
      elementsToAdd.add(namedImports);
    }

    // Each element is added after the one added before it, keeping the built order. The whole
    // declaration is reformatted afterwards to tidy the spacing around the new parts.
    WriteCommandAction.writeCommandAction(project, declaration.getContainingFile())
                      .withName("Add import specifier to import")
                      .run(() -> {
      PsiElement currentAnchor = anchor;
      for (PsiElement element : elementsToAdd) {
        currentAnchor = host.addAfter(element, currentAnchor);
      }
      CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(project);
      codeStyleManager.reformat(declaration);
    });

    // The result is looked up again by name, because the elements added are copies of the
    // throwaway ones.
    return findImportSpecifierByReferenceName(declaration, actualImportedName);
  }

  /**
   * Matches on the declared, local name of each specifier; null when none matches.
   */
  @Nullable
  public static ES6ImportSpecifier findImportSpecifierByReferenceName(@NotNull final ES6ImportDeclaration element,
                                                                @NotNull final String referenceName) {
    final ES6ImportSpecifier[] specifiers = element.getImportSpecifiers();

    for (ES6ImportSpecifier importSpecifier : specifiers) {
      if (referenceName.equals(importSpecifier.getDeclaredName())) {
        return importSpecifier;
      }
    }
    return null;
  }

  /**
   * The contract tells analysis that node is non-null after a false result.
   */
  @Contract("null->true")
  private static boolean isInvalid(@Nullable ASTNode node) {
    return node == null;
  }

  public static void insertJSImport(@NotNull PsiElement contextToInsert,
                                    @NotNull String name,
                                    @NotNull PsiElement targetElement,
                                    @Nullable Editor editor) {
    // The target counts as a default export when it is an export assignment or is exported with
    // default; otherwise a named specifier is imported. The same name serves as exported and local
    // name.
    boolean isDefault = targetElement instanceof JSExportAssignment ||
                        (targetElement instanceof JSElementBase && ((JSElementBase)targetElement).isExportedWithDefault());
    final ImportExportType importType = isDefault ? ImportExportType.DEFAULT : ImportExportType.SPECIFIER;
    insertJSImport(contextToInsert, name, importType, targetElement, editor);
  }

  public static void insertJSImport(@NotNull final PsiElement contextToInsert, @NotNull String name, @NotNull final ImportExportType type,
                                    @NotNull final PsiElement targetElementOrFile, @Nullable final Editor editor) {
    insertJSImport(contextToInsert, name, name, type, targetElementOrFile, editor, false);
  }

  public static void insertJSImport(@NotNull final PsiElement contextToInsert, @NotNull final CreateImportExportInfo info,
                                    @NotNull PsiElement targetElementOrFile,
                                    @Nullable final Editor editor) {
    final String exportedName = info.getExportedName();
    final String importedName = info.getImportedName();
    // Each missing name is filled from the other, so the call returns early only when both names
    // are null.
    final String actualExportedName = ObjectUtils.coalesce(exportedName, importedName);
    final String actualImportedName = ObjectUtils.coalesce(importedName, exportedName);
    if (actualExportedName == null) {
      return;
    }

    insertJSImport(contextToInsert, actualExportedName, actualImportedName, info.getImportType(), targetElementOrFile, editor, info.isFlowTypeContext());
  }

  public static void insertJSImport(@NotNull final PsiElement contextToInsert,
                                    @NotNull String exportedName,
                                    @NotNull String refName,
                                    @NotNull ImportExportType type,
                                    @NotNull PsiElement targetElementOrFile,
                                    @Nullable final Editor editor,
                                    boolean flowTypeContext) {
    // The original file is used, so a target inside a copy is compared by the file it came from.
    PsiFile targetFile = targetElementOrFile.getContainingFile().getOriginalFile();

    // Nothing is imported when the target lives in the file that receives the import.
    if (targetFile.equals(contextToInsert.getContainingFile())) {
      return;
    }

    // The module name is computed for the target file as seen from the receiving context.
    final JSModuleNameInfo moduleInfo = ES6CreateImportUtil.getExternalFileModuleName(targetElementOrFile, targetFile.getVirtualFile(),
                                                                                      contextToInsert, true);
    final JSModuleFixDescriptor descriptor = NodeJSModulesSearcher.createFixDescriptionFromFile(moduleInfo, ModuleFixCreator.ModuleType.es6,
                                                                                                refName, exportedName);
    // Without a descriptor no module name could be built and nothing is inserted.
    if (descriptor == null) return;
    descriptor.setImportType(type);

    // A type import is asked for when the caller says so, or when the receiving code is Flow and
    // the target is a Flow type definition.
    descriptor.setIsFlowType(flowTypeContext ||
                             DialectDetector.isFlow(contextToInsert) && isFlowTypeDefinition(targetElementOrFile));

    insertJSImport(contextToInsert, descriptor, editor);
  }

  private static void insertJSImport(@NotNull final PsiElement contextToInsert,
                                     @NotNull final JSModuleFixDescriptor descriptor,
                                     @Nullable final Editor editor) {
    // The fix quotes with the configured quote and accepts every element, null included, through
    // its overridden isAcceptableReference; editor may be null.
    final ImportES6ModuleFix fix = new ImportES6ModuleFix(contextToInsert, descriptor, JSCodeStyleSettings.getQuote(contextToInsert), false) {
      @Override
      protected boolean isAcceptableReference(@Nullable PsiElement element) {
        return true;
      }
    };

    fix.invokeAction(contextToInsert, editor);
  }

  /**
   * Chooses where a new specifier goes and whether commas are needed. Without braces, a namespace
   * binding rules out insertion; otherwise the braces group goes before the from clause, or after
   * the import keyword, with a comma before it when a binding exists and no comma already
   * precedes. Example: `import d from 'm'` gets `, {x}` after `d`. Existing specifiers take the
   * anchor from getSpecifierAnchor, and empty braces take the new name right after the opening
   * brace with no commas.
   */
  @Nullable
  private static InsertPlaceInDeclaration getSpecifierInsertPlace(@NotNull final ES6ImportDeclaration declaration, @NotNull final String name) {
    final ES6ImportSpecifier[] specifiers = declaration.getImportSpecifiers();
    final ES6ImportedBinding[] bindings = declaration.getImportedBindings();
    final ES6FromClause clause = declaration.getFromClause();
    final boolean hasBindings = bindings.length > 0;

    final ASTNode declarationNode = declaration.getNode();

    final ASTNode namedImportsNode = declarationNode.findChildByType(ES6ElementTypes.NAMED_IMPORTS);
    if (namedImportsNode == null) {

      if (hasBindings) {
        for (ES6ImportedBinding binding : bindings) {
          if (binding.isNamespaceImport()) return null;
        }
      }

      PsiElement anchor = clause != null ? clause.getPrevSibling() : null;
      if (anchor == null) {
        final ASTNode importKeyword = declarationNode.findChildByType(JSTokenTypes.IMPORT_KEYWORD);
        anchor = importKeyword == null ? null :importKeyword.getPsi();
      }

      return createInsertPlace(anchor, declaration, hasBindings && !hasComma(anchor), false, false);
    }

    final ES6NamedImports namedImports = namedImportsNode.getPsi(ES6NamedImports.class);

    if (specifiers.length > 0) {
      final PsiElement anchor = getSpecifierAnchor(namedImports, specifiers, name);
      // After a specifier the new one needs a leading comma; after the opening brace it needs a
      // trailing comma instead, before the old first specifier.
      final boolean needCommaBefore = anchor instanceof ES6ImportExportSpecifier;
      return createInsertPlace(anchor, namedImports, needCommaBefore, !needCommaBefore, true);
    }
    else {
      final ASTNode node = namedImportsNode.findChildByType(JSTokenTypes.LBRACE);
      assert node != null;

      final PsiElement anchor = node.getPsi();
      return createInsertPlace(anchor, namedImports, false, false, true);
    }
  }

  /**
   * Returns the element after which the new specifier goes. With member sorting off it is the last
   * specifier. With sorting on, a list that is not already sorted also gets the name appended, so
   * no order is forced on it; a sorted list gets the sorted position.
   */
  @Nullable
  private static PsiElement getSpecifierAnchor(@NotNull final ES6NamedImports namedImports,
                                               @NotNull final ES6ImportSpecifier[] specifiers,
                                               @NotNull final String name) {
    if (!JSCodeStyleSettings.getSettings(namedImports).IMPORT_SORT_MEMBERS) {
      return ArrayUtil.getLastElement(specifiers);
    }

    final List<String> names = ContainerUtil.map(specifiers, element -> element.getReferenceName());
    final ArrayList<String> toProcess = ContainerUtil.newArrayList(names);
    final Comparator<String> comparator = getStringImportMemberComparator(namedImports);
    boolean severalSpecifiers = toProcess.size() > 1;
    if (severalSpecifiers) {
      ContainerUtil.<String>sort(toProcess, comparator);
    }

    // Case-sensitive equality after the case-insensitive sort tells whether the written order is
    // already sorted.
    if (severalSpecifiers && !toProcess.equals(names)) {
      return ArrayUtil.getLastElement(specifiers);
    }

    final int index = getInsertAfterPosition(toProcess, element -> element, comparator, name);
    // Example: existing `{b, c}` and new `a` give -1, so the anchor is the opening brace; `{a, c}`
    // and `b` give index 0, the specifier `a`.
    if (index == -1) {
      final ASTNode lbraceNode = namedImports.getNode().findChildByType(JSTokenTypes.LBRACE);
      return lbraceNode == null ? ArrayUtil.getLastElement(specifiers) : lbraceNode.getPsi();
    }
    else {
      return specifiers[index];
    }
  }

  // index of the element after which toInsert belongs, -1 if it goes before the first one
  private static <T> int getInsertAfterPosition(Collection<T> elements,
                                                @NotNull Function<T, String> mapper,
                                                @NotNull Comparator<String> comparator,
                                                @NotNull String toInsert) {
    // The elements must already be in comparator order. The scan stops at the first element not
    // less than toInsert, so a new value equal to an existing one goes before it. Example:
    // ["a","c"] with "b" gives 0, and with "d" gives 1, the last index.
    int index = -1;
    for (T element : elements) {
      String currentString = mapper.fun(element);
      if (comparator.compare(currentString, toInsert) >= 0) {
        return index;
      } else {
        index++;
      }
    }

    return elements.size() - 1;
  }

  /**
   * Wraps the chosen anchor, host and comma flags in an InsertPlaceInDeclaration.
   */
  @NotNull
  private static InsertPlaceInDeclaration createInsertPlace(@Nullable final PsiElement anchor,
                                                            @NotNull final PsiElement host,
                                                            final boolean needCommaBefore,
                                                            final boolean needCommaAfter,
                                                            final boolean hasSpecifiers) {
    return new InsertPlaceInDeclaration() {
      @Override
      @NotNull
      public PsiElement host() {
        return host;
      }

      @Override
      @Nullable
      public PsiElement getAnchor() {
        return anchor;
      }

      public boolean needCommaBefore() {
        return needCommaBefore;
      }

      public boolean needCommaAfter() {
        return needCommaAfter;
      }

      public boolean hasSpecifiers() {
        return hasSpecifiers;
      }
    };
  }

  /**
   * The context is not used; member names compare case-insensitively.
   */
  public static Comparator<String> getStringImportMemberComparator(@NotNull PsiElement context) {
    return (first, second) -> StringUtil.compare(first, second, true);
  }

  public static Comparator<String> getStringImportFromComparator() {
    return IMPORT_FROM_PART_COMPARATOR;
  }

  /**
   * A null specifier maps to a null name, which StringUtil.compare then handles.
   */
  public static Comparator<ES6ImportSpecifier> getImportMemberComparator(@NotNull PsiElement context) {
    final Comparator<String> comparator = getStringImportMemberComparator(context);

    return (first, second) -> {
      final String name1 = first == null ? null : first.getReferenceName();
      final String name2 = second == null ? null : second.getReferenceName();

      return comparator.compare(name1, name2);
    };
  }

  /**
   * Builds a whole import or export statement from text and parses it in context. A null module
   * name yields null. Example: exported "a", imported "b", SPECIFIER, import, module `'m'` gives
   * `import {a as b} from 'm'` plus the file's semicolon, with `{ a as b }` when spaces within
   * imports are on. BARE writes only the module after the keyword.
   */
  @Nullable
  public static ES6ImportExportDeclaration createImportExport(@NotNull PsiElement context,
                                                              @NotNull CreateImportExportInfo info,
                                                              @Nullable String quotedModuleName) {
    if (quotedModuleName == null) return null;

    final StringBuilder builder = new StringBuilder(info.getDeclarationPrefixWithKeyword());
    builder.append(" ");

    if (info.getImportType() != ImportExportType.BARE) {
      final JSCodeStyleSettings settings = JSCodeStyleSettings.getSettings(context);
      builder.append(info.getRawText(settings.SPACES_WITHIN_IMPORTS)).append(" from ");
    }

    builder.append(quotedModuleName).append(JSCodeStyleSettings.getSemicolon(context.getContainingFile()));
    final ASTNode importNode = JSChangeUtil.createStatementFromTextWithContext(builder.toString(), context);
    if (importNode == null) {
      return null;
    }
    return importNode.getPsi(ES6ImportExportDeclaration.class);
  }

  /**
   * True when any binding of the declaration is a namespace import.
   */
  public static boolean hasNamespaceImport(@NotNull ES6ImportDeclaration declaration) {
    ES6ImportedBinding[] bindings = declaration.getImportedBindings();
    for (ES6ImportedBinding binding : bindings) {
      if (binding.isNamespaceImport()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Starting at current itself and walking to earlier siblings, true when a comma comes before any
   * element that is not whitespace; null gives false.
   */
  private static boolean hasComma(PsiElement current) {
    boolean hasComma = false;

    PsiElement forComma = current;
    while (forComma != null) {
      if (isComma(forComma)) {
        hasComma = true;
        break;
      } else if (!(forComma instanceof PsiWhiteSpace)) {
        break;
      }

      forComma = forComma.getPrevSibling();
    }

    return hasComma;
  }

  /**
   * Example: "'" gives a double quote; any other input, a double quote or a backtick, gives "'".
   */
  @NotNull
  public static String invertQuote(@NotNull String quote) {
    return "'".equals(quote) ? "\"" : "'";
  }

  private static boolean isComma(@NotNull PsiElement forComma) {
    return forComma.getNode().getElementType() == JSTokenTypes.COMMA;
  }

  /**
   * Value describing one name to import or export: the name in the source module, the local name,
   * the kind, whether the statement is an import or an export, and whether it is a Flow type
   * context.
   */
  public static class CreateImportExportInfo implements Serializable {
    public static final String IMPORT = "import";
    public static final String IMPORT_TYPE = "import type";
    public static final String EXPORT = "export";

    @Nullable private final String myExportedName;
    @Nullable private final String myImportedName;
    @NotNull  private final ImportExportType myImportType;
    private final boolean myImportDeclaration;
    private final boolean myFlowTypeContext;

    @NotNull
    public ImportExportType getImportType() {
      return myImportType;
    }

    @Nullable
    public String getExportedName() {
      return myExportedName;
    }

    public CreateImportExportInfo(@Nullable String exportedName,
                                  @Nullable String importedName,
                                  @NotNull ImportExportType importType,
                                  boolean importDeclaration,
                                  boolean flowTypeContext) {
      myExportedName = exportedName;
      myImportedName = importedName;
      myImportType = importType;
      myImportDeclaration = importDeclaration;
      myFlowTypeContext = flowTypeContext;
    }

    /**
     * These shorter constructors make an import declaration outside a Flow type context with no
     * exported name, DEFAULT being the kind when none is given.
     */
    public CreateImportExportInfo(@NotNull String importedName, @NotNull ImportExportType importType) {
      this(null, importedName, importType, true, false);
    }

    public CreateImportExportInfo(@Nullable String importedName) {
      this(null, importedName, ImportExportType.DEFAULT, true, false);
    }

    public CreateImportExportInfo(@Nullable String exportedName,
                                  @Nullable String importedName,
                                  @NotNull ImportExportType importType) {
      this(exportedName, importedName, importType, true, false);
    }

    @Nullable
    public String getImportedName() {
      return myImportedName;
    }

    public boolean isImportDeclaration() {
      return myImportDeclaration;
    }

    public boolean isFlowTypeContext() {
      return myFlowTypeContext;
    }

    public String getRawText() {
      return getRawText(false);
    }

    /**
     * Returns the keyword "import" or "export" according to the declaration flag.
     */
    public String getDeclarationPrefixWithKeyword() {
      return isImportDeclaration() ? IMPORT : EXPORT;
    }

    /**
     * Renders the names part of the statement. SPECIFIER gives braces with one name when a name is
     * missing or both are equal, else `{exported as imported}`. IMPORT_BINDING_ALL with a local
     * name gives `* as name`. An exported DEFAULT gives `{default}` or `{x as default}`. Any other
     * case gives the local name, then the exported name, and may be null.
     */
    @Nullable
    public String getRawText(boolean spaces) {
      if (myImportType == ImportExportType.SPECIFIER) {
        if (myExportedName == null) {
          return wrapWithBraces(myImportedName, spaces);
        } else if (myImportedName == null) {
          return wrapWithBraces(myExportedName, spaces);
        } else if (myImportedName.equals(myExportedName)) {
          return wrapWithBraces(myImportedName, spaces);
        }

        return wrapWithBraces(myExportedName + " as " + myImportedName, spaces);
      }
      if (myImportType == ImportExportType.IMPORT_BINDING_ALL && myImportedName != null) {
        return "* as " + myImportedName;
      }
      if (myImportType == ImportExportType.DEFAULT && !isImportDeclaration()) {
        String name = DEFAULT.equals(myExportedName) ? DEFAULT : myExportedName + " as " + DEFAULT;
        return wrapWithBraces(name, spaces);
      }

      if (myImportedName != null) return myImportedName;

      return myExportedName;
    }

    /**
     * Example: "a" with spaces gives "{ a }", without gives "{a}".
     */
    private static String wrapWithBraces(String text, boolean needSpaces) {
      final String space = needSpaces ? " " : "";
      return "{" + space + text + space + "}";
    }

    /**
     * The Flow type flag is not compared, so two infos differing only there are equal.
     */
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CreateImportExportInfo info = (CreateImportExportInfo)o;

      if (myImportDeclaration != info.myImportDeclaration) return false;
      if (myExportedName != null ? !myExportedName.equals(info.myExportedName) : info.myExportedName != null) return false;
      if (myImportedName != null ? !myImportedName.equals(info.myImportedName) : info.myImportedName != null) return false;
      if (myImportType != info.myImportType) return false;

      return true;
    }

    /**
     * Uses the same four fields as equals, keeping equal infos at equal hash codes.
     */
    public int hashCode() {
      int result = myExportedName != null ? myExportedName.hashCode() : 0;
      result = 31 * result + (myImportedName != null ? myImportedName.hashCode() : 0);
      result = 31 * result + myImportType.hashCode();
      result = 31 * result + (myImportDeclaration ? 1 : 0);
      return result;
    }

    /**
     * Shows the spaced raw text, or "<empty>" when it is null.
     */
    public String toString() {
      return ObjectUtils.coalesce(getRawText(true), "<empty>");
    }
  }

  /**
   * Kinds of import or export. BARE carries no names: tryToAddImportToExistingDeclaration treats
   * it as already satisfied and createImportExport writes only the module. Only the three TS kinds
   * report false from isES6.
   */
  public enum ImportExportType implements Serializable{
    SPECIFIER,
    DEFAULT,
    IMPORT_BINDING_ALL,
    BARE,
    EXPORT_ALL,
    TS_NS_AND_MODULE {
      @Override
      public boolean isES6() {
        return false;
      }
    },
    TS_REQUIRE_IMPORT {
      @Override
      public boolean isES6() {
        return false;
      }
    },
    TS_NAMESPACE {
      @Override
      public boolean isES6() {
        return false;
      }
    };

    public boolean isES6() {
      return true;
    }
  }

  /**
   * A place inside a declaration: new elements are added under host after the anchor, with commas
   * before or after as flagged. hasSpecifiers tells whether the braces group already exists, so
   * only a specifier is added, or whether a whole group must be added.
   */
  interface InsertPlaceInDeclaration {
    @NotNull
    PsiElement host();

    @Nullable
    PsiElement getAnchor();

    boolean needCommaBefore();

    boolean needCommaAfter();

    boolean hasSpecifiers();
  }
}
