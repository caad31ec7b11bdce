// Stand-in for the host IDE's platform: per-language extensions: the beans of an extension point (language="ID" implementationClass=...),
// looked up for a language, then its base languages, then any language.
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LanguageExtension<T> {
  private final ExtensionPointName<Object> myEpName;
  private final T myDefaultImplementation;
  private final Map<String, List<T>> myExplicit = new ConcurrentHashMap<>();

  public LanguageExtension(String epName) { this(epName, null); }

  public LanguageExtension(String epName, T defaultImplementation) {
    myEpName = ExtensionPointName.create(epName);
    myDefaultImplementation = defaultImplementation;
  }

  public String getName() { return myEpName.getName(); }

  public T forLanguage(Language language) {
    List<T> all = allForLanguage(language);
    return all.isEmpty() ? myDefaultImplementation : all.get(0);
  }

  /** Every extension for the language, its base languages and any language, most specific first. */
  public List<T> allForLanguage(Language language) {
    List<T> result = new ArrayList<>();
    for (Language l = language; l != null; l = l.getBaseLanguage()) result.addAll(forKey(l));
    if (language != Language.ANY) result.addAll(forKey(Language.ANY));
    return result;
  }

  /** The extensions registered for exactly this language. */
  public List<T> forKey(Language language) {
    List<T> result = new ArrayList<>(myExplicit.getOrDefault(language.getID(), List.of()));
    result.addAll(KeyedLazyInstances.forKey(myEpName.getExtensionList(), language.getID(), getName()));
    return result;
  }

  /** The one extension registered for exactly this language (not its base languages), or null. */
  public T findSingle(Language language) {
    List<T> all = forKey(language);
    return all.isEmpty() ? null : all.get(0);
  }

  public void addExplicitExtension(Language language, T extension) {
    myExplicit.computeIfAbsent(language.getID(), k -> new CopyOnWriteArrayList<>()).add(extension);
  }
}
