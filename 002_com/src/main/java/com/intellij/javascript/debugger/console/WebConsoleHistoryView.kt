/*
 * Shows a debugger console history in an embedded HTML panel by turning IDE tokens into JSToken
 * objects and driving the page through named JS calls. Construction loads the page and derives a
 * console color scheme. Once the page is initialized, it installs JSBridge and the style elements,
 * and theme or scheme listeners later refresh those styles. Link and tree-variable tokens are
 * appended to systemMessageCache, and their index travels to the page as the token id, so JSBridge
 * callbacks can find the original token. Outgoing calls go through callJS, which either sends
 * right away or queues into batch while runInBatch runs.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.impl.ConsoleViewUtil
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.ConsoleViewContentType.NORMAL_OUTPUT
import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.UISettings
import com.intellij.javascript.debugger.console.WebConsoleView.HyperLink
import com.intellij.javascript.debugger.console.WebConsoleView.LinkType
import com.intellij.javascript.debugger.console.WebConsoleView.MessageType
import com.intellij.javascript.debugger.console.WebConsoleView.TokenInfo
import com.intellij.javascript.debugger.console.WebConsoleView.Variable
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.colors.impl.DelegateColorScheme
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.SmartList
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.impl.ui.tree.nodes.MessageTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueContainerNode

import java.awt.Font
import java.awt.event.KeyAdapter
import java.awt.event.MouseEvent

import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener

import org.jetbrains.concurrency.AsyncPromise

/**
 * JavaFX based implementation of console history
 *
 * It uses HTML/JS for content rendering
 */
class WebConsoleHistoryView(val project: Project, val settings: WebConsoleViewSettings) : Disposable {
    /**
     * The page refers to entries by their index, which is the id sent in each JSToken; entries are
     * only appended or cleared together, so ids held by the page keep pointing at the same token.
     */
    internal val systemMessageCache: ArrayList<TokenInfo> = ArrayList()

    /**
     * Attached to the panel only in onInit; it also keeps the tree listeners that
     * removeTreeListeners detaches.
     */
    private val jsBridge = JSBridge(this)

    /**
     * Number of registered content types at the last stylesheet render; updateStyles compares it
     * to skip needless rebuilds.
     */
    private var stylesRegistered = 0
    /**
     * Equals systemMessageCache.size after each cached token; clear resets it to 0.
     */
    private var lastId = 0

    internal val htmlPanel = panelProvider.createHtmlPanel()
    /**
     * Assigned once in init; supplies the background, the console font and the data for the
     * generated CSS.
     */
    internal val colorScheme: DelegateColorScheme

    val component get() = htmlPanel.component

    init {
        // Page-dependent work is deferred through onInit or runWhenPageReady, so it is fine to
        // load the page before the scheme is computed.
        htmlPanel.load(ResourcesStaticServer.mainUrl)

        colorScheme = ConsoleViewUtil.updateConsoleColorScheme(EditorColorsManager.getInstance().globalScheme)
        // In presentation mode the console font size follows the presentation font size instead of
        // the scheme's own.
        if (UISettings.instance.presentationMode) {
            colorScheme.setEditorFontSize(UISettings.instance.presentationModeFontSize)
        }

        htmlPanel.setBackground(colorScheme.defaultBackground)

        // attachStyles must run before updateStyles, because updateStyles writes into the
        // window._styles element that attachStyles creates.
        htmlPanel.onInit {
            // Connect JS->Java communication bridge for the page
            htmlPanel.setBridge(jsBridge)

            attachStyles()
            updateStyles()
            log.info("WebConsole page initialization complete")
        }

        // Handle color scheme and LAF changes
        project.messageBus.connect(htmlPanel)
            .subscribe<EditorColorsManager.Listener>(EditorColorsManager.TOPIC, WebConsoleHistoryViewClosure2(this))
        // The bus connection is tied to htmlPanel and this listener to the view; registering
        // htmlPanel under the view below means disposing the view also ends the bus subscription.
        LafManager.getInstance().addLafManagerListener(WebConsoleHistoryViewClosure3(this), this)
        Disposer.register(this, htmlPanel)
    }

