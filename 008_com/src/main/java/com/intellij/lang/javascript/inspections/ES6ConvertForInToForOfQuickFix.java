/*
 * Rewrites a `for (key in collection)` loop into `for (const item of collection)` when the key is
 * used only to index that collection or as the argument of its hasOwnProperty call. isAvailable
 * and applyImpl each run a MyReferences scan. The first only answers yes or no; the second also
 * collects the elements to rewrite. Applying the fix replaces each collection[key] with the new
 * name and turns hasOwnProperty checks into true, simplifying an if built directly on one. It then
 * makes the key declaration a const and swaps the in keyword for of.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.intentions.JSConvertToForEachIntention;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.ControlFlowUtils;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.sixrr.inspectjs.control.JSSimplifyIfStatementFix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ES6ConvertForInToForOfQuickFix implements LocalQuickFix, IntentionAction, HighPriorityAction {
  /**
   * Smart pointer to the loop, so the fix can run after it was built; it yields null once the loop
   * is gone, which both isAvailable and applyImpl check.
   */
  private final SmartPsiElementPointer<JSForInStatement> myPointer;

  public ES6ConvertForInToForOfQuickFix(@NotNull JSForInStatement node) {
    myPointer = SmartPointerManager.getInstance(node.getProject()).createSmartPsiElementPointer(node);
  }

  @Override
  public boolean startInWriteAction() {
    // Every step of applyImpl edits the PSI tree, so the platform has to open a write action
    // before invoke runs.
    return true;
  }

  @Override
  @Nls
  @NotNull
  public String getName() {
    return getText();
  }

  @Override
  @Nls
  @NotNull
  public String getText() {
    return JSBundle.message("js.convert.for.in.to.for.of.text");
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.convert.for.in.to.for.of.family.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    final JSForInStatement element = myPointer.getElement();
    if (element == null || !element.isValid()) return false;
    // A read-only scan: without keepReferences, MyReferences collects nothing and only reports
    // whether every use of the key fits one of the two accepted shapes.
    return new MyReferences(element).findReferences();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    applyImpl();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    applyImpl();
  }

  private void applyImpl() {
    JSForInStatement forInStatement = myPointer.getElement();
    if (forInStatement == null || !forInStatement.isValid()) {
      return;
    }
    // The inspection returns before building this fix for for-each loops, so this only checks that
    // precondition.
    assert !forInStatement.isForEach();

    // The scan runs again at apply time, this time with keepReferences, to gather the index
    // accesses and hasOwnProperty calls that will be rewritten.
    final MyReferences references = new MyReferences(forInStatement).keepReferences();
    if (!references.findReferences()) {
      return;
    }

    // Stops before any edit when the header has no in token; replaceInToOf repeats the same
    // lookup.
    final ASTNode inNode = forInStatement.getNode().findChildByType(JSTokenTypes.IN_KEYWORD);
    if (inNode == null) {
      return;
    }
    Project project = forInStatement.getProject();
    // The name is picked before any edit, from the collection's name as found by the scan.
    String newVarName = getNewVarName(forInStatement, references);

    replaceReferences(references, project, newVarName);
    replaceHasOwnProperty(references);
    replaceVariable(forInStatement, references, newVarName);
    replaceInToOf(forInStatement);
  }

  private static void replaceHasOwnProperty(MyReferences references) {
    Collection<JSCallExpression> ownPropertyColl = references.getHasOwnPropertyCollection();
    if (!ownPropertyColl.isEmpty()) {
      // Parses if(true){} in the loop's context only to take its true literal, which then replaces
      // each hasOwnProperty call.
      final JSIfStatement ifStatement =
        JSChangeUtil.createStatementPsiFromTextWithContext("if(true){}", references.myElement, JSIfStatement.class);
      final JSLiteralExpression trueLiteral = PsiTreeUtil.getChildOfType(ifStatement, JSLiteralExpression.class);
      assert trueLiteral != null;
      List<JSIfStatement> ifs = new ArrayList<JSIfStatement>();
      for (JSCallExpression expression : ownPropertyColl) {
        // Only calls that are the whole if condition are gathered; in if
        // (!items.hasOwnProperty(k)) the parent is a prefix expression, so it is left as !true.
        if (expression.getParent() instanceof JSIfStatement) {
          ifs.add((JSIfStatement)expression.getParent());
        }
        expression.replace(trueLiteral);
      }
      if (!ifs.isEmpty()) {
        for (JSIfStatement anIf : ifs) {
          // The condition is now the true literal, so isFalse gives false and the if is simplified
          // as always taken.
          JSSimplifyIfStatementFix.simplifyConstantIf(anIf, ControlFlowUtils.isFalse(anIf.getCondition()));
        }
      }
    }
  }

  /**
   * Swaps the in token for an of token taken from a parsed dummy for-of statement; it returns
   * without change when there is no in token.
   */
  private static void replaceInToOf(JSForInStatement forInStatement) {
    final ASTNode inNode = forInStatement.getNode().findChildByType(JSTokenTypes.IN_KEYWORD);
    if (inNode == null) {
      return;
    }

    // take an 'of' keyword from a dummy statement to put in place of 'in'
    final JSForInStatement dummy =
      JSChangeUtil.createStatementPsiFromTextWithContext("for (let a of arr){}", forInStatement, JSForInStatement.class);
    final ASTNode ofNode = dummy != null ? dummy.getNode().findChildByType(JSTokenTypes.OF_KEYWORD) : null;
    assert ofNode != null;
    PsiElement of = ofNode.getPsi();

    inNode.getPsi().replace(of);
  }

  /**
   * For for (var key in c) the holder is a JSVariable, so its parent declaration becomes const
   * item; for a bare for (key in c) the variable expression in the header is replaced instead.
   */
  private static void replaceVariable(JSForInStatement forInStatement, MyReferences references, String newVarName) {
    final JSVarStatement varStatement =
      JSChangeUtil.createStatementPsiFromTextWithContext("const " + newVarName, forInStatement, JSVarStatement.class);
    assert varStatement != null;
    final PsiElement holder = references.getVariableHolder();
    if (holder instanceof JSVariable) {
      holder.getParent().replace(varStatement);
    }
    else {
      forInStatement.getVariableExpression().replace(varStatement);
    }
  }

  /**
   * Each collected collection[key] becomes a reference to the new name, e.g. items[k] turns into
   * item; with no index uses the body is left alone.
   */
  private static void replaceReferences(MyReferences references, Project project, String newVarName) {
    Collection<JSIndexedPropertyAccessExpression> accessExpressions = references.getReferences();
    if (!accessExpressions.isEmpty()) {
      final ASTNode ast = JSChangeUtil.createExpressionFromText(project, newVarName);
      assert ast != null;
      JSReferenceExpression newVarRef = ast.getPsi(JSReferenceExpression.class);
      for (JSIndexedPropertyAccessExpression expression : accessExpressions) {
        expression.replace(newVarRef);
      }
    }
  }

  /**
   * Unpluralizes the collection name, e.g. items gives item; when that yields null, it asks
   * generateNewVarName for a name built from the collection name plus Item within the file's scope
   * element.
   */
  @NotNull
  private static String getNewVarName(JSForInStatement forInStatement, MyReferences references) {
    final String collectionName = references.getCollectionExpressionName();
    String newVarName = collectionName == null ? null : StringUtil.unpluralize(collectionName);
    newVarName = newVarName == null ? JSChangeUtil.generateNewVarName(collectionName + "Item", JSChangeUtil.getScopeElementInFile(forInStatement)) : newVarName;
    return newVarName;
  }

  /**
   * Scan state for one loop: findReferences fills the collection name, key holder and iterable,
   * while the two collections stay null unless keepReferences ran first.
   */
  private static class MyReferences {
    private final JSForInStatement myElement;
    private Collection<JSIndexedPropertyAccessExpression> myReferences;
    private Collection<JSCallExpression> myHasOwnPropertyCollection;
    private boolean myIsValid = false;
    private String myCollectionExpressionName;
    private PsiElement myVariableHolder;
    /**
     * The declaration a referenced collection resolves to, or the collection expression itself;
     * qualifiers in the body are compared against it with equals.
     */
    private JSElement myIterableExpression;

    MyReferences(JSForInStatement element) {
      myElement = element;
    }

    /**
     * Must be called before findReferences for anything to be gathered; the sets keep an element
     * found twice only once.
     */
    public MyReferences keepReferences() {
      myReferences = new HashSet<JSIndexedPropertyAccessExpression>();
      myHasOwnPropertyCollection = new HashSet<JSCallExpression>();
      return this;
    }

    // true if every use of the loop variable is either collection[key] or collection.hasOwnProperty(key)
    public boolean findReferences() {
      myIterableExpression = myElement.getCollectionExpression();
      // A collection given by name is replaced by what it resolves to, so it can be matched with
      // the resolved qualifiers found in the body.
      myIterableExpression = myIterableExpression instanceof JSReferenceExpression
                             ? (JSElement)((JSReferenceExpression)myIterableExpression).resolve()
                             : myIterableExpression;
      if (myIterableExpression == null || !myIterableExpression.isValid()) return false;

      myCollectionExpressionName = myIterableExpression instanceof JSNamedElement ? myIterableExpression.getName() : null;
      // The second item is the key as written in the header, either a declared variable or a
      // reference; a reference is resolved below before searching.
      myVariableHolder = JSConvertToForEachIntention.getForInVarName(myElement).second;
      PsiElement searchTarget = myVariableHolder;
      if (searchTarget instanceof JSReferenceExpression) {
        searchTarget = ((JSReferenceExpression)searchTarget).resolve();
      }
      if (searchTarget == null || !searchTarget.isValid()) return false;

      // The search covers only the loop statement, so uses of the key after the loop are not
      // checked.
      final Collection<PsiReference> all = ReferencesSearch.search(searchTarget, new LocalSearchScope(myElement)).findAll();
      for (PsiReference reference : all) {
        // A reference that is not a PSI element can't be placed in the tree, so the whole scan
        // fails.
        if (!(reference instanceof PsiElement)) return false;
        // The occurrence in the loop header itself is neither of the accepted uses, so it is
        // skipped.
        if (myVariableHolder.equals(reference)) {
          continue;
        }

        PsiElement parent = ((PsiElement)reference).getParent();
        if (parent instanceof JSIndexedPropertyAccessExpression) {
          JSExpression qualifier = ((JSIndexedPropertyAccessExpression)parent).getQualifier();
          if (qualifier instanceof JSReferenceExpression) {
            PsiElement resolve = ((JSReferenceExpression)qualifier).resolve();

            // Accepts e.g. items[k] when items resolves to the same element as the loop's
            // collection.
            if (myIterableExpression.equals(resolve)) {
              if (myReferences != null) myReferences.add((JSIndexedPropertyAccessExpression)parent);
              continue;
            }
          }
        }
        else if (parent instanceof JSArgumentList) {
          PsiElement grand = parent.getParent();
          if (grand instanceof JSCallExpression && ((JSCallExpression)grand).getMethodExpression() instanceof JSReferenceExpression) {
            JSReferenceExpression method = (JSReferenceExpression)((JSCallExpression)grand).getMethodExpression();
            // Accepts e.g. items.hasOwnProperty(k): the key sits directly in the argument list of
            // a hasOwnProperty call whose qualifier resolves to the loop's collection.
            if (method.getQualifier() instanceof JSReferenceExpression &&
                myIterableExpression.equals(((JSReferenceExpression)method.getQualifier()).resolve()) &&
                "hasOwnProperty".equals(method.getReferenceName())) {
              if (myHasOwnPropertyCollection != null) myHasOwnPropertyCollection.add((JSCallExpression)grand);
              continue;
            }
          }
        }
        // Any other use, such as console.log(k) or k + 1, makes the loop unconvertible.
        return false;
      }
      myIsValid = true;
      return true;
    }

    public PsiElement getVariableHolder() {
      return myVariableHolder;
    }

    public Collection<JSIndexedPropertyAccessExpression> getReferences() {
      return myReferences;
    }

    public Collection<JSCallExpression> getHasOwnPropertyCollection() {
      return myHasOwnPropertyCollection;
    }

    public String getCollectionExpressionName() {
      return myCollectionExpressionName;
    }
  }

}
