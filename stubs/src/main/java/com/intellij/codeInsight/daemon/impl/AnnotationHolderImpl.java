// Stand-in for the host IDE's platform: keeps the annotations made in an annotating session.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.AnnotationSession;

public class AnnotationHolderImpl extends com.intellij.lang.annotation.AnnotationHolderImpl {
  /**
   * The session is dropped here; the platform's holder keeps it for getCurrentAnnotationSession.
   */
  public AnnotationHolderImpl(AnnotationSession session) { }
}
