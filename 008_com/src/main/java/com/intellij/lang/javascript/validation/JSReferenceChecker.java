/*
 * Validates JavaScript reference expressions and reports problems through the reporter given at
 * construction. It reports unresolved names, missing getter or setter halves of a read-write
 * access, calls on object or array literal values, and writes to constants. checkRefExpression
 * handles plain references and leaves call and tagged-template callees to checkCallReferences.
 * Both paths collect quick fixes into a list and end in reportUnresolvedReference, which picks the
 * message, highlight type and reporter method. Many protected hooks return neutral values so
 * subclasses can widen the fix set. The static getCreateFixesForUnresolvedRef builds create fixes
 * for import or export parts on its own.
 */
package com.intellij.lang.javascript.validation;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.ecmascript6.JSInsertThisFix;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.highlighting.JSFixFactory;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.inspections.JSAccessibilityCheckInspection;
import com.intellij.lang.javascript.inspections.JSCheckFunctionSignaturesInspection;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMergedTypeImplicitElement;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.util.AnalysisUtils;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no state besides the reporter, so one instance can check any number of references in turn;
 * every finding leaves through myReporter.
 */
public class JSReferenceChecker {

  /**
   * Receives every problem this checker finds; the checker itself stores no results.
   */
  @NotNull
  protected final JSReferenceInspectionProblemReporter myReporter;

  public JSReferenceChecker(@NotNull final JSReferenceInspectionProblemReporter reporter) {
    myReporter = reporter;
  }

  /**
   * Entry point for a reference that is not a call callee. It resolves with multiResolve(false)
   * and lets processExpressionResolveResult see the valid targets. It then either reports the name
   * as unresolved or, for a compound read-write access such as x += 1, checks that some target can
   * be both read and written. Past the early exits, it always ends with the assignment-to-const
   * check, even after reporting an unresolved name.
   */
  public void checkRefExpression(@NotNull final JSReferenceExpression node) {
    if (JSSymbolUtil.isAccurateReferenceExpressionName(node, "arguments")  &&
        PsiTreeUtil.getParentOfType(node, XmlAttributeValue.class) != null) {
      return; // arguments is weird name in some places (ng-app='{{{foo:foo}|arguments:this}}')
    }

    if (!node.shouldCheckReferences()) return;

    if (node.getParent() instanceof JSCallExpression || node.getParent() instanceof ES6TaggedTemplateExpression) {
      // handled by checkCallReferences
      return;
    }
    ResolveResult[] resolveResults = node.multiResolve(false);

    boolean haveValidResolve = false;

    // The base processExpressionResolveResult returns true, so this loop stops at the first valid
    // result; haveValidResolve is set before the hook runs, so the hook cannot undo it.
    for (ResolveResult r : resolveResults) {
      if (r.isValidResult()) {
        haveValidResolve = true;
        if (processExpressionResolveResult(node, r.getElement())) break;
      }
    }

    // With no valid target the name is reported as unresolved; otherwise only a ReadWrite access
    // that is not a self reference needs the accessor check below.
    if (!haveValidResolve) {
      registerQuickFixesForUnresolvedRef(node, resolveResults);
    }
    else if (!JSResolveUtil.isSelfReference(node) &&
             JSReadWriteAccessDetector.ourInstance.getExpressionAccess(node) == ReadWriteAccessDetector.Access.ReadWrite) {
      // A getter sets only haveRead and a setter sets only haveWrite; targets of other kinds, such
      // as a plain function, leave both flags unchanged and the scan goes on.
      boolean haveRead = false;
      boolean haveWrite = false;

      findProperty:
      for (ResolveResult r : resolveResults) {
        PsiElement element = r.getElement();

        if (element instanceof JSFunction && ((JSFunction)element).isGetProperty() ||
            element instanceof JSProperty && ((JSProperty)element).isGetProperty()) {
          haveRead = true;
          continue;
        }
        if (element instanceof JSFunction && ((JSFunction)element).isSetProperty() ||
            element instanceof JSProperty && ((JSProperty)element).isSetProperty()) {
          haveWrite = true;
          continue;
        }
        // A plain property, variable or definition supports both directions, so both flags become
        // true, the labeled break ends the scan and nothing is reported.
        if (element instanceof JSProperty || element instanceof JSVariable || element instanceof JSDefinitionExpression) {
          haveWrite = haveRead = true;
          break findProperty;
        }
      }

      // Nothing is reported unless some target set a flag. Example: a class with only get size()
      // and the code size += 1 leaves haveWrite false, so the missing-write message appears on the
      // name element.
      if (haveRead || haveWrite) {
        if (!haveRead) {
          myReporter.reportUnresolvedFunctionError(node.getReferenceNameElement(), null,
                                                   JSBundle.message("javascript.missing.read.property"), null);
        }
        if (!haveWrite) {
          myReporter.reportUnresolvedFunctionError(node.getReferenceNameElement(), null,
                                                   JSBundle.message("javascript.missing.write.property"), null);
        }
      }
    }

    // Runs for resolved and unresolved names alike; checkReadWriteAccess itself skips reads and
    // self references.
    checkReadWriteAccess(node);
  }

  /**
   * Hook called for each valid resolve target; returning true stops the caller's loop, and the
   * base always returns true, so only the first valid target is visited.
   */
  protected boolean processExpressionResolveResult(@SuppressWarnings("UnusedParameters") @Nullable final JSExpression expression,
                                                   @Nullable final PsiElement resolved) {
    return true;
  }

