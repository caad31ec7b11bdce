/*
 * Declares the abstract factory through which JavaScript and TypeScript highlighting and
 * inspection code obtains quick fixes, intention actions and a reference-path validator without
 * depending on their implementations. Callers fetch the registered implementation through
 * getInstance, which asks the IntelliJ ServiceManager for the service bound to this class. They
 * then call a creation method, passing the PSI elements, names and flags that describe the edit.
 * Only two members carry code here: that lookup, and a single-node removeASTNodeFix overload that
 * forwards to the range version. Every other member is abstract, so its behaviour comes entirely
 * from the service implementation.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.lang.ASTNode;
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
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;
import com.intellij.lang.typescript.psi.TypeScriptReferencePathValidator;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.psi.PsiElement;
import com.sixrr.inspectjs.InspectionJSFix;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public abstract class JSFixFactory {
  public abstract LocalQuickFix createImplementMembersFix(JSExpression lvalue);

  public abstract LocalQuickFix createWrapWithGenericTypeFix(@NotNull String name, @NotNull TypeScriptType type);

  /**
   * Returns whatever implementation is registered as the service for JSFixFactory, so callers
   * never construct a subclass themselves.
   */
  public static JSFixFactory getInstance() {
    return ServiceManager.getService(JSFixFactory.class);
  }

  /**
   * The PropertyKey annotation marks fixName as a key in the messages.JavaScriptBundle resource
   * bundle rather than display text, so the IDE checks literal arguments against that bundle.
   */
  public abstract LocalQuickFixAndIntentionActionOnPsiElement changeTypeFix(JSNamedElement element,
                                                                            String name,
                                                                            @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String fixName);

  public abstract LocalQuickFix createInheritanceFix(final JSClass clazz, PsiElement element);

  public abstract LocalQuickFix jsInsertCastFix(String typeName, final JSExpression expression);
  public abstract LocalQuickFix jsInsertPrimitiveWrapperFix(String typeName, final JSExpression expression);

  /**
   * Removes a single node by passing it as both ends of the range, with skipWhiteSpace false. For
   * example, removeASTNodeFix(key, n) becomes removeASTNodeFix(key, false, n, n).
   */
  public LocalQuickFixAndIntentionActionOnPsiElement removeASTNodeFix(final String text, ASTNode node) {
    return removeASTNodeFix(text, false, node, node);
  }
  /**
   * The isIntentionAction flag lets the same removal be built for use as an intention as well as a
   * quick fix; the returned type supports both roles.
   */
  public abstract LocalQuickFixAndIntentionActionOnPsiElement removeUnusedAssignmentFix(PsiElement element, boolean isIntentionAction);
  /**
   * The first and last nodes bound the range to remove and may be the same node, as in the
   * one-node overload above; text is a bundle key, not display text.
   */
  public abstract LocalQuickFixAndIntentionActionOnPsiElement removeASTNodeFix(@NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String text,
                                                                               boolean skipWhiteSpace, @NotNull ASTNode first,
                                                                               @NotNull ASTNode last);

  public abstract LocalQuickFix renameReferenceFix();

  public abstract LocalQuickFix createJSVariableIntentionAction(String name, boolean truncateStatementFix, boolean isTypeActionEnabled,
                                                                boolean createAsConstant);

  public abstract LocalQuickFix createJSParameterIntentionAction();

  public abstract LocalQuickFix createJSFunctionIntentionAction(String name, boolean staticContext, boolean constructor);

  public abstract LocalQuickFix createJSFunctionFromArgumentIntentionAction(String name, JSExpression value, boolean requireActionOnFqn);

  /**
   * Both the argument list and the type are nullable, so a class or interface can be requested
   * from an element alone, with no call arguments or expected type.
   */
  public abstract LocalQuickFix createClassOrInterfaceFix(final PsiElement element, final boolean createInterface,
                                                          @Nullable JSArgumentList list, @Nullable final JSType type);

  /**
   * superConstructor may be null, so a super call can be requested even when no super constructor
   * is known.
   */
  public abstract IntentionAction addSuperInvocationFix(final JSFunction constructor, @Nullable final JSFunction superConstructor);
  public abstract IntentionAction addConstructorAndSuperInvocationFix(final JSClass clazz, final JSFunction superConstructor);

  /**
   * This overload is driven by an explicit renames map, which must not be null but may be empty,
   * plus an optional new name. The next overload instead takes the argument list of a call, which
   * may be null.
   */
  public abstract LocalQuickFix changeSignatureFix(final JSFunction functionToCall, @NotNull final Map<String, String> renamesMap,
                                                   @Nullable String needRenameTo);
  public abstract LocalQuickFix changeSignatureFix(final JSFunction functionToCall, @Nullable final JSArgumentList arglist);
  /**
   * Used where a call delegates to another function. Both the delegation function and the call are
   * required, so the implementation can update the delegating signature together with the target.
   */
  public abstract LocalQuickFix changeSignatureWithDelegationUpdateFix(final JSFunction functionToCall,
                                                                       @NotNull final JSFunction delegationFunction,
                                                                       @NotNull final JSCallExpression call);

  public abstract LocalQuickFix makeMethodStaticFix();

  /**
   * Takes another FixAndIntentionAction as input, so this fix is built by composing an existing
   * replace-to-this action with the field, parameter and type names.
   */
  public abstract FixAndIntentionAction assignParameterToFieldAction(FixAndIntentionAction replaceToThisAction, String fieldName,
                                                                     String parameterName, String parameterType);

  public abstract LocalQuickFix downloadLibraryQuickFix();

  public abstract LocalQuickFix jsMoveToScopeStartIntentionAction(final boolean statement);

  public abstract FixAndIntentionAction removeElementLocalQuickFix(String name);

  /**
   * Returns nothing. Its only output is the caller-supplied fixes list, so callers must pass a
   * list that can be added to and read it after the call.
   */
  public abstract void addFixesForFields(final JSFunction method, final PsiElement reporter, final String message,
                                         List<LocalQuickFix> fixes);

  public abstract IntentionAction typeScriptImplementMembersFix(final JSClass element);

  public abstract IntentionAction typeScriptImplementMembersAbstractFix(final JSClass element);

  /**
   * The flags and the surround kind are passed through unchanged to the implementation; fileName
   * is the one optional argument.
   */
  public abstract LocalQuickFix createInsertTypeGuardFix(@NotNull final PsiElement element, @NotNull final JSType type, @NotNull final TypeGuardSurroundKind surroundKind, @Nullable final String fileName, boolean negation, boolean isParameter);

  public abstract InspectionJSFix renameFix();

  /**
   * Annotated NotNull, so callers can iterate the result without a null check, though the contract
   * allows an empty list.
   */
  @NotNull
  public abstract List<LocalQuickFix> typeScriptAddImportStatementFix(String nameToImport, @NotNull PsiElement source);

  public abstract FixAndIntentionAction replaceImplementsKeywordByExtendsFix(final JSReferenceList list);

  /**
   * Also NotNull, with the same contract of a possibly empty list of fixes built from the resolved
   * element and the place of use.
   */
  @NotNull
  public abstract List<LocalQuickFix> typeScriptConfigFixes(JSElement resolve, PsiElement place);

  /**
   * The only member that returns a validator rather than a fix or action.
   */
  @NotNull
  public abstract TypeScriptReferencePathValidator typeScriptReferencePathValidator();

  /**
   * Both the new visibility and the new module are nullable, so a caller can change just one of
   * them.
   */
  public abstract LocalQuickFixAndIntentionActionOnPsiElement createChangeVisibilityFix(@NotNull final JSAttributeListOwner function,
                                                                                        @Nullable JSAttributeList.AccessType newVisibility, @Nullable final String newModule);

  public abstract LocalQuickFixAndIntentionActionOnPsiElement createAddRemoveSharpFix(@NotNull JSReferenceExpression referenceExpression, boolean add);

  public abstract LocalQuickFixAndIntentionActionOnPsiElement insertModifier(@NotNull JSAttributeListOwner function, @NotNull JSAttributeList.ModifierType modifierType);

  /**
   * The key identifies the inspection to suppress, and the class argument selects which kind of
   * suppression holder receives the comment.
   */
  public abstract SuppressQuickFix suppressByCommentFix(HighlightDisplayKey key, Class<? extends JSSuppressionHolder> suppressionHolder);

  public abstract LocalQuickFix createConstructorFix(@NotNull JSCallExpression expression, @NotNull JSClass aClass);

  public abstract LocalQuickFix insertUseStrict(@NotNull JSExecutionScope scope);

  /**
   * The map is keyed by MethodKey, so each method to implement appears at most once for the given
   * class name.
   */
  @NotNull
  public abstract LocalQuickFix implementJSDocMethodsFix(@NotNull String classFqn, @NotNull Map<JSMethodToImplement.MethodKey, JSMethodToImplement> toImplement);

  @NotNull
  public abstract LocalQuickFix removeInitializerFix();

  @NotNull
  public abstract LocalQuickFix changeConstructorAccessRightsFix(@NotNull JSFunction ctr, @NotNull JSAttributeList.AccessType type);

  @NotNull
  public abstract LocalQuickFixAndIntentionActionOnPsiElement createMakeFunctionAsyncFix(@NotNull JSFunction function);

  @NotNull
  public abstract LocalQuickFixAndIntentionActionOnPsiElement createInitializeParameterFix(JSParameterListElement element, String parameterName);

  public abstract LocalQuickFix createJoinDeclarationAndAssignmentFix(JSVariable variable, JSReferenceExpression referenceExpression);
}
