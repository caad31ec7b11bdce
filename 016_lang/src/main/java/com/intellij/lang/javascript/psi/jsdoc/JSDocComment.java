package com.intellij.lang.javascript.psi.jsdoc;
import org.jetbrains.annotations.Nullable;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSDocComment extends JSElement {
  /** Its tags ("@param", "@see", ...), in order. */
  JSDocTag[] getTags();

  /**
   * The browser a doc comment says its code is for; the constants come with the callers that name them.
   */
  enum BrowserFamily {
  }

  /** The type in braces of its "@type" tag ("Foo" of "@type {Foo}"), or null. */
  @Nullable
  default String getType() {
    return Tags.braceType(getText(), "type");
  }

  /** The name of its "@alias" tag, or null. */
  @Nullable
  default String getAlias() {
    return Tags.word(getText(), "alias");
  }

  /** Whether it has a "@namespace" tag. */
  default boolean hasNamespaceTag() {
    return Tags.has(getText(), "namespace");
  }

  /** Whether it has a "@constructs" tag (the documented function is the constructor of a class declared elsewhere). */
  default boolean hasConstTag() {
    return Tags.has(getText(), "const");
  }

  default boolean hasConstructsTag() {
    return Tags.has(getText(), "constructs");
  }

  /** Whether it says the documented function is a class ("@class", "@constructor"). */
  default boolean isClassExplicitly() {
    return Tags.has(getText(), "class") || Tags.has(getText(), "constructor");
  }

  /** Whether it says the documented function is an interface ("@interface"). */
  default boolean isInterfaceExplicitly() {
    return Tags.has(getText(), "interface");
  }

  /** The name its "@name" tag gives the documented code, or null. */
  @Nullable
  default String getExplicitName() {
    return Tags.word(getText(), "name");
  }

  /** Reading tags from a doc comment's text. */
  final class Tags {
    private Tags() { }

    static boolean has(String text, String tag) {
      // The tag goes into the pattern unescaped, so a tag name must not hold regex metacharacters.
      // The lookahead stops "const" from matching "@constructor" and "class" from matching
      // "@classdesc" or "@class-x". The whole comment text is searched, so a tag written inside a
      // description counts too.
      return java.util.regex.Pattern.compile("@" + tag + "(?![\\w-])").matcher(text).find();
    }

    static String braceType(String text, String tag) {
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("@" + tag + "\\s*\\{([^}]*)}").matcher(text);
      // Only the first "@tag {" is read, up to the first "}", and its content is trimmed: "@type {
      // Foo }" gives "Foo".
      return m.find() ? m.group(1).trim() : null;
    }

    static String word(String text, String tag) {
      // Only the first occurrence is read: the run of word characters, "$" and "." after
      // whitespace. "@alias a.b$c rest" gives "a.b$c", and "@alias" with no word after it gives
      // null.
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("@" + tag + "\\s+([\\w$.]+)").matcher(text);
      return m.find() ? m.group(1) : null;
    }
  }
}