  /**
   * Builds the fix list and message for an unresolved plain reference. Create-from-usage fixes are
   * considered only when no result failed for visibility reasons and canHaveCreateFromUsage
   * accepts the qualifier. A preferred fix from the hook takes the place of all of them.
   * Escalate-visibility and rename fixes are added whenever the method gets that far.
   */
  protected void registerQuickFixesForUnresolvedRef(final JSReferenceExpression node, final ResolveResult[] resolveResults) {

    PsiElement nameIdentifier = node.getReferenceNameElement();
    // Without a name element there is nowhere to place the problem, so nothing is reported.
    if (nameIdentifier == null) return;

    List<LocalQuickFix> quickFixes = new LinkedList<>();
    // True where only a type may appear; it selects the message below and addCreateFromUsageFixes
    // may set it to true.
    boolean restrictedInByNode = JSResolveUtil.isExprInTypeContext(node);

    JSExpression qualifier = node.getQualifier();
    boolean canHaveFixes = findInsufficientVisibilityResult(resolveResults) == null && canHaveCreateFromUsage(qualifier);

    if (canHaveFixes) {
      ContainerUtil.addIfNotNull(quickFixes, getPreferredQuickFixForUnresolvedRef(nameIdentifier));
      // The create fixes are computed only when the hook gave no preferred fix.
      if (quickFixes.isEmpty()) {
        PsiFile containingFile = node.getContainingFile();
        boolean ecma4 = containingFile.getLanguage() == JavaScriptSupportLoader.ECMA_SCRIPT_L4;

        ProblemHighlightType unresolvedReferenceHighlightType = getUnresolvedReferenceHighlightType(node);
        // A null highlight type is never reported, and in ECMAScript 4 files a LIKE_UNKNOWN_SYMBOL
        // highlight is not reported either; in both cases the method returns before any fix or
        // message is built.
        boolean mustReportProblem = (!ecma4 || unresolvedReferenceHighlightType != ProblemHighlightType.LIKE_UNKNOWN_SYMBOL) &&
                                    unresolvedReferenceHighlightType != null;
        if (!mustReportProblem) return;

        restrictedInByNode = addCreateFromUsageFixes(node, resolveResults, quickFixes, restrictedInByNode, ecma4);
      }
    }

    // Adds change-visibility fixes only when some result failed for visibility; the rename fix
    // follows it.
    addEscalateVisibilityFix(resolveResults, node, quickFixes);
    quickFixes.add(renameReferenceFix());

    // A qualified name such as a.b always gets the variable message; an unqualified name gets the
    // type message in a type-only position and the variable-or-type message elsewhere. The Ref
    // lets later steps replace the text.
    final Ref<String> message = Ref.create(JSBundle.message(node.getQualifier() == null ?
                                                            restrictedInByNode ? "javascript.unresolved.type.name.message" : "javascript.unresolved.variable.or.type.name.message" :
                                                            "javascript.unresolved.variable.name.message", node.getReferenceName()));

    // The base hook leaves the message unchanged; subclasses may rewrite it from the results and
    // qualifier.
    modifyUnresolvedErrorMessage(message, resolveResults, qualifier, node, restrictedInByNode);
    reportUnresolvedReference(resolveResults, node, quickFixes, message, false);
  }

  /**
   * Hook that may rewrite the unresolved message; onlyTypes receives restrictedInByNode. The base
   * does nothing.
   */
  protected void modifyUnresolvedErrorMessage(@NotNull final Ref<? super String> message,
                                              final @NotNull ResolveResult[] resolveResults, @Nullable final JSExpression qualifier,
                                              final @NotNull JSReferenceExpression node, boolean onlyTypes) {
  }

  /**
   * Hook that gates the create-variable family of fixes in addCreateFromUsageFixes; the base
   * always allows them.
   */
  protected boolean suggestCreateVarFromUsage(final JSReferenceExpression node) {
    return true;
  }

  /**
   * A non-null fix from a subclass replaces every create-from-usage fix in
   * registerQuickFixesForUnresolvedRef; the base returns null.
   */
  @Nullable
  protected LocalQuickFix getPreferredQuickFixForUnresolvedRef(final PsiElement nameIdentifier) {
    return null;
  }

  /**
   * Chooses how an unresolved reference is highlighted, or null to suppress the report. An
   * unqualified name being defined in an ECMAScript 5 file, such as foo = 1, is an error. A member
   * of a qualifier whose type is a map type gets null. Every other case is shown like an unknown
   * symbol.
   */
  @Nullable
  public ProblemHighlightType getUnresolvedReferenceHighlightType(@NotNull final JSReferenceExpression node) {
    final JSExpression qualifier = node.getQualifier();
    if (qualifier == null && node.getParent() instanceof JSDefinitionExpression &&
        JSResolveUtil.isEcmaScript5(node)) {
      return ProblemHighlightType.ERROR;
    }
    else if (qualifier != null) {
      JSType qualifierType = JSResolveUtil.getExpressionJSType(qualifier);
      if (qualifierType != null && JSTypeUtils.isMapType(qualifierType)) {
        return null;
      }
    }
    return ProblemHighlightType.LIKE_UNKNOWN_SYMBOL;
  }