    /**
     * Also written by JSBridge.updateStickToEnd when the page changes it, so this field mirrors
     * the page's state.
     */
    internal var stickToEnd = true

    fun isStickToEnd() = stickToEnd

    fun setStickToEnd(state: Boolean) {
        // The field changes at once; the page learns of it only when it is ready.
        stickToEnd = state
        // update current pageState
        runWhenPageReady { callJS("setStickToEnd", state) }
    }

    /**
     * While true, callJS queues into batch instead of calling the page; only runInBatch sets it.
     */
    internal var batchRequests = false
    internal var batch = mutableListOf<Pair<String, Array<out Any?>>>()

    var useSoftWraps = true
        set(value) {
            field = value
            // Calls the panel directly rather than through callJS, so it is sent even while a
            // batch is being collected.
            htmlPanel.runWhenPageReady { htmlPanel.callJS("softWrap", value) }
        }

    /**
     * The CSS is generated from settings, but the registered type count has not changed, so
     * updateStyles must be forced for the new filters to reach the page.
     */
    fun updateFromFilterSettingsUI(filterForm: WebConsoleFilterForm) {
        settings.showErrors = filterForm.isShowErrors
        settings.showWarnings = filterForm.isShowWarnings
        settings.showInfo = filterForm.isShowInfo
        settings.showLog = filterForm.isShowLog
        settings.showDebug = filterForm.isShowDebug
        settings.showNetwork = filterForm.isShowNetwork
        runWhenPageReady { updateStyles(true) }
    }

    /**
     * Defaults: every category shown except debug.
     */
    fun resetAllFilters() {
        settings.showErrors = true
        settings.showWarnings = true
        settings.showInfo = true
        settings.showLog = true
        settings.showDebug = false
        settings.showNetwork = true
        runWhenPageReady { updateStyles(true) }
    }

    /**
     * Attaches the LAF stylesheet and the dynamic styles container
     */
    private fun attachStyles() {
        // attach current LAF styles
        val lafCss = if (UIUtil.isUnderDarcula()) "darcula.css" else "light.css"

        // The link is kept in window._lafStyle so updateLafStyles can later swap only its href.
        htmlPanel.executeScript("window._lafStyle = document.createElement(\"link\");\n" +
                                "window._lafStyle.rel = 'stylesheet';\n" +
                                "window._lafStyle.type = 'text/css';\n" +
                                "window._lafStyle.href = '$lafCss';\n" +
                                "document.getElementsByTagName('head')[0].appendChild(window._lafStyle)")

        // Prepare dynamic styles container
        htmlPanel.executeScript("window._styles = document.createElement('style');\n" +
                                "window._styles.type = 'text/css';\n" +
                                "document.getElementsByTagName('head')[0].appendChild(window._styles);")
    }

    /**
     * Renders IDE text attributes to dynamic styles
     */
    internal fun updateStyles(forceUpdate: Boolean = false) {
        val registeredTypes = ConsoleViewContentType.getRegisteredTypes().size
        // Example: with 12 registered types and stylesRegistered at 12, nothing happens unless
        // forced; once a 13th type is registered, the next call rebuilds the stylesheet.
        if (this.stylesRegistered != registeredTypes || forceUpdate) {
            val metrics = component.getFontMetrics(consoleFont)
            val styleSheetContent = convertIDEStylesToCss("message-wrapper", colorScheme, metrics, settings)

            // The generated CSS is placed inside a single-quoted JS string literal and replaces
            // the whole dynamic stylesheet.
            htmlPanel.executeScript("window._styles.innerHTML = '" + styleSheetContent + "';")
            htmlPanel.executeScript("updateIcons();")

            this.stylesRegistered = registeredTypes
        }
    }

    private val consoleFont: Font
        get() {
            val font = colorScheme.getFont(EditorFontType.CONSOLE_PLAIN)
            // Rounds the scheme's console size divided by the default font scale; size 26 with
            // scale 2.0 gives a 13 pt font.
            return Font(font.fontName, font.style, Math.round(colorScheme.consoleFontSize / UISettings.defFontScale))
        }

