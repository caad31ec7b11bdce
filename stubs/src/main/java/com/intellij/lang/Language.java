// Stand-in for the host IDE's platform: a language, registered by its id when created.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language extends UserDataHolderBase {
  private static final Map<String, Language> ourRegisteredIDs = new ConcurrentHashMap<>();
  private static final Map<Class<? extends Language>, Language> ourRegisteredLanguages = new ConcurrentHashMap<>();

  /** Any language: extensions registered for it apply to every language. */
  public static final Language ANY = new Language("") { };

  private final Language myBaseLanguage;
  private final String myID;

  protected Language(String id) { this((Language)null, id); }

  protected Language(String id, String... mimeTypes) { this((Language)null, id, mimeTypes); }

  protected Language(Language baseLanguage, String id, String... mimeTypes) {
    myBaseLanguage = baseLanguage;
    myID = id;
    Language old = ourRegisteredIDs.putIfAbsent(id, this);
    if (old != null && old.getClass() == getClass()) throw new IllegalStateException("Language '" + id + "' is already registered");
    ourRegisteredLanguages.putIfAbsent(getClass(), this);
  }

  /** The language registered under the id, or null. */
  public static Language findLanguageByID(String id) { return id == null ? null : ourRegisteredIDs.get(id); }

  /** Every language made so far. */
  public static java.util.Collection<Language> getRegisteredLanguages() { return java.util.Collections.unmodifiableCollection(ourRegisteredIDs.values()); }

  public String getID() { return myID; }
  public String getDisplayName() { return myID; }
  public Language getBaseLanguage() { return myBaseLanguage; }

  public final boolean is(Language another) { return this == another; }

  public final boolean isKindOf(Language another) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) if (l.is(another)) return true;
    return false;
  }

  public LanguageFileType getAssociatedFileType() { return FileTypeManager.getInstance().findFileTypeByLanguage(this); }

  @Override
  public String toString() { return "Language: " + myID; }
}
