/*
 * Turns plain message text into a spannable where e-mail addresses, pt:/tt: internal links, web
 * URLs with or without a scheme, and phone numbers become colored, clickable spans. The
 * constructor builds a fixed list of regex rules, ordered by descending priority. Each rule has a
 * parser that turns a match into a LinkResult. buildLinkedText runs the rules in that order over
 * one shared per-character claim array, so the first rule to accept a stretch of text owns it and
 * later rules skip any overlapping match. A click first offers the captured LinkResult to the
 * optional filter, and otherwise starts a view, send-to or dial activity, or shows a toast for
 * internal links.
 */
package org.normebex.ui.moment.messenger

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

/**
 * 通用链接处理器（支持过滤）
 *
 * 支持协议：
 * - pt: / tt: 及 pt:// / tt:// 应用内部链接
 * - http/https/ftp/file 网络链接
 * - mailto 邮件地址
 * - tel 电话号码
 * - 支持无协议 URL（如 "www.xxx.com" 或 "xxx.com"）
 *
 * 特性：
 * 1. 统一处理所有链接类型
 * 2. 按优先级匹配并去重，避免多个规则重复处理同一区域
 * 3. 解析结果包含 scheme、host、path、fragment 与查询参数
 * 4. 统一样式和点击事件处理
 * 5. 链接点击时先调用 LinkResultFilter 处理，如果返回 true 则不再执行默认操作
 */
class TextLinkProcessor(private val context: Context) {

    /**
     * One matching rule: the regex finds candidates, processor turns matched text into a
     * LinkResult or returns null to reject it, and a higher priority runs earlier.
     */
    private data class LinkPattern(
        val name: String,
        val regex: Regex,
        val processor: (String) -> LinkResult?,
        val priority: Int = 0
    )

    private val patterns: List<LinkPattern>

    /**
     * Read when spans are built for colors and the UnderlineSpan, and again at draw and click time
     * for underline drawing and toasts, so a later setConfig affects only the latter.
     */
    private var config: LinkProcessorConfig = LinkProcessorConfig()

    /**
     * Read when a link is clicked, not when spans are built, so a filter set after bindTo still
     * applies.
     */
    private var listener: LinkResultFilter? = null

    init {
        val emailPattern = Regex("(?<!\\w)[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}(?!\\w)")
        val ptSingleSlashPattern = Regex("\\b((pt|tt):[\\w.]+(?:/[\\w./-]*)?(?:\\?[^\\s<>\"']+)?(?:#[^\\s<>\"']+)?)\\b")
        val ptDoubleSlashPattern = Regex("\\b((pt|tt)://[\\w.]+(?:/[\\w./-]*)*(?:\\?[^\\s<>\"']+)?(?:#[^\\s<>\"']+)?)\\b")
        // The trailing \b makes each match end on a word character, so punctuation right after a
        // URL, such as a final period or slash, stays outside the link.
        val webLinkPattern = Regex("\\b(https?|ftp|file)://[^\\s<>\"']+\\b")
        val noProtocolUrlPattern =
            Regex("\\b(?:www\\.)?[a-zA-Z0-9](?:[a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?)+(?::\\d{1,5})?(?:/[^\\s<>\"']*)?\\b")
        val phonePattern = Regex("\\b(?:\\+?86)?1[3-9]\\d{9}\\b|\\b\\d{3,4}[- ]?\\d{7,8}\\b")

        // Email runs first so an address is not linked as a scheme-less URL; web links run before
        // the scheme-less rule so their host is not claimed without its scheme.
        patterns = listOf(
            LinkPattern("邮箱地址", emailPattern, { url ->
                if (isEmail(url)) {
                    LinkResult(
                        type = LinkType.EMAIL,
                        original = url,
                        displayText = url,
                        actionUrl = "mailto:" + url,
                        scheme = "mailto",
                        host = url
                    )
                } else null
            }, priority = 110),

            LinkPattern("", ptSingleSlashPattern, { url ->
                when {
                    // Prefix length 3 drops "pt:" or "tt:"; without "://" the parsed host stays
                    // empty.
                    url.startsWith("pt:") -> parseInternal(url, "pt", 3)
                    url.startsWith("tt:") -> parseInternal(url, "tt", 3)
                    else -> null
                }
            }, priority = 100),

            LinkPattern("", ptDoubleSlashPattern, { url ->
                when {
                    url.startsWith("pt://") -> parseInternal(url, "pt", 5)
                    url.startsWith("tt://") -> parseInternal(url, "tt", 5)
                    else -> null
                }
            }, priority = 95),

            LinkPattern("HTTP/HTTPS链接", webLinkPattern, { url ->
                val uri = url.toUri()
                LinkResult(
                    type = LinkType.WEB,
                    original = url,
                    displayText = url,
                    actionUrl = url,
                    scheme = uri.scheme ?: "",
                    host = uri.host ?: "",
                    path = uri.path ?: "",
                    fragment = uri.fragment ?: "",
                    queryParams = parseQueryParams(uri)
                )
            }, priority = 80),

            LinkPattern("无协议URL (www.xxx.com 或 xxx.com)", noProtocolUrlPattern, { url ->
                val fullUrl = "http://$url"
                val uri = fullUrl.toUri()
                LinkResult(
                    type = LinkType.WEB,
                    original = url,
                    displayText = url,
                    actionUrl = fullUrl,
                    scheme = uri.scheme ?: "",
                    host = uri.host ?: "",
                    path = uri.path ?: "",
                    fragment = uri.fragment ?: "",
                    queryParams = parseQueryParams(uri)
                )
            }, priority = 75),

            LinkPattern("电话号码", phonePattern, { phone ->
                val cleanNumber = phone.replace(Regex("[^\\d+]"), "")
                // Only separators are removed and a leading + is kept: "138-1234-5678" becomes
                // 13812345678, is shown as "138 1234 5678" and is dialed as tel:13812345678.
                val formattedPhone = formatPhone(cleanNumber)
                LinkResult(
                    type = LinkType.PHONE,
                    original = phone,
                    displayText = formattedPhone,
                    actionUrl = "tel:" + cleanNumber,
                    scheme = "tel",
                    host = cleanNumber
                )
            }, priority = 70)
        ).sortedWith(PriorityComparator())
    }

