/*
 * Converts the React class component around the caret into a function component built from the
 * function-component file template. isAvailable accepts only non-abstract class components with no
 * inheritors, whose named members are all propTypes, defaultProps or render, and where no member
 * uses this.state or this.setState. invoke finds the class and picks a name. It then searches
 * usages under a progress dialog inside a read action, collecting TypeScript type references and
 * reporting JSX usages that carry a ref as conflicts. If the user goes on,
 * doRefactoringInWriteAction expands the template, fills it with the render code (this.props and
 * this.context become parameters), swaps the class through expressionAwareReplace and rewrites the
 * collected type references as typeof.
 */
package com.intellij.lang.javascript.refactoring.react;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.frameworks.react.ReactXmlExtension;
import com.intellij.lang.javascript.inspections.JSArrowFunctionBracesCanBeRemovedInspection;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionDeclaration;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.react.extractComponent.ReactExtractComponentHandler;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.search.JSClassSearch;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactClassToFunctionalComponentHandler implements RefactoringActionHandler {
  public static final String REFACTORING_TITLE = JSBundle.message("refactoring.react.class.to.functional.refactoring.title");
  /**
   * The only member names a convertible class may have; any other named member makes isAvailable
   * return false.
   */
  private static final String[] CONVERTIBLE_NAMES = {"propTypes", "defaultProps", "render"};
  /**
   * Used when an anonymous class has no static fields that need a named target, and as the dialog
   * answer in unit test mode.
   */
  private static final String DEFAULT_COMPONENT_NAME = "Component";

  public boolean isAvailable(@NotNull JSClass<?> clazz) {
    // Only classes that ReactXmlExtension reports as definitely (YES) class components qualify; an
    // uncertain answer rejects the class.
    if (ReactXmlExtension.isAcceptableClassComponent(clazz) != ThreeState.YES) return false;
    for (JSElement member : clazz.getMembers()) {
      // Members without a name skip this name check but still go through the state check below.
      if (member instanceof JSNamedElement && ArrayUtil.indexOf(CONVERTIBLE_NAMES, ((JSNamedElement)member).getName()) < 0) return false;
      if (referencesState(member)) return false;
    }
    if (JSPsiImplUtils.hasModifier(clazz, JSAttributeList.ModifierType.ABSTRACT)) return false;
    // Finding any inheritor rejects the class, since a function component cannot be extended.
    if (JSClassSearch.searchClassInheritors(clazz, false).findFirst() != null) return false;
    return true;
  }

  /**
   * The element-array entry point does nothing; the refactoring runs only from an editor caret.
   */
  @Override
  public void invoke(@NotNull Project project, @NotNull PsiElement[] elements, DataContext dataContext) {
    // Unsupported
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    invoke(project, editor, file);
  }

  /**
   * Runs in three phases: pick the class and a name, search usages in the background, then change
   * the code in one undoable write command.
   */
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // The non-strict lookup counts the element itself, so the caret may sit anywhere inside the
    // class, including its keyword; a null element at the offset yields null and the error hint.
    JSClass clazz = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), JSClass.class, false);
    if (clazz == null) {
      String message = RefactoringBundle.getCannotRefactorMessage(JSBundle.message("react.class.to.function.caret.at.class"));
      showErrorHint(project, editor, message);
      return;
    }
    // Stops before any search if the file cannot be made writable.
    if (!JSRefactoringUtil.checkReadOnlyStatus(clazz, editor, REFACTORING_TITLE)) return;
    String propTypesInitializer = getFieldInitializer(clazz, "propTypes");
    String defaultPropsInitializer = getFieldInitializer(clazz, "defaultProps");
    String introducedName = clazz.getName();
    // An unnamed class needs a name only when propTypes or defaultProps initializers must be
    // carried over; otherwise the default name is used without asking.
    if (StringUtil.isEmpty(introducedName)) {
      if (StringUtil.isEmpty(propTypesInitializer) && StringUtil.isEmpty(defaultPropsInitializer)) {
        introducedName = DEFAULT_COMPONENT_NAME;
      }
      else {
        introducedName = showNameDialog(project, clazz);
        // A cancelled or empty dialog answer aborts the refactoring.
        if (StringUtil.isEmpty(introducedName)) return;
      }
    }
    // These two collections are filled inside the background read action and read later by the
    // write action.
    List<TypeScriptSingleType> typeUsages = new ArrayList<>();
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    // runProcessWithProgressSynchronously returns false when the user cancels the progress dialog,
    // which ends the refactoring with nothing changed.
    if (!ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> ReadAction.run(() -> {
      SearchScope useScope = clazz.getUseScope();
      String elementDescription = StringUtil.capitalize(RefactoringUIUtil.getDescription(clazz, false));
      ReferencesSearch.search(clazz, useScope).findAll().forEach(psiReference -> {
        PsiElement refElement = psiReference.getElement();
        // A reference used as a TypeScript type, as in let x: Foo, is kept so it can become typeof
        // Foo after the class turns into a function value.
        if (refElement instanceof JSReferenceExpression && refElement.getParent() instanceof TypeScriptSingleType) {
          typeUsages.add((TypeScriptSingleType)refElement.getParent());
        }
        else if (refElement instanceof JSXmlLiteralExpression && ((JSXmlLiteralExpression)refElement).getAttribute("ref") != null) {
          conflicts.putValue(refElement, JSBundle.message("refactoring.react.class.to.functional.conflict.used.with.ref", elementDescription));
        }
      });
    }), JSBundle.message("javascript.refactoring.searching.usages"), true, project)) {
      return;
    }
    // Shows collected conflicts and returns false if the user declines; an empty map proceeds
    // without a dialog.
    if (!BaseRefactoringProcessor.processConflicts(project, conflicts)) return;
    // Effectively final copy so the write-action lambda can capture the possibly reassigned name.
    String finalIntroducedName = introducedName;
    WriteCommandAction.runWriteCommandAction(
      project, REFACTORING_TITLE, null, () -> doRefactoringInWriteAction(finalIntroducedName, clazz, editor, propTypesInitializer, defaultPropsInitializer, typeUsages));
  }

  /**
   * Expands the template with the class's name and static initializers, moves the render code into
   * the new function, replaces the class with it and then fixes caret, formatting, imports and
   * type usages.
   */
  private static void doRefactoringInWriteAction(@NotNull String introducedName,
                                                 @NotNull JSClass clazz,
                                                 @NotNull Editor editor,
                                                 @Nullable String propTypesInitializer,
                                                 @Nullable String defaultPropsInitializer,
                                                 @NotNull List<TypeScriptSingleType> typeUsages) {
    // Typed dialects (for example TypeScript) express props through a type argument, so propTypes
    // are not passed to their template.
    boolean isTypedDialect = DialectDetector.hasFeature(clazz, JSLanguageFeature.TYPES);
    FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(clazz.getProject());
    Properties properties = fileTemplateManager.getDefaultProperties();
    if (!StringUtil.isEmpty(introducedName)) {
      properties.setProperty("NAME", introducedName);
    }
    if (!isTypedDialect && !StringUtil.isEmpty(propTypesInitializer)) {
      properties.setProperty("PROP_TYPES", propTypesInitializer);
    }
    if (!StringUtil.isEmpty(defaultPropsInitializer)) {
      properties.setProperty("DEFAULT_PROPS", defaultPropsInitializer);
    }
    // Chooses the function-component template variant for typed or untyped code.
    String codeTemplateName = ReactExtractComponentHandler.getCodeTemplateName(ReactExtractComponentHandler.ComponentType.Function, isTypedDialect);
    JSNamedElement createdNamedElement = ReactExtractComponentHandler.expandTemplate(clazz, properties, codeTemplateName, JSNamedElement.class);
    PsiFile createdFile = createdNamedElement != null ? createdNamedElement.getContainingFile() : null;
    JSFunction createdFunction = JSPsiImplUtils.getPossibleFunction(createdNamedElement);
    // The new body is the block body of the template function or, for an arrow function with an
    // expression body, its returned expression.
    JSElement createdFunctionBody = ObjectUtils.coalesce(ReactFunctionalToClassComponentHandler.findFunctionBlockBody(createdFunction),
                                                       JSPsiImplUtils.tryGetArrowFunctionReturnExpression(createdFunction));
    JSParameterList createdFunctionParameterList = createdFunction != null ? createdFunction.getParameterList() : null;
    // A template that does not yield a function with a body and parameter list cannot be filled,
    // so the user gets a hint and nothing changes.
    if (createdFunctionBody == null || createdFunctionParameterList == null) {
      String message = JSBundle.message("refactoring.react.could.not.find.in.template", introducedName, codeTemplateName);
      showErrorHint(clazz.getProject(), editor, message);
      return;
    }
    JSFunction renderMethod = clazz.findFunctionByNameAndKind("render", JSFunction.FunctionKind.SIMPLE);
    JSBlockStatement renderMethodBody = ReactFunctionalToClassComponentHandler.findFunctionBlockBody(renderMethod);
    // The render body's single expression, if it has one, used only when the template function has
    // an expression body.
    JSExpression renderReturnExpression = JSArrowFunctionBracesCanBeRemovedInspection.getSingleExpression(renderMethodBody);
    String typedDialectPropsType = getPropsTypeFromClassGenericArgument(clazz);
    // Parameter names come from the template's first and second parameters, falling back to props
    // and context when absent or unnamed.
    String propsParameterName = getParameterName(createdFunctionParameterList, 0, "props");
    String contextParameterName = getParameterName(createdFunctionParameterList, 1, "context");
    // For a template like const Foo: React.SFC = ..., this is the React.SFC type; it receives the
    // class's props type argument below.
    TypeScriptSingleType createdSfcTypeDeclaration = ReactFunctionalToClassComponentHandler.getSFCTypeDeclaration(createdNamedElement);
    if (createdNamedElement instanceof JSAttributeListOwner) {
      ReactFunctionalToClassComponentHandler.copyExportStatus(clazz, (JSAttributeListOwner)createdNamedElement);
    }
    // The render method's return type annotation is carried over to the new function.
    ReactFunctionalToClassComponentHandler.copyReturnType(renderMethod, createdFunction);
    boolean hasSfcTypeDeclaration = createdSfcTypeDeclaration != null;
    if (hasSfcTypeDeclaration && !StringUtil.isEmpty(typedDialectPropsType)) {
      // For example React.SFC with props type Props becomes React.SFC<Props>.
      String genericSfcText = createdSfcTypeDeclaration.getQualifiedTypeName() + "<" + typedDialectPropsType + ">";
      createdSfcTypeDeclaration.replace(JSChangeUtil.createTypeScriptType(genericSfcText, createdSfcTypeDeclaration));
    }
    // Set by processRenderMethod when the render code reads this.props or this.context; they
    // decide which parameters the new function keeps.
    Ref<Boolean> hasProps = new Ref<>(Boolean.FALSE);
    Ref<Boolean> hasContext = new Ref<>(Boolean.FALSE);
    JSElement replacementPsi;
    // An expression-bodied template keeps an expression body only when render has a single
    // expression; otherwise the whole render block is used.
    if (createdFunctionBody instanceof JSExpression && renderReturnExpression != null) {
      String replacementText = processRenderMethod(renderReturnExpression, propsParameterName, contextParameterName, hasProps, hasContext);
      // If replacement text is null, the body becomes the literal null.
      replacementPsi = JSChangeUtil.createExpressionPsiWithContext(ObjectUtils.coalesce(replacementText, "null"), clazz, JSExpression.class);
    }
    else {
      String replacementText = processRenderMethod(renderMethodBody, propsParameterName, contextParameterName, hasProps, hasContext);
      // If render is missing, the body becomes an empty block.
      replacementPsi = JSChangeUtil.createStatementPsiFromTextWithContext(ObjectUtils.coalesce(replacementText, "{}"), clazz, JSBlockStatement.class);
    }
    createdFunctionBody.replace(replacementPsi);
    // Props and context parameters are emitted only when the body actually used this.props or
    // this.context. A context-only body still gets the props parameter so context stays second.
    createdFunctionParameterList.replace(createParameterList(hasProps.get() == Boolean.TRUE || hasContext.get() == Boolean.TRUE ? propsParameterName : null,
                                                             !hasSfcTypeDeclaration ? typedDialectPropsType : null,
                                                             hasContext.get() == Boolean.TRUE ? contextParameterName : null,
                                                             createdFunction));

    // The props type goes on the parameter only when no SFC type declaration took it, so it is
    // never written twice.
    PsiElement resultElement = expressionAwareReplace(clazz, createdFile, createdNamedElement);
    moveCaretToElement(editor, resultElement);
    // Reformatting and import optimization run after the class is gone, so imports that only the
    // class used can be dropped.
    FormatFixer.create(resultElement, FormatFixer.Mode.Reformat).fixFormat();
    ES6CreateImportUtil.optimizeImports(resultElement);

    // Each TypeScript type reference to the class now names a value, so it is rewritten as typeof
    // Foo.
    for (TypeScriptSingleType typeUsage : typeUsages) {
      typeUsage.replace(JSChangeUtil.createTypeScriptType("typeof " + typeUsage.getText(), typeUsage));
    }
  }

  /**
   * Replaces a class with a template declaration, keeping class expressions such as export default
   * class or const X = class as expressions where the template allows it, and inserting any extra
   * top-level template entities nearby.
   */
  @NotNull
  public static PsiElement expressionAwareReplace(@NotNull JSNamedElement toReplace,
                                                  @NotNull PsiFile createdFile,
                                                  @NotNull JSNamedElement createdDeclaration) {
    // More than one entity means the template emits something besides the declaration, such as
    // statements that set properties on it.
    boolean templateHasMultipleTopLevelEntities = getFileLevelEntitiesCount(createdFile) > 1;
    // Only function declarations and classes can be reparsed as an expression; variable
    // declarations cannot.
    boolean declarationCanBeConvertedToExpression = createdDeclaration instanceof JSFunctionDeclaration || createdDeclaration instanceof JSClass;
    PsiComment docComment = JSDocumentationUtils.findDocComment(toReplace);
    if (toReplace instanceof JSExpression) {
      JSSourceElement sourceElement = PsiTreeUtil.getParentOfType(toReplace, JSSourceElement.class);
      assert sourceElement != null;
      if (declarationCanBeConvertedToExpression) {
        // For export default, the expression is replaced inline; extra entities go after the
        // export statement once the declaration is removed from the template file so it is not
        // copied twice.
        if (toReplace.getParent() instanceof ES6ExportDefaultAssignment) {
          PsiElement result = toReplace.replace(convertToExpression(createdDeclaration));
          if (templateHasMultipleTopLevelEntities) {
            createdDeclaration.delete();
            JSChangeUtil.doAddRangeAfter(sourceElement.getParent(), createdFile.getFirstChild(), createdFile.getLastChild(), sourceElement);
          }
          return result;
        }
        else if (!templateHasMultipleTopLevelEntities) {
          JSExpression expression = convertToExpression(createdDeclaration);
          PsiElement result = toReplace.replace(expression);
          JSDocumentationUtils.moveJSDoc(docComment, result);
          return result;
        }
      }
      // Otherwise the whole template is inserted before the enclosing statement and the expression
      // becomes a reference by name; a doc comment on a variable goes onto its statement.
      PsiElement jsDocTarget = createdDeclaration instanceof JSVariable ? createdDeclaration.getParent() : createdDeclaration;
      JSDocumentationUtils.moveJSDoc(docComment, jsDocTarget);
      JSChangeUtil.doAddRangeBefore(sourceElement.getParent(), createdFile.getFirstChild(), createdFile.getLastChild(), sourceElement);
      return toReplace.replace(createReferenceTo(createdDeclaration));
    }

    return replaceSourceElement(toReplace, createdDeclaration, createdFile, docComment);
  }

  /**
   * Counts the template file's top-level statements and comments, so whitespace between them does
   * not count.
   */
  private static int getFileLevelEntitiesCount(@NotNull PsiFile createdFile) {
    return (int)Arrays.stream(createdFile.getChildren()).filter(JSChangeUtil::isSourceElementOrComment).count();
  }

  /**
   * The text offset usually points at the element's name rather than the start of its keywords.
   */
  public static void moveCaretToElement(@NotNull Editor editor, @NotNull PsiElement element) {
    editor.getCaretModel().moveToOffset(element.getTextOffset());
  }

  /**
   * Reparses the declaration text in expression position, so function Foo(props) {...} becomes a
   * function expression.
   */
  private static JSExpression convertToExpression(@NotNull JSNamedElement declaration) {
    assert declaration instanceof JSFunctionDeclaration || declaration instanceof JSClass;
    return JSChangeUtil.createExpressionPsiWithContext(declaration.getText(), declaration, JSExpression.class);
  }

  /**
   * The name is asserted non-null; an anonymous class reaches here only with a name from the
   * dialog or the default.
   */
  private static JSReferenceExpression createReferenceTo(@NotNull JSNamedElement createdDeclaration) {
    String name = createdDeclaration.getName();
    assert name != null;
    return JSChangeUtil.createExpressionPsiWithContext(name, createdDeclaration, JSReferenceExpression.class);
  }

  /**
   * Replaces the statement that holds the class with the template statement that holds the new
   * declaration, then appends whatever else the template produced.
   */
  @NotNull
  private static PsiElement replaceSourceElement(@NotNull PsiElement toReplace,
                                                 @NotNull JSNamedElement createdDeclaration,
                                                 @NotNull PsiFile createdFile,
                                                 @Nullable PsiComment docComment) {
    JSSourceElement sourceElementToReplace = PsiTreeUtil.getParentOfType(toReplace, JSSourceElement.class, false);
    JSSourceElement createdSourceElement = PsiTreeUtil.getParentOfType(createdDeclaration, JSSourceElement.class, false);
    assert sourceElementToReplace != null && createdSourceElement != null;
    PsiElement resultDeclaration = sourceElementToReplace.replace(createdSourceElement);
    PsiElement jsDocTarget = resultDeclaration instanceof JSVariable ? resultDeclaration.getParent() : resultDeclaration;
    JSDocumentationUtils.moveJSDoc(docComment, jsDocTarget);
    // Deleting the declaration from the template file leaves only the extra entities to be copied
    // after the result.
    createdDeclaration.delete();
    if (getFileLevelEntitiesCount(createdFile) > 0) {
      JSChangeUtil.doAddRangeAfter(resultDeclaration.getParent(), createdFile.getFirstChild(), createdFile.getLastChild(), resultDeclaration);
    }
    // A variable statement is reduced to its first variable so the caret goes to the component's
    // name.
    return resultDeclaration instanceof JSVarStatement ? ((JSVarStatement)resultDeclaration).getVariables()[0] : resultDeclaration;
  }

  /**
   * Returns the initializer text, for example {a: PropTypes.string} from static propTypes = {a:
   * PropTypes.string}, or null when the field or its initializer is missing.
   */
  @Nullable
  private static String getFieldInitializer(@NotNull JSClass clazz, @NotNull String name) {
    JSField field = clazz.findFieldByName(name);
    if (field != null && field.getInitializer() != null) return field.getInitializer().getText();
    return null;
  }

  /**
   * Takes the first type argument of the first extends entry: extends React.Component<Props,
   * State> yields Props; no extends list or no type arguments yields null.
   */
  @Nullable
  private static String getPropsTypeFromClassGenericArgument(@NotNull JSClass clazz) {
    JSReferenceList extendsList = clazz.getExtendsList();
    if (extendsList == null) return null;
    JSReferenceListMember[] extendsListMembers = extendsList.getMembers();
    if (extendsListMembers.length == 0) return null;
    JSTypeDeclaration[] typeArguments = extendsListMembers[0].getTypeArguments();
    if (typeArguments.length == 0) return null;
    return typeArguments[0].getText();
  }

  /**
   * Builds the parameter list text and parses it inside a dummy function; for example props, Props
   * and context give (props: Props, context), and all nulls give ().
   */
  @NotNull
  private static JSParameterList createParameterList(@Nullable String propsParameterName,
                                                     @Nullable String propsTypeText,
                                                     @Nullable String contextParameterName,
                                                     @NotNull PsiElement context) {
    StringBuilder text = new StringBuilder("(");
    if (!StringUtil.isEmpty(propsParameterName)) {
      text.append(propsParameterName);
      if (!StringUtil.isEmpty(propsTypeText)) {
        text.append(": ").append(propsTypeText);
      }
    }
    if (!StringUtil.isEmpty(contextParameterName)) {
      text.append(", ").append(contextParameterName);
    }
    text.append(")");
    JSFunction function = JSChangeUtil.createStatementPsiFromTextWithContext("function dummy" + text + "{}", context, JSFunction.class);
    assert function != null && function.getParameterList() != null;
    return function.getParameterList();
  }

  /**
   * Rewrites this.props and this.context in the render code to the new parameter names, so
   * this.props.title becomes props.title, and records which of them occurred; null input returns
   * null so the caller falls back to a default body.
   */
  @Nullable
  private static String processRenderMethod(@Nullable JSElement toProcess,
                                            @NotNull String propsParameterName,
                                            @NotNull String contextParameterName,
                                            @NotNull Ref<Boolean> hasProps,
                                            @NotNull Ref<Boolean> hasContext) {
    if (toProcess == null) return null;
    Map<JSReferenceExpression, String> referencesToReplace = new HashMap<>();
    processThisReferences(toProcess, expression -> {
      if (StringUtil.equals(expression.getReferenceName(), "props")) {
        referencesToReplace.put(expression, propsParameterName);
        hasProps.set(Boolean.TRUE);
      }
      else if (StringUtil.equals(expression.getReferenceName(), "context")) {
        referencesToReplace.put(expression, contextParameterName);
        hasContext.set(Boolean.TRUE);
      }
      // Returning true keeps the walk going so every this-qualified reference gets visited.
      return true;
    });
    return ReactExtractComponentHandler.replaceOccurrences(
      toProcess,
      toProcess.getTextRange(),
      referencesToReplace.keySet(),
      expression -> ObjectUtils.assertNotNull(referencesToReplace.get((JSReferenceExpression)expression)));
  }

  /**
   * True when any reference qualified by this is named state or setState: the processor returns
   * false there, which stops the walk and is negated.
   */
  private static boolean referencesState(@NotNull JSElement member) {
    return !processThisReferences(member, referenceExpression -> {
      if (StringUtil.equals(referenceExpression.getReferenceName(), "state") ||
          StringUtil.equals(referenceExpression.getReferenceName(), "setState")) {
        return false;
      }
      return true;
    });
  }

  /**
   * Walks the member and all its descendants and passes each reference qualified by this to the
   * processor, whatever function that this belongs to; it returns false as soon as the processor
   * does.
   */
  private static boolean processThisReferences(@NotNull JSElement member, @NotNull Processor<JSReferenceExpression> processor) {
    return PsiTreeUtil.processElements(member, element -> {
      if (element instanceof JSReferenceExpression) {
        JSReferenceExpression referenceExpression = (JSReferenceExpression)element;
        if (referenceExpression.getQualifier() instanceof JSThisExpression && !processor.process(referenceExpression)) {
          return false;
        }
      }
      return true;
    });
  }

  /**
   * Uses the template's parameter name at the given index when it exists and is non-empty,
   * otherwise the default.
   */
  @NotNull
  private static String getParameterName(@NotNull JSParameterList createdFunctionParameters, int index, String defaultName) {
    JSParameterListElement[] parameters = createdFunctionParameters.getParameters();
    if (parameters.length > index) {
      String name = parameters[index].getName();
      if (!StringUtil.isEmpty(name)) return name;
    }
    return defaultName;
  }

  /**
   * Asks for a component name, checked against names in the element's use scope or, failing that,
   * its file; returns null on cancel and the default name in unit test mode.
   */
  @Nullable
  public static String showNameDialog(@NotNull Project project, @NotNull JSNamedElement elementForName) {
    if (ApplicationManager.getApplication().isUnitTestMode()) return DEFAULT_COMPONENT_NAME;
    PsiElement scope = ObjectUtils.coalesce(JSUseScopeProvider.getUseScopeElement(elementForName), elementForName.getContainingFile());
    InputValidatorEx nameValidator = ReactExtractComponentHandler.createNameValidator(scope);
    return Messages.showInputDialog(
      project, "Component Name:", REFACTORING_TITLE, Messages.getQuestionIcon(), null, nameValidator);
  }

  /**
   * Shows the message as an editor hint titled with the refactoring title.
   */
  private static void showErrorHint(@NotNull Project project, @NotNull Editor editor, String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, REFACTORING_TITLE, null);
  }
}
