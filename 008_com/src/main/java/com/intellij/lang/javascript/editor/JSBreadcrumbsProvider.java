/*
 * Builds editor breadcrumbs for JavaScript and TypeScript. acceptElement picks the ancestors
 * shown: XML literals, switch statements, and qualified-named elements other than expressions that
 * initialize another named element. getParent matches this by stepping from such an expression to
 * its definition expression. getElementInfo builds each label, and getElementTooltip adds a
 * tooltip only for XML literals. getContextActions offers one action that copies the element's
 * qualified name.
 */
package com.intellij.lang.javascript.editor;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.findUsages.JSQualifiedNameProvider;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.presentable.JSFormatUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlTag;
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider;
import com.intellij.xml.breadcrumbs.XmlLanguageBreadcrumbsInfoProvider;

import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSBreadcrumbsProvider implements BreadcrumbsProvider {
  @Override
  public Language[] getLanguages() {
    return new Language[]{JavascriptLanguage.INSTANCE, JavaScriptSupportLoader.TYPESCRIPT};
  }

  @Override
  public boolean acceptElement(@NotNull PsiElement element) {
    if (element instanceof JSXmlLiteralExpression) return true;
    if (element instanceof JSSwitchStatement) return true;
    if (!(element instanceof JSQualifiedNamedElement)) return false;
    // When getInitializedElement finds a named element for this expression, the expression is
    // skipped so that only that element appears as the crumb.
    if (element instanceof JSExpression) {
      final JSQualifiedNamedElement assignedTo = JSPsiImplUtils.getInitializedElement((JSExpression)element);
      if (assignedTo != null) return false;
    }
    return true;
  }

  @NotNull
  @Override
  public String getElementInfo(@NotNull PsiElement element) {
    if (element instanceof JSXmlLiteralExpression) {
      return XmlLanguageBreadcrumbsInfoProvider.getInfo(element);
    }
    if (element instanceof JSSwitchStatement) {
      final JSExpression expression = ((JSSwitchStatement)element).getSwitchExpression();
      // The switch expression text is shortened by StringUtil.trimLog to 20 characters. When there
      // is no switch expression, the label reads `switch (...)`.
      final String expr = expression != null ? StringUtil.trimLog(expression.getText(), 20) : "...";
      return "switch (" + expr + ")";
    }
    // An anonymous function passed as a call argument is labelled after the callee's reference
    // name. For `arr.forEach(function () {})`, the bundle message receives "forEach".
    if (element instanceof JSFunctionExpression &&
        ((JSFunctionExpression)element).getName() == null) {
      final PsiElement parent = element.getParent();
      if (parent instanceof JSArgumentList) {
        final PsiElement callExpr = parent.getParent();
        if (callExpr instanceof JSCallExpression) {
          final JSExpression ownerExpr = ((JSCallExpression)callExpr).getMethodExpression();
          if (ownerExpr instanceof JSReferenceExpression) {
            final String name = ((JSReferenceExpression)ownerExpr).getReferenceName();
            if (name != null) {
              return JSBundle.message("js.breadcrumbs.callback.for", name);
            }
          }
        }
      }
    }
    StringBuilder sb = new StringBuilder();
    String name = null;
    // A definition uses its qualified name, except for the `this.x` form, which falls back to the
    // plain name below. `this.count = 0` shows "count", while `ns.count = 0` uses the qualified
    // name.
    if (element instanceof JSDefinitionExpression) {
      JSExpression expression = ((JSDefinitionExpression)element).getExpression();
      if (!(expression instanceof JSReferenceExpression) || !(((JSReferenceExpression)expression).getQualifier() instanceof JSThisExpression)) {
        name = ((JSDefinitionExpression)element).getQualifiedName();
      }
    }
    if (name == null) {
      name = ((JSQualifiedNamedElement)element).getName();
    }
    // Only undotted names and names starting with "[Symbol." pass through
    // handleSpecialPropertyNames, using '"' as the quote character. Dotted qualified names are
    // shown unchanged.
    if (name != null && (name.startsWith("[Symbol.") || name.indexOf('.') == -1)) {
      name = JSSymbolUtil.handleSpecialPropertyNames(name, '"');
    }
    sb.append(name == null ? JSFormatUtil.ANONYMOUS_ELEMENT_PRESENTATION : name);
    // Functions, and elements initialized with a function, get "()" appended; for example `var
    // init = function(){}` shows "init()". `&&` binds tighter than `||`, so the initializer test
    // applies only to JSInitializerOwner.
    if (element instanceof JSFunction || element instanceof JSInitializerOwner && ((JSInitializerOwner)element).getInitializer() instanceof JSFunction) {
      sb.append("()");
    }
    return sb.toString();
  }

  @Nullable
  @Override
  public String getElementTooltip(@NotNull PsiElement element) {
    return element instanceof JSXmlLiteralExpression
           ? XmlLanguageBreadcrumbsInfoProvider.getTooltip((XmlTag)element)
           : null;
  }

  @Nullable
  @Override
  public PsiElement getParent(@NotNull PsiElement element) {
    // This pairs with acceptElement. An initializing expression's parent becomes its definition
    // expression, so the chain reaches the crumb that stands for it.
    if (element instanceof JSExpression) {
      JSQualifiedNamedElement initializedElement = JSPsiImplUtils.getInitializedElement((JSExpression)element);
      if (initializedElement instanceof JSDefinitionExpression) return initializedElement;
    }
    return element.getParent();
  }

  @NotNull
  @Override
  public List<? extends Action> getContextActions(@NotNull PsiElement element) {
    return Collections.singletonList(new AbstractAction(JSBundle.message("js.copy.qualified.to.clipboard")) {
      @NotNull
      private PsiElement evaluateElement(@NotNull PsiElement element) {
        // For an XML literal, the copied name is that of the element its reference resolves to.
        // When nothing resolves, the literal itself is used.
        if (element instanceof JSXmlLiteralExpression) {
          PsiReference reference = element.getReference();
          if (reference != null) {
            PsiElement resolve = reference.resolve();
            if (resolve != null) return resolve;
          }
        }
        return element;
      }
      @Override
      public boolean isEnabled() {
        // The action is disabled in dumb mode and whenever no qualified name can be computed.
        return !DumbService.isDumb(element.getProject()) && new JSQualifiedNameProvider().getQualifiedName(evaluateElement(element)) != null;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        // The name is computed again when the action runs, and nothing is copied if it is now
        // null.
        final String qName = new JSQualifiedNameProvider().getQualifiedName(evaluateElement(element));
        if (qName != null) {
          CopyPasteManager.getInstance().setContents(new StringSelection(qName));
        }
      }
    });
  }
}