  /**
   * Appends create-from-usage fixes suited to where the name appears and returns the possibly
   * updated type-only flag. A name in an extends or implements list gets at most one class or
   * interface fix. A name in a type position with no resolve results gets both and forces the flag
   * to true. Any other position outside a type gets function, variable, field, parameter and
   * constant fixes as the context allows.
   */
  protected boolean addCreateFromUsageFixes(final JSReferenceExpression node,
                                            final ResolveResult[] resolveResults,
                                            final List<LocalQuickFix> fixes,
                                            boolean restrictedInByNode,
                                            boolean ecma4) {
    final JSExpression qualifier = node.getQualifier();
    final String referencedName = node.getReferenceName();
    final PsiElement parent = node.getParent();
    PsiFile containingFile = node.getContainingFile();
    // May be null; the argument-list check below treats a null dialect as not TypeScript.
    DialectOptionHolder dialect = DialectDetector.dialectOfElement(containingFile);

    // The enclosing class is looked up only where classes are possible; otherwise jsClass stays
    // null, which turns off the class-based fixes below.
    boolean checkToCreateClass = JSClassUtils.canHaveClasses(parent);
    JSClass jsClass = checkToCreateClass ? JSResolveUtil.getClassOfContext(node) : null;

    if (parent instanceof JSReferenceListMember) {
      if (checkToCreateClass && jsClass != null && qualifier == null) {
        // The new type is an interface when the enclosing class is itself an interface or the name
        // stands in an implements list; otherwise a class fix is offered.
        boolean isInterface = jsClass.isInterface() ||
                              parent.getParent().getNode().getElementType() == JSStubElementTypes.IMPLEMENTS_LIST;

        fixes.add(createClassOrInterfaceFix(node, isInterface));
      }
      // Reference lists return here, so they never get variable or function fixes, and a qualified
      // name or one outside a class gets no fix at all.
      return restrictedInByNode;
    }

    // An unknown name in a type position gets both interface and class fixes. When the qualifier
    // resolves to an enum, it also gets the field variant of the variable fix. Returning true
    // keeps the type-name message.
    if (restrictedInByNode && checkToCreateClass && resolveResults.length == 0) {
      fixes.add(createClassOrInterfaceFix(node, true));
      fixes.add(createClassOrInterfaceFix(node, false));

      if (qualifier instanceof JSReferenceExpression) {
        PsiElement element = ((JSReferenceExpression)qualifier).resolve();
        if (element instanceof TypeScriptEnum) {
          fixes.add(createJSVariableIntentionAction(referencedName, true, false, false));
        }
      }
      return true;
    }

    // A field rather than a local is proposed for every qualified name like obj.x, and for an
    // unqualified name inside a class when the file is ECMAScript 4 or classes are possible here.
    final boolean suggestCreateField = qualifier != null ||
                                       (ecma4 || checkToCreateClass) && jsClass != null;

    if (!restrictedInByNode) {
      // Function fixes apply when the name is passed as an argument outside TypeScript, when the
      // expected type is a function type, or when the name is a decorator; in ECMAScript 4 an
      // argument gets a single function-from-argument fix instead.
      if (parent instanceof JSArgumentList && (dialect == null || !dialect.isTypeScript) || isFunctionExpectedType(
        node) || parent instanceof ES6Decorator) {
        if (parent instanceof JSArgumentList && ecma4) {
          fixes.add(JSFixFactory.getInstance().createJSFunctionFromArgumentIntentionAction(referencedName, qualifier, true));
        }
        else {
          addFunctionFixes(node, fixes, referencedName, dialect, qualifier);
        }
      }
      // Decorators get function fixes only; every other position also gets variable fixes unless
      // the hook vetoes them.
      if (!(parent instanceof ES6Decorator) && suggestCreateVarFromUsage(node)) {
        boolean qualifierIsTypeScriptModule = isTypeScriptModule(qualifier);

        // The first variable fix is a field for qualified or in-class names, and is marked
        // exported when the qualifier resolves to a TypeScript module.
        fixes.add(createJSVariableIntentionAction(referencedName, suggestCreateField, false, qualifierIsTypeScriptModule));

        if (qualifier != null && referencedName != null) {
          addSurroundWithTypeGuardFix(qualifier, fixes, referencedName);
        }

        // For an unqualified name inside a class, a plain variable fix is offered next to the
        // field fix.
        if (suggestCreateField && qualifier == null) {
          fixes.add(createJSVariableIntentionAction(referencedName, false, false, false));
        }

        if (qualifier == null) {
          addCreateParameterFix(parent, fixes);
        }

        // In ECMAScript 4, a pure read of the name also gets the constant variant of the variable
        // fix.
        if (ecma4 && JSReadWriteAccessDetector.ourInstance.getExpressionAccess(node) == ReadWriteAccessDetector.Access.Read) {
          fixes.add(createJSVariableIntentionAction(referencedName, suggestCreateField, true, qualifierIsTypeScriptModule));
        }
      }
    }
    return restrictedInByNode;
  }

  /**
   * True only in TypeScript for a reference qualifier that resolves to a TypeScript module; a null
   * or non-reference qualifier gives false.
   */
  private static boolean isTypeScriptModule(JSExpression qualifier) {
    return qualifier instanceof JSReferenceExpression && DialectDetector.isTypeScript(qualifier) &&
           ((JSReferenceExpression)qualifier).resolve() instanceof TypeScriptModule;
  }

  /**
   * Hook called with a qualifier and the unresolved member name; the base adds no fix.
   */
  protected void addSurroundWithTypeGuardFix(@NotNull JSExpression qualifier,
                                             @NotNull List<LocalQuickFix> fixes,
                                             @NotNull String name) {}