    /**
     * 构建带链接的文本
     */
    fun buildLinkedText(text: String): SpannableStringBuilder {
        val result = SpannableStringBuilder(text)

        // Empty text returns the unspanned builder before a zero-length claim array is made.
        if (text.isEmpty()) return result

        // One flag per character; true means an earlier rule already linked it. Spans never change
        // the text, so indices stay valid across rules.
        val processedRanges = BooleanArray(text.length)

        for (pattern in patterns) {
            applyPattern(result, processedRanges, pattern)
        }

        return result
    }

    /**
     * 绑定到 TextView
     */
    fun bindTo(textView: TextView, text: String) {
        textView.text = buildLinkedText(text)
        // Without LinkMovementMethod the ClickableSpans receive no taps; the transparent highlight
        // hides the press color.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    /**
     * 更新配置
     */
    fun setConfig(config: LinkProcessorConfig) {
        this.config = config
    }

    /**
     * 设置链接过滤器
     */
    fun setListener(listener: LinkResultFilter) {
        this.listener = listener
    }

    private fun applyPattern(spannable: SpannableStringBuilder, processedRanges: BooleanArray, pattern: LinkPattern) {
        val text = spannable.toString()
        pattern.regex.findAll(text).forEach { match ->
            val start = match.range.first
            val end = match.range.last + 1

            // A match that overlaps any claimed character is dropped whole, not trimmed to the
            // free part.
            if (!isRangeFree(processedRanges, start, end)) return@forEach

            val matchedText = match.value
            val result = pattern.processor(matchedText)

            // A rejected match leaves its range unclaimed, so a lower-priority rule may still link
            // the same text.
            if (result != null) {
                markRange(processedRanges, start, end)
                applySpan(spannable, start, end, result)
            }
        }
    }

    private fun applySpan(spannable: SpannableStringBuilder, start: Int, end: Int, result: LinkResult) {
        // The color is fixed when the span is built; later config changes do not recolor it.
        val color = when (result.type) {
            LinkType.INTERNAL -> config.internalLinkColor
            LinkType.WEB -> config.webLinkColor
            LinkType.EMAIL -> config.emailColor
            LinkType.PHONE -> config.phoneColor
        }

        if (config.underlineEnabled) {
            spannable.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dispatchClick(result)
            }

            // Underline comes from config at each redraw, and the transparent background keeps a
            // pressed link from painting a fill.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = color
                ds.isUnderlineText = config.underlineEnabled
                ds.bgColor = Color.TRANSPARENT
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * 统一处理所有点击
     */
    private fun dispatchClick(result: LinkResult) {
        // A filter returning true consumes the click and skips the default action below.
        if (listener?.matches(result) == true) {
            return
        }

        when (result.type) {
            // Internal links only show a toast, so with showToastOnError off their click has no
            // visible default effect.
            LinkType.INTERNAL -> logLink(result)
            LinkType.WEB -> openWeb(result.actionUrl)
            LinkType.EMAIL -> sendEmail(result.actionUrl)
            LinkType.PHONE -> dialPhone(result.actionUrl)
        }
    }

    /**
     * 内部链接解析
     *
     * 去掉前缀后依次拆分出 fragment（#）、查询参数（?）和路径。
     * 只有以 "scheme://" 开头时才会从路径中取出 host。
     */
    private fun parseInternal(url: String, scheme: String, prefixLen: Int): LinkResult {
        val body = url.substring(prefixLen)
        
        val (beforeFragment, fragment) = if (body.contains("#")) {
            val parts = body.split("#", limit = 2)
            parts[0] to parts[1]
        } else {
            body to ""
        }
        
        val (pathAndQuery, query) = if (beforeFragment.contains("?")) {
            val parts = beforeFragment.split("?", limit = 2)
            parts[0] to parts[1]
        } else {
            beforeFragment to ""
        }
        
        var pathPart = pathAndQuery
        val hasLeadingSlash = pathPart.startsWith("/")
        val host = if (url.startsWith("$scheme://")) {
            if (pathPart.contains("/")) pathPart.split("/").firstOrNull() ?: "" else ""
        } else {
            ""
        }
        
        // Strips the host but keeps its slash, so home/page becomes path /page.
        if (host.isNotEmpty() && pathPart.startsWith("$host/")) {
            pathPart = pathPart.substring(host.length)
        }
        
        val queryParams = if (query.isNotEmpty()) {
            parseQuery(query)
        } else {
            emptyMap()
        }
        
        return LinkResult(
            type = LinkType.INTERNAL,
            original = url,
            displayText = url,
            actionUrl = url,
            scheme = scheme,
            host = host,
            path = pathPart,
            fragment = fragment,
            queryParams = queryParams
        )
    }

    /**
     * 解析 URL 查询参数（支持无协议 URL），跳过取不到值的参数
     */
    private fun parseQueryParams(uri: Uri): Map<String, String> {
        // LinkedHashMap keeps parameters in the order Uri reports their names; getQueryParameter
        // returns the decoded first value of a repeated key.
        val params = LinkedHashMap<String, String>()
        for (key in uri.queryParameterNames) {
            val value = uri.getQueryParameter(key) ?: continue
            params[key] = value
        }
        return params
    }

    /**
     * 解析查询参数字符串为 Map
     */
    private fun parseQuery(query: String): Map<String, String> {
        // Values are not URL-decoded here. Each pair splits on every '=' and takes the second
        // piece as value (a=b=c gives b). A key with no '=' maps to an empty string, and a
        // repeated key keeps its last value.
        return query.split("&").associate { param ->
            val parts = param.split("=")
            val key = parts[0]
            val value = parts.getOrNull(1) ?: ""
            key to value
        }
    }

    private fun isRangeFree(processedRanges: BooleanArray, start: Int, end: Int): Boolean {
        // Out-of-bounds or empty ranges count as taken, so zero-length regex matches are never
        // linked.
        if (start < 0 || end > processedRanges.size || start >= end) return false
        for (i in start until end) {
            if (processedRanges[i]) return false
        }
        return true
    }

    private fun markRange(processedRanges: BooleanArray, start: Int, end: Int) {
        // Clamps the end to the array size.
        for (i in start until minOf(end, processedRanges.size)) {
            processedRanges[i] = true
        }
    }

    private fun logLink(result: LinkResult) {
        showToast("${result.scheme}链接: host=${result.host}, path=${result.path}")
    }

    private fun openWeb(url: String) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity. With no
            // handler app, resolveActivity is null and the click does nothing and shows no toast.
            val intent = Intent(Intent.ACTION_VIEW, url.toUri()).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            if (intent.resolveActivity(context.packageManager) != null) {
                ContextCompat.startActivity(context, intent, null)
            }
        } catch (e: Exception) {
            showToast("无法打开链接")
        }
    }

