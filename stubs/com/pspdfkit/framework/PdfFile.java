/*
 * Stand-in for the PDF SDK's native PDF engine: reads just enough of the PDF format for the
 * stand-in. It finds the numbered objects by scanning the file (so incremental updates, where the
 * last definition wins, read right), also inside object streams, reads the trailer (classic or
 * cross-reference stream), walks the page tree, and decodes uncompressed and Flate streams.
 * Encrypted files are refused.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The constructor parses everything up front. It indexes every "num gen obj" match by a regular
 * expression, so a repeated number keeps its later offset. Generation numbers are ignored when
 * looking objects up. It then picks the trailer and fills pages and pageRefs, so every public
 * field is set once parse returns. Objects are lexed lazily by getObject, which caches each
 * result; on its first miss it unpacks every object stream into that same cache. resolve and
 * collectPages build on getObject, and parse turns any RuntimeException from this work into an
 * IOException.
 */
public final class PdfFile {

    /** An indirect reference, "num gen R". */
    public static final class Ref {
        public final int num;
        public final int gen;

        public Ref(int num, int gen) {
            this.num = num;
            this.gen = gen;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ref && ((Ref) o).num == num && ((Ref) o).gen == gen;
        }

        @Override
        public int hashCode() {
            return num * 31 + gen;
        }
    }

    /** A bare word: an operator in a content stream, or a keyword such as "stream". */
    public static final class Keyword {
        public final String word;

        Keyword(String word) {
            this.word = word;
        }
    }

    /** A stream object: its dictionary and its undecoded bytes. */
    public static final class Stream {
        public final Map<String, Object> dict;
        final byte[] raw;

        Stream(Map<String, Object> dict, byte[] raw) {
            this.dict = dict;
            this.raw = raw;
        }
    }

    static final Object EOF = new Object();
    private static final Pattern OBJ = Pattern.compile("(?<![0-9])(\\d+)\\s+(\\d+)\\s+obj\\b");

    public final byte[] bytes;
    public final int majorVersion;
    public final int minorVersion;
    /** The trailer dictionary of the last update. */
    public final Map<String, Object> trailer;
    /** The leaf page dictionaries in page order, with inherited MediaBox and CropBox filled in. */
    public final List<Map<String, Object>> pages = new ArrayList<>();
    /** The reference of each page, or null where a page was found only by its type. */
    public final List<Ref> pageRefs = new ArrayList<>();
    /** Where the last cross-reference section starts (the value after the last "startxref"). */
    public final long startXref;
    /** One above the highest object number in the file. */
    public int size;

    private final Map<Integer, Integer> offsets = new HashMap<>();
    private final Map<Integer, Object> cache = new HashMap<>();
    private boolean objectStreamsRead;

    private PdfFile(byte[] bytes) throws IOException {
        this.bytes = bytes;
        final String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-") || text.length() < 8) {
            throw new IOException("Not a PDF file");
        }
        majorVersion = Character.digit(text.charAt(5), 10);
        minorVersion = Character.digit(text.charAt(7), 10);

        final Matcher m = OBJ.matcher(text);
        while (m.find()) {
            final int num = Integer.parseInt(m.group(1));
            offsets.put(num, m.end());
            size = Math.max(size, num + 1);
        }
        final int sx = text.lastIndexOf("startxref");
        final Object xref = sx < 0 ? null : new Lexer(bytes, sx + 9).next();
        startXref = xref instanceof Number ? ((Number) xref).longValue() : 0;

        Map<String, Object> t = null;
        final int trailerAt = text.lastIndexOf("trailer");
        if (trailerAt >= 0) {
            t = dict(new Lexer(bytes, trailerAt + 7).next());
        }
        if (t == null || !t.containsKey("Root")) {
            // A cross-reference stream carries the trailer entries in its dictionary.
            int best = -1;
            for (Map.Entry<Integer, Integer> e : offsets.entrySet()) {
                final Object o = getObject(e.getKey());
                if (o instanceof Stream && "XRef".equals(((Stream) o).dict.get("Type")) && e.getValue() > best) {
                    best = e.getValue();
                    t = ((Stream) o).dict;
                }
            }
        }
        if (t == null) {
            t = new HashMap<>();
        }
        trailer = t;
        if (trailer.containsKey("Encrypt")) {
            throw new IOException("Encrypted PDF files are not supported by the stand-in");
        }
        if (trailer.get("Size") instanceof Number) {
            size = Math.max(size, ((Number) trailer.get("Size")).intValue());
        }

