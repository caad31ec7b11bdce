package com.intellij.database.model.serialization

import com.intellij.database.Dbms
import com.intellij.database.model.DasModel
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.model.families.ModFamily
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText
import com.thoughtworks.xstream.io.HierarchicalStreamReader
import com.thoughtworks.xstream.io.HierarchicalStreamWriter

/*
 * A data source's model in its settings: a database-model node with the DBMS, then one node per element, named after
 * its kind (blanks as dashes), its properties as the element exports them as attributes, a Source attribute for the
 * source text of an element that has one.
 */

private const val MODEL_NODE = "database-model"
private const val SOURCE = "Source"

/**
 * Writes the model as a database-model node (nothing for a model that is not a basic one, such as the empty model).
 */
fun serialize(model: DasModel, writer: HierarchicalStreamWriter) {
  // A model that is not a BasicModel writes no node at all, so deserialize must not expect one.
  val basic = model as? BasicModel ?: return
  writer.startNode(MODEL_NODE)
  writer.addAttribute("dbms", basic.dbms.name)
  writeChildren(basic.root, writer)
  writer.endNode()
}

/**
 * Reads the database-model node the reader is on into a new model of the factory; the reader stays on that node.
 */
fun deserialize(reader: HierarchicalStreamReader, factory: ModelFactory, name: String?): BasicModModel {
  // A missing or unknown dbms attribute gives a model for Dbms.UNKNOWN instead of failing.
  val dbms = Dbms.byName(reader.getAttribute("dbms")) ?: Dbms.UNKNOWN
  val model = factory.createModel(dbms)
  // All elements are created inside one modify call on the root.
  model.modify(BasicModRoot::class.java) { root -> readChildren(reader, root) }
  return model
}

private fun writeChildren(parent: BasicElement, writer: HierarchicalStreamWriter) {
  for (child in parent.children) {
    // Node names cannot hold blanks, so blanks in the kind code become dashes. readChildren turns
    // them back.
    writer.startNode(child.kind.code().replace(' ', '-'))
    // Null property values are left out, so on reading they are simply absent.
    child.exportProperties { name, value -> if (value != null) writer.addAttribute(name, value) }
    val source = (child as? BasicSourceAware)?.sourceText
    // The source text goes into the same node as the reserved Source attribute.
    if (source != null) writer.addAttribute(SOURCE, source.text.toString())
    writeChildren(child, writer)
    writer.endNode()
  }
}

private fun readChildren(reader: HierarchicalStreamReader, parent: BasicModElement) {
  while (reader.hasMoreChildren()) {
    reader.moveDown()
    // A node whose name maps to no known kind, or to a kind the parent has no family for, is
    // skipped together with its whole subtree.
    val kind = ObjectKind.ourKinds[reader.nodeName.replace('-', ' ')]
    val family = kind?.let { parent.familyOf(it) } as? ModFamily<*>
    if (family != null) {
      val element = family.createNewOne()
      val properties = LinkedHashMap<String, String>()
      // LinkedHashMap keeps the attributes in the order they were written.
      for (i in 0 until reader.attributeCount) properties[reader.getAttributeName(i)] = reader.getAttribute(i)
      // Source is taken out first so it is not handed to importProperties as an ordinary property.
      val source = properties.remove(SOURCE)
      element.importProperties(properties)
      // The text is kept only for elements that can carry source. Elsewhere the attribute is
      // dropped.
      if (source != null && element is BasicModSourceAware) element.sourceText = SimpleCompositeText(source, CompositeText.Kind.ORIGINAL_TEXT)
      readChildren(reader, element)
    }
    // Runs for skipped nodes too. Without it the reader would stay inside the skipped node and
    // read its children as siblings.
    reader.moveUp()
  }
}
