package com.intellij.sql.util;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One place where every SQL token and composite element type is made, so that one name gives the
 * same instance in every dialect: a keyword "SELECT" is one token type for all dialects, and a
 * dialect's "PG_SELECT_STATEMENT" is the common "SQL_SELECT_STATEMENT" when that one exists.
 */
public final class SqlTokenRegistry {
  /**
   * Keyed by token name and shared by every dialect, so one name always gives one instance.
   */
  private static final Map<String, SqlTokenType> ourTokens = new ConcurrentHashMap<>();
  /**
   * Keyed by fixed text; the first token registered for a text keeps it.
   */
  private static final Map<String, SqlTokenType> ourTokensByText = new ConcurrentHashMap<>();
  /**
   * Keyed by upper-case text.
   */
  private static final Map<String, SqlKeywordTokenType> ourKeywords = new ConcurrentHashMap<>();
  private static final Map<String, IElementType> ourComposites = new ConcurrentHashMap<>();
  /**
   * Per class, the keyword texts found by reflection, so fields are read only once per class.
   */
  private static final Map<Class<?>, Set<String>> ourTokenTexts = new ConcurrentHashMap<>();

  static {
    // The common tokens and element types own their names: they are made before any dialect asks
    // for a name, whichever class is loaded first.
    initialize(SqlTokens.class);
    initialize(SqlCompositeElementTypes.class);
  }

  private SqlTokenRegistry() {
  }

  /**
   * A non-keyword token (punctuation, literal, operator) under its own name, e.g. "SQL_COMMA".
   */
  public static synchronized @NotNull SqlTokenType getTokenType(@NotNull String name) {
    SqlTokenType type = ourTokens.get(name);
    // The class lock makes check-then-put atomic, so two dialects asking at once get the same
    // instance.
    if (type == null) ourTokens.put(name, type = new SqlTokenType(name));
    return type;
  }

  /**
   * A token of quoted text under its own name, e.g. "SQL_STRING_TOKEN".
   */
  public static synchronized @NotNull SqlTokenType getStringTokenType(@NotNull String name) {
    SqlTokenType type = ourTokens.get(name);
    // A name already made as a plain token returns that token, not a string token.
    if (type == null) ourTokens.put(name, type = new SqlTokens.SqlStringLeafTokenType(name));
    return type;
  }

  /**
   * A non-keyword token that has one fixed text, e.g. "SQL_COMMA" with ",".
   */
  public static synchronized @NotNull SqlTokenType getTokenType(@NotNull String name, @NotNull String text) {
    SqlTokenType type = getTokenType(name);
    // A later token with the same text is still made, but lookups by that text find the first one.
    ourTokensByText.putIfAbsent(text, type);
    return type;
  }

  /**
   * The token of the name: a registered non-keyword token by its name ("SQL_FLOAT_TOKEN", also as
   * "#SQL_FLOAT_TOKEN") or by its text ("("), else the keyword of that text ("SELECT"); a text of
   * other characters that no token has yet ("->") gets a token of its own. Made on first use.
   */
  public static synchronized @NotNull SqlTokenType getType(@NotNull String name) {
    SqlTokenType token = ourTokens.get(name);
    // A leading '#' names a token explicitly, and the token is made if missing, so "#X" always
    // gives a token and never a keyword.
    if (token == null && name.startsWith("#")) token = getTokenType(name.substring(1));
    if (token == null) token = ourTokensByText.get(name);
    if (token != null) return token;
    // A name that starts with neither a letter nor '_' is punctuation or an operator, so its name
    // and its text are the same string. An empty name throws here.
    if (!Character.isLetter(name.charAt(0)) && name.charAt(0) != '_') return getTokenType(name, name);
    // Locale.ENGLISH keeps the upper-casing independent of the default locale, so "select" and
    // "SELECT" are one keyword.
    String text = name.toUpperCase(Locale.ENGLISH);
    SqlKeywordTokenType keyword = ourKeywords.get(text);
    if (keyword == null) ourKeywords.put(text, keyword = new SqlKeywordTokenType(text));
    return keyword;
  }

