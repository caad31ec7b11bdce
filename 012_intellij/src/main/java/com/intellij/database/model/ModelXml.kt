package com.intellij.database.model

import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.families.ModFamily
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText
import org.w3c.dom.Element
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

/**
 * A model written as XML: the root names the model's class, each nested tag is an element of the kind its name
 * tells (blanks of the kind's code as dashes, e.g. foreign-key), its attributes are the element's properties as the
 * element exports them (Name, DataType, ...); a Source attribute is the source text of an element that has one.
 */
class ModelXml private constructor(val model: BasicModModel) {
  companion object {
    /**
     * Parses the whole text, builds the model, then fills it from the root tag's children inside
     * one modify call.
     */
    fun read(text: String): ModelXml {
      val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(text)))
      val root = document.documentElement
      // The class must have a no-argument constructor. It is loaded and initialised with this
      // class's loader, so the model class must be visible to it.
      val model = Class.forName(root.getAttribute("class"), true, ModelXml::class.java.classLoader)
        .getDeclaredConstructor().newInstance() as BasicModModel
      // Children are read while the root is being changed, so every element is created through its
      // parent's family.
      model.modify(BasicModRoot::class.java) { r -> readChildren(root, r) }
      return ModelXml(model)
    }

    private fun readChildren(xml: Element, parent: BasicModElement) {
      var node = xml.firstChild
      while (node != null) {
        if (node is Element) {
          // The tag name maps back to a kind code, e.g. foreign-key becomes "foreign key". A
          // dialect's own kinds must already be created, or the lookup fails with unknown kind.
          val kind = ObjectKind.ourKinds[node.tagName.replace('-', ' ')] ?: throw IllegalArgumentException("unknown kind ${node.tagName}")
          // Throws when the parent has no family for the kind or the family cannot create
          // elements. A leaf has no families, so any tag nested under one fails here.
          val family = parent.familyOf(kind) as? ModFamily<*> ?: throw IllegalArgumentException("${parent.kind.code()} holds no ${kind.code()}")
          val element = family.createNewOne()
          val properties = LinkedHashMap<String, String>()
          // Copies every attribute as a name and value, including Source.
          for (i in 0 until node.attributes.length) properties[node.attributes.item(i).nodeName] = node.attributes.item(i).nodeValue
          // Source is taken out so importProperties only sees exported properties.
          val source = properties.remove("Source")
          element.importProperties(properties)
          // The source is dropped silently for an element that is not source-aware.
          if (source != null && element is BasicModSourceAware) element.sourceText = SimpleCompositeText(source, CompositeText.Kind.ORIGINAL_TEXT)
          // Depth first: an element's properties are set before its children are read.
          readChildren(node, element)
        }
        node = node.nextSibling
      }
    }
  }
}
