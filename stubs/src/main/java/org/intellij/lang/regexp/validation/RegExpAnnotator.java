// Stand-in for the IDE's RegExp plug-in: the annotator of regular expressions (annotator of RegExp and its dialects): marks the
// groups the language host of the expression's place does not take: a named group in a syntax it does not support, a group
// name it does not accept, a look-behind group where it supports none.
package org.intellij.lang.regexp.validation;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;
import org.intellij.lang.regexp.RegExpLanguageHost;
import org.intellij.lang.regexp.RegExpLanguageHosts;
import org.intellij.lang.regexp.psi.RegExpGroup;

public class RegExpAnnotator implements Annotator {
  @Override
  public void annotate(PsiElement element, AnnotationHolder holder) {
    if (!(element instanceof RegExpGroup)) return;
    RegExpGroup group = (RegExpGroup)element;
    RegExpLanguageHosts hosts = RegExpLanguageHosts.getInstance();
    if (group.isAnyNamedGroup()) {
      if (!hosts.supportsNamedGroupSyntax(group)) {
        // Only groups are checked here. The plug-in's annotator also checks characters, classes
        // and quantifiers.
        holder.createErrorAnnotation(group, "This named group syntax is not supported in this regex dialect");
      }
      else if (!hosts.isValidGroupName(group.getGroupName(), group)) {
        holder.createErrorAnnotation(group, "Invalid group name '" + group.getGroupName() + "'");
      }
    }
    RegExpGroup.Type type = group.getType();
    if ((type == RegExpGroup.Type.POSITIVE_LOOKBEHIND || type == RegExpGroup.Type.NEGATIVE_LOOKBEHIND) &&
        hosts.supportsLookbehind(group) == RegExpLanguageHost.Lookbehind.NOT_SUPPORTED) {
      holder.createErrorAnnotation(group, "Look-behind groups are not supported in this regex dialect");
    }
  }
}
