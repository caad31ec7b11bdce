/*
 * Turns each request from the JavaScript highlighting code into a concrete quick-fix or intention
 * object, mostly by passing the caller's arguments straight to one fix constructor. A few methods
 * pick the fix by language dialect and give back null or QuickFixes.EMPTY_FIX when nothing
 * applies. addFixesForFields holds the real logic: it works out candidate field names from a
 * function inside a class, looks them up, and appends create-field and assign-parameter actions to
 * the caller's list. Those assign actions are built through the factory that getInstance()
 * returns, not through this object directly. insertUseStrict defines its own fix inline, which
 * edits the document text instead of the PSI tree.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.QuickFixes;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.ecmascript6.JSReplaceImplementsExtendsKeyword;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.inspections.AssignParameterToFieldAction;
import com.intellij.lang.javascript.inspections.CreateFieldFromParameterAction;
import com.intellij.lang.javascript.inspections.DownloadLibraryQuickFix;
import com.intellij.lang.javascript.inspections.ES6CreateClassOrInterfaceFix;
import com.intellij.lang.javascript.inspections.ES6CreateConstructorFix;
import com.intellij.lang.javascript.inspections.ES6MakeFunctionAsyncFix;
import com.intellij.lang.javascript.inspections.JSMoveToScopeStartIntentionAction;
import com.intellij.lang.javascript.inspections.JSRemoveElementLocalQuickFix;
import com.intellij.lang.javascript.inspections.JSSuppressByCommentFix;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.validation.fixes.ActionScriptCreateClassOrInterfaceFix;
import com.intellij.lang.javascript.validation.fixes.AddConstructorAndSuperInvocationFix;
import com.intellij.lang.javascript.validation.fixes.AddSuperInvocationFix;
import com.intellij.lang.javascript.validation.fixes.CreateInheritanceFix;
import com.intellij.lang.javascript.validation.fixes.CreateJSFunctionFromArgumentIntentionAction;
import com.intellij.lang.javascript.validation.fixes.CreateJSFunctionIntentionAction;
import com.intellij.lang.javascript.validation.fixes.CreateJSParameterIntentionAction;
import com.intellij.lang.javascript.validation.fixes.CreateJSVariableIntentionAction;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;
import com.intellij.lang.javascript.validation.fixes.ImplementJSDocMethodsFix;
import com.intellij.lang.javascript.validation.fixes.JSAddRemoveSharpFix;
import com.intellij.lang.javascript.validation.fixes.JSChangeSignatureFix;
import com.intellij.lang.javascript.validation.fixes.JSChangeSignatureWithDelegationUpdateFix;
import com.intellij.lang.javascript.validation.fixes.JSChangeTypeFix;
import com.intellij.lang.javascript.validation.fixes.JSInitializeParameterFix;
import com.intellij.lang.javascript.validation.fixes.JSInsertCastFix;
import com.intellij.lang.javascript.validation.fixes.JSInsertModifierFix;
import com.intellij.lang.javascript.validation.fixes.JSInsertPrimitiveWrapperFix;
import com.intellij.lang.javascript.validation.fixes.JSJoinDeclarationAndAssignmentFix;
import com.intellij.lang.javascript.validation.fixes.JSRemoveInitializerQuickFix;
import com.intellij.lang.javascript.validation.fixes.JSSetElementVisibilityFix;
import com.intellij.lang.javascript.validation.fixes.MakeMethodStaticFix;
import com.intellij.lang.javascript.validation.fixes.RemoveASTNodeFix;
import com.intellij.lang.javascript.validation.fixes.RemoveUnusedAssignmentFix;
import com.intellij.lang.javascript.validation.fixes.RenameReferenceFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementAllMembersFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptInsertTypeGuardFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptWrapWithGenericTypeFix;
import com.intellij.lang.typescript.intentions.TypeScriptAddFileToConfigFix;
import com.intellij.lang.typescript.intentions.TypeScriptAddImportStatementFix;
import com.intellij.lang.typescript.intentions.TypeScriptChangeConstructorAccessRightsFix;
import com.intellij.lang.typescript.psi.TypeScriptReferencePathValidator;
import com.intellij.lang.typescript.psi.TypeScriptReferencePathValidatorImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.sixrr.inspectjs.InspectionJSFix;
import com.sixrr.inspectjs.fix.RenameFix;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Every override builds a new object on each call, with three exceptions:
 * typeScriptReferencePathValidator returns a shared instance, and the two dialect checks can
 * return the shared QuickFixes.EMPTY_FIX.
 */