  /**
   * The keyword token of the text (any case), or null when no dialect knows that keyword.
   */
  public static @Nullable SqlKeywordTokenType findTokenType(@Nullable String text) {
    // This read does not take the lock. It sees only keywords already made and never makes one.
    return text == null ? null : ourKeywords.get(text.toUpperCase(Locale.ENGLISH));
  }

  public static <T extends IElementType> T getCompositeType(@NotNull String name) {
    return getCompositeType(name, SqlCompositeElementType::new);
  }

  /**
   * The composite type registered under the name, else the one the factory makes (and registers).
   */
  @SuppressWarnings("unchecked")
  public static synchronized <T extends IElementType> T getCompositeType(@NotNull String name, @NotNull Function<? super String, ? extends IElementType> factory) {
    IElementType type = ourComposites.get(name);
    // The factory runs under the lock, and only for the first request of a name; later calls
    // ignore their factory.
    if (type == null) ourComposites.put(name, type = factory.fun(name));
    // Unchecked: if the name was first made as another class, the caller's cast fails where the
    // result is used.
    return (T)type;
  }

  public static @Nullable IElementType findCompositeType(@NotNull String name) {
    return ourComposites.get(name);
  }

  /**
   * The keyword texts declared (as token fields) by the interfaces and the ones they extend.
   */
  public static @NotNull Set<String> getTokens(Class<?> @NotNull ... classes) {
    Set<String> result = new LinkedHashSet<>();
    for (Class<?> aClass : classes) result.addAll(ourTokenTexts.computeIfAbsent(aClass, SqlTokenRegistry::collectTokenTexts));
    return Collections.unmodifiableSet(result);
  }

  /**
   * Maps a keyword text (any case) to its token when the interfaces declare that keyword, else null.
   */
  public static @NotNull NullableFunction<String, IElementType> getTokenProvider(Class<?> @NotNull ... classes) {
    // The set of texts is fixed when the provider is made, but each keyword is looked up when the
    // provider is called.
    Set<String> texts = getTokens(classes);
    return text -> {
      if (text == null) return null;
      String upper = text.toUpperCase(Locale.ENGLISH);
      return texts.contains(upper) ? ourKeywords.get(upper) : null;
    };
  }

  /**
   * Initializes the common token and element type interfaces first, then the interfaces the class
   * implements (depth first, in declaration order), so that each name is made once by its owner.
   */
  public static void ensureInterfacesAreInitializedInOrder(@NotNull Class<?> aClass) {
    // These also run in the static initializer. Repeating them is harmless because a class is
    // initialized at most once.
    initialize(SqlTokens.class);
    initialize(SqlCompositeElementTypes.class);
    List<Class<?>> order = new ArrayList<>();
    collectInterfaces(aClass, order);
    for (Class<?> anInterface : order) initialize(anInterface);
  }

  private static void collectInterfaces(Class<?> aClass, List<Class<?>> order) {
    for (Class<?> anInterface : aClass.getInterfaces()) {
      collectInterfaces(anInterface, order);
      // Super-interfaces are added before the interfaces that extend them, and each interface is
      // added only once.
      if (!order.contains(anInterface)) order.add(anInterface);
    }
    // Superclass interfaces come after the class's own.
    if (aClass.getSuperclass() != null) collectInterfaces(aClass.getSuperclass(), order);
  }

  private static void initialize(Class<?> aClass) {
    try {
      // Initializing the class runs its static initializer, which makes its token fields through
      // this registry.
      Class.forName(aClass.getName(), true, aClass.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Set<String> collectTokenTexts(Class<?> aClass) {
    Set<String> result = new LinkedHashSet<>();
    List<Class<?>> all = new ArrayList<>();
    all.add(aClass);
    // The class itself comes first, so fields it declares are read along with those of its
    // interfaces.
    collectInterfaces(aClass, all);
    for (Class<?> c : all) {
      for (Field field : c.getDeclaredFields()) {
        // field.get(null) needs a static field; only fields of element type are read.
        if (!Modifier.isStatic(field.getModifiers()) || !IElementType.class.isAssignableFrom(field.getType())) continue;
        try {
          Object value = field.get(null);
          // Only keyword tokens count; punctuation and other tokens in the same interfaces are
          // skipped.
          if (value instanceof SqlKeywordTokenType) result.add(value.toString());
        }
        catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return result;
  }
}
