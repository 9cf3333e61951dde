/*
 * Turns message text into spannable text in which web links, phone numbers, mini-app links and
 * /command, @name or #tag tokens are clickable in the theme's mainColor. linkify runs four regex
 * passes over the same content, and each pass adds its spans on its own, so spans from different
 * passes can overlap. Links open in the browser, numbers open the dialer, and tokens go to
 * MessagesController.openByUserName. findFirstUrl and containsUrl use the pattern that requires a
 * scheme.
 */
package org.normebex.ui.moment.messenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.normebex.messenger.MessagesController;
import org.normebex.messenger.browser.BrowserLauncher;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.moment.componets.spannable.ColoredClickableSpan;

public class TextLinkifier {
    /**
     * Matches an optional http or https scheme, one to three dot-ended labels before a top-level
     * part of 1 to 8 letters, an optional 2- to 5-digit port and an optional path or query. The
     * other alternative is a bare dotted-decimal address with each part from 0 to 255.
     */
    private static Pattern URL_PATTERN =
            Pattern.compile("((https?:/{2})?" +
                    "(([-a-zA-Z_+~#=]{1,256}\\.)?(([-a-zA-Z0-9=]{1,63})\\.){1,3}([a-zA-Z]{1,8}))(:[0-9]{2,5})?" +
                    "([/?]([-a-zA-Z0-9@:%_+.~#?&/=]*))?)|((\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])\\.){3}(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5]){1,3}");
    /**
     * This has the same shape as URL_PATTERN, except that the scheme is required and host labels
     * may not contain '='. Its dotted-decimal alternative still needs no scheme.
     */
    private static Pattern HTTP_URL_PATTERN = Pattern.compile("((https?:/{2})" +
            "(([-a-zA-Z_+~#=]{1,256}\\.)?(([-a-zA-Z0-9]{1,63})\\.){1,3}([a-zA-Z]{1,8}))(:[0-9]{2,5})?" +
            "([/?]([-a-zA-Z0-9@:%_+.~#?&/=]*))?)|((\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])\\.){3}(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5]){1,3}");

