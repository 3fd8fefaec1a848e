/*
 * Parses the bundled tutorials.xml asset with SAX and collects Tutorial objects into a list held
 * by this singleton. startElement opens a tutorial or step from its name or img attribute, and
 * endElement attaches the step to the open tutorial or stores the finished tutorial. Closing a
 * settings element sets the success flag. parseTutorials must run before getTutorials has anything
 * to return, and neither the list nor the flag is reset, so a second parse appends to the same
 * list.
 */
package com.raltefen

import android.content.Context
import com.models.Tutorial
import com.models.TutorialStep
import org.xml.sax.InputSource
import org.xml.sax.Attributes
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler
import org.xml.sax.helpers.ParserAdapter
import java.io.IOException
import java.io.InputStream
import java.io.StringReader
import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory

object TutorialsParser : DefaultHandler() {

    private val mTutorials = ArrayList<Tutorial>()
    /**
     * Reset at every start tag, so it only holds text seen since the latest opening element.
     */
    private var currentValue: StringBuffer? = null
    var successfullyParsed = false
    /**
     * Set in startElement and read in endElement, so a step element has to be nested inside a
     * tutorial element.
     */
    lateinit var currentTutorial: Tutorial
    lateinit var mCurrentTutorialStep: TutorialStep

    override fun startElement(uri: String, name: String, qName: String, attributes: Attributes) {

        currentValue = StringBuffer()

        // Matching uses the local name and ignores case, so Step and step are treated alike.
        if (name.equals("step", ignoreCase = true)) {

            mCurrentTutorialStep = TutorialStep()
            // A missing img attribute becomes the text "null" through the nullable toString, which
            // matches no drawable field, so the step's id resolves to 0.
            mCurrentTutorialStep.setImageName(attributes.getValue("img").toString())

        } else if (name.equals("tutorial", ignoreCase = true)) {

            currentTutorial = Tutorial()
            currentTutorial.name = attributes.getValue("name").toString()

        }
    }

    override fun endElement(uri: String, name: String, qName: String) {

        // Success depends only on reaching a closing settings element, so a file without one
        // parses fully but reports false.
        if (name.equals("settings", ignoreCase = true)) {

            successfullyParsed = true

        } else if (name.equals("tutorial", ignoreCase = true)) {

            mTutorials.add(currentTutorial)

        } else if (name.equals("step", ignoreCase = true)) {

            currentTutorial.addStep(mCurrentTutorialStep)

        }
    }

    override fun characters(ch: CharArray?, start: Int, length: Int) {
        // A text callback always follows some startElement, because text cannot come before the
        // root element, so the buffer exists here.
        currentValue!!.append(ch, start, length)
    }

    fun parseTutorials(context: Context): Boolean {
        val assetManager = context.assets
        val spf = SAXParserFactory.newInstance()
        try {

            val parser: ParserAdapter
            try {
                val sp = spf.newSAXParser()
                // ParserAdapter wraps the SAX1 parser so this handler's SAX2 callbacks receive
                // namespace-aware local names.
                parser = ParserAdapter(sp.parser)
                parser.contentHandler = this
                // External entities are never resolved
                parser.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            } catch (e1: ParserConfigurationException) {
                return false
            }

            var istr: InputStream? = null
            try {
                istr = assetManager.open("tutorials.xml")
                val inputSource = InputSource(istr)

                parser.parse(inputSource)
                // Returns the flag set by endElement, not merely whether parsing finished without
                // an exception.
                return successfullyParsed
            } catch (e: IOException) {
                return false
            } finally {
                // Runs on success and on failure, so the asset stream is closed on every path.
                istr?.close()
            }

        } catch (e: SAXException) {

        }
        // Reached after a SAXException, which also returns false.
        return false
    }

    /**
     * Returns the internal list itself, so changes made by a caller are seen by later callers.
     */
    fun getTutorials(): ArrayList<Tutorial> {
        return mTutorials
    }


}
