/*
 * Finds the JavaScript element a hierarchy view should start from, and supplies helpers that
 * resolve calls to their targets, decide which elements can head a function hierarchy and choose
 * the node sort order. The data-context lookup first tries the selected PSI element, then the
 * element under the caret, stepping into the injected-language editor when the file is XML. Both
 * routes end in the private PsiElement overload, which climbs to the nearest call, function,
 * definition, variable or implicit element. A call found that way is resolved through its callee
 * reference.
 */
package com.intellij.lang.javascript.hierarchy;

import com.intellij.ide.hierarchy.HierarchyBrowserManager;
import com.intellij.ide.util.treeView.AlphaComparator;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlFile;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSHierarchyUtils {
  /**
   * Orders nodes by ascending descriptor index; this is used whenever alphabetical sorting is
   * switched off.
   */
  private static final Comparator<NodeDescriptor> NODE_DESCRIPTOR_COMPARATOR = (o1, o2) -> o1.getIndex() - o2.getIndex();

  public static Comparator<NodeDescriptor> getComparator(final Project project) {
    // The choice follows the project-wide hierarchy browser setting, so flipping it changes the
    // order in every hierarchy view of the project.
    final HierarchyBrowserManager state = HierarchyBrowserManager.getInstance(project);
    if (state.getState().SORT_ALPHABETICALLY) {
      return AlphaComparator.INSTANCE;
    }
    return NODE_DESCRIPTOR_COMPARATOR;
  }

  /**
   * Same lookup with function expressions excluded.
   */
  @Nullable
  public static JSPsiElementBase getJSFunction(final DataContext dataContext) {
    return getJSFunction(dataContext, false);
  }

  @Nullable
  public static JSPsiElementBase getJSFunction(final DataContext dataContext, final boolean allowJSFunctionExpression) {
    // Without a project the PSI document manager is unreachable, so nothing is returned even when
    // a PSI element is present.
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) return null;
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    // An explicitly selected element takes priority over the caret position.
    final JSPsiElementBase method = getJSFunction(element, allowJSFunctionExpression);
    if (method != null) return method;

    final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    if (editor == null) return null;

    final PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    // In an XML file the JavaScript is injected, so the caret offset must be read from the
    // injected editor window and looked up in the injected file; if the caret is not in injected
    // code, element keeps its earlier value and the final lookup repeats the one that already
    // failed.
    if (file instanceof XmlFile) {
      Editor injEditor = InjectedLanguageUtil.getEditorForInjectedLanguageNoCommit(editor, file);
      if (injEditor instanceof EditorWindow) {
        PsiFile injFile = ((EditorWindow)injEditor).getInjectedFile();
        int offset = injEditor.getCaretModel().getOffset();
        element = injFile.findElementAt(offset);
      }
    }
    else if (file instanceof JSFile) {
      int offset = editor.getCaretModel().getOffset();
      element = file.findElementAt(offset);
    }
    return getJSFunction(element, allowJSFunctionExpression);
  }

  @Nullable
  public static JSFunction getJSFunction(final JSCallExpression callExpression) {
    // Only a reference callee is resolved; a callee of any other expression kind, or a reference
    // resolving to something other than a function, gives null.
    final JSExpression methodExpression = callExpression.getMethodExpression();
    if (methodExpression instanceof JSReferenceExpression) {
      final PsiElement method = ((JSReferenceExpression)methodExpression).resolve();
      if (method instanceof JSFunction) {
        return (JSFunction)method;
      }
    }
    return null;
  }

  @Nullable
  public static PsiElement getJSFunctionOrClass(final JSCallExpression callExpression) {
    // Tolerates a null call and yields a function, a field initialized with a function expression,
    // or a class only for a new expression: new Foo() resolving to class Foo returns the class,
    // while Foo() does not.
    final JSExpression methodExpression = callExpression == null ? null : callExpression.getMethodExpression();
    if (methodExpression instanceof JSReferenceExpression) {
      final PsiElement psiElement = ((JSReferenceExpression)methodExpression).resolve();
      if (isAcceptableForFunctionHierarchy(psiElement) ||
          (psiElement instanceof JSClass && callExpression instanceof JSNewExpression)) {
        return psiElement;
      }
    }
    return null;
  }

  @Nullable
  private static JSPsiElementBase getJSFunction(final PsiElement psiElement, boolean allowJSFunctionExpression) {
    JSPsiElementBase method = null;
    // The search is non-strict, so the element itself counts, and the nearest of the listed types
    // wins: a caret inside the arguments of a call picks that call, and if the call does not
    // resolve to a function the result is null rather than the enclosing function.
    final JSElement jsElement = psiElement == null ? null : PsiTreeUtil.getNonStrictParentOfType(psiElement, JSCallExpression.class,
                                                                             JSFunction.class,
                                                                             JSDefinitionExpression.class,
                                                                             JSVariable.class,
                                                                             JSImplicitElement.class);
    if (jsElement instanceof JSCallExpression) {
      method = getJSFunction((JSCallExpression)jsElement);
    }
    else if (jsElement instanceof JSFunction) {
      method = (JSFunction)jsElement;
    }
    else if (jsElement instanceof JSDefinitionExpression) {
      method = (JSDefinitionExpression)jsElement;
    }
    else if (jsElement instanceof JSVariable) {
      method = (JSVariable)jsElement;
    }
    else if (jsElement instanceof JSImplicitElement && !((JSImplicitElement) jsElement).hasMinorImportance()) {
      method = (JSImplicitElement) jsElement;
    }

    // When function expressions are allowed and nothing was found, the original element itself is
    // accepted if it yields a qualified name to start a hierarchy search from.
    if (method == null && allowJSFunctionExpression && psiElement instanceof JSPsiElementBase) {
      final String qName = JSResolveUtil.getQNameToStartHierarchySearch((JSPsiElementBase)psiElement);
      if (qName != null) return (JSPsiElementBase)psiElement;
    }

    // With function expressions disallowed, a function expression found above becomes null instead
    // of being replaced by an outer element.
    return allowJSFunctionExpression ? method : method instanceof JSFunctionExpression ? null : method ;
  }

  public static boolean isAcceptableForFunctionHierarchy(@Nullable PsiElement candidate) {
    // A field qualifies only if its initializer is a function expression; any other variable is
    // rejected by the final instanceof check.
    if (candidate != null && candidate instanceof JSFieldVariable) {
      final JSExpression initializer = ((JSFieldVariable)candidate).getInitializer();
      return initializer instanceof JSFunctionExpression;
    }
    return candidate instanceof JSFunction;
  }

  @Nullable
  public static String getQName(@NotNull final JSPsiElementBase jsFunction) {
    return jsFunction.getQualifiedName();
  }

  /**
   * Broader than isAcceptableForFunctionHierarchy: every field variable passes, whatever its
   * initializer.
   */
  public static boolean isAcceptableMethodTreeElement(@Nullable final PsiElement enclosingElement) {
    return enclosingElement instanceof JSFunction ||
           enclosingElement instanceof JSFieldVariable;
  }
}
