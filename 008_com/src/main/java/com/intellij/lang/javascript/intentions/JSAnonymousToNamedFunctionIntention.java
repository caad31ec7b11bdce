/*
 * Converts an unnamed JavaScript function expression into a named function. Outside classes it
 * becomes a function declaration placed after the enclosing statement. An ES6 class field holding
 * the function becomes a class method that takes the field's place. isAvailable and
 * getWrappingAnonymousFunction accept only an unnamed function expression reached from the caret
 * element through at most a parameter and a parameter list. invoke picks the name and runs any
 * usage search before editing, then performs every tree change in one write action. That action
 * moves the JSDoc comment to the new function and reformats it.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageNamesValidation;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.util.JSFunctionsRefactoringUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSAnonymousToNamedFunctionIntention extends JavaScriptIntention {
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  @Nullable
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;

    final JSFunctionExpression jsFunctionExpression = getWrappingAnonymousFunction(element);
    if (jsFunctionExpression == null) return false;

    // This is the same condition invoke computes as isES6ClassMember, so the offered text matches
    // the conversion that will actually run.
    setText(JSUtils.isMember(jsFunctionExpression.getElementAssignedTo())
            && JSClassUtils.isES6ClassImplementation(jsFunctionExpression)
            ? JSBundle.message("js.convert.to.named.function.to.class.method")
            : JSBundle.message("js.convert.to.named.function"));
    return true;
  }

  @Nullable
  public static JSFunctionExpression getWrappingAnonymousFunction(@NotNull PsiElement element) {
    final JSFunctionExpression jsFunctionExpression = getFunctionExpression(element);
    if (jsFunctionExpression == null) return null;

    // An expression that already has a name identifier, such as function foo() {}, yields null, so
    // only unnamed expressions qualify.
    final ASTNode nameIdentifier = JSPsiImplUtils.findNameIdentifierOfFunction(jsFunctionExpression.getNode(), true);
    return nameIdentifier == null ? jsFunctionExpression:null;
  }

  /**
   * Walks up from the parent, optionally through a JSParameter and then a JSParameterList, so the
   * caret may sit on the expression's own tokens or on its parameters; anything deeper, such as
   * body statements, gives null.
   */
  private static JSFunctionExpression getFunctionExpression(@NotNull final PsiElement element) {
    PsiElement anonymousElement = element.getParent();
    if (anonymousElement instanceof JSParameter) anonymousElement = anonymousElement.getParent();
    if (anonymousElement instanceof JSParameterList) anonymousElement = anonymousElement.getParent();
    if (anonymousElement instanceof JSFunctionExpression) return (JSFunctionExpression) anonymousElement;
    return null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull final PsiElement element) throws IncorrectOperationException {
    // Takes the nearest enclosing function expression and relies on isAvailable having already
    // checked it.
    final JSFunctionExpression functionExpression = PsiTreeUtil.getParentOfType(element, JSFunctionExpression.class);
    if (functionExpression == null) return;

    String functionName = null;
    final JSQualifiedNamedElement elementAssignedTo = functionExpression.getElementAssignedTo();
    final boolean isES6ClassMember = JSUtils.isMember(elementAssignedTo)
                                     && JSClassUtils.isES6ClassImplementation(functionExpression);
    // The expression's getName() is reused without asking only when it is assigned to a variable
    // that is an ES6 class member or a const.
    if (elementAssignedTo instanceof JSVariable && (isES6ClassMember || ((JSVariable)elementAssignedTo).isConst())) {
      functionName = functionExpression.getName();
    }

    // Without such a name, unit tests get the fixed name "foo" and interactive runs ask through
    // the dialog, prefilled with getName(); cancelling leaves functionName null, so nothing is
    // changed.
    if (StringUtil.isEmpty(functionName)) {
      if (ApplicationManager.getApplication().isUnitTestMode()) functionName = "foo";
      else {
        if (StringUtil.isEmpty(functionName)) {
          GetFunctionNameDialog dialog = new GetFunctionNameDialog(functionExpression, functionExpression.getName());
          if (dialog.showAndGet()) {
            functionName = dialog.getFunctionName();
          }
        }
      }
    }
    // Stays empty unless an arrow field is turned into a method.
    List<JSReferenceExpression> usagesToUpdate = ContainerUtil.emptyList();

    // An arrow captures this lexically, but a method does not, so references that are not calls
    // (for example, passing obj.handler as a callback) must later bind their qualifier. A
    // cancelled search returns null and aborts the whole intention.
    if (isES6ClassMember && functionExpression.isArrowFunction()) {
      usagesToUpdate = findNonCallUsages(elementAssignedTo);
      if (usagesToUpdate == null) return;
    }

    if (functionName != null) {
      // These are effectively final copies for the lambda below.
      String finalFunctionName = functionName;
      List<JSReferenceExpression> finalUsagesToUpdate = usagesToUpdate;
      ApplicationManager.getApplication().runWriteAction(() ->
        performRefactoring(functionExpression, elementAssignedTo, finalFunctionName, isES6ClassMember, finalUsagesToUpdate)
      );
    }
  }

  /**
   * Runs inside the write action started by invoke and performs all tree edits.
   */
  private static void performRefactoring(@NotNull final JSFunctionExpression functionExpression,
                                         @Nullable JSQualifiedNamedElement elementAssignedTo,
                                         @NotNull String functionName,
                                         boolean isES6ClassMember,
                                         @NotNull List<JSReferenceExpression> usagesToReplaceWithBind) {
    // The comment is located before any change because the expression or its field is removed
    // afterwards.
    final PsiComment docComment = JSDocumentationUtils.findDocComment(functionExpression);

    JSFunction newPsiElementFunction;
    if (isES6ClassMember) {
      final JSVarStatement originalField = PsiTreeUtil.getParentOfType(elementAssignedTo, JSVarStatement.class);
      // A class member is assigned to a variable inside a field declaration, which is the var
      // statement removed below.
      assert originalField != null;

      // Decorators are copied onto the new method before the field is deleted, so they survive.
      // Inserting before the field and then deleting it puts the method in the field's position.
      newPsiElementFunction = JSFunctionsRefactoringUtil.createClassMember(functionExpression, functionName);
      JSRefactoringUtil.copyDecorators((JSAttributeListOwner) elementAssignedTo, newPsiElementFunction);
      newPsiElementFunction = (JSFunction)originalField.getParent().addBefore(newPsiElementFunction, originalField);
      originalField.delete();

      // convert usages
      for (JSReferenceExpression usage : usagesToReplaceWithBind) {
        final JSExpression qualifier = usage.getQualifier();
        assert qualifier != null;
        final String bindExpressionText = usage.getText() + ".bind(" + qualifier.getText() + ")";

        JSExpression bindExpression = JSChangeUtil.createExpressionPsiWithContext(bindExpressionText, usage, JSExpression.class);
        usage.replace(bindExpression);
      }
    }
    else {
      // Outside classes a function declaration is built and inserted by
      // addNewFunctionAndReplaceExpression, which returns the copy actually in the tree.
      newPsiElementFunction = JSFunctionsRefactoringUtil.createFunctionDeclaration(functionExpression, functionName);
      newPsiElementFunction = addNewFunctionAndReplaceExpression(functionExpression, newPsiElementFunction, elementAssignedTo, functionName);
    }

    if (docComment != null) JSDocumentationUtils.moveJSDoc(docComment, newPsiElementFunction);
    // Only the new function is reformatted, after the JSDoc comment has been moved onto it.
    FormatFixer.create(newPsiElementFunction, FormatFixer.Mode.Reformat).fixFormat();
  }

  /**
   * Modal dialog asking for the name. It is an inner class so it can reuse the intention's
   * getText() as its title. OK is enabled only while the text is a valid identifier for the
   * context's language.
   */
  private class GetFunctionNameDialog extends DialogWrapper {
    private final JTextField myTextField = new JTextField();
    private final PsiElement myContext;
    private final String myDefaultName;

    protected GetFunctionNameDialog(PsiElement context,
                                    final String defaultName) {
      super(context.getProject());
      myContext = context;
      myDefaultName = defaultName;
      final String title = getText();
      setTitle(StringUtil.capitalizeWords(title, true));
      // myTextField is created as a field initializer, so this runs before init() and disables OK
      // for the empty text.
      updateOkAction();
      init();
    }

    @Override
    protected JComponent createCenterPanel() {
      final JPanel namePanel = new JPanel(new BorderLayout());
      namePanel.setBorder(BorderFactory.createEmptyBorder(7, 2, 5, 2));

      JLabel nameLabel = new JLabel("Function name:");
      nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
      namePanel.add(nameLabel, BorderLayout.PAGE_START);

      nameLabel.setLabelFor(myTextField);
      namePanel.add(myTextField, BorderLayout.PAGE_END);
      myTextField.setPreferredSize(new Dimension(200, myTextField.getPreferredSize().height));
      // The prefilled default has to be validated here because the listener below is not yet
      // attached.
      if (myDefaultName != null) {
        myTextField.setText(myDefaultName);
        updateOkAction();
      }
      myTextField.getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent e) {
          updateOkAction();
        }
      });
      return namePanel;
    }


    private void updateOkAction() {
      final String nameText = myTextField.getText();
      // Empty text disables OK without consulting the language's names validator.
      getOKAction().setEnabled(nameText.length() > 0 && isNameValid(nameText));
    }

    private boolean isNameValid(String nameText) {
      return LanguageNamesValidation.INSTANCE.forLanguage(myContext.getLanguage()).isIdentifier(nameText, myContext.getProject());
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      return myTextField;
    }

    public String getFunctionName() {
      return myTextField.getText();
    }
  }

  /**
   * sourceElement is the nearest enclosing function or statement, and the new declaration becomes
   * its next sibling. For var foo = function() {} named foo, the variable is deleted and the
   * declaration stands in for it. Otherwise, for example with call(function() {}) named bar, the
   * call becomes call(bar) and function bar() {} follows the statement.
   */
  private static JSFunction addNewFunctionAndReplaceExpression(@NotNull final JSFunctionExpression expression,
                                                               @NotNull JSFunction newPsiElementFunction,
                                                               @Nullable JSQualifiedNamedElement elementAssignedTo,
                                                               @NotNull final String name) {
    final PsiElement sourceElement =
      PsiTreeUtil.getParentOfType(expression, JSFunction.class, JSStatement.class);
    assert sourceElement != null;
    if (elementAssignedTo instanceof JSVariable && name.equals(elementAssignedTo.getName())) {
      // var foo = function() {}; transformation
      newPsiElementFunction = (JSFunction)sourceElement.getParent().addAfter(newPsiElementFunction, sourceElement);
      elementAssignedTo.delete();
    }
    else {
      // The parent is captured before insertion and is later used to place whitespace next to the
      // new function.
      PsiElement parent = sourceElement.getParent();
      newPsiElementFunction = (JSFunction)sourceElement.getParent().addAfter(newPsiElementFunction, sourceElement);
      replaceFunctionExpressionWithReference(expression, newPsiElementFunction, parent);
    }

    return newPsiElementFunction;
  }

  private static void replaceFunctionExpressionWithReference(@NotNull final JSFunctionExpression expression,
                                                             @NotNull final JSFunction newPsiElementFunction,
                                                             @NotNull PsiElement parent) {
    // Adds a newline whitespace node at the new function inside the parent so the declaration does
    // not run into the preceding code.
    JSChangeUtil.addWs(parent.getNode(), newPsiElementFunction.getNode(), "\n");

    // The reference is parsed with the old expression as context so it is created for the same
    // location before it replaces the expression.
    final JSExpression expr = JSChangeUtil.createExpressionPsiWithContext(newPsiElementFunction.getName(),
        expression, JSReferenceExpression.class);
    assert expr != null:"Reference text " + newPsiElementFunction.getName();
    JSChangeUtil.replaceExpression(expression, expr);
  }

  @Nullable
  private static List<JSReferenceExpression> findNonCallUsages(@NotNull JSQualifiedNamedElement namedElement) {
    final ArrayList<JSReferenceExpression> result = new ArrayList<>();
    if (!ProgressManager.getInstance().runProcessWithProgressSynchronously(
        () -> ApplicationManager.getApplication().runReadAction((Runnable)() -> {
          ReferencesSearch.search(namedElement, namedElement.getUseScope()).forEach((reference) -> {
            if (reference instanceof JSReferenceExpression) {
              final PsiElement parent = JSUtils.getParentSkipParentheses((PsiElement)reference);
              if (!(parent instanceof JSCallExpression)) result.add((JSReferenceExpression)reference);
            }
            // Returning true keeps the search going over every reference.
            return true;
          });
        }),
        JSBundle.message("javascript.refactoring.searching.usages"), true, namedElement.getProject())) return null;

    return result;
  }


  @Override
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.anonymous.to.named.function");
  }
}
