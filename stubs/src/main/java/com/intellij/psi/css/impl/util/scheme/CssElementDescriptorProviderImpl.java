// Stand-in for the host IDE's CSS plug-in: the CSS scheme's descriptor provider, for style sheets of CSS and its dialects. The
// host reads its scheme from the CSS specifications; this stand-in starts with the separator of comma-separated values
// ("comma-separator") and the common properties (CssElementDescriptorFactory2), each with the grammar of its value there (one
// element's forms, repeated as often as the grammar says) or the CSS-wide keywords, and takes further named values and property
// grammars through registerNamedValue and registerProperty.
package com.intellij.psi.css.impl.util.scheme;

import com.intellij.css.util.CssPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.descriptor.value.CssLeafValue;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CssElementDescriptorProviderImpl extends CssElementDescriptorProvider {
  private final Map<String, List<CssValueDescriptor>> myNamedValues = new ConcurrentHashMap<>();
  private final Map<String, List<CssPropertyDescriptor>> myProperties = new ConcurrentHashMap<>();
  private final CssValueValidator myValueValidator = new CssValueValidatorImpl();

  public CssElementDescriptorProviderImpl() {
    registerNamedValue("comma-separator", CssLeafValue.keyword(","));
    CssElementDescriptorFactory2 factory = CssElementDescriptorFactory2.getInstance();
    for (String name : factory.getPropertyNames()) registerProperty(name, propertyValue(factory.getPropertyValue(name)));
  }

  /** The descriptor of a grammar of CssElementDescriptorFactory2 (each element one of its forms or a CSS-wide keyword). */
  private static CssValueDescriptor propertyValue(@Nullable String grammar) {
    List<String> words = new ArrayList<>(Arrays.asList("inherit initial unset".split(" ")));
    int minOccur = 1, maxOccur = 1;
    if (grammar != null) words.addAll(Arrays.asList(grammar.split(" ")));
    String last = words.get(words.size() - 1);
    if (last.startsWith("{")) {
      words.remove(words.size() - 1);
      String[] occurs = last.substring(1, last.length() - 1).split(",");
      minOccur = Integer.parseInt(occurs[0]);
      maxOccur = occurs[1].equals("*") ? -1 : Integer.parseInt(occurs[1]);
    }
    List<CssLeafValue> forms = new ArrayList<>();
    for (String word : words) {
      forms.add(word.startsWith("<") ? CssLeafValue.of(CssLeafValue.Kind.valueOf(word.substring(1, word.length() - 1).toUpperCase()))
                                     : CssLeafValue.keyword(word));
    }
    return CssLeafValue.oneOf(forms, minOccur, maxOccur);
  }

  @Override
  public boolean isMyContext(@Nullable PsiElement context) { return CssPsiUtil.getStylesheetLanguage(context) != null; }

  @NotNull
  @Override
  public Collection<? extends CssValueDescriptor> getNamedValueDescriptors(@NotNull String name, @Nullable CssValueDescriptor parent) {
    List<CssValueDescriptor> result = new ArrayList<>();
    for (CssValueDescriptor descriptor : myNamedValues.getOrDefault(name, Collections.emptyList())) {
      result.add(CssValueDescriptorModificator.withParent(descriptor, parent));
    }
    return result;
  }

  /** Property names compare ignoring case. */
  @NotNull
  @Override
  public Collection<? extends CssPropertyDescriptor> findPropertyDescriptors(@NotNull String propertyName, @Nullable PsiElement context) {
    return new ArrayList<>(myProperties.getOrDefault(propertyName.toLowerCase(), Collections.emptyList()));
  }

  @NotNull
  @Override
  public CssValueValidator getValueValidator() { return myValueValidator; }

  /** Adds a descriptor to the named value (a name may have several, as alternatives). */
  public void registerNamedValue(@NotNull String name, @NotNull CssValueDescriptor descriptor) {
    myNamedValues.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>()).add(descriptor);
  }

  /** Adds a property with the grammar of its value. */
  public void registerProperty(@NotNull String propertyName, @NotNull CssValueDescriptor valueDescriptor) {
    String name = propertyName.toLowerCase();
    myProperties.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>()).add(new CssPropertyDescriptor() {
      @Override public String getPropertyName() { return name; }
      @Override public CssValueDescriptor getValueDescriptor() { return valueDescriptor; }
    });
  }

  @NotNull
  @Override
  public Collection<? extends CssPropertyDescriptor> getAllPropertyDescriptors(@Nullable PsiElement context) {
    List<CssPropertyDescriptor> result = new ArrayList<>();
    for (List<CssPropertyDescriptor> descriptors : myProperties.values()) result.addAll(descriptors);
    return result;
  }
}
