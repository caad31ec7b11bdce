package org.jetbrains.plugins.scss;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

import icons.SassIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSFileType;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;

/**
 * Helpers of the Sass and SCSS support: the name rules (Sass takes hyphens and underscores in names as the same), the scopes
 * declarations are seen in, and the completion items of declarations.
 */
public final class SASSSCSSLangUtil {
  private SASSSCSSLangUtil() {
  }

  /** The normal form of a name: its hyphens as underscores, so that names Sass takes as the same are equal. */
  @NotNull
  public static String normalizeName(@NotNull String name) {
    // "font-size" and "font_size" both become "font_size"; the length never changes.
    return name.replace('-', '_');
  }

  /** True when Sass takes the names as the same: equal but for hyphens written as underscores or the other way round. */
  public static boolean nameEquals(@Nullable String name1, @Nullable String name2) {
    // A null name equals nothing, not even another null.
    return name1 != null && name2 != null && normalizeName(name1).equals(normalizeName(name2));
  }

  /** Where functions are looked for from the element: its resolving scope (this host ships no Sass standard library files). */
  @NotNull
  public static GlobalSearchScope searchScopeWithSassStdlib(@NotNull PsiElement element) {
    return CssUtil.getCompletionAndResolvingScopeForElement(element);
  }

  /** The scope narrowed to Sass and SCSS files. */
  @NotNull
  public static SearchScope restrictedBySassFilesScope(@NotNull SearchScope scope) {
    // A local scope is returned as it is, without narrowing.
    if (!(scope instanceof GlobalSearchScope)) return scope;
    GlobalSearchScope global = (GlobalSearchScope)scope;
    return global.intersectWith(new GlobalSearchScope(global.getProject()) {
      @Override
      public boolean contains(VirtualFile file) {
        return file.getFileType() == SASSFileType.SASS || file.getFileType() == SCSSFileType.SCSS;
      }

      @Override
      public String getDisplayName() {
        return "Sass and SCSS files";
      }
    });
  }

  /**
   * True when the declaration is seen from the position: one at the top level of a style sheet (or a global variable) is seen
   * everywhere, one inside a block only from inside that block.
   */
  public static boolean isVisibleDeclaration(@NotNull PsiElement declaration, @NotNull PsiElement position) {
    // A global variable is seen everywhere, even one declared inside a block.
    if (declaration instanceof SassScssVariableDeclaration && ((SassScssVariableDeclaration)declaration).isGlobal()) return true;
    PsiElement scope = declaration.getParent();
    // A declaration with no parent, or one directly in a ruleset list, style sheet or file, is top
    // level.
    if (scope == null || scope instanceof CssRulesetList || scope instanceof CssStylesheet || scope instanceof PsiFile) return true;
    // the position may be in a copy of the file (completion): it is compared with the original by offset
    PsiFile positionFile = CompletionUtil.getOriginalOrSelf(position.getContainingFile());
    // The declaration must be in the position's file, and the position must start inside the
    // declaration's enclosing element.
    return declaration.getContainingFile() == positionFile && scope.getTextRange().contains(position.getTextRange().getStartOffset());
  }

  /** Results for the declarations: those in files the context's style sheet imports are valid; without any, all of them, not valid. */
  @NotNull
  public static ResolveResult[] resolveWithImports(@NotNull Collection<? extends PsiElement> declarations, @NotNull PsiElement context) {
    Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(context.getContainingFile(), context, false);
    List<ResolveResult> imported = new ArrayList<>();
    List<ResolveResult> byNameOnly = new ArrayList<>();
    for (PsiElement declaration : declarations) {
      if (importedFiles.contains(declaration.getContainingFile().getVirtualFile())) imported.add(new PsiElementResolveResult(declaration, true));
      else byNameOnly.add(new PsiElementResolveResult(declaration, false));
    }
    // When any declaration is imported, the others are dropped. With none imported, all are
    // returned as not valid, so navigation still works; no declarations gives an empty array.
    return (imported.isEmpty() ? byNameOnly : imported).toArray(ResolveResult.EMPTY_ARRAY);
  }

