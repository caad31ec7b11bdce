// Stand-in for the host IDE's platform: the annotations that say in what kind of user interface text a string is shown.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsContexts {
  private NlsContexts() { }

  @Retention(RetentionPolicy.CLASS) public @interface DialogMessage { }
}
