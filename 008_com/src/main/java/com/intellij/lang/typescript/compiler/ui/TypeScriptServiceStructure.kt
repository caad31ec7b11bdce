/*
 * Shows TypeScript service project info as a three-level tree: the root lists one node per project
 * key, each project groups its files into categories, and each category holds file leaves.
 * Children are rebuilt on every getChildren call from the current structures property, so
 * assigning a new map changes what later traversals show. Nodes compare through getEqualityObjects
 * by project, category or file name.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsFileInfo
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.ui.treeStructure.SimpleNode
import com.intellij.ui.treeStructure.SimpleTreeStructure

class TypeScriptServiceStructure(structures: Map<String, IDEGetProjectsInfo>) : SimpleTreeStructure() {
    /**
     * Reassigning this affects the root's children and every ProjectNode lookup on their next
     * getChildren call.
     */
    var structures = structures
        set(value) {
            field = value
        }

    val rootNode: SimpleNode = object : SimpleNode() {
        override fun getChildren(): Array<SimpleNode> {
            // Read the property, not the constructor parameter, so later updates are reflected
            return this@TypeScriptServiceStructure.structures.keys.map { ProjectNode(it) }.toTypedArray()
        }
    }

    override fun getRootElement(): SimpleNode = rootNode

    class FileNode(val fileInfo: IDEGetProjectsFileInfo) : SimpleNode() {
        override fun getChildren(): Array<SimpleNode> = emptyArray()
        override fun getEqualityObjects(): Array<Any> = arrayOf(fileInfo.fileName)
        override fun getName(): String = fileInfo.fileName
    }

    class NamedNode(private val nodeName: String, private val childrenNodes: Array<SimpleNode>) : SimpleNode() {
        override fun getChildren(): Array<SimpleNode> = childrenNodes
        override fun getEqualityObjects(): Array<Any> = arrayOf(nodeName)
        /**
         * The label includes the child count, for example "Libs [files: 3]".
         */
        override fun getName(): String = "$nodeName [files: ${childrenNodes.size}]"
    }


    /**
     * Inner so it reads the outer structures property at call time rather than a snapshot.
     */
    inner class ProjectNode(val projectName: String) : SimpleNode() {
        override fun getChildren(): Array<SimpleNode> {
            // A project missing from the current map, for example after the map was replaced,
            // yields no children.
            val projectStructure = structures[projectName] ?: return emptyArray()
            val openFiles = ArrayList<SimpleNode>()
            val nodeModulesFiles = ArrayList<SimpleNode>()
            val projectFiles = ArrayList<SimpleNode>()
            val externalFiles = ArrayList<SimpleNode>()
            val libs = ArrayList<SimpleNode>()

            projectStructure.fileInfos.forEach { fileInfo ->
                val node = FileNode(fileInfo)
                // The first matching branch wins, so the order sets precedence. A non-open,
                // non-external "/p/node_modules/typescript/lib/lib.dom.d.ts" lands in Libs, not
                // Node modules, because the lib check comes first.
                when {
                    fileInfo.isOpen -> openFiles.add(node)
                    fileInfo.isExternal -> externalFiles.add(node)
                    // Only the last path segment is tested, so a "lib." directory elsewhere in the
                    // path does not count.
                    VfsUtil.extractFileName(fileInfo.fileName)!!.startsWith("lib.") -> libs.add(node)
                    fileInfo.fileName.contains("node_modules") -> nodeModulesFiles.add(node)
                    else -> projectFiles.add(node)
                }
            }

            // Categories are added in a fixed order, and empty ones are left out entirely.
            val resultChildren = ArrayList<SimpleNode>()

            if (openFiles.isNotEmpty()) {
                resultChildren.add(NamedNode("Open files", openFiles.toTypedArray()))
            }
            if (projectFiles.isNotEmpty()) {
                resultChildren.add(NamedNode("Project files", projectFiles.toTypedArray()))
            }
            if (externalFiles.isNotEmpty()) {
                resultChildren.add(NamedNode("External files", externalFiles.toTypedArray()))
            }
            if (nodeModulesFiles.isNotEmpty()) {
                resultChildren.add(NamedNode("Node modules", nodeModulesFiles.toTypedArray()))
            }
            if (libs.isNotEmpty()) {
                resultChildren.add(NamedNode("Libs", libs.toTypedArray()))
            }

            return resultChildren.toTypedArray()
        }

        override fun getEqualityObjects(): Array<Any> = arrayOf(projectName)
        /**
         * If the project is no longer in the map, the count renders as "null".
         */
        override fun getName() = "$projectName [files: ${structures[projectName]?.fileInfos?.size}]"
    }
}