  /**
   * Of several declarations of one name, the one in effect at the context: the last one declared before it in its own file (a later
   * declaration overrides an earlier one); null when none of them is there.
   */
  @Nullable
  public static ResolveResult filterOverridedResults(@NotNull Collection<ResolveResult> results, @NotNull PsiElement context) {
    PsiFile file = context.getContainingFile();
    int offset = context.getTextRange().getStartOffset();
    ResolveResult found = null;
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      // Declarations in other files, or starting after the context, are skipped.
      if (element == null || element.getContainingFile() != file || element.getTextRange().getStartOffset() > offset) continue;
      // Only the nearest earlier one is kept. With declarations at 10 and 40, a context at 50 gets
      // 40, one at 20 gets 10 and one at 5 gets null. Of two at the same offset, the first seen is
      // kept.
      if (found == null || element.getTextRange().getStartOffset() > found.getElement().getTextRange().getStartOffset()) found = result;
    }
    return found;
  }

  /**
   * The name of a property in a nested property block (font: { family: ... }) with the names of the enclosing nested properties
   * before it, each followed by a hyphen ("font-family").
   */
  @NotNull
  public static String restoreFullPropertyName(@NotNull String name, @Nullable PsiElement context) {
    // Walking outward prepends each enclosing property name. "c" under "b:" under "a:" gives
    // "b-c", then "a-b-c".
    for (PsiElement e = context; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      ASTNode node = e.getNode();
      if (node != null && node.getElementType() == SCSSElementTypes.SCSS_PROPERTY_RULESET) {
        ASTNode colon = node.findChildByType(CssElementTypes.CSS_COLON);
        // The property name is the trimmed text before the colon; without a colon it is "", giving
        // "-name".
        String propertyName = colon == null ? "" : e.getText().substring(0, colon.getStartOffset() - node.getStartOffset()).trim();
        name = propertyName + "-" + name;
      }
    }
    return name;
  }

  /** The name as typed so far: the part the prefix covers is written as in the prefix (hyphens or underscores), the rest as declared. */
  @NotNull
  private static String nameForPrefix(@NotNull String name, @NotNull String prefix) {
    // The prefix length check keeps substring in range, and normalization keeps lengths, so the
    // prefix lines up with the name. Name "font_size" with prefix "font-s" gives "font-size".
    if (prefix.length() <= name.length() && normalizeName(name).startsWith(normalizeName(prefix))) return prefix + name.substring(prefix.length());
    return name;
  }

  @Nullable
  private static String fileName(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getName();
  }

  /** The parameter list of a mixin or function declaration as written, or "" when it has none. */
  @NotNull
  private static String parametersText(@NotNull PsiElement declaration) {
    ASTNode node = declaration.getNode();
    ASTNode parameters = node == null ? null : node.findChildByType(SCSSElementTypes.PARAMETER_LIST);
    return parameters == null ? "" : parameters.getText();
  }

  @NotNull
  public static LookupElement createVariableLookupItem(@NotNull SassScssVariableDeclaration declaration, boolean validResult, @NotNull String prefix) {
    // The declared name has no '$', so the prefix is matched without it and the '$' is put back.
    String name = "$" + nameForPrefix(declaration.getName(), StringUtil.trimLeading(prefix, '$'));
    PsiElement value = declaration.getValue();
    // The value text follows a space in the tail; without a value there is no tail.
    return LookupElementBuilder.create(declaration, name).withIcon(AllIcons.Nodes.Variable)
      .withTailText(value != null ? " " + value.getText() : null).withTypeText(fileName(declaration)).withBoldness(validResult);
  }

  @NotNull
  public static LookupElement createMixinLookupItem(@NotNull SassScssMixinDeclaration declaration, boolean validResult, @NotNull String prefix) {
    // Bold marks a valid result, one from an imported file.
    return LookupElementBuilder.create(declaration, nameForPrefix(declaration.getName(), prefix)).withIcon(SassIcons.Mixin)
      .withTailText(parametersText(declaration)).withTypeText(fileName(declaration)).withBoldness(validResult);
  }

  @NotNull
  public static LookupElement createFunctionLookupItem(@NotNull SassScssFunctionDeclaration declaration, boolean validResult, @NotNull String prefix) {
    return LookupElementBuilder.create(declaration, nameForPrefix(declaration.getName(), prefix)).withIcon(AllIcons.Nodes.Function)
      .withTailText(parametersText(declaration)).withTypeText(fileName(declaration)).withBoldness(validResult);
  }

  /** An item for a function a Sass extension adds. */
  @NotNull
  public static LookupElement createCustomFunctionLookupItem(@NotNull SassExtensionFunctionInfo function, @NotNull String prefix) {
    // The item's object is the info itself, so items for infos that are equal are equal.
    return LookupElementBuilder.create(function, nameForPrefix(function.getName(), prefix)).withIcon(AllIcons.Nodes.Function)
      .withTailText(function.getParameters());
  }

  /** An item for a placeholder selector, standing for the element it is found in (the placeholder or a selector with '&amp;'). */
  @NotNull
  public static LookupElement createPlaceholderSelectorLookup(@NotNull SassScssPlaceholderSelector placeholder, @NotNull PsiElement element,
                                                              boolean validResult) {
    // The item stands for the element while showing the placeholder's name; no prefix matching is
    // done here.
    return LookupElementBuilder.create(element, placeholder.getName()).withIcon(placeholder.getIcon(0))
      .withTypeText(fileName(element)).withBoldness(validResult);
  }
}
