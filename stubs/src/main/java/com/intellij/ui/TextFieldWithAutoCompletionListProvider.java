// Stand-in for the host IDE's platform: the items a text field with completion offers, and how each is shown.
package com.intellij.ui;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrefixMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

public abstract class TextFieldWithAutoCompletionListProvider<T> implements Comparator<T> {
  protected Collection<T> myVariants;

  protected TextFieldWithAutoCompletionListProvider(Collection<T> variants) {
    myVariants = variants;
  }

  /** The items that complete the prefix, in order. */
  public Collection<T> getItems(String prefix, boolean cached, CompletionParameters parameters) {
    PrefixMatcher matcher = createPrefixMatcher(prefix);
    List<T> items = new ArrayList<>();
    for (T item : myVariants) {
      if (matcher == null || matcher.prefixMatches(getLookupString(item))) items.add(item);
    }
    items.sort(this);
    return items;
  }

  /** The matcher of a prefix (none for no prefix). */
  public PrefixMatcher createPrefixMatcher(String prefix) {
    return prefix == null ? null : new PlainPrefixMatcher(prefix);
  }

  protected Icon getIcon(T item) {
    return null;
  }

  protected abstract String getLookupString(T item);

  protected String getTailText(T item) {
    return null;
  }

  protected String getTypeText(T item) {
    return null;
  }

  /** Orders the items by their lookup strings. */
  @Override
  public int compare(T item1, T item2) {
    return getLookupString(item1).compareToIgnoreCase(getLookupString(item2));
  }

  /** The lookup element shown for the item. */
  public com.intellij.codeInsight.lookup.LookupElementBuilder createLookupBuilder(T item) {
    // Type text is left out in this stub, unlike the platform's builder, which also adds
    // getTypeText.
    return com.intellij.codeInsight.lookup.LookupElementBuilder.create(item, getLookupString(item)).withIcon(getIcon(item))
      .withTailText(getTailText(item), true);
  }
}
