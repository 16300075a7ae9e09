// Stand-in for catnip's (Create's library) net.createmod.catnip.data.Glob: turns a station-name glob into a regex.
package net.createmod.catnip.data;

import java.util.regex.Pattern;

public final class Glob {
    private Glob() {
    }

    /**
     * '*' matches any run of characters, '?' any one character; everything else is literal, so the
     * result is meant for String.matches (whole-name match). A null glob gives the fallback.
     */
    public static String toRegexPattern(String glob, String fallback) {
        if (glob == null) {
            return fallback;
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : glob.toCharArray()) {
            if (c == '*' || c == '?') {
                if (!literal.isEmpty()) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (!literal.isEmpty()) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return regex.toString();
    }
}
