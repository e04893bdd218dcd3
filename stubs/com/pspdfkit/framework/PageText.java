/*
 * Stand-in for the PDF SDK's native text extraction: the plain text of one page and a box for each
 * of its characters, read from the text operators of the page's content stream. Glyph widths are
 * not read from the fonts: every glyph is taken as half the font size wide. Bytes are read as
 * Latin-1. Spaces and line breaks that the layout implies are added to the text, without boxes.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class PageText {

    private static final float GLYPH_WIDTH = 0.5f;

    @NonNull public final String text;
    /** Boxes in PDF coordinates (top above bottom); null for characters the layout added. */
    private final List<RectF> boxes;

    private PageText(String text, List<RectF> boxes) {
        this.text = text;
        this.boxes = boxes;
    }

    /** The box of a character in PDF coordinates, or null for one the layout added. */
    @Nullable
    public RectF getBox(int index) {
        return boxes.get(index);
    }

    /** The index of the character whose box holds the point, or -1. */
    public int charIndexAt(float x, float y) {
        for (int i = 0; i < boxes.size(); i++) {
            final RectF r = boxes.get(i);
            if (r != null && x >= r.left && x <= r.right && y <= r.top && y >= r.bottom) {
                return i;
            }
        }
        return -1;
    }

    /** One rect per line covering the characters of the range, in PDF coordinates. */
    @NonNull
    public List<RectF> rectsFor(int start, int length) {
        final List<RectF> rects = new ArrayList<>();
        RectF line = null;
        for (int i = Math.max(0, start); i < Math.min(boxes.size(), start + length); i++) {
            final RectF r = boxes.get(i);
            if (r == null) continue;
            if (line != null && Math.abs(line.bottom - r.bottom) < 0.5f * (r.top - r.bottom)) {
                line.left = Math.min(line.left, r.left);
                line.right = Math.max(line.right, r.right);
                line.top = Math.max(line.top, r.top);
                line.bottom = Math.min(line.bottom, r.bottom);
            } else {
                line = new RectF(r);
                rects.add(line);
            }
        }
        return rects;
    }

    /** The text of the characters whose centres lie in one of the rects (PDF coordinates). */
    @NonNull
    public String textIn(@NonNull List<RectF> rects) {
        final StringBuilder out = new StringBuilder();
        int last = -2;
        for (int i = 0; i < boxes.size(); i++) {
            final RectF r = boxes.get(i);
            if (r == null) continue;
            final float cx = (r.left + r.right) / 2;
            final float cy = (r.top + r.bottom) / 2;
            for (RectF area : rects) {
                if (cx >= Math.min(area.left, area.right) && cx <= Math.max(area.left, area.right)
                        && cy >= Math.min(area.top, area.bottom) && cy <= Math.max(area.top, area.bottom)) {
                    if (last >= 0 && i > last + 1) {
                        out.append(text, last + 1, i);
                    }
                    out.append(text.charAt(i));
                    last = i;
                    break;
                }
            }
        }
        return out.toString();
    }

    /** Reads the text operators of a content stream. */
    @NonNull
    public static PageText read(@NonNull byte[] content) {
        final StringBuilder text = new StringBuilder();
        final List<RectF> boxes = new ArrayList<>();
        final PdfFile.Lexer lexer = new PdfFile.Lexer(content, 0);
        final List<Object> operands = new ArrayList<>();
        final List<float[]> ctmStack = new ArrayList<>();
        float[] ctm = {1, 0, 0, 1, 0, 0};
        float[] tm = {1, 0, 0, 1, 0, 0};
        float[] tlm = tm.clone();
        float fontSize = 12, leading = 0, charSpacing = 0, wordSpacing = 0;
        float lastY = Float.NaN, lastRight = Float.NaN;

        while (true) {
            final Object token = lexer.next();
            if (token == PdfFile.EOF) break;
            if (!(token instanceof PdfFile.Keyword)) {
                operands.add(token);
                continue;
            }
            final String op = ((PdfFile.Keyword) token).word;
            final List<Object> strings = new ArrayList<>();
            switch (op) {
                case "q": ctmStack.add(ctm.clone()); break;
                case "Q": if (!ctmStack.isEmpty()) ctm = ctmStack.remove(ctmStack.size() - 1); break;
                case "cm": if (operands.size() >= 6) ctm = multiply(matrix(operands), ctm); break;
                case "BT": tm = new float[]{1, 0, 0, 1, 0, 0}; tlm = tm.clone(); break;
                case "Tf": if (operands.size() >= 2) fontSize = num(operands.get(1)); break;
                case "TL": if (operands.size() >= 1) leading = num(operands.get(0)); break;
                case "Tc": if (operands.size() >= 1) charSpacing = num(operands.get(0)); break;
                case "Tw": if (operands.size() >= 1) wordSpacing = num(operands.get(0)); break;
                case "TD":
                    if (operands.size() >= 2) leading = -num(operands.get(1));
                    // fall through
                case "Td":
                    if (operands.size() >= 2) {
                        tlm = multiply(new float[]{1, 0, 0, 1, num(operands.get(0)), num(operands.get(1))}, tlm);
                        tm = tlm.clone();
                    }
                    break;
                case "Tm":
                    if (operands.size() >= 6) {
                        tlm = matrix(operands);
                        tm = tlm.clone();
                    }
                    break;
                case "T*":
                    tlm = multiply(new float[]{1, 0, 0, 1, 0, -leading}, tlm);
                    tm = tlm.clone();
                    break;
                case "Tj":
                    if (!operands.isEmpty()) strings.add(operands.get(operands.size() - 1));
                    break;
                case "'":
                case "\"":
                    if (op.equals("\"") && operands.size() >= 3) {
                        wordSpacing = num(operands.get(0));
                        charSpacing = num(operands.get(1));
                    }
                    tlm = multiply(new float[]{1, 0, 0, 1, 0, -leading}, tlm);
                    tm = tlm.clone();
                    if (!operands.isEmpty()) strings.add(operands.get(operands.size() - 1));
                    break;
                case "TJ":
                    if (!operands.isEmpty() && operands.get(0) instanceof List) {
                        strings.addAll((List<?>) operands.get(0));
                    }
                    break;
                case "ID":
                    lexer.skipInlineImage();
                    break;
                default:
                    break;
            }
            for (Object s : strings) {
                if (s instanceof Number) {
                    // A kerning adjustment, in thousandths of the font size; a wide one is a gap
                    // between words.
                    final float adjust = -((Number) s).floatValue() / 1000f * fontSize;
                    tm = multiply(new float[]{1, 0, 0, 1, adjust, 0}, tm);
                    if (adjust > fontSize * 0.2f && text.length() > 0 && text.charAt(text.length() - 1) != ' ') {
                        text.append(' ');
                        boxes.add(null);
                    }
                    continue;
                }
                if (!(s instanceof byte[])) continue;
                for (byte b : (byte[]) s) {
                    final float[] m = multiply(tm, ctm);
                    final float x = m[4], y = m[5];
                    final float w = GLYPH_WIDTH * fontSize * Math.abs(m[0] != 0 ? m[0] : 1);
                    final float h = fontSize * Math.abs(m[3] != 0 ? m[3] : 1);
                    if (text.length() > 0) {
                        final char prev = text.charAt(text.length() - 1);
                        if (Math.abs(y - lastY) > h * 0.5f) {
                            if (prev != '\n') {
                                text.append('\n');
                                boxes.add(null);
                            }
                        } else if (x - lastRight > w * 0.6f && prev != ' ') {
                            text.append(' ');
                            boxes.add(null);
                        }
                    }
                    final char c = (char) (b & 0xff);
                    text.append(c);
                    boxes.add(new RectF(x, y + 0.8f * h, x + w, y - 0.2f * h));
                    lastY = y;
                    lastRight = x + w;
                    final float advance = GLYPH_WIDTH * fontSize + charSpacing + (c == ' ' ? wordSpacing : 0);
                    tm = multiply(new float[]{1, 0, 0, 1, advance, 0}, tm);
                }
            }
            operands.clear();
        }
        return new PageText(text.toString(), boxes);
    }

    private static float num(Object o) {
        return o instanceof Number ? ((Number) o).floatValue() : 0;
    }

    private static float[] matrix(List<Object> operands) {
        final int n = operands.size();
        final float[] m = new float[6];
        for (int i = 0; i < 6; i++) {
            m[i] = num(operands.get(n - 6 + i));
        }
        return m;
    }

    /** The product m1 × m2 of two PDF matrices [a b c d e f]. */
    private static float[] multiply(float[] m1, float[] m2) {
        return new float[]{
                m1[0] * m2[0] + m1[1] * m2[2],
                m1[0] * m2[1] + m1[1] * m2[3],
                m1[2] * m2[0] + m1[3] * m2[2],
                m1[2] * m2[1] + m1[3] * m2[3],
                m1[4] * m2[0] + m1[5] * m2[2] + m2[4],
                m1[4] * m2[1] + m1[5] * m2[3] + m2[5]};
    }
}