  /**
   * Fills the fix list for an unresolved callee. For new X(...) with a qualifier that is not a
   * plain reference, it adds nothing at all, not even rename. Without class support, a new
   * expression gets two function fixes. With class support or an unknown dialect, it gets a class
   * fix seeded with the arguments and the expected type. A plain call goes through
   * addFunctionFixes.
   */
  protected void addCreateFromUsageFixesForCall(final @NotNull JSReferenceExpression methodExpression,
                                                final boolean isNewExpression,
                                                final @NotNull ResolveResult[] resolveResults,
                                                final @NotNull List<LocalQuickFix> quickFixes) {

    String refName = methodExpression.getReferenceName();

    DialectOptionHolder dialect = DialectDetector.dialectOfElement(methodExpression);
    JSExpression qualifier = methodExpression.getQualifier();

    if (isNewExpression) {
      if (qualifier != null && !(qualifier instanceof JSReferenceExpression)) return; // no fixes

      if (dialect != null && !dialect.hasFeature(JSLanguageFeature.CLASSES)) {
        boolean qualifierIsTypeScriptModule = isTypeScriptModule(qualifier);
        quickFixes.add(JSFixFactory.getInstance().createJSFunctionIntentionAction(refName, true, qualifierIsTypeScriptModule));
        quickFixes.add(JSFixFactory.getInstance().createJSFunctionIntentionAction(refName, false, qualifierIsTypeScriptModule));
      }
      else {
        // The cast gives null when the callee is not the direct child of a new expression, and
        // then no class fix is added.
        JSNewExpression newExpression = ObjectUtils.tryCast(methodExpression.getParent(), JSNewExpression.class);

        if (newExpression != null) {
          quickFixes.add(createClassFromNewFix(methodExpression, newExpression.getArgumentList(), JSDialectSpecificHandlersFactory.findExpectedType((newExpression))));
        }
      }
    }
    else {
      addFunctionFixes(methodExpression, quickFixes, refName, dialect, qualifier);
    }

    // Inside an ES6 class, an unqualified call foo() where the class declares foo gets a fix that
    // inserts this. before the name.
    if (JSClassUtils.isES6ClassImplementation(methodExpression) &&
        !isNewExpression &&
        isPossibleMethodCallWithoutThis(methodExpression)) {
      quickFixes.add(new JSInsertThisFix(methodExpression));
    }
    quickFixes.add(renameReferenceFix());
  }

  /**
   * Adds create-function fixes. A qualified name gets one fix with the first flag true, plus the
   * type-guard hook. An unqualified name can get up to three: one inside a class unless a
   * decorator lies between the name and that class, one in pre-ES6 JavaScript or an unknown
   * dialect, and one with the first flag false outside ECMAScript 4. Example: plain ES5 code
   * outside any class gets the second and the third.
   */
  protected void addFunctionFixes(@NotNull final JSReferenceExpression node,
                                  @NotNull final List<LocalQuickFix> quickFixes,
                                  @Nullable final String refName,
                                  final DialectOptionHolder dialect,
                                  final JSExpression qualifier) {
    if (qualifier != null) {
      quickFixes.add(JSFixFactory.getInstance().createJSFunctionIntentionAction(refName, true, isTypeScriptModule(qualifier)));

      if (refName != null) {
        addSurroundWithTypeGuardFix(qualifier, quickFixes, refName);
      }
    }
    else {
      // getParentOfType stops at the nearest class, so only a decorator between the name and its
      // class blocks this fix.
      if (JSResolveUtil.getClassOfContext(node) != null &&
          PsiTreeUtil.getParentOfType(node, ES6Decorator.class, true, JSClass.class /*this is not a context of functional decorator*/) == null) {
        quickFixes.add(JSFixFactory.getInstance().createJSFunctionIntentionAction(refName, true, false));
      }
      // A null dialect passes both this check and the next.
      if (dialect == null || (dialect.isJavaScript() && !dialect.isECMA6)) quickFixes.add(JSFixFactory.getInstance().createJSFunctionIntentionAction(refName, true, false));

      if (dialect == null || !dialect.isECMA4) quickFixes.add(JSFixFactory.getInstance().createJSFunctionIntentionAction(refName, false, false));
    }
  }

  /**
   * Thin wrapper over the factory so subclasses can supply their own variable fix; the flags
   * select the field, constant and exported variants.
   */
  protected LocalQuickFix createJSVariableIntentionAction(String referencedName,
                                                          boolean suggestCreateField,
                                                          boolean suggestCreateConst,
                                                          boolean suggestCreateExported) {
    return JSFixFactory.getInstance().createJSVariableIntentionAction(referencedName, suggestCreateField, suggestCreateConst, suggestCreateExported);
  }