    /**
     * Update console dynamic LAF styles from Darcula <-> UI
     */
    internal fun updateLafStyles() {
        val lafCss = if (UIUtil.isUnderDarcula()) "darcula.css" else "light.css"
        // Relies on window._lafStyle having been created by attachStyles.
        htmlPanel.executeScript("window._lafStyle.href = '$lafCss';")
    }

    /**
     * Clears console content
     */
    fun clear() {
        // Only the page clearing waits for readiness; the cache and listeners below are reset at
        // once.
        runWhenPageReady {
            callJS("clear")
        }

        // Must run before the cache is cleared, because collapse looks each token up by its index
        // in systemMessageCache.
        removeTreeListeners()
        systemMessageCache.clear()
        lastId = 0
    }

    /**
     * Prints the specified tokens to console.
     */
    fun flush(tokens: List<TokenInfo>) {
        // All tokens are converted, and so cached, first; ids are therefore handed out in list
        // order.
        val JSTokens = tokens.map { convertToJSToken(it) }

        // flush tokens to UI
        for (token in JSTokens) {
            // Goes through callJS, so inside runInBatch each print is queued rather than sent.
            callJS("print", token)
        }
    }

    /**
     * Data structure that is used for Java->JS message passing
     */
    data class JSToken(val id: Int, val type: String, val text: List<String>, val styleClasses: List<String>, val inlineStyles: List<String>,
                       val userStyle: String?)

    /**
     * Converts IDE specific token to Web console tokens
     * (strings and styleClasses only).
     *
     * Some tokens might be replaced to special JS structures (like trees and links)
     * this data is also put to [systemMessageCache] to be later reused
     */
    private fun convertToJSToken(token: TokenInfo): JSToken {
        // list of css class names
        val styles = SmartList<String>()
        /**
         * For colored text, text and inlineStyles grow together, one entry per fragment at the
         * same index.
         */
        val inlineStyles = SmartList<String>()

        // list of text pieces
        val text = SmartList<String>()
        /**
         * Assigned before the type is resolved; plain tokens get -1.
         */
        val id = cacheToken(token)

        if (token.coloredText != null) {
            for ((i, t) in token.coloredText.texts.withIndex()) {
                // Each fragment's attributes are taken as SimpleTextAttributes and turned into
                // inline CSS.
                val attrs = token.coloredText.attributes[i] as SimpleTextAttributes

                text.add(t)
                inlineStyles.add(textAttributesToInlineCss(attrs.toTextAttributes()))
            }
        } else {
            // Plain text becomes a single piece with no inline style, so text has one entry and
            // inlineStyles none.
            text.add(token.text)
        }

        // Handle known types of tokens
        val type = when {
            token is HyperLink && token.linkType == LinkType.SOURCE -> {
                styles.add("source-link")
                "source-link"
            }

            token is HyperLink && token.linkType == LinkType.BROWSER -> {
                styles.add("browser-link")
                "browser-link"
            }

            token is HyperLink && token.linkType == LinkType.MESSAGE -> {
                styles.add("message-link")
                "message-link"
            }

            // Branch order matters: a MessageTreeNode is matched even when it is not a leaf, and
            // any non-leaf Variable becomes "tree" even if it has a link.
            token is Variable && token.variable is MessageTreeNode -> "message-tree-node"

            token is Variable && !token.variable.isLeaf -> "tree"

            // Only leaf Variables reach here; the link text is appended as an extra piece after
            // the node text, with its own inline style.
            token is Variable && token.variable.link != null -> {
                val link = token.variable.link

                if (link != null) {
                    text.add(link.linkText)
                    inlineStyles.add(textAttributesToInlineCss(link.textAttributes.toTextAttributes()))
                }
                "tree-link"
            }

            else -> {
                // Any token not matched above, including a leaf Variable without a link, is styled
                // by its content type's selector.
                styles.add(getSelectorName(token.contentType))
                "token"
            }
        }
        return JSToken(id, type, text, styles, inlineStyles, token.userStyle)
    }

    /**
     * Adds token to cache that is used from JS side
     * @return token cache id, or -1 if the token is not cached
     */
    private fun cacheToken(token: TokenInfo): Int {
        // Example: on an empty cache a Variable makes the size 1 and gets id 0, and a following
        // HyperLink gets id 1.
        if (token is Variable || token is HyperLink) {
            systemMessageCache.add(token)
            lastId = systemMessageCache.size

            return lastId - 1
        }

        return -1
    }

