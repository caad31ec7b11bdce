/*
 * Feeds Sass and SCSS placeholder selectors, variables, mixins and functions from stub indices
 * into Go to Symbol. processNames reports every indexed name with extra spellings, and
 * processElementsWithName maps a chosen spelling back to index lookups by its prefix. Both stop as
 * soon as the given processor returns false. The array-returning lookup methods return empty
 * arrays, so results from this class flow through the two processing methods.
 */
package org.jetbrains.plugins.sass;

import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.GotoClassContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.stubs.SassScssMixinIndex;
import org.jetbrains.plugins.scss.psi.stubs.ScssFunctionsIndex;
import org.jetbrains.plugins.scss.psi.stubs.ScssPlaceholderSelectorIndex;
import org.jetbrains.plugins.scss.psi.stubs.ScssVariablesIndex;

public class SassScssGotoSymbolContributor implements ChooseByNameContributorEx, GotoClassContributor {
  public void processNames(@NotNull final Processor<String> processor, @NotNull final GlobalSearchScope scope, @Nullable final IdFilter filter) {
    // names with underscores are also reported in their dashed form
    Processor<String> p = s ->
      StringUtil.containsChar(s, '_') ? (processor.process(s) && processor.process(s.replace('_', '-'))) : processor.process(s);
    // Placeholders use the raw processor, so they get no dashed form: key foo yields foo, then
    // %foo.
    StubIndex.getInstance().processAllKeys(ScssPlaceholderSelectorIndex.KEY, s -> processor.process(s) && processor.process("%" + s), scope, filter);
    // Variables go through p twice, so key my_var yields my_var, my-var, $my_var and $my-var in
    // that order.
    StubIndex.getInstance().processAllKeys(ScssVariablesIndex.KEY, s -> p.process(s) && p.process("$" + s), scope, filter);
    // Mixin and function names get no prefix, only the underscore-to-dash variant.
    StubIndex.getInstance().processAllKeys(SassScssMixinIndex.KEY, p, scope, filter);
    StubIndex.getInstance().processAllKeys(ScssFunctionsIndex.KEY, p, scope, filter);
  }

  public void processElementsWithName(@NotNull final String name, @NotNull final Processor<NavigationItem> processor, @NotNull final FindSymbolParameters parameters) {
    // only global variables are passed on
    Processor<SassScssVariableDeclaration> variablesProcessor = declaration -> !declaration.isGlobal() || processor.process(declaration);

    if (StringUtil.startsWithChar(name, '%')) {
      // The leading % is stripped before the lookup, so %foo searches placeholder key foo. The raw
      // cast lets the NavigationItem processor pass as the index's element processor.
      ScssPlaceholderSelectorIndex.process(name.substring(1), parameters.getProject(), parameters.getSearchScope(), (Processor<? super SassScssPlaceholderSelector>)(Processor)processor);
    } else if (StringUtil.startsWithChar(name, '$')) {
      ScssVariablesIndex.process(name.substring(1), parameters.getProject(), parameters.getSearchScope(), variablesProcessor);
    } else {
      // A name without % or $ is looked up in all four indices with the same text.
      ScssPlaceholderSelectorIndex.process(name, parameters.getProject(), parameters.getSearchScope(), (Processor<? super SassScssPlaceholderSelector>)(Processor)processor);
      ScssVariablesIndex.process(name, parameters.getProject(), parameters.getSearchScope(), variablesProcessor);
      SassScssMixinIndex.process(name, parameters.getProject(), parameters.getSearchScope(), (Processor<? super SassScssMixinDeclaration>)(Processor)processor);
      ScssFunctionsIndex.process(name, parameters.getProject(), parameters.getSearchScope(), (Processor<? super SassScssFunctionDeclaration>)(Processor)processor);
    }
  }

  @NotNull
  public String[] getNames(Project project, boolean includeNonProjectItems) {
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  @NotNull
  public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) { return NavigationItem.EMPTY_NAVIGATION_ITEM_ARRAY; }

  @Nullable
  public String getQualifiedName(NavigationItem item) {
    // Only variables get a qualified name: a $ followed by the item's string form.
    if (item instanceof SassScssVariableDeclaration) return "$" + item;
    return null;
  }

  @Nullable
  public String getQualifiedNameSeparator() {
    return null;
  }
}
