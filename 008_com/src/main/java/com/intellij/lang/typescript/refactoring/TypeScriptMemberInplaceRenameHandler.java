/*
 * Decides when a TypeScript symbol can be renamed in place in the editor, and supplies the renamer
 * that does it. isAvailable requires four things: a TypeScript file, a TypeScript token at or just
 * before the caret outside forbidden contexts, an element accepted by elementIsAcceptable, and
 * in-place renaming enabled in the editor settings. The renamer from createMemberRenamer filters
 * references through JSDefaultRenameProcessor and starts in-place renaming only when
 * checkNeedInplace allows it. It also trims the quotes from string-literal property names.
 */
package com.intellij.lang.typescript.refactoring;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSDefaultRenameProcessor;
import com.intellij.lang.javascript.refactoring.JSGetterSetterRenameUtil;
import com.intellij.lang.javascript.refactoring.rename.JSInplaceRenameHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenameHandler;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptMemberInplaceRenameHandler extends MemberInplaceRenameHandler {
  protected boolean isAvailable(@Nullable PsiElement element, @NotNull Editor editor, @NotNull PsiFile file) {
    if (!(file instanceof JSFile) || element == null || !DialectDetector.isTypeScript(file)) {
      return false;
    }

    // look at the caret, falling back to the character before it
    PsiElement context = file.findElementAt(editor.getCaretModel().getOffset());
    // The fallback applies only when the caret is past the start of the file, so offset - 1 is
    // never negative.
    if (context == null && editor.getCaretModel().getOffset() > 0) {
      context = file.findElementAt(editor.getCaretModel().getOffset() - 1);
    }

    final boolean isTypeScriptContext = context != null && DialectDetector.isTypeScript(context);
    if (!isTypeScriptContext) {
      return false;
    }

    // The forbidden-context test looks at the parent of the token at the caret, not at the element
    // being renamed.
    if (JSInplaceRenameHandler.isForbiddenContextForInplace(context.getParent())) {
      return false;
    }

    if (elementIsAcceptable(element)) {
      // An acceptable element still gets in-place rename only if the editor's variable in-place
      // rename setting is on.
      return editor.getSettings().isVariableInplaceRenameEnabled();
    }
    return false;
  }

  /**
   * Fields with accessors, getter/setter functions and constructors are rejected first, so they
   * never pass even when they would also count as members or fields. After that it accepts named
   * classes or interfaces and TypeScript variables and functions whose use scope is not a
   * LocalSearchScope. It also accepts members, import/export aliases, imported bindings, fields,
   * import statements and internal modules.
   */
  private static boolean elementIsAcceptable(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    if (JSGetterSetterRenameUtil.isFieldWithAccessors(element) || JSGetterSetterRenameUtil.isGetterSetterFunction(element)) {
      return false;
    }
    if (element instanceof JSFunction && ((JSFunction)element).isConstructor()) {
      return false;
    }
    return isClassOrInterfaceWithName(element) ||
           element instanceof TypeScriptVariable && !(element.getUseScope() instanceof LocalSearchScope) ||
           element instanceof TypeScriptFunction && !(element.getUseScope() instanceof LocalSearchScope) ||
           JSUtils.isMember(element) ||
           element instanceof ES6ImportExportSpecifierAlias || element instanceof ES6ImportedBinding ||
           element instanceof JSField ||
           element instanceof TypeScriptImportStatement ||
           element instanceof TypeScriptModule && ((TypeScriptModule) element).isInternal();
  }

  /**
   * A JSClass whose getName() is null is rejected here.
   */
  private static boolean isClassOrInterfaceWithName(@NotNull PsiElement element) {
    return element instanceof JSClass && ((JSClass)element).getName() != null;
  }

  @NotNull
  @Override
  protected MemberInplaceRenamer createMemberRenamer(@NotNull final PsiElement substituted,
                                                     @NotNull PsiNameIdentifierOwner originalElement,
                                                     @NotNull Editor editor) {
    MemberInplaceRenamer renamer = new MemberInplaceRenamer(originalElement, substituted, editor) {
      @Override
      protected boolean acceptReference(PsiReference reference) {
        return JSDefaultRenameProcessor.acceptReference(reference, false, true, substituted);
      }

      @Override
      public boolean performInplaceRename() {
        // When checkNeedInplace returns false, the super call is skipped and false is returned, so
        // no in-place session starts.
        return checkNeedInplace() && super.performInplaceRename();

      }

      // Returns true at once when JS references are not searched for substituted or when its use
      // scope is local. For a named element with a global scope, a name-based cost estimate
      // short-cuts the work: too many occurrences gives false, zero occurrences gives true. In
      // every other case it runs a real reference search over the scope and returns true only when
      // no reference at all is found.
      private boolean checkNeedInplace() {
        if (!JSDefaultRenameProcessor.getSearchJavaScriptReferences(substituted)) return true;
        if (substituted.getUseScope() instanceof LocalSearchScope) return true;

        final SearchScope scope = JSDefaultRenameProcessor.getScope(substituted, JSDefaultRenameProcessor.ReferencesType.JS);

        if (substituted instanceof JSNamedElement && scope instanceof GlobalSearchScope) {
          String name = ((JSNamedElement)substituted).getName();

          if (name != null) {
            final PsiSearchHelper.SearchCostResult cheapEnough = PsiSearchHelper.getInstance(substituted.getProject())
                                                                .isCheapEnoughToSearch(name, (GlobalSearchScope)scope, substituted.getContainingFile(), null);

            if (cheapEnough == PsiSearchHelper.SearchCostResult.TOO_MANY_OCCURRENCES) return false;
            if (cheapEnough == PsiSearchHelper.SearchCostResult.ZERO_OCCURRENCES) return true;
          }
        }
        // findFirst stops at the first hit, so the search ends as soon as a single reference rules
        // out in-place renaming.
        return ReferencesSearch.search(substituted, scope).findFirst() == null;

      }

      @NotNull
      @Override
      protected TextRange getRangeToRename(@NotNull PsiElement element) {
        // A quoted property name in a record type, such as 'foo-bar' with text length 9, gets the
        // range 1..8, so only foo-bar is edited and the quotes stay. Other string literals and all
        // other tokens use the default range.
        if (element.getNode().getElementType() == JSTokenTypes.STRING_LITERAL) {
          if (element.getParent() instanceof JSRecordType.PropertySignature) {
            return new TextRange(1, element.getTextLength() - 1);
          }

          return super.getRangeToRename(element);
        }
        return super.getRangeToRename(element);
      }
    };
    return renamer;
  }
}
