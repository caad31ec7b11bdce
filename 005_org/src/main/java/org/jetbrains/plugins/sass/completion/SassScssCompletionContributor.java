package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.lang.ASTNode;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;
import org.jetbrains.plugins.scss.psi.SassScssAtRootQueryValue;
import org.jetbrains.plugins.scss.psi.SassScssInclude;

/**
 * Completion in Sass and SCSS: variables ($...), mixins after @include (+ in Sass), at-root query values, placeholder selectors
 * (after %), property names, and functions in values.
 */
public class SassScssCompletionContributor extends CompletionContributor {
  /**
   * The prefix changes on which the items are made again: a hyphen or underscore typed last, since an item's name follows the way the
   * prefix writes them.
   */
  public static final ElementPattern<String> RESTART_IDENTIFIER_COMPLETION_CONDITION = new ElementPattern<String>() {
    @Override
    public boolean accepts(Object o) {
      // A prefix ending in "-" or "_" matches, such as "font-". "font" does not match, nor does an
      // empty string or a non-string.
      return o instanceof String && (((String)o).endsWith("-") || ((String)o).endsWith("_"));
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
      // The context is ignored; only the prefix decides.
      return accepts(o);
    }
  };

  public SassScssCompletionContributor() {
    // Each provider runs only where its named condition holds for the element at the completion
    // position.
    extend(CompletionType.BASIC, place("at-root query value", e -> PsiTreeUtil.getParentOfType(e, SassScssAtRootQueryValue.class) != null),
           new AtRootQueryValueProvider());
    extend(CompletionType.BASIC, place("variable", e -> type(e) == SCSSTokenTypes.VARIABLE), new VariableNamesProvider());
    extend(CompletionType.BASIC, place("mixin name", e -> type(e) == SCSSTokenTypes.MIXIN && e.getParent() instanceof SassScssInclude),
           new MixinNamesProvider());
    // This matches a name right after "%", as in "%base".
    extend(CompletionType.BASIC, place("placeholder name", e -> type(e) == CssElementTypes.CSS_IDENT && type(e.getPrevSibling()) == CssElementTypes.CSS_PERCENT),
           new PlaceholderSelectorProvider());
    // Only a declaration's property name qualifies, not its values.
    extend(CompletionType.BASIC, place("property name", e -> e.getParent() instanceof CssDeclaration && ((CssDeclaration)e.getParent()).getPropertyNameElement() == e),
           new SassScssPropertyNamesCompletionProvider());
    // This matches an identifier or function token anywhere inside a value's term list.
    extend(CompletionType.BASIC, place("function name", e -> (type(e) == CssElementTypes.CSS_IDENT || type(e) == CssElementTypes.CSS_FUNCTION_TOKEN)
                                                             && PsiTreeUtil.getParentOfType(e, CssTermList.class) != null),
           new FunctionNamesProvider());
  }

  /**
   * A missing element or node gives null, so a condition such as a missing previous sibling fails
   * instead of throwing.
   */
  private static IElementType type(PsiElement element) {
    ASTNode node = element == null ? null : element.getNode();
    return node == null ? null : node.getElementType();
  }

  /**
   * The name labels the condition when the pattern is printed.
   */
  private static ElementPattern<PsiElement> place(@NotNull String name, @NotNull Predicate<PsiElement> condition) {
    return PlatformPatterns.psiElement().with(new PatternCondition<PsiElement>(name) {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        return condition.test(element);
      }
    });
  }
}
