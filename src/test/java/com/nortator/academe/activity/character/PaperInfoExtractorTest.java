/*
 * Feeds PaperInfoExtractor a list of OCR words and checks which field each line ends up in. parse
 * builds each Word from a line and a per-character width, and the only geometry it gives is the
 * total width. The extractor is one shared instance, so parse resets it before each run, or fields
 * from the previous page would remain.
 */
package com.nortator.academe.activity.character;

import static org.junit.Assert.assertEquals;

import com.baidu.ocr.sdk.model.Location;
import com.baidu.ocr.sdk.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class PaperInfoExtractorTest {

    @Test
    public void readsTheBlocksOfAPageInOrder() {
        HashMap<String, String> fields = parse(
                "学报2019年第3期", 20,          // narrower: replaced by the title
                "基于深度学习的", 40,
                "论文信息抽取", 43,              // within 5 of the title's width: appended
                "张伟，李明", 25,
                "1.北京大学信息学院", 25,         // no postcode: joined with the next line
                "北京100871", 25,
                "(清华大学，北京100084)", 25,
                "摘要：本文提出", 25,
                "一种方法", 25,
                "关健词：信息抽取", 25);
        assertEquals("基于深度学习的论文信息抽取", fields.get("paper_title"));
        assertEquals("张伟 李明", fields.get("paper_author"));
        assertEquals("1.北京大学信息学院北京100871清华大学，北京100084", fields.get("paper_company"));
        assertEquals("摘要：本文提出一种方法", fields.get("paper_abstract"));
        assertEquals("关健词：信息抽取", fields.get("paper_keyword"));
    }

    @Test
    public void skipsAParenthesisedLineBeforeTheAbstractAndNeedsAKeywordLineForIt() {
        HashMap<String, String> fields = parse("论文标题", 40, "王芳", 25, "(中国科学院)", 25, "本文研究", 25, "关键词：OCR", 25);
        // A parenthesised line without a postcode is dropped, not taken as the affiliation.
        assertEquals("", fields.get("paper_company"));
        assertEquals("本文研究", fields.get("paper_abstract"));

        fields = parse("论文标题", 40, "王芳", 25, "(北京100871)", 25, "结论", 25);
        // With a postcode the parenthesised line becomes the affiliation, and without a keyword
        // line the abstract stays empty.
        assertEquals("北京100871", fields.get("paper_company"));
        assertEquals("", fields.get("paper_abstract"));
        assertEquals("", fields.get("paper_keyword"));
    }

    /** Lines and their widths per character, parsed as PaperParseTask does. */
    private static HashMap<String, String> parse(Object... linesAndWidths) {
        List<Word> words = new ArrayList<>();
        for (int i = 0; i < linesAndWidths.length; i += 2) {
            Word word = new Word();
            word.words = (String) linesAndWidths[i];
            word.location = new Location();
            // Width is per-character width times length, so "基于深度学习的" at 40 becomes 7 times 40, or
            // 280.
            word.location.width = (Integer) linesAndWidths[i + 1] * word.words.length();
            words.add(word);
        }
        PaperInfoExtractor.getInstance().reset();
        // Copied so later runs of the shared extractor cannot change the returned fields.
        return new HashMap<>(PaperInfoExtractor.getInstance().parse(words));
    }
}