  /**
   * Final step for plain and call references alike. The first result, when it is a
   * JSResolveResult, may carry a problem key that replaces the message and changes the report.
   * JSDoc private or protected access becomes an accessibility error with a set-visibility fix. A
   * needs-import key lowers the highlight to INFORMATION. Extension providers then add their fixes
   * before the report is made.
   */
  protected void reportUnresolvedReference(@NotNull final ResolveResult[] resolveResults, @NotNull final JSReferenceExpression referenceExpression,
                                           @NotNull List<LocalQuickFix> quickFixes,
                                           @NotNull final Ref<String> message, boolean functionUsedInCall) {
    final PsiElement place = referenceExpression.getReferenceNameElement();
    if (place == null) return;
    boolean hasAccessibilityProblem = false;
    boolean isWarnAsInformationProblem = false;
    // Only the first result is inspected; an empty array or a plain ResolveResult skips all
    // key-based handling.
    if (resolveResults.length > 0 && resolveResults[0] instanceof JSResolveResult) {
      // Plain references already received this fix in registerQuickFixesForUnresolvedRef, so it is
      // added here only for calls.
      if (functionUsedInCall) addEscalateVisibilityFix(resolveResults, referenceExpression, quickFixes);

      String resolveProblemKey = ((JSResolveResult)resolveResults[0]).getResolveProblemKey();

      hasAccessibilityProblem = (resolveProblemKey == "javascript.jsdoc.private.member.is.not.accessible.message") ||
                                (resolveProblemKey == "javascript.jsdoc.protected.member.is.not.accessible.message");
      isWarnAsInformationProblem = resolveProblemKey == "javascript.element.need.to.be.imported";

      // A null key keeps the message the caller built.
      if (resolveProblemKey != null) message.set(JSBundle.message(resolveProblemKey));

      final PsiElement element = resolveResults[0].getElement();
      // The set-visibility fix needs a qualified named element; for other targets the
      // accessibility error is reported without it.
      if (hasAccessibilityProblem && element instanceof JSQualifiedNamedElement) {
        final JSAttributeList.AccessType newVisibility = JSVisibilityUtil.getEscalatedJSDocVisibility((JSQualifiedNamedElement)element, referenceExpression);
        quickFixes.add(new JSAccessibilityCheckInspection.SetJSDocElementVisibilityFix(element, newVisibility));
      }

      addFixesForDistinctResolveProblem(referenceExpression, quickFixes, resolveProblemKey, element);
    }

    // Every registered extension may append fixes, whatever the key, before the list reaches the
    // reporter.
    for (JSUnresolvedReferenceQuickFixProvider provider : JSUnresolvedReferenceQuickFixProvider.EP_NAME.getExtensionList()) {
      provider.addFixes(referenceExpression, quickFixes);
    }

    if (hasAccessibilityProblem) {
      myReporter.reportAccessibilityError(place, null, message.get(), quickFixes);
    }
    else {
      // An accessibility problem never reaches this branch; a needs-import key overrides the usual
      // highlight choice.
      ProblemHighlightType unresolvedReferenceHighlightType = isWarnAsInformationProblem ? ProblemHighlightType.INFORMATION : getUnresolvedReferenceHighlightType(referenceExpression);
      if (functionUsedInCall) {
        // For calls, the unresolved-function report is skipped whenever
        // reportIncompleteAsArgumentTypesMismatch returns non-null for these results.
        if (JSCheckFunctionSignaturesInspection.reportIncompleteAsArgumentTypesMismatch(resolveResults) == null) {
          myReporter.reportUnresolvedFunctionError(place, unresolvedReferenceHighlightType, message.get(), quickFixes);
        }
      }
      else myReporter.reportUnresolvedVariableError(place, unresolvedReferenceHighlightType, message.get(), quickFixes);
    }
  }

  /**
   * True when this reference, or any reference in its qualifier chain, is unresolved with an ERROR
   * highlight. The recursion follows reference qualifiers one level per call, so a.b.c checks
   * a.b.c, then a.b, then a. A qualifier that is not a reference ends the chain.
   */
  protected boolean isErrorReported(@NotNull JSReferenceExpression ref) {
    ResolveResult[] results = ref.multiResolve(false);

    boolean resolved = Arrays.stream(results).anyMatch(ResolveResult::isValidResult);
    if (!resolved && getUnresolvedReferenceHighlightType(ref) == ProblemHighlightType.ERROR) return true;

    JSExpression qualifier = ref.getQualifier();
    if (qualifier instanceof JSReferenceExpression && isErrorReported((JSReferenceExpression)qualifier)) return true;

    return false;
  }

  /**
   * Hook for fixes tied to the first result's problem key; the base adds nothing.
   */
  protected void addFixesForDistinctResolveProblem(final JSReferenceExpression node,
                                                   final List<LocalQuickFix> fixes,
                                                   String resolveProblemKey,
                                                   final PsiElement element) {
  }

  /**
   * Entry point for callees of calls and new expressions. haveCompleteResolve starts true and is
   * cleared by the first valid result, so the unresolved branch runs only when no result is valid,
   * including when there are none. Otherwise, an unqualified call to a single variable whose value
   * is an object or array literal is reported as an invalid target. Example: var o = {}; o().
   */
  public void checkCallReferences(final JSReferenceExpression methodExpression, final boolean isNewExpression) {

    ResolveResult[] resolveResults = methodExpression.multiResolve(false);
    boolean haveCompleteResolve = true;

    for (ResolveResult r : resolveResults) {
      if (r.isValidResult()) {
        haveCompleteResolve = false;
        if (processExpressionResolveResult(methodExpression, r.getElement())) break;
      }
    }

    if (resolveResults.length == 0 || haveCompleteResolve) {
      JSExpression qualifier = methodExpression.getQualifier();
      List<LocalQuickFix> quickFixes = new LinkedList<>();

      DialectOptionHolder dialect = DialectDetector.dialectOfElement(methodExpression);
      // isPlainJs lets create fixes through even when a result failed for visibility.
      boolean isPlainJs = dialect != null && dialect.isJavaScript();
      ProblemHighlightType unresolvedReferenceHighlightType = getUnresolvedReferenceHighlightType(methodExpression);
      
      // A null highlight is never reported, and in ECMAScript 4 an unknown-symbol highlight is
      // suppressed; a null dialect counts as not ECMAScript 4.
      boolean mustReportProblem = unresolvedReferenceHighlightType != null &&
          (dialect == null || !dialect.isECMA4 || unresolvedReferenceHighlightType != ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);

      boolean canHaveFixes = canHaveCreateFromUsage(qualifier) &&
                             (isPlainJs || findInsufficientVisibilityResult(resolveResults) == null);

      if (mustReportProblem && canHaveFixes) {
        addCreateFromUsageFixesForCall(methodExpression, isNewExpression, resolveResults, quickFixes);
      }

      // Reporting does not depend on canHaveFixes; without it the list holds only what
      // reportUnresolvedReference and the providers add.
      if (mustReportProblem) {
        Ref<String> message = createUnresolvedCallReferenceMessage(methodExpression, isNewExpression);
        reportUnresolvedReference(resolveResults, methodExpression, quickFixes, message, true /* functionUsedInCall*/);
      }
    }
    else if (resolveResults.length == 1 &&
             resolveResults[0].getElement() instanceof JSVariable &&
             methodExpression.getQualifier() == null) {

      // Only a value computed as an object or array literal is flagged; any other value, or none,
      // passes silently.
      final JSElement expression = JSSymbolUtil.calcRefExprValue(methodExpression);

      if (expression instanceof JSObjectLiteralExpression || expression instanceof JSArrayLiteralExpression) {
        myReporter.reportUnresolvedFunctionError(methodExpression.getReferenceNameElement(), ProblemHighlightType.ERROR,
                                                 JSBundle.message("javascript.invalid.invokation.target"), null);
      }
    }
  }

