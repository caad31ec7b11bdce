package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSPresentableTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type's presentable text for documentation, as HTML: each named type is a link to its declaration (by its qualified name), the
 * rest is escaped text.
 */
public class JSLinkTypeTextStringBuilder extends JSPresentableTypeTextStringBuilder {
  /** The links are the same whether the documented page lists fired events or not. */
  public JSLinkTypeTextStringBuilder(boolean hasFiredEvents) {
  }

  @Override
  public boolean startProcessType(@NotNull JSType type) {
    // Only a JSTypeImpl becomes a link; every other type is written the default way.
    if (!(type instanceof JSTypeImpl)) return super.startProcessType(type);
    if (!checkLimit()) return false;
    String qualifiedName = type.getTypeText(JSType.TypeTextFormat.RESOLVED);
    // Both texts are escaped: the resolved name sits in the href attribute and the presentable one
    // in the link's text.
    myStringBuilder.append("<a href=\"psi_element://").append(StringUtil.escapeXmlEntities(qualifiedName)).append("\">")
      .append(StringUtil.escapeXmlEntities(type.getTypeText(JSType.TypeTextFormat.PRESENTABLE))).append("</a>");
    return false;
  }

  @NotNull
  @Override
  public JSTypeTextBuilder append(@Nullable String text) {
    // Text passed through append is escaped, while the link markup goes straight to
    // myStringBuilder. Sending the markup through here would escape its tags.
    return super.append(text == null ? null : StringUtil.escapeXmlEntities(text));
  }
}
