/*
 * Pulls title, author, company, abstract and keyword text out of an ordered list of OCR word lines
 * and returns them in a map. parse() first takes the title as the lines with the widest
 * per-character width. It then walks forward in a fixed order through author lines, company lines,
 * the keyword line and the abstract. These steps share the cursor titleEnd, each starting where
 * the previous one left it, so their order in parse() matters. All state sits in fields of one
 * shared instance, so reset() has to run before each parse().
 */
package com.nortator.academe.activity.character;

import com.baidu.ocr.sdk.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperInfoExtractor {

    private static PaperInfoExtractor instance;
    private StringBuilder titleBuilder = new StringBuilder();
    private StringBuilder authorBuilder = new StringBuilder();
    private List<String> companyLines = new ArrayList<>();
    private StringBuilder abstractBuilder = new StringBuilder();
    private StringBuilder keywordBuilder = new StringBuilder();
    private HashMap<String, String> result;
    /**
     * Widest per-character width seen so far; it starts at 0, so the first line always sets it.
     */
    private float titleWidth;
    /**
     * Index of the last line claimed so far; collectAuthor and collectCompany move it forward, and
     * findKeywords and collectAbstract start from it.
     */
    private int titleEnd;
    private Word currentWord;
    private Pattern pattern;
    private Matcher matcher;
    private String author;
    private String segment;
    private String keywordLine;
    /**
     * Index of the keyword line and the exclusive end of the abstract; it stays 0 when no keyword
     * line is found, which leaves the abstract empty.
     */
    private int keywordIndex;

    private PaperInfoExtractor() {

    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each constructing one.
     */
    public static PaperInfoExtractor getInstance() {
        if (instance == null) {
            synchronized (PaperInfoExtractor.class) {
                if (instance == null) {
                    instance = new PaperInfoExtractor();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for null input, or when any step throws, for example on a word with empty text,
     * where charAt(0) fails; the exception is printed. Otherwise it returns the shared map with
     * five keys.
     */
    HashMap<String, String> parse(List<Word> words) {
        if (words == null) {
            return null;
        }

        // The map is kept between calls and reset() does not clear it, so each parse overwrites
        // the same five keys in the same returned object.
        if (result == null) {
            result = new HashMap<>();
        }

        try {
            for (int i = 0; i < words.size(); i++) {
                currentWord = words.get(i);
                // Per-character width is box width divided by character count; for example, a
                // 600-wide box holding 20 characters gives 30.
                float width = currentWord.getLocation()
                        .getWidth() / currentWord.getWords().length();
                updateTitle(currentWord, width, i);
            }

            collectAuthor(words);

            collectCompany(words);

            findKeywords(words);

            collectAbstract(words);

            result.put("paper_title", titleBuilder.toString());
            result.put("paper_author", author);

            // Company lines are joined with no separator between them.
            StringBuilder companyBuilder = new StringBuilder();
            for (String company : companyLines) {
                companyBuilder.append(company);
            }
            result.put("paper_company", companyBuilder.toString());
            result.put("paper_abstract", abstractBuilder.toString());
            result.put("paper_keyword", keywordBuilder.toString());
            return result;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    // Lines with the widest characters (within a tolerance of 5) are taken as the title.
    private void updateTitle(Word currentWord, float width, int i) {
        // Lines more than 5 narrower than titleWidth are skipped. With titleWidth 30, width 33 is
        // within tolerance and appended, width 40 starts a new title and discards the old text,
        // and width 20 is skipped. titleWidth then moves to the width of the line just taken.
        if (width >= titleWidth || Math.abs(width - titleWidth) <= 5) {
            if (width != titleWidth && !(Math.abs(width - titleWidth) <= 5)) {
                // titleEnd follows the last line added to the title, even when narrower lines in
                // between were skipped.
                titleEnd = i;
                titleWidth = width;
                titleBuilder.setLength(0);
                titleBuilder.append(currentWord.getWords());
            } else {
                titleEnd = i;
                titleWidth = width;
                titleBuilder.append(currentWord.getWords());
            }
        }
    }

    private void collectAuthor(List<Word> words) {
        // Author lines are the consecutive lines after the title whose first character is a CJK
        // ideograph and which contain no run of five or six digits; the first other line ends the
        // scan.
        for (int i = titleEnd + 1; i < words.size(); i++) {
            currentWord = words.get(i);
            author = "" + currentWord.getWords().charAt(0);
            // collectCompany reuses this pattern through the field, which is one reason
            // collectAuthor has to run before it.
            pattern = Pattern.compile("[0-9]{5,6}");
            matcher = pattern.matcher(currentWord.getWords());
            if (!matcher.find() && author.matches("[\u4e00-\u9fa5]")) {
                titleEnd = i;
                authorBuilder.append(currentWord.getWords());
            } else {
                break;
            }
        }
        // Every character outside the CJK ideograph range becomes a space, so separators between
        // names come out as spaces.
        author = authorBuilder.toString().replaceAll("[^\u4e00-\u9fa5]", " ");
    }

    private void collectCompany(List<Word> words) {
        // Starts right after the authors; a line with a five-or-six-digit run is a company line
        // with its parentheses removed. If the block reaches the end of the list, titleEnd stays
        // where collectAuthor left it.
        for (int index = titleEnd + 1; index < words.size(); index++) {
            currentWord = words.get(index);
            matcher = pattern.matcher(currentWord.getWords());
            if (matcher.find()) {
                companyLines.add(currentWord.getWords()
                        .replaceAll("\\(", "")
                        .replaceAll("\\)", ""));
            } else {
                // A line without digits is joined to the next line if that line has digits. If it
                // has none, or there is no next line, the block ends and titleEnd is set to the
                // last company line.
                String nextLine = ++index < words.size() ? words.get(index).getWords() : "";
                matcher = pattern.matcher(nextLine);

                if (!matcher.find()) {
                    // index already points at the lookahead line, so titleEnd becomes the
                    // digit-free line itself.
                    titleEnd = index - 1;
                    return;
                }

                // The pair is stored as one entry, and the loop's own increment then steps past
                // the lookahead line.
                companyLines.add((currentWord.getWords() + nextLine).replaceAll("\\(", "")
                        .replaceAll("\\)", ""));
            }
        }
    }

    private void findKeywords(List<Word> words) {
        // Scans from titleEnd for the first line starting with either keyword label; only that one
        // line is kept.
        for (int index = titleEnd; index < words.size(); index++) {
            keywordLine = words.get(index).getWords();
            if (keywordLine.startsWith("关健词") || keywordLine.startsWith("关键词")) {
                keywordIndex = index;
                keywordBuilder.append(keywordLine);
                break;
            }
        }
    }

    private void collectAbstract(List<Word> words) {
        // The abstract is every line from titleEnd up to the keyword line, exclusive. The line at
        // titleEnd is already claimed, yet it is included unless it begins with an opening
        // parenthesis, in which case the next line replaces it.
        for (int index = titleEnd; index < keywordIndex; index++) {
            segment = words.get(index).getWords();
            if (index == titleEnd && segment.startsWith("(")) {
                segment = words.get(++index).getWords();
            }
            abstractBuilder.append(segment);
        }
    }

    /**
     * Resets the collected state so the shared instance can parse again.
     */
    void reset() {
        titleBuilder.delete(0, titleBuilder.length());
        authorBuilder.delete(0, authorBuilder.length());
        companyLines.clear();
        abstractBuilder.delete(0, abstractBuilder.length());
        keywordBuilder.delete(0, keywordBuilder.length());
        author = "";
        segment = "";
        keywordLine = "";

        // Zeroing titleWidth matters: a wide title left from the previous page would otherwise
        // stop narrower lines on the next page from qualifying.
        titleEnd = 0;
        keywordIndex = 0;
        titleWidth = 0f;
    }
}
