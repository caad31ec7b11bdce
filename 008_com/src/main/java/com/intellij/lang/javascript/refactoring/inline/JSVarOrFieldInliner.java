/*
 * Inlines a JavaScript variable, or one specific assignment to it, by replacing each reading
 * reference with the text of the assigned value and then deleting the definition. handleVariable
 * picks the target first. A variable with an initializer is used as is. Otherwise the target is
 * the assignment at, or resolved from, the invoked reference, provided it has a right operand and
 * at least one usage binds to it. The resulting MySettings holds that target and its value
 * expression. checkConflicts, doInlineUsage and highlightUsages all consult it and skip references
 * that resolve to a different assignment.
 */
package com.intellij.lang.javascript.refactoring.inline;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.inspections.unusedsymbols.JSUnusedGlobalSymbolCache;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.ES6ChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.refactoring.HighlightingUtils;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.MultiMap;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JSVarOrFieldInliner extends JSInlineHandler.Inliner {
  /**
   * Always the declared JSVariable; the actual inline target, which may be an assignment, is kept
   * in mySettings.
   */
  @NotNull
  private final JSVariable myElement;
  /**
   * Nearest function enclosing the declaration, or null at top level; compared with each usage's
   * enclosing function to detect inlining into another closure.
   */
  private final JSFunction myContainingFunction;
  private final MySettings mySettings;
  /**
   * True for non-parameter variables with a local use scope; only these get the closure checks in
   * checkConflicts.
   */
  private final boolean myLocalVar;
  /**
   * Computed once from the initializer through calcDependsOnContext; when false, moving the value
   * into another function is not examined further.
   */
  private final boolean myDependsOnContext;

  JSVarOrFieldInliner(@NotNull JSVariable element, MySettings settings) {
    super(element);
    myElement = element;
    mySettings = settings;
    myLocalVar = isLocalVariable(element);
    myContainingFunction = PsiTreeUtil.getParentOfType(element, JSFunction.class);
    myDependsOnContext = JSBaseIntroduceHandler.calcDependsOnContext(settings.initialized, false, false);
  }

  @Override
  public void checkConflicts(@NotNull PsiReference reference, @NotNull MultiMap<PsiElement, String> conflicts) {
    super.checkConflicts(reference, conflicts);
    PsiElement expression = reference.getElement();
    PsiElement target = mySettings.getTarget();
    // Usages bound to a different assignment of the same variable are left alone and produce no
    // conflicts.
    if (target instanceof JSDefinitionExpression &&
        !referencesOurDefinition(expression, (JSDefinitionExpression)target)) {
      return;
    }
    // Any access other than a pure read, such as `x = 1` or `x++`, cannot be replaced by a value
    // expression.
    if (JSReadWriteAccessDetector.ourInstance.getExpressionAccess(expression) != ReadWriteAccessDetector.Access.Read) {
      conflicts.putValue(expression, JSBundle.message("javascript.refactoring.variable.used.as.lvalue"));
    }
    JSFunction usageContainingFunction = PsiTreeUtil.getParentOfType(expression, JSFunction.class);
    // Runs only when a local, context-dependent value would be evaluated inside a different
    // function from its declaration; a top-level usage has a null function and so differs from any
    // enclosing one.
    if (myLocalVar && myDependsOnContext && myContainingFunction != usageContainingFunction) {
      final boolean isArrowFunction = usageContainingFunction != null && usageContainingFunction.isArrowFunction();
      final JSExpression initializer = mySettings.initialized;
      if (initializer != null) {
        initializer.accept(new JSRecursiveElementVisitor() {
          // Names already examined in this initializer, so each bare name is resolved and searched
          // at most once even if it occurs repeatedly.
          final Set<String> processed = new THashSet<>();

          @Override
          public void visitJSReferenceExpression(JSReferenceExpression node) {
            super.visitJSReferenceExpression(node);
            String referenced;
            // Qualified references such as `a.b` are skipped; only unqualified names are checked.
            if (node.getQualifier() == null &&
                (referenced = node.getReferenceName()) != null &&
                processed.add(referenced)) {
              // The reference search is skipped once any conflict is recorded, including ones
              // added earlier for this or other references.
              if ( conflicts.size() == 0) {
                PsiElement resolve = node.resolve();
                if (resolve != null) {
                  JSFunction funScope = PsiTreeUtil.getParentOfType(resolve, JSFunction.class);
                  SearchScope scope;

                  // Names declared inside a function are searched within their own use scope, all
                  // others within the current file only.
                  if (funScope != null) {
                    scope = resolve.getUseScope();
                  } else {
                    scope = GlobalSearchScope.fileScope(node.getContainingFile());
                  }

                  // If anything the initializer reads is written anywhere in that scope, the
                  // closure may see a different value than the declaration did, e.g. `var y = x;`
                  // used inside `function f(){ return y; }` while `x` is reassigned later.
                  for (PsiReference ref : ReferencesSearch.search(resolve, scope).findAll()) {
                    if (JSReadWriteAccessDetector.ourInstance.getExpressionAccess(ref.getElement()) != ReadWriteAccessDetector.Access.Read) {
                      conflicts.putValue(expression, JSBundle.message("javascript.refactoring.variable.value.is.changed.when.accessed.from.closure"));
                    }
                  }
                }
              }
            }
          }

          @Override
          public void visitJSThisExpression(JSThisExpression node) {
            super.visitJSThisExpression(node);
            // Arrow functions keep the enclosing `this`, so only ordinary functions are flagged; a
            // top-level usage with a null function also counts as non-arrow.
            if (!isArrowFunction) {
              conflicts.putValue(expression, JSBundle.message("javascript.refactoring.variable.value.is.changed.when.accessed.from.closure"));
            }
          }
        });
      }
    }
  }

  @Override
  @Nullable
  PsiElement doInlineUsage(@NotNull JSReferenceExpression usageElement) {
    final PsiElement target = mySettings.getTarget();

    // Usages bound to a different assignment return null and are not modified.
    if (target instanceof JSDefinitionExpression &&
        !referencesOurDefinition(usageElement, (JSDefinitionExpression)target)) {
      return null;
    }
    JSExpression initializer = mySettings.initialized;
    final JSExpression qualifier = usageElement.getQualifier();
    // Replacement text is built from the value with no parameter substitutions, carrying over the
    // usage's qualifier.
    final String s = JSFunctionInliner.buildReplacement(initializer, usageElement, Collections.<JSParameter, JSExpression>emptyMap(), qualifier, false);
    PsiElement parent = usageElement.getParent();
    PsiElement result;
    // A shorthand property `{x}` cannot hold an expression in place of its name, so it is expanded
    // into `{x: <value>}` form.
    if (parent instanceof ES6Property && ((ES6Property)parent).isShorthanded()) {
      result = parent.replace(
        ES6ChangeUtil.expandShorthandPropertyWithValue((ES6Property)parent, s)
      );      
    } else {
      // The replacement is parsed in the language context of the initializer.
      JSExpression replacementExpression = (JSExpression)JSInheritedLanguagesHelper.createExpressionFromText(
        s,
        initializer
      );
      // Await expressions that JSFunctionInliner judges redundant at this usage site are stripped
      // before the replacement is inserted.
      replacementExpression = JSFunctionInliner.removeRedundantAwaitExpressions(replacementExpression, usageElement);
      result = JSChangeUtil.replaceExpression(usageElement, replacementExpression);
    }
    return result;
  }

  /**
   * True only when the usage is a reference expression whose local resolve yields exactly this
   * definition object, compared by identity.
   */
  private static boolean referencesOurDefinition(@NotNull PsiElement usageElement, @NotNull JSDefinitionExpression target) {
    return usageElement instanceof JSReferenceExpression &&
           findDefinition((JSReferenceExpression)usageElement) == target;
  }

  @Nullable
  private static PsiElement findDefinition(@NotNull JSReferenceExpression usageElement) {
    PsiElement usageElementParent = usageElement.getParent();
    String referencedName = usageElement.getReferenceName();
    // References that are themselves the name of a declaration, or have no name, are not resolved
    // and give null.
    if (!(usageElementParent instanceof JSNamedElement) &&
         referencedName != null) {
        SinkResolveProcessor processor = new SinkResolveProcessor(
          referencedName,
          true,
          new ResolveResultSink(null, referencedName)
        );
        // Resolution is limited to local scope, walking the tree upward from the usage; the result
        // is the element collected by the sink, or null.
        processor.setLocalResolve(true);
        JSResolveUtil.treeWalkUp(processor, usageElement, usageElementParent, usageElement);
        return processor.getResult();
    }
    return null;
  }

  static boolean isLocalVariable(final JSVariable jsVariable) {
    // Parameters are excluded even though their use scope is local.
    return !(jsVariable instanceof JSParameter) && (jsVariable.getUseScope() instanceof LocalSearchScope);
  }

  @Nullable
  public static MySettings handleVariable(JSVariable element,
                                          @Nullable Editor editor,
                                          @Nullable PsiReference invocationReference,
                                          NotNullLazyValue<Collection<PsiReference>> deferredUsages,
                                          boolean isInvokedOnReference)
  {
    // With an initializer the variable itself is the target and no assignment search is done.
    if (element.getInitializer() != null) {
        return new MySettings(element, deferredUsages, isInvokedOnReference);
    }
    String problemKey;

    if (invocationReference != null) {
      JSDefinitionExpression expr = null;

      if (invocationReference instanceof JSReferenceExpression) {
        // The invoked reference may itself be the left side of an assignment; otherwise the
        // definition it resolves to locally is used.
        PsiElement parent = invocationReference.getElement().getParent();
        if (!(parent instanceof JSDefinitionExpression)) {
          parent = findDefinition((JSReferenceExpression)invocationReference);
        }
        PsiElement grandParent;
        // Only assignments with a right operand qualify, which MySettings relies on when it casts
        // the parent and reads that operand.
        if (parent instanceof JSDefinitionExpression && (grandParent = parent.getParent()) instanceof JSAssignmentExpression &&
            ((JSAssignmentExpression)grandParent).getROperand() != null) {
          expr = (JSDefinitionExpression)parent;
        }
      }

      if (expr != null) {
        boolean foundDefinitionUsages = false;
        // Forces the lazy usage collection; the assignment is accepted only if at least one usage
        // resolves to it.
        for (PsiReference ref : deferredUsages.getValue()) {
          if (referencesOurDefinition(ref.getElement(), expr)) {
            foundDefinitionUsages = true;
            break;
          }
        }
        if (foundDefinitionUsages) {
          // Passes true as invokedOnReference whatever isInvokedOnReference was.
          return new MySettings(expr, deferredUsages, true);
        } else {
          problemKey = "javascript.refactoring.cannot.find.usages.of.definition.to.inline";
        }
      } else {
        problemKey =  "javascript.refactoring.cannot.find.definition.to.inline";
      }
    } else {
      problemKey = "javascript.refactoring.cannot.not.inline.noninitialized.definition";
    }
    // Every failure path reaches this hint, worded by problemKey, and then returns null so no
    // refactoring proceeds.
    CommonRefactoringUtil.showErrorHint(
      element.getProject(),
      editor,
      JSBundle.message(problemKey),
      JSBundle.message("javascript.refactoring.inline.variable.title"),
      "refactoring.inlineVariable"
    );
    return null;
  }

  @Override
  public void removeDefinition(@NotNull PsiElement element) {
    // For an assignment target the whole enclosing expression statement is removed, so `x = 5;`
    // goes entirely rather than only its left side.
    PsiElement toRemove = mySettings.getTarget();
    if (toRemove instanceof JSDefinitionExpression) {
      JSExpressionStatement expressionStatement = PsiTreeUtil.getParentOfType(toRemove, JSExpressionStatement.class);
      if (expressionStatement != null) toRemove = expressionStatement;
    }
    JSInlineHandler.deleteElementWithReformat(toRemove);
    if (element instanceof JSNamedElement && toRemove != element) { // remove unused global variable
      final boolean unused = JSUnusedGlobalSymbolCache.calcUnused(element);
      if (unused) JSInlineHandler.deleteElementWithReformat(element);
    }
  }

  /**
   * Keeps the inline target behind a smart pointer so it can be found again after PSI edits, plus
   * the value expression captured at construction.
   */
  static class MySettings extends JSInlineHandler.Settings {
    private final SmartPsiElementPointer<JSNamedElement> myTargetPointer;
    private JSExpression initialized;

    MySettings(final JSNamedElement target,
               final NotNullLazyValue<Collection<PsiReference>> deferredUsages,
               boolean invokedOnReference)
    {
      super(deferredUsages, invokedOnReference);
      // getTarget returns null once the pointed element is no longer valid.
      myTargetPointer = SmartPointerManager.createPointer(target);
      if (target instanceof JSVariable) {
        initialized = ((JSVariable)target).getInitializer();
      } else if (target instanceof JSDefinitionExpression) {
        // The parent is assumed to be an assignment; handleVariable checks this before
        // constructing.
        initialized = ((JSAssignmentExpression)target.getParent()).getROperand();
      }
      // Fails when the variable has no initializer or the assignment has no right operand.
      assert initialized != null;
    }

    public JSNamedElement getTarget() {
      return myTargetPointer.getElement();
    }

    @Override
    public void highlightUsages(Editor editor, Collection<PsiReference> refs) {
      final List<PsiElement> refsToHighlight = new ArrayList<>();
      final PsiElement target = getTarget();

      // For an assignment target, only references resolving to it are highlighted.
      for (PsiReference ref : refs) {
        if (target instanceof JSDefinitionExpression &&
            !referencesOurDefinition(ref.getElement(), (JSDefinitionExpression)target)) continue;

        refsToHighlight.add(ref.getElement());
      }

      final Project project = editor.getProject();
      HighlightingUtils.doHighlightOccurences(
        project, editor,
        new HighlightingUtils.PsiElementsOccurrenceInfoSource(
          PsiUtilCore.toPsiElementArray(refsToHighlight)
        ),
        false
      );
      // The declaration is marked, with the flag set to true, only when it lies in the file shown
      // in the editor; for a variable only its name identifier is marked.
      if (Comparing.equal(JSInlineHandler.getPhysicalFileOfEditor(editor), JSInlineHandler.getVirtualFile(target.getContainingFile()))) {
        HighlightingUtils.doHighlightOccurences(
          project, editor,
          new HighlightingUtils.PsiElementsOccurrenceInfoSource(
            new PsiElement[]{target instanceof JSVariable ? ((JSVariable)target).getNameIdentifier()
                                                          : target}
          ),
          true
        );
      }
      HighlightingUtils.informThatHighlightingCanbeRemoved(project);
    }
  }
}
