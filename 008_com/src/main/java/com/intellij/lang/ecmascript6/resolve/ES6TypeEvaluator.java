/*
 * Extends the base JavaScript type evaluator with types for ES6 and TypeScript module and
 * expression forms. Resolved module bindings (export aliases, default import bindings, import
 * specifier aliases and export assignments) are routed through addTypeFromResolvedImport and
 * evaluateExportAssignment, which choose a strategy from the kind of element they reach. Spread,
 * import.meta, class expressions, do-expressions, dynamic imports and tagged templates are typed
 * in evaluateDialectSpecificTypes, and anything it does not handle falls back to the base class.
 * Every added type passes through doAddType, which can attach a typed groups record to a
 * RegExpExecArray result. The inherited myContext stack of elements to apply and myTypeProcessor
 * are the state these methods share.
 */
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6DoExpression;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.Es6MetaProperty;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluationHelper;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSUnwrapPromiseTypeElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContextualUnionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSpreadTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUniqueSymbolTypeImpl;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.StylesheetFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.NotNullFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6TypeEvaluator extends JSTypeEvaluator {
  /**
   * Matches named types whose qualified name is RegExpExecArray. It is applied both to a single
   * named type and to each member of a union or intersection.
   */
  private static final Predicate<JSType> IS_REG_EXP_EXEC_ARRAY =
    type -> type instanceof JSNamedType && "RegExpExecArray".equals(JSTypeUtils.getQualifiedNameMatchingType(type, false));


  /**
   * Passes only the context and processor to the base class, with no evaluation helper.
   */
  @Deprecated
  public ES6TypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor) {
    super(context, processor);
  }

  public ES6TypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor, @NotNull JSTypeEvaluationHelper helper) {
    super(context, processor, helper);
  }

  /**
   * Returns true for export aliases, default bindings and import specifier aliases, so the base
   * class never sees them. Export assignments are evaluated here and then still passed on to
   * super.
   */
  @Override
  protected boolean addTypeFromDialectSpecificElements(PsiElement resolveResult) {
    if (resolveResult instanceof ES6ExportSpecifierAlias) {
      final PsiElement parent = resolveResult.getParent();
      if (parent instanceof ES6ExportSpecifier) {
        // Each valid resolve result of the enclosing export specifier is handled as a resolved
        // import, so the alias takes the type of whatever the specifier points to. Invalid results
        // and null elements are skipped.
        processItem((ES6ExportSpecifier)parent, JSEvaluateContext.JSEvaluationPlace.DEFAULT, exportSpecifier -> {
          for (ResolveResult result : exportSpecifier.multiResolve(false)) {
            if (result.isValidResult()) {
              final PsiElement element = result.getElement();
              if (element != null) {
                addTypeFromResolvedImport(element);
              }
            }
          }
        });
      }
      // The alias counts as handled even when its parent is not an export specifier, in which case
      // no type is added.
      return true;
    }

    if (resolveResult instanceof ES6ImportedExportedDefaultBinding) {
      Collection<PsiElement> referencedElements = ((ES6ImportedExportedDefaultBinding)resolveResult).findReferencedElements();
      for (PsiElement referencedElement : referencedElements) {
        addTypeFromResolvedImport(referencedElement);
      }

      PsiElement parent = resolveResult.getParent();
      // A default-only import, one with no named specifiers, may carry a JSDoc type. In TypeScript
      // that type is used only when the binding resolved to nothing, because resolved elements
      // already supplied types above.
      if (parent instanceof ES6ImportDeclaration && ((ES6ImportDeclaration)parent).getImportSpecifiers().length == 0) {
        if (!DialectDetector.isTypeScript(parent) || referencedElements.size() == 0) {
          final JSDocComment docComment = JSStubBasedPsiTreeUtil.findDocComment(parent);
          if (docComment != null) {
            final String type = docComment.getType();
            if (type != null) {
              addType(JSTypeUtils.createType(type, JSTypeSourceFactory.createTypeSource(docComment, true)), resolveResult);
            }
          }
        }
      }

      // With no referenced elements, the binding itself is given to the type processor so that it
      // still yields a result.
      if (referencedElements.isEmpty()) {
        myTypeProcessor.processResolvedElement(resolveResult, myContext);
      }
      // The binding's local name is consulted as a further type source after the referenced
      // elements.
      addTypeFromLocalName((PsiNamedElement)resolveResult);
      return true;
    }

    if (resolveResult instanceof ES6ImportSpecifierAlias) {
      addTypeFromES6ImportSpecifier((ES6ImportSpecifierAlias)resolveResult);
      return true;
    }

    if (resolveResult instanceof JSExportAssignment) {
      evaluateExportAssignment((JSExportAssignment)resolveResult);
    }
    return super.addTypeFromDialectSpecificElements(resolveResult);
  }

  @Override
  protected void addTypeFromVariableResolveResult(@NotNull JSFieldVariable jsVariable) {
    // Finding the import call needs the syntax tree, so AST access is checked first. When
    // ES6PsiUtil reports the parameter as the continuation parameter of an import call, the
    // imported module's type is added. The base variable handling runs afterwards in every case.
    if (jsVariable instanceof JSParameter && isAstAccessAllowed(jsVariable)) {
      ES6ImportCall possibleImportCall = ES6PsiUtil.getImportCallIfContinuationParameter((JSParameter)jsVariable);
      if (possibleImportCall != null) {
        addTypeFromImportCall(possibleImportCall);
      }
    }
    super.addTypeFromVariableResolveResult(jsVariable);
  }

  /**
   * Types the alias from the element it aliases, through the general resolve-result path, and then
   * from its local name. If no aliased element is found, only the local name contributes.
   */
  private void addTypeFromES6ImportSpecifier(ES6ImportSpecifierAlias resolveResult) {
    final PsiElement aliasedElement = resolveResult.findAliasedElement();
    if (aliasedElement != null) {
      processItem(aliasedElement, JSEvaluateContext.JSEvaluationPlace.DEFAULT, element -> addTypeFromResolveResult(element));
    }
    addTypeFromLocalName(resolveResult);
  }

  /**
   * Dispatches on element kind. Export assignments get their own evaluation, JS files are treated
   * as external modules, stylesheet files go straight to the type processor, and any other
   * non-null element takes the general resolve-result path. A null element adds nothing.
   */
  protected void addTypeFromResolvedImport(PsiElement referencedElement) {
    if (referencedElement instanceof JSExportAssignment) {
      evaluateExportAssignment((JSExportAssignment)referencedElement);
    }
    else if (referencedElement instanceof JSFile) {
      addTypeFromExternalModuleReferenceResolveResult(referencedElement);
    } else if (referencedElement instanceof StylesheetFile) {
      myTypeProcessor.processResolvedElement(referencedElement, myContext);
    }
    else if (referencedElement != null) {
      addTypeFromResolveResult(referencedElement);
    }
  }

  protected void evaluateExportAssignment(@NotNull JSExportAssignment assignment) {
    // The stub-safe element decides the strategy, so the tree is loaded only in the TypeScript
    // branch below, and only when the stub gives no element.
    final JSElement element = assignment.getStubSafeElement();
    // Classes, and any non-null element that is not an expression, are handled as ordinary resolve
    // results. What remains is either a non-class expression or null.
    if (element instanceof JSClass || !(element instanceof JSExpression || element == null)) {
      addTypeFromResolveResult(element);
    }
    else {
      // Functions are processed as functions and object literals as record types. Both return
      // early, so the default-export fallback at the end never applies to them.
      if (element instanceof JSFunction) {
        processFunction((JSFunction)element);
        return;
      }
      if (element instanceof JSObjectLiteralExpression) {
        addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)element, false);
        return;
      }

      if (DialectDetector.isTypeScript(assignment)) {
        // When the stub yields no element, tree loading is forced for the containing file so that
        // the exported expression can still be read.
        final JSExpression exportDefaultAssignmentExpression = element != null ? (JSExpression)element :
                                                               (AstLoadingFilter.forceAllowTreeLoading(assignment.getContainingFile(), assignment::getExpression));
        if (exportDefaultAssignmentExpression != null) {
          evaluateTypes(exportDefaultAssignmentExpression, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
        }
      }
      else if (element instanceof JSAssignmentExpression) {
        // For an export such as a.b = c, the left-hand definition gives the type. An assignment
        // with no definition falls through to the default-export fallback.
        final JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)element).getDefinitionExpression();
        if (definitionExpression != null) {
          addTypeFromDefExpr(definitionExpression);
          return;
        }
      }
      else if (element != null) {
        // Other plain JavaScript expressions are evaluated in the EXPORTED_ELEMENT place and
        // return at once.
        evaluateTypes((JSExpression)element, JSEvaluateContext.JSEvaluationPlace.EXPORTED_ELEMENT);
        return;
      }
      // This fallback is reached when the element is null outside TypeScript, after any TypeScript
      // evaluation, or when an assignment has no definition. In those cases the declared type of a
      // default export is added as well.
      if (assignment instanceof ES6ExportDefaultAssignment) {
        final JSType type = ((ES6ExportDefaultAssignment)assignment).getJSType();
        if (type != null) {
          addType(type, assignment);
        }
      }
    }
  }

  @Override
  protected boolean evaluateDialectSpecificTypes(JSExpression rawqualifier) {
    if (rawqualifier instanceof JSSpreadExpression) {
      // A spread such as ...xs becomes a spread type wrapping the type of xs. If the operand type
      // is unknown, the later branches and the base class are tried instead.
      final JSType expressionType = getExpressionTypeInContext(((JSSpreadExpression)rawqualifier).getExpression());
      if (expressionType != null) {
        addType(new JSSpreadTypeImpl(JSTypeSourceFactory.createTypeSource(rawqualifier, true), expressionType), rawqualifier);
        return true;
      }
    }
    // import.meta gets the named type ImportMeta, whose source is marked for TypeScript only in
    // TypeScript files. This branch does not return true, so the base class also runs.
    if (rawqualifier instanceof Es6MetaProperty && ((Es6MetaProperty)rawqualifier).getKind() == Es6MetaProperty.Kind.ImportMeta) {
      addType(JSNamedTypeFactory.createType(
               "ImportMeta",
               JSTypeSourceFactory.createTypeSource(rawqualifier, DialectDetector.isTypeScript(rawqualifier)), JSTypeContext.INSTANCE), rawqualifier);
    }
    else if (rawqualifier instanceof JSClassExpression) {
      addTypeFromClassExpression((JSClassExpression)rawqualifier);
      return true;
    }
    else if (rawqualifier instanceof ES6DoExpression) {
      final ES6DoExpression doExpression = (ES6DoExpression) rawqualifier;
    // A do-expression takes the type of its last statement when that statement is an expression
    // statement. For example, do { f(); x } is typed as x, while an empty block or a trailing
    // declaration adds nothing.
    final JSStatement lastStatement =
      ArrayUtil.getLastElement(doExpression.getStatements());
    final JSExpressionStatement expressionStatement =
      lastStatement instanceof JSExpressionStatement ? (JSExpressionStatement) lastStatement : null;
      if (expressionStatement != null) {
        final JSExpression expression = expressionStatement.getExpression();
        if (expression != null) {
          evaluateTypes(expression, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
        }
      }
    }
    else if (rawqualifier instanceof ES6ImportCall) {
      final ES6ImportCall importCall = ((ES6ImportCall)rawqualifier);
      // An import call whose grandparent context is a TypeScript single type is an import type,
      // such as import("m") in a type position. Pushing the unwrap-promise element makes it yield
      // the module type rather than a promise.
      boolean isImportType = importCall.getContext() != null && importCall.getContext().getContext() instanceof TypeScriptSingleType;
      if (isImportType) {
        myContext.pushJSElementToApply(JSUnwrapPromiseTypeElement.INSTANCE);
      }

      // When an unwrap-promise element sits on top, whether pushed just above or by a caller, it
      // is set aside while the module is evaluated, so it does not leak into the module's own
      // types. Otherwise the call is typed as a promise of any.
      if (myContext.peekJSElementToApply() instanceof JSUnwrapPromiseTypeElement) {
        myContext.processWithoutTopJSElementToApply(() -> addTypeFromImportCall(importCall));
      } else {
        addType(JSTypeUtils.wrapInPromiseType(JSAnyType.get(importCall, true)), importCall);
      }
    }
    else if (rawqualifier instanceof ES6TaggedTemplateExpression) {
      final ES6TaggedTemplateExpression taggedTemplate = (ES6TaggedTemplateExpression)rawqualifier;
      // A tagged template is evaluated as a call: the tag expression is evaluated with an
      // apply-call element built from the template on the context stack.
      final JSApplyCallElement elementToApply = JSApplyCallElement.fromTaggedTemplateExpression(taggedTemplate);
      myContext.processWithJSElementToApply(elementToApply, () -> {
        evaluateTypes(elementToApply.getMethodExpression(), JSEvaluateContext.JSEvaluationPlace.DEFAULT);
      });
      return true;
    }
    return super.evaluateDialectSpecificTypes(rawqualifier);
  }

  @Override
  protected void evaluateCallExpressionTypes(@NotNull final JSCallExpression callExpression,
                                             @NotNull final JSEvaluateContext.JSEvaluationPlace place) {
    // In TypeScript, a const initialised by a Symbol call gets a unique symbol type, and normal
    // call evaluation is skipped.
    if (DialectDetector.isTypeScript(callExpression) && addUniqueSymbolForConst(callExpression)) {
      return;
    }

    super.evaluateCallExpressionTypes(callExpression, place);
  }

  /**
   * Requires three things: the nearest enclosing field variable is const, its initializer is
   * exactly this call, and the callee is a reference whose name is Symbol. Only the reference name
   * is compared. So const s = Symbol() matches, while let s = Symbol() or const s = f(Symbol())
   * return false.
   */
  private boolean addUniqueSymbolForConst(@NotNull JSCallExpression callExpression) {
    JSFieldVariable variable = PsiTreeUtil.getContextOfType(callExpression, JSFieldVariable.class);
    if (variable != null && variable.isConst() && variable.getInitializerOrStub() == callExpression) {
      JSExpression methodExpression = callExpression.getMethodExpression();
      if (!(methodExpression instanceof JSReferenceExpression)) {
        return false;
      }

      JSReferenceExpression invoked = (JSReferenceExpression)methodExpression;
      String referencedName = invoked.getReferenceName();

      if (!"Symbol".equals(referencedName)) {
        return false;
      }

      addType(new JSUniqueSymbolTypeImpl(JSTypeSourceFactory.createTypeSource(variable, true), JSTypeContext.INSTANCE, true), variable);
      return true;
    }

    return false;
  }

  @Override
  protected void doAddType(@NotNull JSType type, @Nullable PsiElement source) {
    // Every type, from any evaluation path, gets the regexp groups enrichment before it reaches
    // the base class.
    type = addTypeFromRegexpExecCall(type);
    super.doAddType(type, source);
  }

  @NotNull
  private static NotNullFunction<JSType, JSType> createRegExpGroupsAdder(@NotNull JSLiteralExpression regexp) {
    // Types other than RegExpExecArray, and literals without an injected regexp file, are returned
    // unchanged.
    return type -> {
      if (IS_REG_EXP_EXEC_ARRAY.test(type)) {
        final RegExpFile injectedRegexpFile = findInjectedRegexpFile(regexp);
        if (injectedRegexpFile != null) {
          final JSType typeForRegexpGroups = getTypeForRegexpGroups(regexp, injectedRegexpFile);
          // The contextual union keeps the original type's source, so the result still points
          // where the exec array type came from.
          return JSContextualUnionTypeImpl.getContextualUnionType(ContainerUtil.list(type, typeForRegexpGroups), type.getSource());
        }
      }
      return type;
    };
  }

  @NotNull
  private JSType addTypeFromRegexpExecCall(@NotNull JSType targetJSType) {
    JSReferenceExpression processedExpression = myContext.getProcessedExpression();
    // Enrichment applies only while an ES6 reference expression is being evaluated with AST access
    // allowed. Otherwise the type passes through untouched.
    if (processedExpression == null || !DialectDetector.isES6(processedExpression) || !isAstAccessAllowed(processedExpression)) {
      return targetJSType;
    }
    if (targetJSType instanceof JSNamedType && IS_REG_EXP_EXEC_ARRAY.test(targetJSType) ||
        targetJSType instanceof JSUnionOrIntersectionType &&
        ((JSUnionOrIntersectionType)targetJSType).getTypes().stream().anyMatch(IS_REG_EXP_EXEC_ARRAY)) {
      // For a call like /(?<y>\d+)/.exec(s), the processed reference is the exec member and its
      // qualifier is the regexp literal. A missing qualifier or a qualifier with no type leaves
      // the target unchanged.
      JSExpression qualifier = processedExpression.getQualifier();
      if (qualifier == null) return targetJSType;

      JSType qualifierType = JSResolveUtil.getExpressionJSType(qualifier);
      if (qualifierType == null) return targetJSType;

      PsiElement sourceElement = qualifierType.getSourceElement();
      // Enrichment happens only when the qualifier's type comes from a regexp literal, because the
      // group names are read from that literal's injected file.
      if (sourceElement instanceof JSLiteralExpression && ((JSLiteralExpression)sourceElement).isRegExpLiteral()) {
        NotNullFunction<JSType, JSType> transformer = createRegExpGroupsAdder((JSLiteralExpression)sourceElement);
        // A named type is transformed directly. For a union or intersection, each member goes
        // through the transformer, so only the RegExpExecArray members are enriched.
        JSType type = targetJSType instanceof JSNamedType
                      ? transformer.fun(targetJSType)
                      : ((JSUnionOrIntersectionType)targetJSType).transformTypes(transformer);
        return type;
      }
    }
    return targetJSType;
  }

  @NotNull
  private static JSType getTypeForRegexpGroups(@NotNull PsiElement context, @NotNull RegExpFile injectedFile) {
    final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(context, true);
    List<JSRecordType.TypeMember> properties = ContainerUtil.mapNotNull(injectedFile.getGroups(), item -> {
      RegExpGroup group = (RegExpGroup)item;
      String name = group.isAnyNamedGroup() ? group.getGroupName() : null;
      final JSType jsStringType = JSNamedTypeFactory.createType("string", typeSource, JSTypeContext.INSTANCE);
      if (name == null) return null;
      JSElement groupElement = new JSLocalImplicitElementImpl(name, jsStringType, context, JSImplicitElement.Type.Property);
      return new JSRecordTypeImpl.PropertySignatureImpl(name, jsStringType, true, groupElement);
    });
    final JSRecordTypeImpl groupsType = new JSSimpleRecordTypeImpl(typeSource, properties);
    final JSElement groupsElement = new JSLocalImplicitElementImpl("groups", groupsType, context, JSImplicitElement.Type.Property);
    return new JSSimpleRecordTypeImpl(typeSource, ContainerUtil.list(new JSRecordTypeImpl.PropertySignatureImpl("groups", groupsType, false, groupsElement)));
  }

  @Nullable
  private static RegExpFile findInjectedRegexpFile(@NotNull PsiElement expression) {
    // Only the first injected file is used, and only if it is a RegExpFile. A null or empty list
    // yields null.
    final List<Pair<PsiElement, TextRange>> files =
      InjectedLanguageManager.getInstance(expression.getProject()).getInjectedPsiFiles(expression);
    return files != null && !files.isEmpty() ? ObjectUtils.tryCast(files.get(0).first, RegExpFile.class) : null;
  }

  @Override
  public void addTypeFromClassExpression(@NotNull JSClassExpression classExpression) {
    final String qualifiedName = classExpression.getQualifiedName();
    // Class expressions without a qualified name, or local ones, go to the type processor as
    // elements. Others are typed through their qualified-name namespace.
    if (qualifiedName == null || ES6PsiUtil.isLocalClass(classExpression)) {
      myTypeProcessor.processResolvedElement(classExpression, myContext);
    }
    else {
      addTypeFromClassWithQName(classExpression);
    }
  }

  /**
   * Looks only at the top of the context's element stack.
   */
  protected boolean isPrototypeOrNewExpression() {
    return myContext.peekJSElementToApply() instanceof JSApplyInstanceContextElement;
  }

  @Override
  protected void addTypeFromClassCandidate(@NotNull JSClass resolveResult) {
    if (resolveResult instanceof JSClassExpression) {
      addTypeFromClassExpression((JSClassExpression)resolveResult);
    }
    else {
      addTypeFromClassWithQName(resolveResult);
    }
  }

  protected void addTypeFromClassWithQName(@NotNull JSClass resolveResult) {
    // A namespace without a qualified name adds nothing.
    final JSNamespace namespace = getNamespaceFromQualifiedNamedElement(resolveResult, true);
    if (namespace.getQualifiedName() == null) {
      return;
    }
    addType(namespace, resolveResult);
  }

  @Override
  protected void processSuperQualifierExpression(JSSuperExpression rawqualifier, @Nullable JSClass jsClass) {
    // A super expression takes the types of all super classes of the enclosing class, each through
    // the class-candidate dispatch. With no class, nothing is added.
    if (jsClass != null) {
      for (JSClass aClass : jsClass.getSuperClasses()) {
        addTypeFromClassCandidate(aClass);
      }
    }
  }

  @Override
  protected void addTypeFromExternalModuleReferenceResolveResult(@NotNull PsiElement resolve, boolean fromRequire) {
    // Export assignments reached as an external module resolve result are evaluated here rather
    // than by the base class.
    if (resolve instanceof JSExportAssignment) {
      evaluateExportAssignment((JSExportAssignment)resolve);
      return;
    }

    super.addTypeFromExternalModuleReferenceResolveResult(resolve, fromRequire);
  }
}
