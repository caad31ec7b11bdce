// Stand-in for the host IDE's XML plug-in: completion of an attribute's name: the attributes the tag's descriptor gives that the
// tag does not have yet, with their type and icon; choosing one writes its value's delimiters as the file's XML extension says,
// the caret between them.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.xml.XmlAttributeReference;
import com.intellij.psi.meta.PsiPresentableMetaData;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlExtension;

import java.util.HashSet;
import java.util.Set;

public class XmlAttributeCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    LegacyCompletionContributor.processReferences(parameters, result, (reference, resultSet) -> {
      if (!(reference instanceof XmlAttributeReference)) return;
      XmlAttribute attribute = (XmlAttribute)reference.getElement();
      XmlTag tag = attribute.getParent();
      XmlElementDescriptor descriptor = tag == null ? null : tag.getDescriptor();
      if (descriptor == null) return;
      Set<String> present = new HashSet<>();
      for (XmlAttribute other : tag.getAttributes()) if (other != attribute) present.add(other.getName());
      for (XmlAttributeDescriptor attributeDescriptor : descriptor.getAttributesDescriptors(tag)) {
        if (present.contains(attributeDescriptor.getName())) continue;
        LookupElementBuilder item = LookupElementBuilder.create(attributeDescriptor, attributeDescriptor.getName());
        if (attributeDescriptor instanceof PsiPresentableMetaData) {
          item = item.withTypeText(((PsiPresentableMetaData)attributeDescriptor).getTypeName())
            .withIcon(((PsiPresentableMetaData)attributeDescriptor).getIcon());
        }
        resultSet.addElement(item.withInsertHandler(XmlAttributeCompletionContributor::insertValue));
      }
    });
  }

  /** Writes ="" (the extension's delimiters) after the chosen name unless a value follows, the caret between the delimiters. */
  private static void insertValue(InsertionContext context, LookupElementBuilder item) {
    Document document = context.getDocument();
    int tail = context.getTailOffset();
    CharSequence text = document.getCharsSequence();
    if (tail < text.length() && text.charAt(tail) == '=') return;
    PsiElement at = context.getFile().findElementAt(context.getStartOffset());
    XmlExtension extension = XmlExtension.getExtension(context.getFile());
    XmlAttributeDescriptor descriptor = (XmlAttributeDescriptor)item.getObject();
    XmlExtension.AttributeValuePresentation presentation = extension == null || at == null
      ? null : extension.getAttributeValuePresentation(descriptor, "\"", at);
    String prefix = presentation == null ? "\"" : presentation.getPrefix();
    String postfix = presentation == null ? "\"" : presentation.getPostfix();
    document.insertString(tail, "=" + prefix + postfix);
    context.getEditor().getCaretModel().moveToOffset(tail + 1 + prefix.length());
  }
}