    private fun sendEmail(email: String) {
        try {
            // No resolve check here: a missing mail app throws, and the catch shows a toast.
            val intent = Intent(Intent.ACTION_SENDTO, email.toUri()).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            ContextCompat.startActivity(context, intent, null)
        } catch (e: Exception) {
            showToast("无法发送邮件")
        }
    }

    private fun dialPhone(phone: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL, phone.toUri()).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            ContextCompat.startActivity(context, intent, null)
        } catch (e: Exception) {
            showToast("无法拨打电话")
        }
    }

    private fun formatPhone(phone: String): String {
        // Only 11-digit numbers starting with 1 are grouped 3-4-4; +86 numbers (14 characters) or
        // landlines such as 010-12345678 (cleaned to 01012345678) stay as cleaned.
        return if (phone.length == 11 && phone.startsWith("1")) {
            "${phone.substring(0, 3)} ${phone.substring(3, 7)} ${phone.substring(7)}"
        } else {
            phone
        }
    }

    private fun isEmail(text: String): Boolean {
        // Anchored form of the scanning pattern, so the whole matched string must be an address.
        return text.matches(Regex("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"))
    }

    private fun showToast(message: String) {
        // Every toast is gated by this flag, including the informational one for internal links.
        if (config.showToastOnError) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    private class PriorityComparator : Comparator<LinkPattern> {
        override fun compare(p1: LinkPattern, p2: LinkPattern): Int {
            // Operands are reversed so higher priority sorts first, e.g. 110 before 100.
            return p2.priority.compareTo(p1.priority)
        }
    }
}
