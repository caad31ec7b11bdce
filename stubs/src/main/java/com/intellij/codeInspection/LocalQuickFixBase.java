// Stand-in for the host IDE's platform: a quick fix with its name and family name given when it is made.
package com.intellij.codeInspection;

public abstract class LocalQuickFixBase implements LocalQuickFix {
  private final String myName;
  private final String myFamilyName;

  protected LocalQuickFixBase(String name) { this(name, name); }

  protected LocalQuickFixBase(String name, String familyName) {
    myName = name;
    myFamilyName = familyName;
  }

  @Override
  public String getName() { return myName; }

  @Override
  public String getFamilyName() { return myFamilyName; }
}
