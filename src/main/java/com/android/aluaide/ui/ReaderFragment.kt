/*
 * Shows Markdown in a TextView, taken from the arguments either as a string or as a file's
 * contents. onViewCreated picks the source, sets an optional toolbar title and passes the text to
 * renderMarkdown. renderMarkdown builds a Markwon instance with HTML support and, when asked,
 * syntax highlighting.
 */
package com.android.aluaide.ui

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.aluaide.R
import com.android.aluaide.common.util.ContentValidator
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.ui.base.LuaPageFactory
import io.noties.markwon.Markwon
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.syntax.SyntaxHighlightPlugin
import io.noties.prism4j.Prism4j

open class ReaderFragment : ToolbarFragment() {
    private lateinit var textView: TextView

    fun renderMarkdown(content: String, enableHighlight: Boolean) {
        // Content that ContentValidator rejects leaves the view as it was.
        if (!ContentValidator.isValid(content)) return

        // Each call builds a new Markwon instance, because the plugin set depends on the highlight
        // flag.
        val factory = Markwon.builder(requireActivity())
        factory.usePlugin(HtmlPlugin.create())
        if(enableHighlight) {
            factory.usePlugin(
                SyntaxHighlightPlugin.create(
                    Prism4j(LuaPageFactory()),
                    io.noties.markwon.syntax.Prism4jThemeDarkula.create()
                )
            )
        }
        val markwon = factory.build()
        markwon.setMarkdown(textView, content)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Calling super first sets up the toolbar, which setToolbarTitle below needs.
        super.onViewCreated(view, savedInstanceState)
        textView = requireView().findViewById(R.id.text)

        arguments?.let { args ->
            args.getString(Args.title)?.let { setToolbarTitle(it) }
            // An inline text argument wins over a file path, and with neither an empty string is
            // rendered. A path is read whole before rendering.
            val text =
                if (args.containsKey(Args.text))
                    args.getString(Args.text)
                else if (args.containsKey(Args.path))
                    FileUtil2.getFile(args.getString(Args.path,"")).readText()
                else
                    ""
            renderMarkdown(
                text.orEmpty(),
                args.getBoolean(Args.enableHighlight, false)
            )
        }
        // Makes links in the rendered text respond to taps, and is applied even when no arguments
        // were given.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        fun newInstance(): ReaderFragment {
            return ReaderFragment()
        }
    }

    private object Args{
        const val title = "arg_title"
        const val text = "arg_text"
        const val path = "arg_file"
        const val enableHighlight = "arg_language_support"
    }
}
