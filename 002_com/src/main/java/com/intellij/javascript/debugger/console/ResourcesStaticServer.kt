/*
 * Serves the console frontend files from the IDE's built-in HTTP server under a fixed path prefix.
 * isSupported filters requests by that prefix, and process strips it and passes the rest to
 * sendResource. sendResource picks one of three sources: icons drawn from IDE icons at console
 * font size, files from the source tree when running internal and not from a jar, or classpath
 * resources. A response that is written ends with an empty last chunk, and the channel is then
 * closed. lastModified is shared by all requests and is passed to FileResponses.prepareSend.
 */
package com.intellij.javascript.debugger.console

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.ui.paint.PaintUtil.RoundingMode
import com.intellij.util.IconUtil
import com.intellij.util.PathUtil
import com.intellij.util.ui.ImageUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.EmptyHttpHeaders
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.LastHttpContent
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.stream.ChunkedStream

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Paths

import javax.imageio.ImageIO

import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.FileResponses
import org.jetbrains.io.Responses

class ResourcesStaticServer : HttpRequestHandler() {
  companion object {
    /**
     * Non-null asserted, so it throws if this handler is not registered as an extension.
     */
    val instance: ResourcesStaticServer
            get() = HttpRequestHandler.EP_NAME.findExtension(ResourcesStaticServer::class.java)!!

    private const val PREFIX = "/api/webconsole/"
    private const val MAIN = "frontend/console.html"

    private val LOG = Logger.getInstance(ResourcesStaticServer::class.java)

    /**
     * Starts at 0 and grows by one on each internal-mode file request.
     */
    private var lastModified = 0L

    private fun getStaticUrl(staticPath: String) = "http://localhost:${BuiltInServerManager.getInstance().port}$PREFIX$staticPath"

    private fun sendResource(request: HttpRequest, channel: Channel, clazz: Class<*>, resourceName: String) {
      // "frontend/icons/error.png" gives "error.png"; a name without a slash is kept whole.
      val fileName = resourceName.substring(resourceName.lastIndexOf('/') + 1)
      // When prepareSend returns null the method returns at once, and the writes and close below
      // are skipped.
      val response = FileResponses.prepareSend(request, channel, lastModified, fileName, EmptyHttpHeaders.INSTANCE) ?: return
      Responses.addKeepAliveIfNeed(response, request)

      var resource: InputStream?
      try {
        // Icons are drawn rather than read, so a name here that getIconStream does not know leads
        // to the not-found error.
        if (resourceName.startsWith("frontend/icons/")) {
          resource = getIconStream(fileName)
        }
        else {
          val jarPath = PathUtil.getJarPathForClass(clazz)
          val application = ApplicationManager.getApplication()
          // Internal run from a class directory: reads from the source tree and marks the response
          // no-cache.
          if (application.isInternal && !jarPath.endsWith(".jar")) {
            response.headers().set(HttpHeaderNames.CACHE_CONTROL, "no-cache, must-revalidate")
            lastModified++

            val baseDir = Paths.get(jarPath.replace("/out/classes/production/intellij.javascript.debugger", "/plugins/JavaScriptDebugger/source/console/")).normalize()
            val file = baseDir.resolve(resourceName).normalize()
            // A resource path that leaves baseDir after normalizing, such as "../x", gives null.
            resource = if (file.startsWith(baseDir)) Files.newInputStream(file) else null
          }
          else {
            resource = clazz.getResourceAsStream(resourceName)
          }
        }

        if (resource == null) {
          LOG.error("file $resourceName not found, jarPath: ${PathUtil.getJarPathForClass(clazz)}")
          // The not-found branch returns before the final chunk and close.
          return
        }

        // For HEAD only the headers are written; otherwise the body follows as a chunked stream,
        // and use closes the stream afterwards.
        resource.use {
          channel.write(response)
          if (request.method() != HttpMethod.HEAD) {
            channel.writeAndFlush(ChunkedStream(resource))
          }
        }
      }
      catch (ignored: IOException) {
      }
      // The listener closes the channel once the last chunk is flushed.
      val future = channel.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT)
      future.addListener(ChannelFutureListener.CLOSE)

    }

    private fun getIconStream(fileName: String): InputStream? {
      // An unknown name makes the whole function return null.
      val icon = when (fileName) {
        "node-collapsed.png" -> UIUtil.getTreeNodeIcon(false, false, false)
        "node-expanded.png" -> UIUtil.getTreeNodeIcon(true, false, false)
        "error.png" -> UIUtil.getBalloonErrorIcon()
        "warning.png" -> UIUtil.getBalloonWarningIcon()
        "info.png" -> UIUtil.getBalloonInformationIcon()
        "prompt.png" -> AllIcons.Debugger.PromptInputHistory
        "evaluationResult.png" -> AllIcons.Debugger.EvaluationResult
        else -> return null
      }

      val output = ByteArrayOutputStream()

      val globalScheme = EditorColorsManager.getInstance().globalScheme
      // Scales the icon to the console font size of the global color scheme.
      val scaledIcon = IconUtil.scaleByFont(icon, null, globalScheme.consoleFontSize.toFloat())
      val image = UIUtil.createImage(JBUI.ScaleContext.create(), scaledIcon.iconWidth, scaledIcon.iconHeight, BufferedImage.TYPE_INT_ARGB, RoundingMode.FLOOR)
      scaledIcon.paintIcon(null, image.graphics, 0, 0)
      // The image format comes from the extension, so "error.png" is written as PNG.
      ImageIO.write(ImageUtil.toBufferedImage(image), fileName.substringAfterLast("."), output)

      return ByteArrayInputStream(output.toByteArray())
    }

    val mainUrl: String
      get() = getStaticUrl(MAIN)
  }

  override fun isSupported(request: FullHttpRequest): Boolean {
    return super.isSupported(request) && request.uri().startsWith(PREFIX)
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    val path = urlDecoder.path()
    if (!path.startsWith(PREFIX)) {
      // Reaching here without the prefix means isSupported was bypassed.
      throw IllegalStateException("prefix should have been checked by #isSupported")
    }
    val payLoad = path.substring(PREFIX.length)
    // WebConsoleHistoryView's class gives both the jar path and the classpath lookup.
    sendResource(request, context.channel(), WebConsoleHistoryView::class.java, payLoad)
    return true
  }
}
