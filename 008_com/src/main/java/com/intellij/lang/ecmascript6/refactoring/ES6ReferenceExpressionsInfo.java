/*
 * Collects what a PSI element, or a run of sibling elements inside an ES6 module, refers to
 * outside itself: same-module declarations, split into exported and non-exported ones, the imports
 * needed to reach declarations from other modules, and import declarations whose source module
 * does not resolve. The public getInfo and getInfoForRange overloads locate the enclosing external
 * module and delegate to the private getInfoForRange. That method walks the elements with a
 * visitor, resolves each unqualified reference and each JSX tag reference, and routes every result
 * through processResolveResult into one of four collections. addImportInfo turns import parts into
 * CreateImportExportInfo keys, and addValidations later converts unresolved imports and
 * non-exported locals into conflict messages.
 */
package com.intellij.lang.ecmascript6.refactoring;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil.CreateImportExportInfo;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil.ImportExportType;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.frameworks.react.ReactXmlExtension;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitOverloadedAliasElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.imports.JSXNamespaceProvider;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ReferenceExpressionsInfo {

  /**
   * Returned whenever no enclosing external module is found, so callers get empty collections
   * instead of null.
   */
  public static final ES6ReferenceExpressionsInfo EMPTY = new ES6ReferenceExpressionsInfo(
    ContainerUtil.emptyList(),
    ContainerUtil.emptyList(),
    ContainerUtil.newHashMap(),
    Collections.emptyMap());

  /**
   * Same-module declarations referenced from the scanned code that are declared outside it and are
   * not exported by name or as default.
   */
  @NotNull private final Collection<PsiElement> myLocals;
  /**
   * Like myLocals, but for declarations that ES6ImportHandler reports as exported by name or as
   * default.
   */
  @NotNull private final Collection<PsiElement> myExportedLocals;
  /**
   * Maps each import description to the element it should point at: the imported declaration when
   * known, otherwise the module named in the from clause.
   */
  @NotNull private final Map<CreateImportExportInfo, PsiElement> myImports;
  /**
   * Maps an import declaration to the unquoted text of its from clause when that module could not
   * be resolved.
   */
  @NotNull private final Map<PsiElement, String> myUnresolvedImports;

  private ES6ReferenceExpressionsInfo(@NotNull Collection<PsiElement> locals, @NotNull Collection<PsiElement> exportedLocals, @NotNull Map<CreateImportExportInfo, PsiElement> imports, @NotNull Map<PsiElement, String> unresolvedImports) {
    myLocals = locals;
    myExportedLocals = exportedLocals;
    myImports = imports;
    myUnresolvedImports = unresolvedImports;
  }

  @NotNull
  public Collection<PsiElement> getLocalReferencedElements() {
    return myLocals;
  }

  @NotNull
  public Map<CreateImportExportInfo, PsiElement> getReferencedImports() {
    return myImports;
  }

  @NotNull
  public Collection<PsiElement> getExportedLocalReferencedElements() {
    return myExportedLocals;
  }

  /**
   * Adds one conflict per unresolved import, keyed by the import declaration, and one per
   * non-exported local reference not accepted by excludedFilter. Exported locals and resolved
   * imports add no conflicts here.
   */
  public static void addValidations(@NotNull ES6ReferenceExpressionsInfo info, @NotNull com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement element, @NotNull Condition<? super PsiElement> excludedFilter, @NotNull MultiMap<PsiElement, String> conflicts) {
    String elementDescription = RefactoringUIUtil.getDescription(element, false);
    for (Map.Entry<PsiElement, String> unresolvedImport : info.myUnresolvedImports.entrySet()) {
      String message = JSBundle.message("es6.move.module.members.references.unresolved.import.message", elementDescription, unresolvedImport.getValue());
      conflicts.putValue(unresolvedImport.getKey(), message);
    }

    for (PsiElement referencedElement : info.getLocalReferencedElements()) {
      if (excludedFilter.value(referencedElement)) {
        continue;
      }
      String referencedDescription = RefactoringUIUtil.getDescription(referencedElement, false);
      String message = JSBundle.message("es6.move.module.members.references.local.message", elementDescription, referencedDescription);
      conflicts.putValue(referencedElement, message);
    }
  }

  @NotNull
  public static ES6ReferenceExpressionsInfo getInfo(@NotNull PsiElement element) {
    return getInfo(element, (TextRange)null);
  }

  @NotNull
  public static ES6ReferenceExpressionsInfo getInfo(@NotNull PsiElement element, @Nullable TextRange range) {
    PsiElement module = ES6PsiUtil.findExternalModule(element, false);
    return getInfo(element, range, module);
  }

  @NotNull
  public static ES6ReferenceExpressionsInfo getInfo(@NotNull PsiElement element, @Nullable PsiElement module) {
    return getInfo(element, null, module);
  }

  @NotNull
  public static ES6ReferenceExpressionsInfo getInfo(@NotNull PsiElement element, @Nullable TextRange textRange, @Nullable PsiElement module) {
    // A single element is passed as both first and last, so only that element is walked.
    return getInfoForRange(element, element, textRange, module);
  }

  @NotNull
  public static ES6ReferenceExpressionsInfo getInfoForRange(@NotNull PsiElement first, @NotNull PsiElement last) {
    PsiElement module = ES6PsiUtil.findExternalModule(first, false);
    return getInfoForRange(first, last, null, module);
  }

  @NotNull
  private static ES6ReferenceExpressionsInfo getInfoForRange(@NotNull PsiElement first, @NotNull PsiElement last, @Nullable TextRange textRange, @Nullable PsiElement module) {
    if (module == null) {
      return EMPTY;
    }

    Set<PsiElement> locals = ContainerUtil.newLinkedHashSet();
    Set<PsiElement> exportedLocals = ContainerUtil.newLinkedHashSet();
    // A Ref is used because the anonymous visitor cannot assign a local variable; it is set once
    // any JSX literal is seen in range.
    Ref<Boolean> containsJsx = new Ref<>(Boolean.FALSE);

    Map<CreateImportExportInfo, PsiElement> imports = ContainerUtil.newLinkedHashMap();
    Map<PsiElement, String> unresolvedImports = ContainerUtil.newLinkedHashMap();

    JSRecursiveWalkingElementVisitor visitor = new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitJSReferenceExpression(JSReferenceExpression reference) {
        // Calling super first walks into children, so nested references are still visited even
        // when this one is skipped below.
        super.visitJSReferenceExpression(reference);
        // Only unqualified references are processed; for a.b the qualifier a, a reference
        // expression itself, is reached through the recursive walk instead.
        if (reference.getQualifier() != null) {
          return;
        }
        // With a range, only references whose text range intersects it are considered.
        if (textRange != null && !textRange.intersects(reference.getTextRange())) {
          return;
        }

        String referenceName = reference.getCanonicalText();
        if (StringUtil.isEmpty(referenceName)) {
          return;
        }
        processReference(reference, referenceName);
      }

      @Override
      public void visitJSLiteralExpression(JSLiteralExpression node) {
        super.visitJSLiteralExpression(node);
        // Only JSX literals are handled; other literals are just walked for their children.
        if (!(node instanceof JSXXmlLiteralExpressionImpl)) {
          return;
        }
        if (textRange != null && !textRange.intersects(node.getTextRange())) {
          return;
        }

        JSXmlLiteralExpression xml = (JSXmlLiteralExpression) node;
        containsJsx.set(Boolean.TRUE);

        PsiReference tagNameReference = node.getReference();
        // Prefers the reference from ReactXmlExtension.getFirstQualifierReference and falls back
        // to the tag's own reference when that is poly-variant.
        PsiPolyVariantReference topLevelReference = ObjectUtils.coalesce(
          ReactXmlExtension.getFirstQualifierReference(xml),
          ObjectUtils.tryCast(tagNameReference, PsiPolyVariantReference.class)
        );
        if (topLevelReference == null) {
          return;
        }
        String referenceName = topLevelReference.getCanonicalText();
        if (StringUtil.isEmpty(referenceName)) {
          return;
        }

        processReference(topLevelReference, referenceName);
      }

      private void processReference(@NotNull PsiPolyVariantReference reference, @NotNull String referenceName) {
        // Each valid JSResolveResult is handled; an implicit overloaded alias is replaced by the
        // element it aliases. The ES6 import part carried by the result is passed on so
        // addImportInfo can describe the import.
        for (ResolveResult result : reference.multiResolve(false)) {
          PsiElement resultElement = result.getElement();
          if (!result.isValidResult() || resultElement == null) {
            continue;
          }

          if (!(result instanceof JSResolveResult)) {
            continue;
          }

          if (resultElement instanceof TypeScriptImplicitOverloadedAliasElement) {
            TypeScriptImplicitOverloadedAliasElement aliased = (TypeScriptImplicitOverloadedAliasElement) resultElement;
            PsiElement actualElement = aliased.getAliasElement();
            processResolveResult(referenceName, actualElement, ((JSResolveResult) result).getES6Import());
          }
          else {
            processResolveResult(referenceName, resultElement, ((JSResolveResult) result).getES6Import());
          }
        }
      }

      // Elements in another module, and import bindings, specifiers or aliases in this one, become
      // imports. Other same-module elements are recorded only when they lie outside the scanned
      // code. For example, scanning a function that calls a non-exported helper declared elsewhere
      // in the file adds the helper to locals; an exported helper goes to exportedLocals.
      private void processResolveResult(@NotNull String referenceName, @NotNull PsiElement resultElement, @Nullable ES6ImportExportDeclarationPart importPart) {
        PsiElement resultModule = ES6PsiUtil.findExternalModule(resultElement);
        if (!module.isEquivalentTo(resultModule) || resultElement instanceof ES6ImportedBinding || resultElement instanceof ES6ImportSpecifierAlias || resultElement instanceof ES6ImportSpecifier) {
          addImportInfo(referenceName, resultElement, importPart, imports, unresolvedImports);
        }
        else if (!isContainedInRange(resultElement)) {
          Collection<PsiElement> toProcess = ES6ImportHandler.isExportedWithNameOrDefault(resultElement) ? exportedLocals : locals;
          toProcess.add(resultElement);
        }
      }

      // True only when the element has a text range that lies fully inside textRange, if one was
      // given, and sits at or below one of the scanned sibling elements.
      private boolean isContainedInRange(@NotNull PsiElement resultElement) {
        TextRange resultElementRange = resultElement.getTextRange();
        if (resultElementRange == null) {
          return false;
        }
        if (textRange != null && !textRange.contains(resultElementRange)) {
          return false;
        }

        for (PsiElement element : JSPsiImplUtils.getSiblingsForward(first, last)) {
          // The false argument lets the sibling itself count, so a declaration that is one of the
          // scanned elements is treated as contained.
          if (PsiTreeUtil.isAncestor(element, resultElement, false)) {
            return true;
          }
        }
        return false;
      }
    };

    // The visitor is applied to each element JSPsiImplUtils.getSiblingsForward yields between
    // first and last.
    for (PsiElement element : JSPsiImplUtils.getSiblingsForward(first, last)) {
      element.accept(visitor);
    }

    // JSX literals also depend on the default JSX namespace, which no reference expression names,
    // so it is added separately.
    if (Boolean.TRUE.equals(containsJsx.get())) {
      addReactImport(first, imports, unresolvedImports);
    }

    return new ES6ReferenceExpressionsInfo(locals, exportedLocals, imports, unresolvedImports);
  }

  /**
   * Resolves the default namespace name locally from context; nothing is added when the name is
   * empty or unresolved. Since no import part is passed, addImportInfo records something only when
   * the resolved element is itself an import specifier, binding or alias.
   */
  private static void addReactImport(@NotNull PsiElement context, @NotNull Map<CreateImportExportInfo, PsiElement> imports, @NotNull Map<PsiElement, String> unresolvedImports) {
    String namespace = JSXNamespaceProvider.getDefaultNamespace(context);
    if (StringUtil.isEmpty(namespace)) {
      return;
    }
    PsiElement result = JSStubBasedPsiTreeUtil.resolveLocally(namespace, context);
    if (result == null) {
      return;
    }
    addImportInfo(namespace, result, null, imports, unresolvedImports);
  }

  /**
   * The import part from the resolve result is checked before the type of resultElement, so it
   * decides the description when both are present.
   */
  private static void addImportInfo(@NotNull String referenceName, @NotNull PsiElement resultElement, @Nullable ES6ImportExportDeclarationPart importPart, @NotNull Map<CreateImportExportInfo, PsiElement> imports, @NotNull Map<PsiElement, String> unresolvedImports) {
    if (importPart instanceof ES6ImportSpecifier) {
      ES6ImportSpecifier specifier = (ES6ImportSpecifier) importPart;
      ES6ImportSpecifierAlias alias = specifier.getAlias();
      CreateImportExportInfo info = createImportInfoForSpecifier(referenceName, specifier, alias);
      addImportInfo(specifier, resultElement, info, imports, unresolvedImports);
    }
    else if (importPart instanceof ES6ImportedBinding) {
      ES6ImportedBinding binding = (ES6ImportedBinding) importPart;
      CreateImportExportInfo info = createImportInfoForBinding(referenceName, binding);
      addImportInfo(binding, resultElement, info, imports, unresolvedImports);
    }
    else if (resultElement instanceof ES6ImportSpecifier) {
      ES6ImportSpecifier specifier = (ES6ImportSpecifier) resultElement;
      CreateImportExportInfo info = createImportInfoForSpecifier(referenceName, specifier, null);
      // No resolved element is passed, so the module resolved from the from clause is stored
      // instead.
      addImportInfo(specifier, null, info, imports, unresolvedImports);
    }
    else if (resultElement instanceof ES6ImportedBinding) {
      ES6ImportedBinding binding = (ES6ImportedBinding) resultElement;
      // The binding's first referenced element is the target; when it has none the from-clause
      // module is used.
      addImportInfo(binding, ContainerUtil.getFirstItem(binding.findReferencedElements()), createImportInfoForBinding(referenceName, binding), imports, unresolvedImports);
    }
    else if(resultElement instanceof ES6ImportSpecifierAlias) {
      ES6ImportSpecifierAlias alias = (ES6ImportSpecifierAlias) resultElement;
      // An alias without a specifier element is skipped entirely.
      ES6ImportSpecifier specifier = (ES6ImportSpecifier) alias.findSpecifierElement();
      if (specifier == null) {
        return;
      }
      addImportInfo(specifier, alias.findAliasedElement(), createImportInfoForSpecifier(referenceName, specifier, alias), imports, unresolvedImports);
    }
  }

  /**
   * Import parts whose declaration has no from clause are ignored. If the from clause does not
   * resolve, the declaration is recorded with its unquoted module text, so from './missing' is
   * stored as ./missing. Otherwise the resolved element, or the module as fallback, is stored
   * unless it lies in a TypeScript augmentation module.
   */
  private static void addImportInfo(@NotNull ES6ImportExportDeclarationPart importPart, @Nullable PsiElement resolvedElement, @NotNull CreateImportExportInfo info, @NotNull Map<CreateImportExportInfo, PsiElement> imports, @NotNull Map<PsiElement, String> unresolvedImports) {
    ES6ImportExportDeclaration declaration = importPart.getDeclaration();
    ES6FromClause fromClause = declaration != null ? declaration.getFromClause() : null;
    if (fromClause == null) {
      return;
    }
    PsiElement fromClauseReferencedModule = ContainerUtil.getFirstItem(fromClause.resolveReferencedElements());
    if (fromClauseReferencedModule == null) {
      unresolvedImports.put(declaration, JSStringUtil.unquoteStringLiteralValue(StringUtil.notNullize(fromClause.getReferenceText())));
      return;
    }
    PsiElement element = ObjectUtils.coalesce(resolvedElement, fromClauseReferencedModule);
    if (isAvailableForES6Import(element)) {
      imports.put(info, element);
    }
  }

  private static boolean isAvailableForES6Import(@NotNull PsiElement element) {
    // Elements inside a TypeScript module augmentation are excluded from import suggestions.
    return !TypeScriptPsiUtil.isAugmentationModule(ES6PsiUtil.findExternalModule(element, false));
  }

  @NotNull
  private static CreateImportExportInfo createImportInfoForBinding(@NotNull String referenceName, @NotNull ES6ImportedBinding binding) {
    // A namespace import such as import * as ns gets IMPORT_BINDING_ALL; any other binding is
    // treated as a default import.
    ImportExportType importType = binding.isNamespaceImport() ? ImportExportType.IMPORT_BINDING_ALL : ImportExportType.DEFAULT;
    return new CreateImportExportInfo(referenceName, null, importType, true, isFlowTypeContext(binding));
  }

  @NotNull
  private static CreateImportExportInfo createImportInfoForSpecifier(@NotNull String referenceName, @NotNull ES6ImportSpecifier specifier, @Nullable ES6ImportSpecifierAlias alias) {
    // Without an alias the reference name fills both name slots; with an alias the first slot
    // takes the specifier's canonical text and the second keeps the local name used in the code.
    return new CreateImportExportInfo(alias == null ? referenceName : specifier.getCanonicalText(), referenceName, ImportExportType.SPECIFIER, true, isFlowTypeContext(specifier));
  }

  /**
   * True only in the Flow dialect, and only when the declaration starts with import type or a
   * specifier starts with the type keyword, as in import {type T} from a module.
   */
  private static boolean isFlowTypeContext(@NotNull ES6ImportExportDeclarationPart part) {
    ES6ImportExportDeclaration declaration = part.getDeclaration();
    if (declaration == null) {
      return false;
    }
    if (!DialectDetector.isFlow(part)) {
      return false;
    }

    ASTNode node = declaration.getNode();
    ASTNode keyword = node.findChildByType(JSTokenTypes.IMPORT_KEYWORD);
    if (keyword == null) {
      return false;
    }
    if (isTypeImport(keyword.getPsi())) {
      return true;
    }

    //noinspection SimplifiableIfStatement
    if (part instanceof ES6ImportSpecifier) {
      PsiElement firstChild = part.getFirstChild();
      return firstChild != null && firstChild.getNode().getElementType() == JSTokenTypes.TYPE_KEYWORD;
    }

    return false;
  }

  /**
   * Skips at most one whitespace sibling after the import keyword, so a comment between import and
   * type makes this return false.
   */
  public static boolean isTypeImport(@NotNull PsiElement importKeyWord) {
    PsiElement next = importKeyWord.getNextSibling();
    if (next == null) {
      return false;
    }
    next = next instanceof PsiWhiteSpace ? next.getNextSibling() : next;
    return next != null && next.getNode().getElementType() == JSTokenTypes.TYPE_KEYWORD;
  }
}