  /**
   * new X() with an unknown X reads as an unknown type; a plain call reads as an unknown function.
   */
  protected Ref<String> createUnresolvedCallReferenceMessage(final JSReferenceExpression methodExpression,
                                                             final boolean newExpression) {
    final String refName = methodExpression.getReferencedName();
    return Ref.create(JSBundle.message(newExpression? "javascript.unresolved.type.name.message":"javascript.unresolved.function.name.message", refName));
  }

  /**
   * Casts its argument to JSNewExpression without a check, so callers must pass one. It reports
   * that the term does not evaluate to a function when the first resolve target of the callee is a
   * constructor function or a class. Empty or other results report nothing.
   */
  protected void checkNewExpressionInsideCallReferences(final JSExpression methodExpression) {
    JSExpression methodExpr = ((JSNewExpression)methodExpression).getMethodExpression();
    if (methodExpr instanceof JSReferenceExpression) {
      ResolveResult[] results = ((JSReferenceExpression)methodExpr).multiResolve(false);
      PsiElement elt;
      if ((results.length > 0 &&
           (
             ((elt = results[0].getElement()) instanceof JSFunction && ((JSFunction)elt).isConstructor())
             ||
             elt instanceof JSClass
           )
      )
        ) {
        myReporter.reportUnresolvedFunctionError(methodExpression, getUnresolvedReferenceHighlightType((JSReferenceExpression)methodExpr),
                                                 JSBundle.message("javascript.term.does.not.evaluate.to.function"), null);
      }
    }
  }

  /**
   * Only accesses that can write, Write or ReadWrite, go on to the const check; self references
   * are skipped.
   */
  protected void checkReadWriteAccess(final @NotNull JSReferenceExpression node) {
    if (!JSResolveUtil.isSelfReference(node)) {
      final ReadWriteAccessDetector.Access access = JSReadWriteAccessDetector.ourInstance.getExpressionAccess(node);
      if (access != ReadWriteAccessDetector.Access.Read) {
        checkAssignmentToConst(node);
      }
    }
  }

  /**
   * Resolves the written name and reports when the target is constant and this write is not one of
   * the permitted ones.
   */
  protected void checkAssignmentToConst(@NotNull final JSReferenceExpression lExpr) {
    PsiElement resolved = lExpr.resolve();

    if (resolved == null && DialectDetector.isTypeScript(lExpr)) {
      // Only the first result is examined: when it is a valid merged-type element it becomes the
      // target; otherwise the method returns without reporting. With no results the loop is
      // skipped and the null target is not const.
      for (ResolveResult result : lExpr.multiResolve(false)) {
        if (result.isValidResult()) {
          PsiElement element = result.getElement();
          if (element instanceof TypeScriptMergedTypeImplicitElement) {
            resolved = element;
            break;
          }
        }
        return;
      }
    }

    // isConstAssignable lists the writes a const target still allows.
    if (isConst(lExpr, resolved)) {
      if (isConstAssignable(lExpr, resolved)) return;
      PsiElement place = lExpr.getReferenceNameElement();
      // Falls back to the whole expression when it has no name element.
      if (place == null) place = lExpr;
      reportAssignToConst(place);
    }
  }

  /**
   * Always reported as GENERIC_ERROR through the variable channel, with no fixes.
   */
  protected void reportAssignToConst(final PsiElement place) {
    myReporter.reportUnresolvedVariableError(place,
                                             ProblemHighlightType.GENERIC_ERROR,
                                             JSBundle.message("javascript.validation.message.assignment.to.const"),
                                             null);
  }

  /**
   * Decides constness by target kind. Variables and implicit elements report their own flag.
   * Function expressions and accessors are never const. A named function counts as const only for
   * a ReadWrite access like f += 1, so a plain f = x gives false. In JavaScript, a definition or
   * property is const only with a const JSDoc tag. Null and every other kind give false.
   */
  protected boolean isConst(@NotNull final JSReferenceExpression lExpr, final PsiElement resolved) {
    if (resolved instanceof JSVariable) {
      return ((JSVariable)resolved).isConst();
    }
    else if (resolved instanceof JSImplicitElement) {
      return ((JSImplicitElement) resolved).isConst();
    }
    else if (resolved instanceof JSFunction) {
      if (resolved instanceof JSFunctionExpression) return false;
      if (JSPsiImplUtils.isGetterOrSetter((JSFunction)resolved)) return false;
      if (JSReadWriteAccessDetector.ourInstance.getExpressionAccess(lExpr) == ReadWriteAccessDetector.Access.ReadWrite) {
        return true;
      }
    }
    else if ((resolved instanceof JSDefinitionExpression || resolved instanceof JSProperty) &&
             DialectDetector.isJavaScript(resolved)
      ) {
      JSDocComment docComment = JSStubBasedPsiTreeUtil.findDocComment(resolved);
      return docComment != null && docComment.hasConstTag();
    }
    return false;
  }

