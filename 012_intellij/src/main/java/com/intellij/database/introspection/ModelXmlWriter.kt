package com.intellij.database.introspection

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicSourceAware

/**
 * Writes a model as the XML that `ModelXml` reads: the root tag names the model's class, each nested tag is an element
 * of the kind its name tells (blanks of the kind's code as dashes), its attributes are the element's properties as it
 * exports them, and a Source attribute holds the source text of an element that has one.
 */
object ModelXmlWriter {
  @JvmStatic
  fun write(model: BasicModel): String {
    val out = StringBuilder()
    out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
    // The runtime class name, so a subclass model is recorded as itself.
    out.append("<model class=\"").append(model.javaClass.name).append("\"")
    appendProperties(out, model.root)
    val children = model.root.children.toList()
    // A root with no children is written as a self-closing model tag.
    if (children.isEmpty()) {
      out.append("/>\n")
    }
    else {
      out.append(">\n")
      for (child in children) appendElement(out, child, "  ")
      out.append("</model>\n")
    }
    return out.toString()
  }

  private fun appendElement(out: StringBuilder, element: BasicElement, indent: String) {
    // Tag names cannot hold spaces: a kind code "x y" is written as x-y.
    val tag = element.kind.code().replace(' ', '-')
    out.append(indent).append('<').append(tag)
    appendProperties(out, element)
    val source = (element as? BasicSourceAware)?.sourceText?.text
    // Line breaks and tabs are written as character references, because XML attribute
    // normalization would otherwise turn them into spaces.
    if (source != null) out.append(" Source=\"").append(escape(source)).append('"')
    val children = element.children.toList()
    if (children.isEmpty()) {
      out.append("/>\n")
      return
    }
    out.append(">\n")
    for (child in children) appendElement(out, child, "$indent  ")
    out.append(indent).append("</").append(tag).append(">\n")
  }

  private fun appendProperties(out: StringBuilder, element: BasicElement) {
    val properties = LinkedHashMap<String, String>()
    // Collected first: a property exported twice is written once, at its first place, with its
    // last value.
    element.exportProperties { name, value -> properties[name] = value }
    for ((name, value) in properties) out.append(' ').append(name).append("=\"").append(escape(value)).append('"')
  }

  /**
   * Apostrophes are left as they are, since every attribute value is written in double quotes.
   */
  private fun escape(text: String): String {
    val b = StringBuilder(text.length)
    for (c in text) {
      when (c) {
        '&' -> b.append("&amp;")
        '<' -> b.append("&lt;")
        '>' -> b.append("&gt;")
        '"' -> b.append("&quot;")
        '\n' -> b.append("&#10;")
        '\r' -> b.append("&#13;")
        '\t' -> b.append("&#9;")
        else -> b.append(c)
      }
    }
    return b.toString()
  }
}