public class JSFixFactoryImpl extends JSFixFactory {

  @Override
  public LocalQuickFix createImplementMembersFix(final JSExpression expr) {
    // Only TypeScript code gets a fix here; for any other dialect the method returns null, so
    // callers must check for null before registering the result.
    if (DialectDetector.isTypeScript(expr)) {
      return new TypeScriptImplementAllMembersFix(expr, false);
    }
    else {
      return null;
    }
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement changeTypeFix(JSNamedElement var, String expressionType, String nameKey) {
    return new JSChangeTypeFix(var, expressionType, nameKey);
  }

  @Override
  public LocalQuickFix changeSignatureFix(final JSFunction element, @Nullable final JSArgumentList argumentList) {
    return new JSChangeSignatureFix(element, argumentList, true);
  }

  @Override
  public LocalQuickFix changeSignatureFix(JSFunction function,
                                          @NotNull Map<String, String> parameterTypeOverrides,
                                          @Nullable String overriddenReturnType) {
    // The argument list is null because these overrides come from a map rather than a call site.
    // The return type and parameter types are set on the fix after construction, and a null return
    // type is passed through unchanged.
    JSChangeSignatureFix fix = new JSChangeSignatureFix(function, null, true, true);
    fix.setReturnType(overriddenReturnType);
    fix.setParameterTypes(parameterTypeOverrides);
    return fix;
  }

  @Override
  public LocalQuickFix createInheritanceFix(final JSClass expectedClass, final PsiElement actualClass) {
    // Only the expected class's qualified name and its interface flag reach the fix, not the
    // JSClass element itself; actualClass is the element that will receive the inheritance.
    return new CreateInheritanceFix(actualClass, expectedClass.getQualifiedName(), expectedClass.isInterface());
  }

  @Override
  public LocalQuickFix jsInsertCastFix(final String type, @NotNull final JSExpression expression) {
    return new JSInsertCastFix(type, expression);
  }

  @Override
  public LocalQuickFix jsInsertPrimitiveWrapperFix(final String type, @NotNull final JSExpression expr) {
    return new JSInsertPrimitiveWrapperFix(type, expr);
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement removeUnusedAssignmentFix(final PsiElement assignment,
                                                                               final boolean allInDestructuring) {
    return new RemoveUnusedAssignmentFix(assignment, allInDestructuring);
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement removeASTNodeFix(@NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String propKey,
                                                                      boolean fixNewLines,
                                                                      @NotNull ASTNode startNode,
                                                                      @NotNull ASTNode endNode) {
    // propKey must be a key in the messages.JavaScriptBundle resource bundle, as its annotation
    // requires; startNode and endNode mark the range of AST nodes the fix removes.
    return new RemoveASTNodeFix(propKey, fixNewLines, startNode, endNode);
  }

  @Override
  public LocalQuickFix renameReferenceFix() {
    return new RenameReferenceFix();
  }

  @Override
  public LocalQuickFix createJSVariableIntentionAction(final String name,
                                                       final boolean field,
                                                       final boolean constant, final boolean isModuleScope) {
    return new CreateJSVariableIntentionAction(name, field, constant, isModuleScope);
  }

  @Override
  public LocalQuickFix createJSParameterIntentionAction() {
    return new CreateJSParameterIntentionAction();
  }

  @Override
  public LocalQuickFix createJSFunctionIntentionAction(final String name, final boolean isMethod, final boolean isModuleScope) {
    return new CreateJSFunctionIntentionAction(name, isMethod, isModuleScope);
  }

  @Override
  public LocalQuickFix createJSFunctionFromArgumentIntentionAction(final String name,
                                                                   final JSExpression qualifier,
                                                                   boolean ecma) {
    return new CreateJSFunctionFromArgumentIntentionAction(name, qualifier, ecma);
  }

  @Override
  public LocalQuickFix createClassOrInterfaceFix(final PsiElement expression,
                                                 final boolean isInterface,
                                                 @Nullable final JSArgumentList constructorArguments,
                                                 @Nullable final JSType expectedType) {
    DialectOptionHolder holder = DialectDetector.dialectOfElement(expression);

    // An element with no detectable dialect gets the no-op EMPTY_FIX instead of null, unlike
    // createImplementMembersFix, so callers can always register the result.
    if (holder == null) return QuickFixes.EMPTY_FIX;
    // In the ECMA4 dialect, only a reference expression can become the new class's name. Any other
    // element gets EMPTY_FIX, and the ES6 fix below is never reached for ECMA4.
    if (holder.isECMA4) {
      final PsiElement element = expression;

      if (element instanceof JSReferenceExpression) {
        return new ActionScriptCreateClassOrInterfaceFix((JSReferenceExpression)element, isInterface, constructorArguments, expectedType);
      }
      else return QuickFixes.EMPTY_FIX;
    }

    // Every detected dialect other than ECMA4 falls through to the ES6 fix, and any kind of
    // PsiElement is accepted.
    return new ES6CreateClassOrInterfaceFix(expression, isInterface, constructorArguments, expectedType);
  }

  @Override
  public IntentionAction addSuperInvocationFix(JSFunction constructor, @Nullable JSFunction superConstructor) {
    return new AddSuperInvocationFix(constructor, superConstructor);
  }

  @Override
  public IntentionAction addConstructorAndSuperInvocationFix(JSClass clazz, JSFunction superClassConstructor) {
    return new AddConstructorAndSuperInvocationFix(clazz, superClassConstructor);
  }

  @Override
  public LocalQuickFix changeSignatureWithDelegationUpdateFix(final JSFunction element,
                                                              @NotNull final  JSFunction functionToTakeParamsFrom,
                                                              @NotNull final JSCallExpression node) {
    return new JSChangeSignatureWithDelegationUpdateFix(element, functionToTakeParamsFrom, node);
  }

  @Override
  public LocalQuickFix makeMethodStaticFix() {
    return new MakeMethodStaticFix();
  }

  @Override
  public FixAndIntentionAction assignParameterToFieldAction(final FixAndIntentionAction action,
                                                            final String fieldName,
                                                            final String parameterName,
                                                            final String className) {
    return new AssignParameterToFieldAction(action, fieldName, parameterName, className);
  }

  @Override
  public LocalQuickFix downloadLibraryQuickFix() {
    return new DownloadLibraryQuickFix();
  }

  @Override
  public LocalQuickFix jsMoveToScopeStartIntentionAction(final boolean statement) {
    return new JSMoveToScopeStartIntentionAction(statement);
  }

  @Override
  public FixAndIntentionAction removeElementLocalQuickFix(final String elementDescription) {
    return new JSRemoveElementLocalQuickFix(elementDescription);
  }

  @Override
  public void addFixesForFields(final JSFunction node,
                                final PsiElement highlightedElement,
                                final String name,
                                final List<LocalQuickFix> fixes) {
    // The fixes only make sense for a function whose enclosing owner is a class; for any other
    // parent the method returns without touching the fixes list.
    final PsiElement element = JSResolveUtil.findParent(node);

    if (element instanceof JSClass) {
      // For a setter the function's own name is converted; otherwise the supplied name is. Either
      // way the result is turned from an accessor-style name into a property name, which becomes
      // the primary field candidate.
      String fieldName = JSRefactoringUtil.transformAccessorNameToPropertyName(node.isSetProperty() ? node.getName():name,node);
      // accessor-style alternative name, looked up when no field named fieldName exists
      String fieldName2 = node.isSetProperty() ? null : JSRefactoringUtil.transformVarNameToAccessorName(name, node);

      // When both derivations give the same string, the second candidate is dropped. Without this,
      // the same field would be looked up twice and two identical create/assign fixes would be
      // offered.
      if (StringUtil.equals(fieldName, fieldName2)) fieldName2 = null;

      final String className = ((JSClass)element).getName();

      // existingField starts as the primary name. It only switches to the second name when the
      // primary is missing and a second candidate exists.
      boolean noField = ((JSClass)element).findFieldByName(fieldName) == null;
      String existingField = fieldName;

      // The second name is checked only after the primary lookup misses. Say the primary is f1 and
      // the second is f2: if f1 is missing but f2 exists, noField becomes false and existingField
      // becomes f2. If both are missing, noField stays true.
      if (noField && fieldName2 != null) {
        noField = ((JSClass)element).findFieldByName(fieldName2) == null;
        existingField = fieldName2;
      }
      // action stays null when a matching field already exists. The assign action built at the end
      // then has no create-field step attached and only assigns to the existing field.
      FixAndIntentionAction action = null;

      if (noField) {
        // When neither candidate exists and there is a second name, an extra pair is added first:
        // create a field named by the second candidate, then assign the parameter to it. So this
        // fix comes before the one for the primary name.
        if (fieldName2 != null) {
          action = new CreateFieldFromParameterAction(fieldName2);
          action.registerElementRefForFix(highlightedElement, null);
          FixAndIntentionAction intentionAction = assignParameterToFieldAction(name, fieldName2, className, action);
          intentionAction.registerElementRefForFix(highlightedElement, null);
          fixes.add(intentionAction);
        }
        // action is reassigned here. The earlier create action for the second name has already
        // been wrapped and added, so only the primary name's create action flows into the final
        // assign action.
        action = new CreateFieldFromParameterAction(fieldName);
        action.registerElementRefForFix(highlightedElement, null);
      }
      FixAndIntentionAction intentionAction =
        assignParameterToFieldAction(name, noField ? fieldName : existingField, className, action);
      // Each action created here is tied to the highlighted element before it is added. This
      // covers both the create actions and the assign actions that wrap them.
      intentionAction.registerElementRefForFix(highlightedElement, null);
      fixes.add(intentionAction);
    }
  }

  /**
   * The parameter order differs from the public overload, which takes the action first and the
   * parameter name third. The call goes through getInstance() rather than this, so the assign
   * action comes from whichever factory instance that returns.
   */
  private static FixAndIntentionAction assignParameterToFieldAction(final String parameterName,
                                                                    final String fieldName,
                                                                    final String className,
                                                                    final FixAndIntentionAction action) {
    return getInstance().assignParameterToFieldAction(action, fieldName, parameterName, className);
  }

  @Override
  public IntentionAction typeScriptImplementMembersFix(final JSClass aClass) {
    // The false flag here is the only difference from typeScriptImplementMembersAbstractFix below,
    // which passes true for the same class.
    return new TypeScriptImplementAllMembersFix(aClass, false);
  }

  @Override
  public IntentionAction typeScriptImplementMembersAbstractFix(final JSClass aClass) {
    return new TypeScriptImplementAllMembersFix(aClass, true);
  }

  @Override
  public LocalQuickFix createInsertTypeGuardFix(@NotNull PsiElement element,
                                                @NotNull JSType type,
                                                @NotNull TypeGuardSurroundKind surroundKind,
                                                String discriminatedPropertyName,
                                                boolean isNegative,
                                                boolean allowSimplifyForNullable) {
    // The arguments are passed through in order. discriminatedPropertyName has no @NotNull
    // annotation, unlike the three parameters before it, so it may reach the fix as null.
    return new TypeScriptInsertTypeGuardFix(element, type, surroundKind, discriminatedPropertyName,
                                            isNegative, allowSimplifyForNullable);
  }

  @Override
  public InspectionJSFix renameFix() {
    return new RenameFix();
  }

  @NotNull
  @Override
  public List<LocalQuickFix> typeScriptAddImportStatementFix(String name, @NotNull PsiElement context) {
    // One import fix is created. The second list entry comes from that same fix via
    // createImportAllFix, so the list always has two entries, with the single-import fix first.
    final TypeScriptAddImportStatementFix addImportStatementFix = new TypeScriptAddImportStatementFix(name, context);
    return ContainerUtil.newArrayList(new LocalQuickFix[]{addImportStatementFix, addImportStatementFix.createImportAllFix()});
  }

  @Override
  public FixAndIntentionAction replaceImplementsKeywordByExtendsFix(@NotNull JSReferenceList referenceList) {
    return new JSReplaceImplementsExtendsKeyword(referenceList);
  }

  @NotNull
  @Override
  public List<LocalQuickFix> typeScriptConfigFixes(JSElement placeExpression, PsiElement resolveResult) {
    // A mutable list holding exactly one fix, so callers can add more fixes to it.
    return ContainerUtil.newArrayList(new LocalQuickFix[]{new TypeScriptAddFileToConfigFix(placeExpression, resolveResult)});
  }

  @NotNull
  @Override
  public TypeScriptReferencePathValidator typeScriptReferencePathValidator() {
    // Returns the shared validator instance instead of creating one, so every caller gets the same
    // object.
    return TypeScriptReferencePathValidatorImpl.INSTANCE;
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement createChangeVisibilityFix(@NotNull JSAttributeListOwner method,
                                                                               @Nullable JSAttributeList.AccessType visibility,
                                                                               @Nullable String namespace) {
    return new JSSetElementVisibilityFix(method, visibility, namespace);
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement createAddRemoveSharpFix(@NotNull JSReferenceExpression expression,
                                                                             boolean remove) {
    return new JSAddRemoveSharpFix(expression, remove);
  }

  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement insertModifier(@NotNull JSAttributeListOwner method,
                                                                    @NotNull JSAttributeList.ModifierType modifier) {
    return new JSInsertModifierFix(method, modifier);
  }

  @Override
  public SuppressQuickFix suppressByCommentFix(HighlightDisplayKey key, Class<? extends JSSuppressionHolder> holderClass) {
    // The holder class is passed through to the fix together with the inspection key.
    return new JSSuppressByCommentFix<>(key, holderClass);
  }

  @Override
  public LocalQuickFix createConstructorFix(@NotNull JSCallExpression callExpression, @NotNull JSClass targetClass) {
    final DialectOptionHolder holder = DialectDetector.dialectOfElement(callExpression);

    // The dialect is only checked for null. Every detected dialect, including ECMA4, gets the ES6
    // constructor fix, while code with no dialect gets the no-op EMPTY_FIX.
    if (holder == null) return QuickFixes.EMPTY_FIX;
    return new ES6CreateConstructorFix(callExpression, targetClass);
  }

  @Override
  public LocalQuickFix insertUseStrict(@NotNull JSExecutionScope executionScope) {
    // Anonymous fix bound to the execution scope, which becomes the startElement passed to invoke.
    return new LocalQuickFixOnPsiElement(executionScope) {

      @NotNull
      @Override
      public String getFamilyName() {
        return JSBundle.message("js.strict.mode.inspection.fix");
      }

      @NotNull
      @Override
      public String getText() {
        // The menu text and the family name are the same localized message, so the fix shows one
        // label everywhere.
        return getFamilyName();
      }

      @Override
      public void invoke(@NotNull Project project,
                         @NotNull PsiFile file,
                         @NotNull PsiElement startElement,
                         @NotNull PsiElement endElement) {
        // The quote character and the semicolon both follow the file's code style. For example, a
        // single quote and ";" produce the line 'use strict'; followed by a newline.
        final String quote = JSCodeStyleSettings.getQuote(file);
        final String semicolon = JSCodeStyleSettings.getSemicolon(file);
        final String useStrictStmt = quote + "use strict" + quote + semicolon + '\n';
        // The edit goes into the document rather than the PSI. The assert only runs when
        // assertions are enabled; otherwise a missing document would fail at the insertString
        // call.
        final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
        assert document != null;
        // The statement is placed at the start element's text offset, with a trailing newline so
        // that the existing code at that offset moves to the next line.
        document.insertString(startElement.getTextOffset(), useStrictStmt);
      }
    };
  }

  @NotNull
  @Override
  public LocalQuickFix implementJSDocMethodsFix(@NotNull String className,
                                                @NotNull Map<JSMethodToImplement.MethodKey, JSMethodToImplement> methods) {
    // The method map, keyed by JSMethodToImplement.MethodKey, is handed to the fix together with
    // the name of the class that receives the methods.
    return new ImplementJSDocMethodsFix(className, methods);
  }

  @NotNull
  @Override
  public LocalQuickFix removeInitializerFix() {
    return new JSRemoveInitializerQuickFix();
  }

  @NotNull
  @Override
  public LocalQuickFix changeConstructorAccessRightsFix(@NotNull JSFunction node, @NotNull JSAttributeList.AccessType accessType) {
    // The new access type is given up front, so the fix carries it from creation and needs nothing
    // else from the caller.
    return new TypeScriptChangeConstructorAccessRightsFix(node, accessType);
  }

  @NotNull
  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement createMakeFunctionAsyncFix(@NotNull JSFunction function) {
    return new ES6MakeFunctionAsyncFix(function);
  }

  @NotNull
  @Override
  public LocalQuickFixAndIntentionActionOnPsiElement createInitializeParameterFix(JSParameterListElement parameter, String value) {
    // value has no annotation, so it reaches the fix as given, together with the parameter it
    // belongs to.
    return new JSInitializeParameterFix(parameter, value);
  }

  @Override
  public LocalQuickFix createJoinDeclarationAndAssignmentFix(JSVariable node, JSReferenceExpression expression) {
    // The variable declaration and the reference expression from the assignment are both kept by
    // the fix, which joins the two.
    return new JSJoinDeclarationAndAssignmentFix(node, expression);
  }

  @Override
  public LocalQuickFix createWrapWithGenericTypeFix(@NotNull String className, @NotNull TypeScriptType element) {
    // className is the name of the generic type, and element is the TypeScript type that the fix
    // wraps with it.
    return new TypeScriptWrapWithGenericTypeFix(className, element);
  }

}
