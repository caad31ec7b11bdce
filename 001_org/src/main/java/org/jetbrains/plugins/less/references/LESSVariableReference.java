/*
 * Resolves a LESS variable usage to the declarations it can refer to, caching each reference's
 * results through the platform resolve cache. The lookup queries the variable index by name, skips
 * the enclosing declaration and invisible ones, and splits hits into declarations from imported
 * files (valid) and all others (a name-only fallback). Inside a mixin the name "arguments" also
 * resolves to a mixin parameter list, and inside an "each" call the names index, key and value can
 * resolve to the usage itself. With several valid hits and complete code, LessLangUtil may narrow
 * them to one.
 */
package org.jetbrains.plugins.less.references;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.LessLangUtil;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;
import org.jetbrains.plugins.less.psi.impl.LESSVariableImpl;
import org.jetbrains.plugins.less.psi.impl.LessParameterList;
import org.jetbrains.plugins.less.psi.stubs.LessVariableIndex;

public class LESSVariableReference extends PsiPolyVariantReferenceBase<LESSVariableImpl> {
  @NonNls private static final String ARGUMENTS_VARIABLE_NAME = "arguments";

  public LESSVariableReference(LESSVariableImpl lessVariable) {
    super(lessVariable);
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // innerResolve runs through MY_RESOLVER only when the cache has no entry for this reference
    // and incompleteCode flag.
    return ResolveCache.getInstance(myElement.getProject()).resolveWithCaching(this, MY_RESOLVER, true, incompleteCode);
  }

  private static final ResolveCache.PolyVariantResolver<LESSVariableReference> MY_RESOLVER =
    (reference, incompleteCode) -> reference.innerResolve(incompleteCode);

  public ResolveResult[] innerResolve(boolean incompleteCode) {
    String variableName = myElement.getName();

    LESSVariableDeclaration originalParentDeclaration = getParentVariableDeclaration();
    // A variable that is the name of a declaration resolves only to that declaration;
    // getParentVariableDeclaration maps completion copies back to the original so the target lies
    // in the real file.
    if (originalParentDeclaration != null && myElement.getParent() instanceof LESSVariableDeclaration) {
      return new ResolveResult[]{
        new PsiElementResolveResult(originalParentDeclaration, true)
      };
    }

    // Looked up before the index scan but only used afterwards for the "arguments" case.
    final LESSMixin mixin = PsiTreeUtil.getParentOfType(myElement, LESSMixin.class);

    final Collection<ResolveResult> result = Lists.newLinkedList();
    final Collection<ResolveResult> resultResolvedByNameOnly = Lists.newLinkedList();
    GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(myElement);
    LessParameterList argumentList = PsiTreeUtil.getParentOfType(myElement, LessParameterList.class);
    final Set<VirtualFile> importedFiles = CssUtil.getImportedFiles(myElement.getContainingFile(), myElement, false);
    LessVariableIndex.process(variableName, myElement.getProject(), scope, processed -> {
      LESSVariableDeclaration declaration = processed;
      // Skipping the enclosing declaration keeps a usage such as the value in "@a: @a + 1" from
      // resolving to its own declaration.
      if (originalParentDeclaration == declaration) {
        return true;
      }
      if (!LessLangUtil.isVisibleDeclaration(declaration, myElement)) {
        return true;
      }
      // declarations from files that are not imported only count as a fallback
      boolean validResult = importedFiles.contains(declaration.getContainingFile().getVirtualFile());
      PsiElementResolveResult resolveResult = new PsiElementResolveResult(declaration, validResult);
      if (validResult) {
        result.add(resolveResult);
      } else {
        resultResolvedByNameOnly.add(resolveResult);
      }
      return true;
    });

    // Outside any parameter list, "arguments" points at this mixin's parameters; inside one, the
    // search moves to the next enclosing mixin instead.
    if (ARGUMENTS_VARIABLE_NAME.equals(variableName) && mixin != null) {
      if (argumentList == null) {
        LESSMixin lessMixin = mixin;
        addReferenceToAllMixinArguments(result, lessMixin);
      } else {
        LESSMixin parentMixin = PsiTreeUtil.getParentOfType(mixin, LESSMixin.class);
        if (parentMixin != null) {
          addReferenceToAllMixinArguments(result, parentMixin);
        }
      }
    }

    // Fallbacks are used only when no valid result exists, so a visible imported declaration
    // always hides name-only matches from other files.
    if (result.isEmpty()) {
      // These loop names resolve to the usage itself, and only while every index hit came from
      // files that are not imported.
      if ((variableName.equals("index") || variableName.equals("key") || variableName.equals("value")) && isInsideEachFunction(getElement())) {
        return new ResolveResult[]{new PsiElementResolveResult(getElement())};
      }
      // May return an empty array when nothing matched by name either.
      return resultResolvedByNameOnly.toArray(ResolveResult.EMPTY_ARRAY);
    } else if (!incompleteCode && result.size() > 1) {
      final ResolveResult singleResult = LessLangUtil.filterOverridedResults(result, myElement);
      if (singleResult != null) {
        return new ResolveResult[]{singleResult};
      }
    }
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }
  private static boolean isInsideEachFunction(LESSVariableImpl element) {
    // Walks outward through every enclosing CSS function, so a usage nested in another call inside
    // each(...) still counts.
    for(CssFunction function = PsiTreeUtil.getParentOfType(element, CssFunction.class); function != null; function = PsiTreeUtil.getParentOfType(function, CssFunction.class)) {
      if ("each".equals(function.getName())) return true;
    }
    return false;
  }

  /**
   * Adds the mixin's parameter list as a valid target, or nothing if the mixin has no parameter
   * list.
   */
  private static void addReferenceToAllMixinArguments(Collection<ResolveResult> result, LESSMixin mixin) {
    LessParameterList argumentListOfParentMixin = mixin.getParameterListElement();
    if (argumentListOfParentMixin != null) {
      result.add(new PsiElementResolveResult(argumentListOfParentMixin, true));
    }
  }

  @Nullable
  private LESSVariableDeclaration getParentVariableDeclaration() {
    LESSVariableDeclaration parentDeclaration = PsiTreeUtil.getParentOfType(myElement, LESSVariableDeclaration.class);
    return parentDeclaration != null ? CompletionUtil.getOriginalElement(parentDeclaration) : null;
  }

  protected TextRange calculateDefaultRangeInElement() {
    String name = myElement.getName();
    // Covers the last name.length characters of the element text; for example, text "@color" with
    // name "color" gives the range 1 to 6. An empty name gives an empty range.
    return name.length() > 0? new TextRange(myElement.getTextLength() - name.length(), myElement.getTextLength()) : TextRange.EMPTY_RANGE;
  }

  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    return myElement.setName(newElementName);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Restricting to declarations keeps parameter lists and self-resolved loop names from counting
    // as targets.
    return element instanceof LESSVariableDeclaration && super.isReferenceTo(element);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LESSVariableReference that = (LESSVariableReference) o;

    // Equality uses the element and the range, matching the fields combined in hashCode.
    if (!myElement.equals(that.myElement)) return false;
    if (!getRangeInElement().equals(that.getRangeInElement())) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myElement != null ? myElement.hashCode() : 0;
    result = 31 * result + getRangeInElement().hashCode();
    return result;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    // This reference offers no completion variants.
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }
}