    /**
     * Returns an empty builder for null or empty content. Otherwise it returns a builder over
     * content with the spans added.
     */
    public static SpannableStringBuilder linkify(final String content, final BaseFragment fragment) {
        SpannableStringBuilder str;

        if (!TextUtils.isEmpty(content)) {
            str = new SpannableStringBuilder(content);
            try {
                final Matcher webUrlMatcher = URL_PATTERN.matcher(content);
                while (webUrlMatcher.find()) {
                    String match = webUrlMatcher.group();
                    int start = webUrlMatcher.start();
                    int end = webUrlMatcher.end();

                    // A trailing dot is not part of the link
                    int last = match.endsWith(".") ? 1 : 0;
                    // For example, "a.com/x." at the end of a sentence becomes the link "a.com/x",
                    // and its span ends one character earlier than the match.
                    final String url = match.substring(0, match.length() - last);
                    if (!TextUtils.isEmpty(url)) {
                        str.setSpan(new ColoredClickableSpan(Theme.getColor("mainColor")) {
                            @Override
                            public void onClick(View widget) {
                                Context context = widget.getContext();
                                if (url.startsWith("http://") || url.startsWith("ftp://") || url.startsWith("https://")) {
                                    BrowserLauncher.openUrl(context, url);
                                } else {
                                    BrowserLauncher.openUrl(context, "http://" + url);
                                }
                            }
                        }, start, end - last, 33);
                    }
                }
                // Accepts three kinds of number. The first is an optional + and one of the listed
                // prefixes, which may sit in ASCII or full-width brackets or be followed by a
                // dash, and then 5 to 14 digits. The second is a bare 7- or 8-digit number
                // starting with 2 to 8. The third is a 0-led area code followed by 7 or 8 digits.
                // The lookarounds keep a match from starting or ending inside a longer run of
                // digits.
                final Matcher phoneUrlMatcher = Pattern.compile("([+]?[(（]?[+]?(?<!\\d)(9[976]\\d|8[987530]\\d|6[987]\\d|5[90]" +
                                "\\d|42\\d|3[875]\\d|2[98654321]\\d|9[8543210]|8[6421]|6[6543210]|5[87654321]|" +
                                "4[987654310]|3[9643210]|2[70]|7|1)[)）—-]?\\d{5,14}(?!\\d))" +
                                "|((?<!\\d)([2-8]\\d{6,7})(?!\\d)|((?<!\\d)[(（]?010[)）—-]?\\d{7,8}(?!\\d))|((?<!\\d)[(（]?0[2-9]\\d{1,2}[)）—-]?\\d{7,8}(?!\\d)))")
                        .matcher(content);
                while (phoneUrlMatcher.find()) {
                    final String phone = phoneUrlMatcher.group();
                    if (!TextUtils.isEmpty(phone)) {
                        str.setSpan(new ColoredClickableSpan(Theme.getColor("mainColor")) {
                            @Override
                            public void onClick(View widget) {
                                Context context = widget.getContext();

                                // The tel: URI holds the matched text as it is, brackets and
                                // dashes included. NEW_TASK lets startActivity work from a context
                                // that is not an Activity.
                                Intent call_phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                call_phone_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(call_phone_intent);
                            }
                        }, phoneUrlMatcher.start(), phoneUrlMatcher.end(), 33);
                    }
                }


                final Matcher botMiniAppMatcher = Pattern.compile("((?:pt|tt)://startapp\\?|webapp://game\\?)[-a-zA-Z0-9#?&=]*").matcher(content);
                while (botMiniAppMatcher.find()) {
                    final String miniAppUrl = botMiniAppMatcher.group();
                    // A mini-app link without an appid= parameter stays plain text.
                    if (!TextUtils.isEmpty(miniAppUrl)
                            && miniAppUrl.contains("appid=")) {
                        str.setSpan(new ColoredClickableSpan(Theme.getColor("mainColor")) {
                            @Override
                            public void onClick(View widget) {
                                BrowserLauncher.openUrl(widget.getContext(), miniAppUrl);
                            }
                        }, botMiniAppMatcher.start(), botMiniAppMatcher.end(), 33);
                    }
                }

                // Each token must start the text or follow whitespace, and that whitespace becomes
                // part of the match. A /command allows up to 255 letters, digits, @ or _. An @name
                // allows 1 to 32 letters, digits or _. A #tag allows word characters and dots.
                final Matcher botCommandsMatcher = Pattern.compile("(^|\\s)/[a-zA-Z@\\d_]{1,255}|(^|\\s)@[a-zA-Z\\d_]{1,32}|(^|\\s)#[\\w\\.]+").matcher(content);
                while (botCommandsMatcher.find()) {
                    final String command = botCommandsMatcher.group();
                    int start = botCommandsMatcher.start();
                    int end = botCommandsMatcher.end();

                    if (!TextUtils.isEmpty(command)) {
                        // Skip the leading whitespace the match may include
                        if (content.charAt(start) != '@'
                                && content.charAt(start) != '#'
                                && content.charAt(start) != '/') {
                            start += 1;
                        }
                        str.setSpan(
                                new ColoredClickableSpan(Theme.getColor("mainColor")) {
                                    @Override
                                    public void onClick(View widget) {
                                        // trim drops the leading whitespace and substring(1) drops
                                        // the sign, so " @team_bot" opens "team_bot". Commands and
                                        // tags go through the same lookup.
                                        MessagesController.getInstance().openByUserName(command.trim().substring(1), fragment, 0);
                                    }
                                }, start, end, 33);
                    }
                }
            } catch (Exception ignore) {
                // A failure here keeps the spans already set, and str is still returned.
                ignore.printStackTrace();
            }
        } else {
            str = new SpannableStringBuilder();
        }
        return str;
    }

    /**
     * Returns the first match of HTTP_URL_PATTERN, or an empty string when there is none. The loop
     * returns on its first pass.
     */
    public static String findFirstUrl(String text) {
        final Matcher webUrlMatcher = HTTP_URL_PATTERN.matcher(text);
        while (webUrlMatcher.find()) {
            return webUrlMatcher.group();
        }
        return "";
    }

    /**
     * True exactly when findFirstUrl would find a match.
     */
    public static boolean containsUrl(String text) {
        return HTTP_URL_PATTERN.matcher(text).find();
    }

    /**
     * The link as it is opened: one without an http, https or ftp scheme gets "http://" in front,
     * as the links found in a moment's text do.
     */
    public static String normalizeUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("ftp://") || url.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }
}
