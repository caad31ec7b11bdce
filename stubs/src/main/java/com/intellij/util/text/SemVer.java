// Stand-in for the host IDE's platform: a semantic version (major.minor.patch with an optional pre-release), parsed from text.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class SemVer implements Comparable<SemVer> {
  private final String myRawVersion;
  private final int myMajor;
  private final int myMinor;
  private final int myPatch;
  private final String myPreRelease;

  public SemVer(@NotNull String rawVersion, int major, int minor, int patch) {
    this(rawVersion, major, minor, patch, null);
  }

  public SemVer(@NotNull String rawVersion, int major, int minor, int patch, @Nullable String preRelease) {
    myRawVersion = rawVersion;
    myMajor = major;
    myMinor = minor;
    myPatch = patch;
    myPreRelease = preRelease;
  }

  @NotNull
  public String getRawVersion() { return myRawVersion; }

  public int getMajor() { return myMajor; }

  public int getMinor() { return myMinor; }

  public int getPatch() { return myPatch; }

  @Nullable
  public String getPreRelease() { return myPreRelease; }

  @NotNull
  public String getParsedVersion() { return myMajor + "." + myMinor + "." + myPatch + (myPreRelease != null ? "-" + myPreRelease : ""); }

  public boolean isGreaterOrEqualThan(int major, int minor, int patch) {
    if (myMajor != major) return myMajor > major;
    if (myMinor != minor) return myMinor > minor;
    return myPatch >= patch;
  }

  public boolean isGreaterOrEqualThan(@NotNull SemVer version) { return compareTo(version) >= 0; }

  /** "1.2.3" or "1.2.3-beta.1" (a "+build" suffix is dropped); null for anything else. */
  @Nullable
  public static SemVer parseFromText(@Nullable String text) {
    if (text == null) return null;
    int plus = text.indexOf('+');
    String version = plus >= 0 ? text.substring(0, plus) : text;
    int dash = version.indexOf('-');
    String preRelease = dash >= 0 ? version.substring(dash + 1) : null;
    String[] parts = (dash >= 0 ? version.substring(0, dash) : version).split("\\.", -1);
    if (parts.length != 3 || preRelease != null && preRelease.isEmpty()) return null;
    int[] numbers = new int[3];
    for (int i = 0; i < 3; i++) {
      if (parts[i].isEmpty() || !parts[i].chars().allMatch(Character::isDigit) || parts[i].length() > 9) return null;
      numbers[i] = Integer.parseInt(parts[i]);
    }
    return new SemVer(text, numbers[0], numbers[1], numbers[2], preRelease);
  }

  /** By major, minor, patch; a pre-release comes before its release. */
  @Override
  public int compareTo(@NotNull SemVer other) {
    int result = Integer.compare(myMajor, other.myMajor);
    if (result == 0) result = Integer.compare(myMinor, other.myMinor);
    if (result == 0) result = Integer.compare(myPatch, other.myPatch);
    if (result == 0 && !Objects.equals(myPreRelease, other.myPreRelease)) {
      if (myPreRelease == null) return 1;
      if (other.myPreRelease == null) return -1;
      result = myPreRelease.compareTo(other.myPreRelease);
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SemVer && compareTo((SemVer)o) == 0;
  }

  @Override
  public int hashCode() { return Objects.hash(myMajor, myMinor, myPatch, myPreRelease); }

  @Override
  public String toString() { return myRawVersion; }
}