    fun scrollToEnd() {
        runWhenPageReady { htmlPanel.callJS("scrollDown") }
    }

    fun increaseLastMessageRepeatCount() {
        runWhenPageReady { callJS("increaseLastMessageRepeatCount") }
    }

    fun findText(text: String, caseSensitive: Boolean, result: AsyncPromise<Boolean>) {
        runWhenPageReady {
            // Calls the panel directly, so the Boolean comes back even inside a batch, and the
            // promise is completed only once the page is ready.
            result.setResult(htmlPanel.callJS("findText", text, caseSensitive) as Boolean)
        }

    }

    fun selectNextFindItem() {
        runWhenPageReady {
            htmlPanel.callJS("findNext")
        }
    }

    fun selectPrevFindItem() {
        runWhenPageReady {
            htmlPanel.callJS("findPrev")
        }
    }

    fun addKeyListener(keyAdapter: KeyAdapter) {
        htmlPanel.addKeyListener(keyAdapter)
    }

    fun runWhenPageReady(function: () -> Unit) {
        htmlPanel.runWhenPageReady(function)
    }

    /**
     * Calls made by function are queued, styles are refreshed, and a scroll is queued if sticking
     * to the end; then everything is sent in one request.
     */
    fun runInBatch(function: () -> Unit) {
        runWhenPageReady {
            batchRequests = true

            function()
            // updateStyles uses executeScript rather than callJS, so new content-type CSS reaches
            // the page before the queued prints run.
            updateStyles()

            if (stickToEnd)
                callJS("scrollDown") // FIXME: result is ignored

            // Cleared before the batch is sent, so calls made afterwards go straight to the page;
            // batch is emptied for reuse.
            batchRequests = false
            htmlPanel.runRequestsBatch(batch)
            batch.clear()
        }
    }

    /**
     * Returns null whenever the call is queued, so callers that read a result get null inside
     * runInBatch.
     */
    private fun callJS(method: String, vararg args: Any?): Any? {
        if (!batchRequests) {
            return htmlPanel.callJS(method, *args)
        } else {
            batch.add(method to args)
            return null
        }
    }

    private fun removeTreeListeners() {
        // Each Variable is collapsed by its cache index, which detaches any tree listener stored
        // under that id.
        systemMessageCache.forEachIndexed { i, token -> if (token is Variable) jsBridge.collapse(i) }
    }

    override fun dispose() = removeTreeListeners()
    /**
     * These page calls go through callJS, so they join the batch when made inside runInBatch.
     */
    fun startTrace() {
        callJS("startTrace")
    }
    fun endTrace() {
        callJS("endTrace")
    }
    fun startMessage(type: MessageType, level: String, source: String) {
        callJS("startMessage", type, level, source)
    }
    fun startGroup(groupName: String, collapsed: Boolean) {
        callJS("startGroup", groupName, collapsed)
    }
    fun endGroup() {
        callJS("endGroup")
    }

    /**
     * Provides JS -> Java calls bridge
     */
    class JSBridge(internal val webConsoleHistoryView: WebConsoleHistoryView) {
        /**
         * Keyed by cache id; each entry is removed by collapse.
         */
        private val treeListeners = mutableMapOf<Int, TreeModelListener>()

        fun navigate(id: Int) {
            // The id must name a HyperLink in the cache; a null hyperlink is ignored, and
            // navigation is posted to the application thread with invokeLater.
            val tokenInfo = webConsoleHistoryView.systemMessageCache[id] as HyperLink
            tokenInfo.hyperlink?.let {
                ApplicationManager.getApplication().invokeLater(WebConsoleHistoryViewJSBridgeNavigateInlinedLetLambda1(it, this))
            }
        }