  /**
   * Allowed writes to a const target: a readonly parameter written inside its enclosing
   * constructor, a reference that JSResolveUtil.isSameReference matches with the target, and a
   * this-qualified write whose nearest execution scope is a constructor function.
   */
  protected boolean isConstAssignable(@NotNull final JSReferenceExpression lExpr, final PsiElement resolved) {
    if (resolved instanceof JSParameter) {
      JSAttributeList attributeList = ((JSParameter)resolved).getAttributeList();

      if (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.READONLY)) {
        JSFunction ctor = PsiTreeUtil.getContextOfType(resolved, JSFunction.class);

        // Walks outward through enclosing functions until it finds a constructor; the walk stops
        // at a class, so an outer class's constructor is never used.
        while (ctor != null && !ctor.isConstructor()) {
          ctor = PsiTreeUtil.getContextOfType(ctor, JSFunction.class, true, JSClass.class);
        }

        // With strict set, the write must lie inside the constructor, not be the constructor
        // element itself.
        if (ctor != null && PsiTreeUtil.isContextAncestor(ctor, lExpr, true)) return true;
      }
    }

    if (JSResolveUtil.isSameReference(lExpr, resolved)) return true;

    if (lExpr.getQualifier() instanceof JSThisExpression) {
      JSExecutionScope contextParent = PsiTreeUtil.getParentOfType(lExpr, JSExecutionScope.class);

      if (JSResolveUtil.isConstructorFunction(contextParent)) return true;
    }

