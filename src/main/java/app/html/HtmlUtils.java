package app.html;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.jsoup.Connection;
import org.jsoup.helper.DataUtil;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Safelist;

/**
 * Static facade over jsoup parsing, cleaning and fetching; it is never instantiated.
 */
public class HtmlUtils {

    private HtmlUtils() {
    }

    /**
     * Clean the input HTML with the given safelist and an empty base URI
     *
     * @param bodyFragmentHtml The HTML to clean
     * @return The cleaned HTML
     */
    public static String cleanFragment(String bodyFragmentHtml,
                                       Safelist safelist) {
        // Delegates with an empty base URI, so the result is the same as clean() called with "".
        return clean(bodyFragmentHtml, "", safelist);
    }

    public static String clean(String html,
                               String baseUri,
                               Safelist safelist) {
        // The safelist never sees this parsed document directly. The Cleaner builds a separate
        // cleaned document from it.
        Document doc = Parser.parseBodyFragment(html, baseUri);

        Document cleanDoc = new Cleaner(safelist).clean(doc);
        return cleanDoc.body().html();
    }

    public static String cleanWithSettings(String html,
                                           String baseUri,
                                           Safelist safelist,
                                           Document.OutputSettings outputSettings) {
        Document doc = Parser.parseBodyFragment(html, baseUri);

        Document cleanDoc = new Cleaner(safelist).clean(doc);
        // Output settings go on the cleaned document, since that is the one serialized and
        // returned; settings on doc would have no effect.
        cleanDoc.outputSettings(outputSettings);
        return cleanDoc.body().html();
    }

    public static boolean isValid(String bodyHtml,
                                  Safelist safelist) {
        // Checks the body HTML against the safelist without returning a cleaned copy.
        return new Cleaner(safelist).isValidBodyHtml(bodyHtml);
    }

    /**
     * Parse a file to a HTML document, using the file's absolute path as base URI
     *
     * @param inFile      The file to pass in
     * @param charsetName The name of the charset
     * @return The parsed document.
     * @throws IOException When reading the file fails
     */
    public static Document parseFile(File inFile,
                                     String charsetName) throws IOException {
        // The absolute path becomes the base URI, so relative links in the file resolve against
        // the file's own location.
        return DataUtil.load(inFile, charsetName, inFile.getAbsolutePath());
    }

    public static Document parseFileWithBase(File inFile,
                                             String charsetName,
                                             String baseUri) throws IOException {
        return DataUtil.load(inFile, charsetName, baseUri);
    }

    public static Document parseStream(InputStream inputStream,
                                       String charsetName,
                                       String baseUri) throws IOException {
        return DataUtil.load(inputStream, charsetName, baseUri);
    }

    public static Document parseStreamWithParser(InputStream inputStream,
                                                 String charsetName,
                                                 String baseUri,
                                                 Parser parser) throws IOException {
        return DataUtil.load(inputStream, charsetName, baseUri, parser);
    }

    public static Document parseBodyFragment(String bodyHtml) {
        return Parser.parseBodyFragment(bodyHtml, "");
    }

    public static Document parseBodyFragmentWithBase(String bodyHtml,
                                                     String baseUri) {
        return Parser.parseBodyFragment(bodyHtml, baseUri);
    }

    public static Document parseWithParser(String html,
                                           String baseUri,
                                           Parser parser) {
        // Uses the caller's parser instance, so its settings apply instead of the ones Parser.parseBodyFragment or
        // Parser.parse would use.
        return parser.parseInput(html, baseUri);
    }

    /**
     * Fetch a URL, and parse it as HTML.
     *
     * @param url     URL to fetch
     * @param timeout connection timeout
     * @return the parsed URL
     * @throws IOException on error
     */
    public static Document fetch(URL url,
                                 int timeout) throws IOException {
        Connection con = HttpConnection.connect(url);
        // The timeout must be set before get(), which performs the request. jsoup reads the value
        // as milliseconds.
        con.timeout(timeout);
        return con.get();
    }

    public static Connection connect(String url) {
        // Returns an unexecuted connection, so the caller can configure it before requesting.
        return HttpConnection.connect(url);
    }

    /***
     * Parse the input HTML string into a Document object with an empty base URI.
     *
     * @param html HTML to parse
     * @return parsed document
     */
    public static Document parseHtml(String html) {
        return Parser.parse(html, "");
    }

    public static Document parseHtmlWithBase(String html,
                                             String baseUri) {
        return Parser.parse(html, baseUri);
    }
}
