// Stand-in for the host IDE's platform: the commenters languages register (lang.commenter).
package com.intellij.lang;

public final class LanguageCommenters extends LanguageExtension<Commenter> {
  public static final LanguageCommenters INSTANCE = new LanguageCommenters();

  private LanguageCommenters() { super("com.intellij.lang.commenter"); }
}
