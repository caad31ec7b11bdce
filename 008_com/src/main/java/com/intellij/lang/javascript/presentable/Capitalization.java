package com.intellij.lang.javascript.presentable;

/** How a described element kind starts: as it is (lower case), with a capital letter, or with each word capitalized. */
public enum Capitalization {
  LowerCase, UpperCase, EachWordUpperCase
}
