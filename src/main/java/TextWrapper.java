import javax.microedition.lcdui.Font;

/**
 * Utility class to wrap strings and split strings.
 */
public final class TextWrapper
{
    /**
     * Splits at every occurrence, keeping empty parts. For example, "a,,b" on ',' gives "a", "",
     * "b", and "a," gives "a", "". Text without the character comes back as its only element.
     */
    public static String[] split(String text, char splitCharacter)
    {
        char[] chars = text.toCharArray();
        int start = 0;
        CommandGroup lines = null;

        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == splitCharacter) {
                if (null == lines) {
                    lines = new CommandGroup();
                }

                lines.add(new String(chars, start, i - start));
                start = i + 1;
            }
        }

        if (null == lines) {
            String[] array = new String[1];
            array[0] = text;
            return array;
        }

        lines.add(new String(chars, start, chars.length - start));

        return (String[]) lines.toArray(new String[lines.size]);
    }

    /**
     * Wraps a String of text, so it fits in a certain area.
     * 
     * @param text String containing the text to wrap
     * @param font The font the String will be displayed in
     * @param firstLineWidth The width available for the first line
     * @param width The width of the area where the String should be
     *              limited to
     * @return text as an array of String objects, after wrapping
     */
    public static String[] wrap(String text, Font font, int firstLineWidth, int width)
    {
        // A width that is zero or negative returns the text unwrapped.
        if (firstLineWidth <= 0 || width <= 0) {
            String[] array = new String[1];
            array[0] = text;

            return array;
        }
        
        boolean hasLineBreaks = text.indexOf('\n') != -1;

        int textWidth = font.stringWidth(text);
        // Text that fits the first line and has no line breaks is returned as is.
        if (textWidth <= firstLineWidth && !hasLineBreaks) {
            String[] array = new String[1];
            array[0] = text;

            return array;
        }

        CommandGroup lines = new CommandGroup();

        
        if (!hasLineBreaks) {
            wrapLine(text, font, firstLineWidth, width, lines);
        } else {
            char[] chars = text.toCharArray();
            int startCharacter = 0;
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];

                // Each segment ends at a '\n' or at the last character. A segment ending at the
                // last character includes that character, unless it is the '\n'.
                if (c == '\n' || i == chars.length - 1) {
                    String line;
                    if (i == chars.length - 1 && c != '\n') {
                        line = new String(chars, startCharacter, i + 1 - startCharacter);
                    } else {
                        line = new String(chars, startCharacter, i - startCharacter);
                    }

                    int lineWidth = font.stringWidth(line);
                    // A segment that fits the current width is added whole. Otherwise it is
                    // wrapped on its own.
                    if (lineWidth <= firstLineWidth) {
                        lines.add(line);
                    } else {
                        wrapLine(line, font, firstLineWidth, width, lines);
                    }

                    startCharacter = i + 1;
                    // Every segment after the first uses the full width.
                    firstLineWidth = width;
                }
            }

            char c = chars[chars.length - 1];
            // Text ending in '\n' gets an extra empty final line.
            if (c == '\n') {
                lines.add("");
            }
        }

        String[] wrappedLines = (String[]) lines.toArray(new String[lines.size]);

        return wrappedLines;
    }

    /**
     * Greedy wrap that adds each character's width to a running total. When the limit is reached,
     * the line breaks at the last space or tab and drops that whitespace.
     */
    private static void wrapLine(String text, Font font, int firstLineWidth, int width, CommandGroup lines)
    {
        char[] chars = text.toCharArray();

        int lineStart = 0;
        int lastWhiteSpace = -1;
        int lastWhiteSpaceWidth = 0;
        int lineWidth = 0;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            lineWidth += font.charWidth(c);
            if (c == '\n') {
                String line = new String(chars, lineStart, i - lineStart);
                lines.add(line);
                lineStart = i + 1;
                lineWidth = 0;
                firstLineWidth = width;
                i = lineStart;
                lastWhiteSpace = -1;
            } else if (lineWidth > firstLineWidth && i > lineStart && c != ' ' && c != '\t') {
                String line;
                // With no whitespace on the line, the cut falls before this character, which
                // then starts the next line.
                if (lastWhiteSpace == -1) {
                    line = new String(chars, lineStart, i - lineStart);
                    lines.add(line);
                    lineStart = i;
                    lineWidth = font.charWidth(c);
                } else {
                    // The width carried into the next line is the total minus the width up to and
                    // including the whitespace.
                    lineWidth -= lastWhiteSpaceWidth;
                    line = new String(chars, lineStart, lastWhiteSpace - lineStart);
                    lines.add(line);
                    lineStart = lastWhiteSpace + 1;
                    lastWhiteSpace = -1;
                }

                firstLineWidth = width;
            } else if (c == ' ' || c == '\t') {
                lastWhiteSpace = i;
                lastWhiteSpaceWidth = lineWidth;
            }
        }

        // The remainder is always added, so at least one line results, possibly an empty one.
        String line = new String(chars, lineStart, chars.length - lineStart);

        lines.add(line);
    }
}