        fun expand(id: Int, callbackId: Int) {
            val tokenInfo = webConsoleHistoryView.systemMessageCache[id] as Variable
            val variableNode = tokenInfo.variable

            // Each handler compares the event's parent node with this node's last path component,
            // so changes elsewhere in the tree are ignored.
            val listener = object : TreeModelListener {
                override fun treeStructureChanged(e: TreeModelEvent?) {}

                override fun treeNodesInserted(e: TreeModelEvent) {
                    if (e.treePath.lastPathComponent == variableNode.path.lastPathComponent) {
                        addChildren(callbackId, e.children, e.childIndices)
                    }
                }

                // A change is sent as a removal followed by an insertion at the same indices.
                override fun treeNodesChanged(e: TreeModelEvent) {
                    if (e.treePath.lastPathComponent == variableNode.path.lastPathComponent) {
                        removeChildren(e.childIndices, callbackId)
                        addChildren(callbackId, e.children, e.childIndices)
                    }
                }

                override fun treeNodesRemoved(e: TreeModelEvent) {
                    if (e.treePath.lastPathComponent == variableNode.path.lastPathComponent) {
                        removeChildren(e.childIndices, callbackId)
                    }
                }
            }
            treeListeners[id] = listener

            // The children are snapshotted and the listener is registered before the current
            // children are sent, which carry no indices.
            val children = variableNode.children.toTypedArray()
            variableNode.tree.treeModel.addTreeModelListener(listener)
            addChildren(callbackId, children)
        }

        fun collapse(id: Int) {
            val tokenInfo = webConsoleHistoryView.systemMessageCache[id] as Variable
            val variableNode = tokenInfo.variable

            variableNode.tree.treeModel.removeTreeModelListener(treeListeners[id])
            treeListeners.remove(id)
        }

        fun messageNodeCallback(id: Int) {
            val tokenInfo = webConsoleHistoryView.systemMessageCache[id] as Variable
            val node = tokenInfo.variable as MessageTreeNode

            // Only an ellipsis node whose parent is a value container starts computing its
            // children.
            if (node.isEllipsis) {
                val nodeParent = node.parent

                when (nodeParent) {
                    is XValueContainerNode<*> -> nodeParent.startComputingChildren()
                }
            }
        }

        fun updateStickToEnd(stickToEnd: Boolean) {
            // Writes the field directly instead of calling setStickToEnd, so the page's value is
            // not sent back to it.
            webConsoleHistoryView.stickToEnd = stickToEnd
        }

        fun nodeLinkClick(id: Int) {
            val tokenInfo = webConsoleHistoryView.systemMessageCache[id] as Variable
            val node = tokenInfo.variable

            // Sends a synthetic single-click event on the console component; the node must have a
            // link.
            node.getLink()!!.onClick(MouseEvent(webConsoleHistoryView.component, 0, 0, 0, 0, 0, 1, false))
        }

        /**
         * Each child is wrapped in a Variable and converted, which caches it and gives it an id
         * for later callbacks; each one is paired with its index, or null when no indices are
         * given.
         */
        private fun addChildren(callbackId: Int, children: Array<out Any>, childIndices: IntArray? = null) {
            val childNodes = children.mapIndexed { ind, it ->
                with(it as XDebuggerTreeNode) {
                    val token = Variable(text.toString(), NORMAL_OUTPUT, it, text)
                    val jsMessage = webConsoleHistoryView.convertToJSToken(token)

                    jsMessage to childIndices?.get(ind)
                }
            }

            // The leading true marks an addition to window.callback, and removeChildren sends
            // false with the indices.
            val args = arrayOf(true, childNodes)
            webConsoleHistoryView.htmlPanel.runWhenPageReady {
                webConsoleHistoryView.htmlPanel.executeScript("window.callback($callbackId, ${FXHtmlPanel.gson.toJson(args)});")
            }
        }

        private fun removeChildren(children: IntArray, callbackId: Int) {
            val args = arrayOf(false, children)
            webConsoleHistoryView.htmlPanel.runWhenPageReady {
                webConsoleHistoryView.htmlPanel.executeScript("window.callback($callbackId, ${FXHtmlPanel.gson.toJson(args)});")
            }
        }

        fun log(text: String?) {
            // Messages from the page are written as warnings.
            Logger.getInstance(JSBridge::class.java).warn(text)
        }
    }

    companion object {
        /**
         * One provider is shared by all history views.
         */
        val panelProvider = HtmlPanelProvider()

        val log = Logger.getInstance(WebConsoleHistoryView::class.java)
    }
}