    return false;
  }

  /**
   * Returns the first invalid JSResolveResult whose key is one of the insufficient-visibility
   * keys, or null; valid results are never returned and plain ResolveResults are skipped.
   */
  private static JSResolveResult findInsufficientVisibilityResult(ResolveResult[] results) {
    for (ResolveResult r : results) {
      if (!r.isValidResult() && r instanceof JSResolveResult) {
        final String problemKey = ((JSResolveResult)r).getResolveProblemKey();
        if (ArrayUtil.contains(problemKey, JSResolveResult.INSUFFICIENT_VISIBILITY_PROBLEM_KEYS)) return (JSResolveResult)r;
      }
    }
    return null;
  }

  /**
   * Adds visibility fixes for the first result that failed for visibility, provided its target has
   * an attribute list and is not in a library. The two keys about the # prefix each get a
   * visibility change plus adding or removing #. Every other key gets the escalated visibility.
   */
  private static void addEscalateVisibilityFix(final ResolveResult[] results,
                                               final JSReferenceExpression refExpr,
                                               final List<LocalQuickFix> fixes) {
    JSResolveResult result = findInsufficientVisibilityResult(results);
    PsiElement missingVisibilityElement = result != null ? result.getElement() : null;
    if (!(missingVisibilityElement instanceof JSAttributeListOwner)) return;
    JSAttributeListOwner element = (JSAttributeListOwner)missingVisibilityElement;
    final JSAttributeList attributeList = element.getAttributeList();
    if (attributeList == null) return;

    if (JSProjectUtil.isInLibrary(element)) return;

    final JSVisibilityUtil.Options options = new JSVisibilityUtil.Options();
    String key = result.getResolveProblemKey();
    if (key == "javascript.private.member.is.not.accessible.without.sharp.message") {
      fixes.add(JSFixFactory.getInstance().createChangeVisibilityFix(element, JSAttributeList.AccessType.PUBLIC, null));
      fixes.add(JSFixFactory.getInstance().createAddRemoveSharpFix(refExpr, false /*add sharp*/));
      return;
    }
    if (key == "javascript.public.member.is.not.accessible.via.sharp.message") {
      fixes.add(JSFixFactory.getInstance().createChangeVisibilityFix(element, JSAttributeList.AccessType.PRIVATE, null));
      fixes.add(JSFixFactory.getInstance().createAddRemoveSharpFix(refExpr, true /*remove sharp*/));
      return;
    }
    // ignoreClassInheritance is set only for the protected-access key, before asking for the
    // escalated level.
    options.ignoreClassInheritance = key == "javascript.protected.member.is.not.accessible.message";
    final JSAttributeList.AccessType newVisibility =
      JSVisibilityUtil.getEscalatedVisibility(element, refExpr, attributeList.getAccessType(), options);
    fixes.add(JSFixFactory.getInstance().createChangeVisibilityFix(element, newVisibility, null));
    // In JavaScript-family code, a PROTECTED suggestion is joined by a PUBLIC one.
    if (DialectDetector.isJavaScriptFamily(element) && newVisibility == JSAttributeList.AccessType.PROTECTED) {
      fixes.add(JSFixFactory.getInstance().createChangeVisibilityFix(element, JSAttributeList.AccessType.PUBLIC, null));
    }
  }

  /**
   * Offers the create-parameter fix only when some ancestor of the given element is a function.
   */
  protected static void addCreateParameterFix(final PsiElement parentElement, final List<? super LocalQuickFix> quickFixList) {
    if (PsiTreeUtil.getParentOfType(parentElement, JSFunction.class) != null) // check parent functions for parameter
      quickFixList.add(JSFixFactory.getInstance().createJSParameterIntentionAction());
  }

  /**
   * True when the expected type at the reference, reduced by getValuableType, is not a type every
   * value fits and contains a function type. A missing expected type gives false.
   */
  private static boolean isFunctionExpectedType(@NotNull JSReferenceExpression node) {
    JSType expectedType = JSDialectSpecificHandlersFactory.findExpectedType(node, JSExpectedTypeKind.EXPECTED);
    final JSType valuableExpectedType = JSTypeUtils.getValuableType(expectedType);

    return valuableExpectedType != null && !JSTypeCastUtil.isAlwaysAssignableType(valuableExpectedType, node) &&
           JSTypeUtils.hasFunctionType(valuableExpectedType, false, node);
  }

  /**
   * Class or interface fix with no argument list or expected type, unlike createClassFromNewFix.
   */
  protected static LocalQuickFix createClassOrInterfaceFix(JSReferenceExpression referenceExpression, boolean createInterface) {
    return JSFixFactory.getInstance().createClassOrInterfaceFix(referenceExpression, createInterface, null, null);
  }

  /**
   * True for an unqualified name whose enclosing class declares a function of that name, such as
   * foo() inside a class with method foo.
   */
  private static boolean isPossibleMethodCallWithoutThis(@NotNull JSReferenceExpression methodExpression) {
    if (methodExpression.getQualifier() != null) return false;
    JSClass clazz = JSResolveUtil.getClassOfContext(methodExpression);
    if (clazz == null) return false;
    return clazz.findFunctionByName(methodExpression.getReferenceName()) != null;
  }

  private static LocalQuickFix createClassFromNewFix(JSReferenceExpression referenceExpression,
                                                     JSArgumentList argumentList, JSType expectedType) {
    return JSFixFactory.getInstance().createClassOrInterfaceFix(referenceExpression, false, argumentList, expectedType);
  }

  private static LocalQuickFix renameReferenceFix() {
    return JSFixFactory.getInstance().renameReferenceFix();
  }

  /**
   * Accepts a missing qualifier, this, super, a new expression, a call in ActionScript or
   * TypeScript, any expression AnalysisUtils.isLHSExpression accepts, and a parenthesized as-cast
   * like (x as T).y. Any other qualifier, such as a call in plain JavaScript, gets no create
   * fixes.
   */
  private static boolean canHaveCreateFromUsage(final JSExpression qualifier) {
    if (qualifier instanceof JSParenthesizedExpression) {
      JSExpression innerExpression = ((JSParenthesizedExpression)qualifier).getInnerExpression();
      if (innerExpression instanceof JSBinaryExpression && JSTokenTypes.AS_KEYWORD == ((JSBinaryExpression)innerExpression).getOperationSign()) {
        return true;
      }
    }

    return qualifier == null || qualifier instanceof JSThisExpression ||
           qualifier instanceof JSSuperExpression ||
           qualifier instanceof JSNewExpression ||
           qualifier instanceof JSCallExpression && (DialectDetector.isActionScript(qualifier) || DialectDetector.isTypeScript(qualifier))||
           AnalysisUtils.isLHSExpression(qualifier);
  }

  /**
   * Create fixes for an import or export part that names nothing in its source module: a class, an
   * interface, an exported variable and a function. Nothing is offered when the source cannot be
   * computed, has no virtual file, or looks like library code. The variable and function fixes are
   * cast to FixAndIntentionAction and bound to the part, so the factory must return that type.
   */
  public static LocalQuickFix[] getCreateFixesForUnresolvedRef(ES6ImportExportDeclarationPart importExportPart) {
    PsiElement file = ES6PsiUtil.computeFromFileForImportExport(importExportPart);
    if (isInapplicableFile(file)) return LocalQuickFix.EMPTY_ARRAY;

    final LocalQuickFix createClassFix = JSFixFactory.getInstance().createClassOrInterfaceFix(importExportPart, false, null, null);
    final LocalQuickFix createInterfaceFix = JSFixFactory.getInstance().createClassOrInterfaceFix(importExportPart, true, null, null);
    FixAndIntentionAction createVariableFix = (FixAndIntentionAction)JSFixFactory.getInstance().createJSVariableIntentionAction(
      getNameToCreate(importExportPart), true, false, true);
    createVariableFix.registerElementRefForFix(importExportPart, null);
    FixAndIntentionAction createFunctionFix = (FixAndIntentionAction)JSFixFactory.getInstance().createJSFunctionIntentionAction(
      getNameToCreate(importExportPart), true, true);
    createFunctionFix.registerElementRefForFix(importExportPart, null);
    return new LocalQuickFix[]{createClassFix, createInterfaceFix, createVariableFix, createFunctionFix};
  }

  /**
   * A null element, a missing file or a missing virtual file counts as inapplicable, as does a
   * probable library file.
   */
  private static boolean isInapplicableFile(@Nullable PsiElement file) {
    if (file == null) return true;
    PsiFile psiFile = file.getContainingFile();
    if (psiFile == null) return true;
    VirtualFile virtualFile = psiFile.getVirtualFile();
    return virtualFile == null || JSLibraryUtil.isProbableLibraryFile(virtualFile);
  }

  /**
   * Specifiers give the name they reference; any other part gives its own name.
   */
  public static String getNameToCreate(ES6ImportExportDeclarationPart importExportPart) {
    if (importExportPart instanceof ES6ImportExportSpecifier) {
      return ((ES6ImportExportSpecifier)importExportPart).getReferenceName();
    }
    return importExportPart.getName();
  }
}
