/*
 * Feeds LESS mixins and variables into the IDE's symbol and class navigation popups from the stub
 * indexes, so no file needs parsing. processNames offers each index key in the forms a user may
 * type, and processElementsWithName turns a typed name back into index lookups with the matching
 * prefix. Mixin keys carry their leading '.' or '#', while variable keys are stored without '@',
 * so the two paths add or strip prefixes in opposite ways. Only regular mixins and global
 * variables reach the caller; other matches are skipped while the search continues.
 */
package org.jetbrains.plugins.less;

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
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;
import org.jetbrains.plugins.less.psi.impl.LESSRegularMixin;
import org.jetbrains.plugins.less.psi.stubs.LessMixinIndex;
import org.jetbrains.plugins.less.psi.stubs.LessVariableIndex;

public class LessGotoSymbolContributor implements ChooseByNameContributorEx, GotoClassContributor {

  @Override
  public void processNames(@NotNull final Processor<String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
    // Each mixin key is offered as stored and, when it starts with '.' or '#', also without that
    // character, e.g. '.button' yields '.button' and then 'button'; the lambda returns true only
    // when the processor accepts both forms, so any other key ends the key walk after it is
    // offered.
    StubIndex.getInstance().processAllKeys(LessMixinIndex.KEY, name -> {
      if (processor.process(name)) {
        if (StringUtil.startsWithChar(name, '.') || StringUtil.startsWithChar(name, '#')) {
          return processor.process(name.substring(1));
        }
      }
      return false;
    }, scope, filter);

    // A variable key such as 'color' is offered as 'color' and then '@color'; the && stops at the
    // first rejection.
    StubIndex.getInstance().processAllKeys(LessVariableIndex.KEY, s -> processor.process(s) && processor.process("@" + s), scope, filter);
  }

  @Override
  public void processElementsWithName(@NotNull String name, @NotNull final Processor<NavigationItem> processor, @NotNull FindSymbolParameters parameters) {
    // Each predicate returns true for a filtered-out declaration, so the index walk continues past
    // it instead of stopping.
    if (StringUtil.startsWithChar(name, '.') || StringUtil.startsWithChar(name, '#')) {
      LessMixinIndex.process(name, parameters.getProject(), parameters.getSearchScope(),
                             mixinDeclaration -> !(mixinDeclaration instanceof LESSRegularMixin) || processor.process(mixinDeclaration));
    }
    else if (StringUtil.startsWithChar(name, '@')) {
      LessVariableIndex.process(name.substring(1), parameters.getProject(), parameters.getSearchScope(),
                                declaration -> !declaration.isGlobal() || processor.process(declaration));
    }
    else {
      // A bare name such as 'btn' is tried as '.btn', then '#btn', then the variable 'btn'; every
      // lookup runs even if the processor stopped an earlier one, because the results are not
      // checked.
      LessMixinIndex.process("." + name, parameters.getProject(), parameters.getSearchScope(),
                             mixinDeclaration -> !(mixinDeclaration instanceof LESSRegularMixin) || processor.process(mixinDeclaration));
      LessMixinIndex.process("#" + name, parameters.getProject(), parameters.getSearchScope(),
                             primitiveMixinDeclaration -> !(primitiveMixinDeclaration instanceof LESSRegularMixin) || processor.process(primitiveMixinDeclaration));
      LessVariableIndex.process(name, parameters.getProject(), parameters.getSearchScope(),
                                variableDeclaration -> !variableDeclaration.isGlobal() || processor.process(variableDeclaration));
    }
  }

  @NotNull
  @Override
  public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    // Names and items are supplied only through the two processing methods above; these
    // array-based entry points return empty arrays.
    return NavigationItem.EMPTY_NAVIGATION_ITEM_ARRAY;
  }

  @NotNull
  @Override
  public String[] getNames(Project project, boolean includeNonProjectItems) {
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  @Nullable
  @Override
  public String getQualifiedName(NavigationItem item) {
    // Variables are shown qualified with '@'; every other item, including mixins, gets no
    // qualified name.
    return item instanceof LESSVariableDeclaration ? "@" + item.getName() : null;
  }

  @Nullable
  @Override
  public String getQualifiedNameSeparator() {
    return null;
  }
}
