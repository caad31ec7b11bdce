package com.intellij.diagram

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiManager

/**
 * The nodes and edges a diagram shows, for one project and provider. The diagram framework hands
 * the model the builder that shows it.
 */
abstract class DiagramDataModel<T>(private val myProject: Project, private val myProvider: DiagramProvider<T>) : Disposable {
  abstract val nodes: Collection<DiagramNode<T>>

  abstract val edges: Collection<DiagramEdge<T>>

  /**
   * The framework sets this; reading it before then throws UninitializedPropertyAccessException.
   */
  lateinit var builder: DiagramBuilder

  fun getProject(): Project = myProject

  fun getProvider(): DiagramProvider<T> = myProvider

  /** The name shown for the node: its element's title. */
  open fun getNodeName(n: DiagramNode<T>?): String = n?.let { myProvider.elementManager.getElementTitle(it.identifyingElement) } ?: ""

  /** Adds a node for the element; null when the model takes no new elements. */
  open fun addElement(element: T?): DiagramNode<T>? = null

  /** Reads the nodes and edges again from what the diagram shows. */
  open fun refreshDataModel() {}

  /** Tells when what the model was made of changed. */
  open fun getModificationTracker(): ModificationTracker = PsiManager.getInstance(myProject).modificationTracker

  /**
   * Nothing to release by default.
   */
  override fun dispose() {}
}
