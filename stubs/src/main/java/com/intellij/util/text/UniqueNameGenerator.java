// Stand-in for the host IDE's platform: a name that a condition accepts, made from a default name and a number.
package com.intellij.util.text;

import com.intellij.openapi.util.Condition;

public final class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  /**
   * prefix + defaultName + suffix when the validator accepts it, else with beforeNumber + n + afterNumber appended (n = 2, 3, ...)
   * for the first n it accepts.
   */
  public static String generateUniqueName(String defaultName, String prefix, String suffix, String beforeNumber, String afterNumber,
                                          Condition<? super String> validator) {
    String candidate = prefix + defaultName + suffix;
    for (int i = 2; !validator.value(candidate); i++) {
      candidate = prefix + defaultName + beforeNumber + i + afterNumber + suffix;
    }
    return candidate;
  }
}