        final Map<String, Object> catalog = dict(resolve(trailer.get("Root")));
        if (catalog != null) {
            collectPages(catalog.get("Pages"), new HashMap<String, Object>(), 0);
        }
        if (pages.isEmpty()) {
            // No usable page tree: count the objects of type Page, in object order.
            final List<Integer> nums = new ArrayList<>(offsets.keySet());
            java.util.Collections.sort(nums);
            for (int num : nums) {
                final Map<String, Object> d = dict(getObject(num));
                if (d != null && "Page".equals(d.get("Type"))) {
                    pages.add(d);
                    pageRefs.add(new Ref(num, 0));
                }
            }
        }
        if (pages.isEmpty()) {
            throw new IOException("The PDF file has no pages");
        }
    }

    @NonNull
    public static PdfFile parse(@NonNull byte[] bytes) throws IOException {
        try {
            return new PdfFile(bytes);
        } catch (RuntimeException e) {
            throw new IOException("Damaged PDF file", e);
        }
    }

    private void collectPages(Object node, Map<String, Object> inherited, int depth) {
        final Map<String, Object> d = dict(resolve(node));
        if (d == null || depth > 64) {
            return;
        }
        final Map<String, Object> inherit = new HashMap<>(inherited);
        for (String key : new String[]{"MediaBox", "CropBox", "Rotate", "Resources"}) {
            if (d.containsKey(key)) {
                inherit.put(key, d.get(key));
            }
        }
        final Object kids = resolve(d.get("Kids"));
        if (kids instanceof List) {
            for (Object kid : (List<?>) kids) {
                collectPages(kid, inherit, depth + 1);
            }
        } else if (!"Pages".equals(d.get("Type"))) {
            final Map<String, Object> page = new LinkedHashMap<>(d);
            for (Map.Entry<String, Object> e : inherit.entrySet()) {
                if (!page.containsKey(e.getKey())) {
                    page.put(e.getKey(), e.getValue());
                }
            }
            pages.add(page);
            pageRefs.add(node instanceof Ref ? (Ref) node : null);
        }
    }

    /** Follows references until a direct object; missing objects give null. */
    @Nullable
    public Object resolve(@Nullable Object o) {
        for (int i = 0; o instanceof Ref && i < 32; i++) {
            o = getObject(((Ref) o).num);
        }
        return o instanceof Ref ? null : o;
    }

    @Nullable
    public Object getObject(int num) {
        if (cache.containsKey(num)) {
            return cache.get(num);
        }
        final Integer at = offsets.get(num);
        if (at == null) {
            if (!objectStreamsRead) {
                objectStreamsRead = true;
                readObjectStreams();
            }
            return cache.get(num);
        }
        // A placeholder first, so that a reference cycle ends.
        cache.put(num, null);
        final Lexer lexer = new Lexer(bytes, at);
        Object value = lexer.next();
        if (value instanceof Map) {
            final Object kw = lexer.next();
            if (kw instanceof Keyword && ((Keyword) kw).word.equals("stream")) {
                value = readStream(dict(value), lexer.p);
            }
        }
        cache.put(num, value);
        return value;
    }

    private Stream readStream(Map<String, Object> dict, int p) {
        if (p < bytes.length && bytes[p] == '\r') p++;
        if (p < bytes.length && bytes[p] == '\n') p++;
        final Object len = resolve(dict.get("Length"));
        int end = -1;
        if (len instanceof Number) {
            final int e = p + ((Number) len).intValue();
            if (e <= bytes.length && new String(bytes, e, Math.min(20, bytes.length - e), StandardCharsets.ISO_8859_1).trim().startsWith("endstream")) {
                end = e;
            }
        }
        if (end < 0) {
            end = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("endstream", p);
            if (end < 0) end = bytes.length;
            if (end > p && bytes[end - 1] == '\n') end--;
            if (end > p && bytes[end - 1] == '\r') end--;
        }
        final byte[] raw = new byte[Math.max(0, end - p)];
        System.arraycopy(bytes, p, raw, 0, raw.length);
        return new Stream(dict, raw);
    }

    private void readObjectStreams() {
        for (int num : new ArrayList<>(offsets.keySet())) {
            final Object o = getObject(num);
            if (!(o instanceof Stream) || !"ObjStm".equals(((Stream) o).dict.get("Type"))) {
                continue;
            }
            final byte[] data = decode((Stream) o);
            final int n = ((Number) ((Stream) o).dict.get("N")).intValue();
            final int first = ((Number) ((Stream) o).dict.get("First")).intValue();
            final Lexer header = new Lexer(data, 0);
            for (int i = 0; i < n; i++) {
                final int objNum = ((Number) header.next()).intValue();
                final int offset = ((Number) header.next()).intValue();
                if (!offsets.containsKey(objNum) && !cache.containsKey(objNum)) {
                    cache.put(objNum, new Lexer(data, first + offset).next());
                    size = Math.max(size, objNum + 1);
                }
            }
        }
    }

    /** The decoded bytes of a stream; an empty array when its filter is not supported. */
    @NonNull
    public byte[] decode(@NonNull Stream stream) {
        Object filter = resolve(stream.dict.get("Filter"));
        if (filter instanceof List) {
            filter = ((List<?>) filter).isEmpty() ? null : ((List<?>) filter).get(0);
        }
        if (filter == null) {
            return stream.raw;
        }
        if (!"FlateDecode".equals(filter) && !"Fl".equals(filter)) {
            return new byte[0];
        }
        for (boolean nowrap : new boolean[]{false, true}) {
            final Inflater inflater = new Inflater(nowrap);
            inflater.setInput(stream.raw);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[8192];
            try {
                while (!inflater.finished()) {
                    final int n = inflater.inflate(buf);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } catch (DataFormatException e) {
                // Try again without the zlib header.
            } finally {
                inflater.end();
            }
        }
        return new byte[0];
    }

    /** The decoded content of a page, its content streams joined. */
    @NonNull
    public byte[] pageContent(int pageIndex) {
        Object contents = resolve(pages.get(pageIndex).get("Contents"));
        final List<Object> parts = new ArrayList<>();
        if (contents instanceof List) {
            parts.addAll((List<?>) contents);
        } else if (contents != null) {
            parts.add(contents);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            final Object s = resolve(part);
            if (s instanceof Stream) {
                final byte[] data = decode((Stream) s);
                out.write(data, 0, data.length);
                out.write('\n');
            }
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static Map<String, Object> dict(@Nullable Object o) {
        if (o instanceof Stream) return ((Stream) o).dict;
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    /** Reads PDF tokens and objects from a byte array. */
    public static final class Lexer {
        private final byte[] b;
        int p;

        public Lexer(byte[] b, int p) {
            this.b = b;
            this.p = p;
        }

        static boolean isWhite(int c) {
            return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
        }

        static boolean isDelimiter(int c) {
            return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}' || c == '/' || c == '%';
        }

        void skipWhite() {
            while (p < b.length) {
                if (isWhite(b[p])) {
                    p++;
                } else if (b[p] == '%') {
                    while (p < b.length && b[p] != '\n' && b[p] != '\r') p++;
                } else {
                    break;
                }
            }
        }

        /** Skips the binary data of an inline image, up to and including its "EI". */
        void skipInlineImage() {
            p++;
            while (p + 2 < b.length && !(b[p] == 'E' && b[p + 1] == 'I' && isWhite(b[p - 1]) && (isWhite(b[p + 2]) || isDelimiter(b[p + 2])))) p++;
            p += 2;
        }

        /**
         * The next object: Double for a number, String for a name, byte[] for a string, List, Map,
         * Ref, Boolean, null for "null", Keyword for any other word, EOF at the end.
         */
        public Object next() {
            skipWhite();
            if (p >= b.length) return EOF;
            final int c = b[p] & 0xff;
            if (c == '/') {
                p++;
                final StringBuilder name = new StringBuilder();
                while (p < b.length && !isWhite(b[p]) && !isDelimiter(b[p])) {
                    if (b[p] == '#' && p + 2 < b.length) {
                        name.append((char) Integer.parseInt(new String(b, p + 1, 2, StandardCharsets.ISO_8859_1), 16));
                        p += 3;
                    } else {
                        name.append((char) (b[p++] & 0xff));
                    }
                }
                return name.toString();
            }
            if (c == '(') return literalString();
            if (c == '<') {
                if (p + 1 < b.length && b[p + 1] == '<') {
                    p += 2;
                    final Map<String, Object> d = new LinkedHashMap<>();
                    while (true) {
                        skipWhite();
                        if (p >= b.length) return d;
                        if (b[p] == '>' && p + 1 < b.length && b[p + 1] == '>') {
                            p += 2;
                            return d;
                        }
                        final Object key = next();
                        if (!(key instanceof String)) return d;
                        final Object value = next();
                        if (value == EOF) return d;
                        if (value != null) d.put((String) key, value);
                    }
                }
                return hexString();
            }
            if (c == '[') {
                p++;
                final List<Object> list = new ArrayList<>();
                while (true) {
                    skipWhite();
                    if (p >= b.length) return list;
                    if (b[p] == ']') {
                        p++;
                        return list;
                    }
                    list.add(next());
                }
            }
            if (c == '+' || c == '-' || c == '.' || (c >= '0' && c <= '9')) {
                final Double number = number();
                // "num gen R" is a reference.
                final int save = p;
                if (number == Math.floor(number) && number >= 0) {
                    skipWhite();
                    if (p < b.length && b[p] >= '0' && b[p] <= '9') {
                        final Double gen = number();
                        skipWhite();
                        if (p < b.length && b[p] == 'R' && (p + 1 >= b.length || isWhite(b[p + 1]) || isDelimiter(b[p + 1]))) {
                            p++;
                            return new Ref(number.intValue(), gen.intValue());
                        }
                    }
                }
                p = save;
                return number;
            }
            final int start = p;
            while (p < b.length && !isWhite(b[p]) && !isDelimiter(b[p])) p++;
            if (p == start) p++;
            final String word = new String(b, start, p - start, StandardCharsets.ISO_8859_1);
            if (word.equals("true")) return Boolean.TRUE;
            if (word.equals("false")) return Boolean.FALSE;
            if (word.equals("null")) return null;
            return new Keyword(word);
        }

        private Double number() {
            final int start = p;
            p++;
            while (p < b.length && ((b[p] >= '0' && b[p] <= '9') || b[p] == '.')) p++;
            try {
                return Double.valueOf(new String(b, start, p - start, StandardCharsets.ISO_8859_1));
            } catch (NumberFormatException e) {
                return 0d;
            }
        }

        private byte[] literalString() {
            p++;
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int depth = 1;
            while (p < b.length) {
                int c = b[p++] & 0xff;
                if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    if (--depth == 0) break;
                } else if (c == '\\' && p < b.length) {
                    c = b[p++] & 0xff;
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 'r': c = '\r'; break;
                        case 't': c = '\t'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case '\r':
                            if (p < b.length && b[p] == '\n') p++;
                            continue;
                        case '\n':
                            continue;
                        default:
                            if (c >= '0' && c <= '7') {
                                int v = c - '0';
                                for (int i = 0; i < 2 && p < b.length && b[p] >= '0' && b[p] <= '7'; i++) {
                                    v = v * 8 + (b[p++] - '0');
                                }
                                c = v & 0xff;
                            }
                    }
                }
                out.write(c);
            }
            return out.toByteArray();
        }

        private byte[] hexString() {
            p++;
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int hi = -1;
            while (p < b.length && b[p] != '>') {
                final int d = Character.digit(b[p++], 16);
                if (d < 0) continue;
                if (hi < 0) {
                    hi = d;
                } else {
                    out.write(hi * 16 + d);
                    hi = -1;
                }
            }
            p++;
            if (hi >= 0) out.write(hi * 16);
            return out.toByteArray();
        }
    }

    /** Decodes a PDF text string: UTF-16BE with its byte order mark, else PDFDocEncoding (read as Latin-1). */
    @Nullable
    public static String textString(@Nullable Object o) {
        if (!(o instanceof byte[])) return null;
        final byte[] s = (byte[]) o;
        if (s.length >= 2 && (s[0] & 0xff) == 0xfe && (s[1] & 0xff) == 0xff) {
            return new String(s, 2, s.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(s, StandardCharsets.ISO_8859_1);
    }
}
