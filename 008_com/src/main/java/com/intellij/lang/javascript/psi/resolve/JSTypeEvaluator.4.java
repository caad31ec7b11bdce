package com.intellij.lang.javascript.psi.resolve;
import com.intellij.json.psi.JsonFile;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyStaticContextElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.StylesheetFile;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeEvaluator {
  protected final JSEvaluateContext myContext;
  protected final JSTypeProcessor myTypeProcessor;

  private boolean processCreateMethodCall(@NotNull final JSCallExpression callExpression, @NotNull JSReferenceExpression invoked) {
    if (callExpression == null) {
      $$$reportNull$$$0(71);
    }
    if (invoked == null) {
      $$$reportNull$$$0(72);
    }
    final Ref<Boolean> processed = Ref.create(false);
    processItem(invoked, JSEvaluateContext.JSEvaluationPlace.REFERENCE_EXPRESSION, ref -> {
      boolean parsedReturnType = false;
      PsiElement resolve = ref.resolve();
      if (resolve != null) {
        JSFunctionItem functionItem = JSPsiImplUtils.calculatePossibleFunction(resolve, ref, true);
        if (functionItem != null) {
          JSType type = functionItem.getReturnType();
          if (JSTypeUtils.isStrictType(type)) parsedReturnType = true;
        }
      }

      JSExpression[] arguments = callExpression.getArguments();
      JSExpression firstArgument = arguments.length > 0 ? arguments[0] : null;

      // The first argument is used as a type name only if it is a quoted literal or a reference,
      // and only when the callee has no strict return type.
      if (!parsedReturnType && ((firstArgument instanceof JSLiteralExpression &&
                                 ((JSLiteralExpression)firstArgument).isQuotedLiteral()) ||
                                 firstArgument instanceof JSReferenceExpression)) {
        final String typeString =
          firstArgument instanceof JSReferenceExpression ?
          JSQualifiedNameImpl.toString(JSSymbolUtil.getAccurateReferenceName((JSReferenceExpression)firstArgument)) :
          ((JSLiteralExpression)firstArgument).getStringValue();
        if (typeString != null) {
          final JSType type = JSNamedTypeFactory.createType(
            typeString,
            JSTypeSourceFactory.createTypeSource(firstArgument, false),
            JSTypeContext.UNKNOWN
          );
          addType(type, firstArgument);
        }
        // This is marked processed even when the string value was null and no type was added.
        processed.set(true);
      }
    });

    // False means the callee had a strict return type or the first argument did not qualify, so
    // the caller evaluates the call normally.
    return Boolean.TRUE.equals(processed.get());
  }

  private void addModuleFromRequire(@NotNull PsiElement argument) {
    if (argument == null) {
      $$$reportNull$$$0(73);
    }
    // require() targets are evaluated under the EXTERNAL_MODULE guard with fromRequire set.
    processWithEvaluationGuard(argument, JSEvaluateContext.JSEvaluationPlace.EXTERNAL_MODULE,
                               el -> addTypeFromExternalModuleReferenceResolveResult(el, true));
  }

  /**
   * A null element is ignored. Non-require lookups pass fromRequire as false.
   */
  protected final void addTypeFromExternalModuleReferenceResolveResult(@Nullable PsiElement psiElement) {
    if (psiElement == null) {
      return;
    }
    addTypeFromExternalModuleReferenceResolveResult(psiElement, false);
  }

  protected void addTypeFromExternalModuleReferenceResolveResult(@NotNull PsiElement resolve, boolean fromRequire) {
    if (resolve == null) {
      $$$reportNull$$$0(74);
    }
    if (resolve instanceof JSFile) {
      JSReferenceExpression place = myContext.getProcessedExpression();
      final PsiFile placeFile = place != null ? place.getContainingFile() : null;
      // This flag is true only when the place file is a JSFile without ES6 syntax. If there is no
      // processed expression, placeFile is null and the flag is false.
      final boolean isEs6Module = placeFile instanceof JSFile && !((JSFile)placeFile).hasES6Syntax();

      final JSFile jsFile = (JSFile)resolve;
      // The default export is used as a fallback only when all three hold: the place file passes
      // the check above, the place is JavaScript or the call came from require(), and the target
      // file itself has ES6 syntax.
      addTypeFromModuleFile(jsFile, isEs6Module && (DialectDetector.isJavaScript(place) || fromRequire) && jsFile.hasES6Syntax());
      return;
    }
    else if (resolve instanceof JsonFile) {
      // JSON files go through context application. Stylesheets are handed to the processor
      // directly, without applying context.
      applyContextAndProcessResolvedElement(resolve);
      return;
    }
    else if (resolve instanceof StylesheetFile) {
      myTypeProcessor.processResolvedElement(resolve, myContext);
      return;
    }

    addTypeFromResolveResult(resolve);
  }

  private void addTypeFromModuleFile(@NotNull JSFile jsFile, boolean processDefaultExportForLegacyCompatibility) {
    if (jsFile == null) {
      $$$reportNull$$$0(75);
    }
    applyContextAndProcessResolvedElement(jsFile);

    // The collection is read-only, so the fallback replaces it with a singleton instead of adding
    // to it.
    Collection<PsiElement> exportedElements = Collections.unmodifiableCollection(JSResolveUtil.getExportedElements(jsFile));
    // The fallback applies only when the file exports nothing else. If a default export assignment
    // does not resolve locally, exportedElements stays empty and no type is added.
    if (exportedElements.isEmpty() && processDefaultExportForLegacyCompatibility) {
      JSElement defaultExport = ES6PsiUtil.findDefaultExport(jsFile);
      if (defaultExport instanceof ES6ExportDefaultAssignment) {
        PsiElement resolvedExportAssignment = resolveExportAssignmentLocally((JSExportAssignment)defaultExport);
        if (resolvedExportAssignment != null) {
          exportedElements = Collections.singleton(resolvedExportAssignment);
        }
      }
      else if (defaultExport != null) {
        exportedElements = Collections.singleton(defaultExport);
      }
    }

    for (PsiElement exportedItem : exportedElements) {
      // Each exported element is evaluated under the EXPORTED_ELEMENT guard.
      processWithEvaluationGuard(exportedItem, JSEvaluateContext.JSEvaluationPlace.EXPORTED_ELEMENT, this::addTypeFromResolveResult);
    }
  }

  @Nullable private static PsiElement resolveExportAssignmentLocally(JSExportAssignment defaultExport) {
    // When an initializer reference name exists, it is resolved only inside this file. If that
    // fails, the method returns null without trying the stub element.
    String reference = defaultExport.getInitializerReference();
    if (reference != null) {
      final PsiElement localResolve = JSStubBasedPsiTreeUtil.resolveLocally(reference, defaultExport);
      if (localResolve != null) return localResolve;
    }
    else {
      JSElement element = defaultExport.getStubSafeElement();
      if (element != null) return element;
    }
    return null;
  }

  private static void addDefaultExportNamespaces(
    @NotNull PsiElement element,
    @NotNull JSEvaluateContext context,
    @NotNull JSTypeProcessor processor
  ) {
    if (element == null) {
      $$$reportNull$$$0(76);
    }
    if (context == null) {
      $$$reportNull$$$0(77);
    }
    if (processor == null) {
      $$$reportNull$$$0(78);
    }
    final PsiFile file = element.getContainingFile();
    final JSNamespace moduleExports = JSNamedTypeFactory.createNamespace(
      JSQualifiedNameImpl.fromComponents("module", "exports"),
      JSContext.STATIC,
      file, true, true, true
    );
    // Both namespaces are processed, module.exports first and then exports.
    applyContextAndProcessNamespace(moduleExports, context, element, processor);

    final JSNamespace exports = JSNamedTypeFactory.createNamespace(
      JSQualifiedNameImpl.create("exports", null),
      JSContext.STATIC,
      file, true, true, true
    );
    applyContextAndProcessNamespace(exports, context, element, processor);
  }

  @NotNull
  protected JSEvaluateContext getEvaluationContext() {
    final JSEvaluateContext myContext = this.myContext;
    if (myContext == null) {
      $$$reportNull$$$0(79);
    }
    return myContext;
  }

  protected boolean processFunction(@NotNull JSFunction function) {
    if (function == null) {
      $$$reportNull$$$0(80);
    }
    // Without AST access, only stub-level data is used: the hierarchy return type for a call, the
    // constructor-derived type for an instance context, and otherwise the declared signature plus
    // the local name. This branch always returns true, even when nothing was added.
    if (!isAstAccessAllowed(function, true)) {
      JSApplyContextElement peek = getEvaluationContext().peekJSElementToApply();
      if (peek instanceof JSApplyCallElement) {
        JSType type = JSFunctionImpl.evaluateReturnTypeFromHierarchy(function);
        if (type != null) {
          // The type is added with the call element that selected it off the top of the apply
          // stack.
          getEvaluationContext().processWithoutTopJSElementToApply((Runnable)() -> addType(type, function, true));
        }
      }
      else if (peek instanceof JSApplyInstanceContextElement) {
        JSType type = getTypeFromConstructorName(function);
        if (type != null) {
          getEvaluationContext().processWithoutTopJSElementToApply((Runnable)() -> addType(type, function, true));
        }
      }
      else {
        addType(TypeScriptTypeParser.buildFunctionType(function), function);
        addTypeFromLocalName(function);
      }
      return true;
    }

    // Here we are in the case of ast is available for the function
    JSApplyContextElement elementToApply = myContext.peekJSElementToApply();
    // Both a call and a "new" count as being in a call.
    final boolean inCall = (elementToApply instanceof JSApplyCallElement) ||
                           (elementToApply instanceof JSApplyInstanceContextElement);

    boolean hasSomeType;
    // An accessor contributes its getter return type or its setter parameter type. Unlike the
    // non-call branch, it reports no type when that is missing.
    if (function.isGetProperty()) {
      final JSType returnType = JSFunctionImpl.getReturnTypeInContext(function, myContext.getProcessedExpression(), getContextualExpectedTypeKind());
      if (returnType != null) addType(returnType, null);
      hasSomeType = returnType != null;
    } else if (function.isSetProperty()) {
      final JSType parameterType = JSResolveUtil.getTypeFromSetAccessor(function);
      if (parameterType != null) addType(parameterType, null);
      hasSomeType = parameterType != null;
    } else if (!inCall) {
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(function,false);

      // TypeScript functions get their declared signature. JavaScript functions in the current
      // file with a single returned expression get a function type whose return type is evaluated
      // from that expression. Tree loading is forced for that lookup.
      if (source.getLanguage() == JSTypeSource.SourceLanguage.TS) {
        addType(TypeScriptTypeParser.buildFunctionType(function), function);
      } else {
        JSExpression returned;
        if (isFromCurrentFile(function) &&
            (returned = JSStubBasedPsiTreeUtil.forceAllowTreeLoading(function.getContainingFile(), () -> JSPsiImplUtils.getReturnedExpressionIfSingle(function))) != null)
        {
          // need to parse type of returned expression
          final List<JSParameterTypeDecorator> parameterTypes = new SmartList<>();
          for(JSParameterListElement parameter:function.getParameters()) {
            parameterTypes.add(parameter.getTypeDecorator());
          }

          JSTypeSource explicitlyDeclaredSource = JSTypeSourceFactory.createTypeSource(function,true);
          JSFunctionTypeImpl type = new JSFunctionTypeImpl(explicitlyDeclaredSource, parameterTypes, getExpressionTypeInContext(returned));

          addType(type, function);
        } else {
          JSType functionType;
          // Only JavaScript functions with a qualified name get a named static type. Every other
          // case gets an anonymous function type.
          if (source.getLanguage() == JSTypeSource.SourceLanguage.JS) {
            final String name = function.getQualifiedName();
            functionType = name != null
                        ? JSNamedTypeFactory.createType(name, source, JSContext.STATIC)
                        : JSNamedTypeFactory.createFunctionType(source, JSTypeContext.INSTANCE, false);
          } else {
            functionType = JSNamedTypeFactory.createFunctionType(source, JSTypeContext.INSTANCE, false);
          }
          addType(functionType, function);
        }
      }
      hasSomeType = true;
    } else {
      hasSomeType = myContext.processWithoutTopJSElementToApply(
        (Processor<JSApplyContextElement>)contextElement ->
          _lambda$processFunction$27(
            function,
            contextElement
          )
      );
    }

    return hasSomeType;
  }

  @Nullable
  private static JSType getTypeFromConstructorName(@NotNull JSFunction function) {
    if (function == null) {
      $$$reportNull$$$0(81);
    }
    final JSClass parentClass;

    // A constructor inside a class maps to the instance type of the class qualified name. If that
    // name is null, the result is null.
    if (function.isConstructor() && (parentClass = JSUtils.getMemberContainingClass(function)) != null) {
      String qName = parentClass.getQualifiedName();
      if (qName != null) {
        return JSNamedTypeFactory.createType(qName, JSTypeSourceFactory.createTypeSource(parentClass,false), JSContext.INSTANCE);
      }
    } else {
      // An anonymous function expression directly under "export default" gets the explicitly
      // declared type "default", quotes included.
      if (function instanceof JSFunctionExpression && function.getName() == null && function.getContext() instanceof ES6ExportDefaultAssignment) {
        return JSNamedTypeFactory.createExplicitlyDeclaredType("\"default\"", function);
      }

      // Otherwise the instance namespace is built from the element's qualified name, or null is
      // returned when there is none.
      String name = getElementQName(function);
      if (name != null) {
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(function, true);
        return JSNamedTypeFactory.createNamespace(
          JSQualifiedNameImpl.fromQualifiedName(name), typeSource, JSTypeContext.INSTANCE,
          true, false
        );
      }
    }
    return null;
  }

  private void processRefExpr(@NotNull JSReferenceExpression expression) {
    if (expression == null) {
      $$$reportNull$$$0(82);
    }
    final String referenceName = expression.getReferenceName();
    // Outside TypeScript, "Foo.prototype" is evaluated as Foo in an instance context. If the
    // qualifier is not a plain reference, this falls through to normal resolution.
    if ("prototype".equals(referenceName) && (!DialectDetector.isTypeScript(expression))) {
      JSExpression exprQualifier = expression.getQualifier();
      if (exprQualifier instanceof JSReferenceExpression) {
        myContext.processWithJSElementToApply(JSApplyInstanceContextElement.INSTANCE, () -> processRefExpr((JSReferenceExpression)exprQualifier));
        return;
      }
    }
    // In JavaScript, "x.constructor" is evaluated as x in a static context. An unqualified
    // "constructor" falls through.
    if ("constructor".equals(referenceName) && DialectDetector.isJavaScript(expression)) {
      JSExpression qualifier = expression.getQualifier();
      if (qualifier != null) {
        myContext.processWithJSElementToApply(
          JSApplyStaticContextElement.INSTANCE,
          () -> evaluateTypes(qualifier, JSEvaluateContext.JSEvaluationPlace.DEFAULT));
        return;
      }
    }
    // An explicit export reference yields the module.exports and exports namespaces and skips
    // resolution entirely.
    if (JSSymbolUtil.isExplicitExportReference(expression) && DialectDetector.isJavaScript(expression)) {
      addDefaultExportNamespaces(expression, myContext, myTypeProcessor);
      return;
    }

    boolean hasSomeType = myContext.processExpression(expression, () -> {
      boolean typeAdded = false;
      ResolveResult[] resolveResults = getResolveResultsFromQualifier(expression);
      if (resolveResults.length > 0 && !shouldSkipProcessing(resolveResults)) {
        // The guessed flag is sticky: once any lookup is non-strict, it stays set for the rest of
        // this evaluation.
        myContext.setTypeIsGuessed(myContext.isTypeGuessed() || !JSResolveUtil.isResolveStrict(expression, resolveResults));
        for (ResolveResult r : resolveResults) {
          typeAdded |= addTypeFromResolveResult(referenceName, r);
        }
      }
      return typeAdded;
    });

    // ActionScript never gets the additional types from call chaining.
    if (!DialectDetector.isActionScript(expression)) {
      JSReferenceExpression localQualifier = JSUtils.findRefExprThatStartCallChaining(expression);
      hasSomeType |= addAdditionalTypes(localQualifier, expression);
    }

    // The name-based fallback type is added only under an instance apply context. Otherwise the
    // expression is reported as unknown.
    if (!hasSomeType) {
      JSType typeFromReferenceExpression = JSSymbolUtil.createTypeFromReferenceExpression(expression, JSTypeContext.STATIC);
      if (typeFromReferenceExpression != null && myContext.peekJSElementToApply() instanceof JSApplyInstanceContextElement) {
        addType(typeFromReferenceExpression, expression);
      }
      else {
        myTypeProcessor.setUnknownElement(expression);
      }
    }
  }

  protected boolean addTypeFromResolveResult(String referenceName, ResolveResult resolveResult) {
    PsiElement element = resolveResult.getElement();
    if (element == null) {
      return false;
    }
    addLocalNamespaceFromImport(referenceName, resolveResult);

    return addTypeFromResolveResult(element);
  }

  protected void addLocalNamespaceFromImport(String referenceName, ResolveResult r) {
    if (r instanceof JSResolveResult) {
      ES6ImportExportDeclarationPart anImport = ((JSResolveResult)r).getES6Import();
      // A local namespace is added only when the import specifier declares exactly the name being
      // referenced.
      if (anImport instanceof ES6ImportExportSpecifier &&
          Objects.equals(referenceName, anImport.getDeclaredName())
        ) {
        JSNamespace nsFromImport = JSNamedTypeFactory.createNamespace(
          JSQualifiedNameImpl.create(referenceName, null), JSContext.STATIC, anImport,
          true, true, true
        );
        addNamespace(nsFromImport, anImport);
      }
    }
  }

  @NotNull
  protected ResolveResult[] getResolveResultsFromQualifier(@NotNull JSReferenceExpression qualifier) {
    if (qualifier == null) {
      $$$reportNull$$$0(83);
    }
    ResolveResult[] results = qualifier.multiResolve(false);
    if (results == null) {
      $$$reportNull$$$0(84);
    }
    return results;
  }

  private static boolean shouldSkipProcessing(@NotNull ResolveResult[] resolveResults) {
    if (resolveResults == null) {
      $$$reportNull$$$0(85);
    }
    // too many candidates are only evaluated when they come from TypeScript declaration merging
    if (resolveResults.length < 20) return false;
    return !JSResolveUtil.isTypeScriptDeclarationMerging(resolveResults);
  }

  protected final boolean addTypeFromResolveResult(@NotNull PsiElement resolveResult) {
    if (resolveResult == null) {
      $$$reportNull$$$0(86);
    }
    // The source is recorded before the proxy is unwrapped, so it keeps the proxy element rather
    // than its backing element.
    myContext.setSource(resolveResult);
    if (resolveResult instanceof TypeScriptProxyImplicitElementWithBackingItem) {
      resolveResult = ((TypeScriptProxyImplicitElementWithBackingItem)resolveResult).getBackingElement();
    }
    for(FrameworkIndexingHandler handler: FrameworkIndexingHandler.getIndexingHandlers()) {
      // The non-short-circuit "|" is deliberate: both handler overloads run for every handler,
      // even when the first one already returns true. The loop stops at the first handler where
      // either call reports success, and in that case the doc-comment alias and field/element
      // processing below are skipped.
      if (handler.addTypeFromResolveResult(this, myContext, resolveResult) |
          handler.addTypeFromResolveResult(this, resolveResult, false)) {
        return true;
      }
    }

    JSDocComment docComment = JSStubBasedPsiTreeUtil.findOwnDocComment(resolveResult);
    if (docComment != null) {
      // A JSDoc alias adds a namespace type in addition to the normal processing, which still
      // continues below.
      String alias = docComment.getAlias_2();
      if (alias != null) {
        addType(
          JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromQualifiedName(alias), JSContext.STATIC, docComment),
          docComment
        );
      }
    }

    // Field variables always report success, whether or not a type was added.
    if (resolveResult instanceof JSFieldVariable) {
      addTypeFromVariableResolveResult((JSFieldVariable)resolveResult);
      return true;
    }
    else {
      return addTypeFromElementResolveResult(resolveResult);
    }
  }

}
