/*
 * Stand-in for the PDF SDK's native PDF writer: appends an incremental update to a PDF file, the
 * way the PDF format allows: the changed objects, a cross-reference section for them and a
 * trailer that points back to the previous one. Also turns the stand-in's annotations into PDF
 * annotation dictionaries.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * append copies base, then writes the entries of objects in ascending number order as generation-0
 * objects. It follows them with a classic cross-reference table, one subsection per object, and a
 * trailer whose Prev is prevXref and whose Size covers the highest number written. The returned
 * xref is the value the next update passes as prevXref. annotationDictionary builds the maps that
 * serialize turns into PDF syntax, with numbers rounded to four decimal places.
 */
public final class PdfUpdateWriter {

    /** The bytes of the updated file and where its new cross-reference section starts. */
    public static final class Result {
        public final byte[] bytes;
        public final long xref;

        Result(byte[] bytes, long xref) {
            this.bytes = bytes;
            this.xref = xref;
        }
    }

    private PdfUpdateWriter() {
    }

    /**
     * Appends the objects (number to value) to base.
     *
     * @param trailer the previous trailer; its Root and Info are kept unless info is given
     */
    @NonNull
    public static Result append(@NonNull byte[] base, long prevXref, int size, @NonNull Map<String, Object> trailer,
                                @NonNull TreeMap<Integer, Object> objects, @Nullable PdfFile.Ref info) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(base, 0, base.length);
        if (base.length > 0 && base[base.length - 1] != '\n') {
            out.write('\n');
        }
        final Map<Integer, Integer> offsets = new TreeMap<>();
        for (Map.Entry<Integer, Object> e : objects.entrySet()) {
            offsets.put(e.getKey(), out.size());
            write(out, e.getKey() + " 0 obj\n" + serialize(e.getValue()) + "\nendobj\n");
            size = Math.max(size, e.getKey() + 1);
        }
        final long xref = out.size();
        final StringBuilder s = new StringBuilder("xref\n0 1\n0000000000 65535 f \n");
        for (Map.Entry<Integer, Integer> e : offsets.entrySet()) {
            s.append(e.getKey()).append(" 1\n").append(String.format(Locale.US, "%010d 00000 n \n", e.getValue()));
        }
        final Map<String, Object> t = new LinkedHashMap<>();
        t.put("Size", size);
        t.put("Root", trailer.get("Root"));
        if (info != null) {
            t.put("Info", info);
        } else if (trailer.get("Info") != null) {
            t.put("Info", trailer.get("Info"));
        }
        if (trailer.get("ID") != null) {
            t.put("ID", trailer.get("ID"));
        }
        t.put("Prev", prevXref);
        s.append("trailer\n").append(serialize(t)).append("\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, s.toString());
        return new Result(out.toByteArray(), xref);
    }

    private static void write(ByteArrayOutputStream out, String s) {
        final byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    /** A PDF text string: plain bytes for ASCII, else UTF-16BE with a byte order mark. */
    @NonNull
    public static byte[] textString(@NonNull String s) {
        boolean ascii = true;
        for (int i = 0; i < s.length(); i++) {
            ascii &= s.charAt(i) < 128;
        }
        if (ascii) {
            return s.getBytes(StandardCharsets.ISO_8859_1);
        }
        final byte[] utf16 = s.getBytes(StandardCharsets.UTF_16BE);
        final byte[] b = new byte[utf16.length + 2];
        b[0] = (byte) 0xfe;
        b[1] = (byte) 0xff;
        System.arraycopy(utf16, 0, b, 2, utf16.length);
        return b;
    }

    /** A PDF date for now, in UTC. */
    @NonNull
    public static byte[] now() {
        final SimpleDateFormat f = new SimpleDateFormat("'D:'yyyyMMddHHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date()).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The annotation as a PDF annotation dictionary on the given page. */
    @NonNull
    public static Map<String, Object> annotationDictionary(@NonNull Annotation a, @Nullable PdfFile.Ref page) {
        final Map<String, Object> d = new LinkedHashMap<>();
        d.put("Type", "Annot");
        switch (a.getType()) {
            case NOTE: d.put("Subtype", "Text"); break;
            case HIGHLIGHT: d.put("Subtype", "Highlight"); break;
            case UNDERLINE: d.put("Subtype", "Underline"); break;
            case STRIKEOUT: d.put("Subtype", "StrikeOut"); break;
            case INK: d.put("Subtype", "Ink"); break;
            default: d.put("Subtype", a.getType().name()); break;
        }
        final RectF box = a.getBoundingBox();
        d.put("Rect", Arrays.<Object>asList(box.left, box.bottom, box.right, box.top));
        if (page != null) d.put("P", page);
        if (a.getName() != null) d.put("NM", textString(a.getName()));
        if (a.getContents() != null) d.put("Contents", textString(a.getContents()));
        final int c = a.getColor();
        d.put("C", Arrays.<Object>asList(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f));
        d.put("CA", a.getAlpha());
        d.put("F", 4);
        d.put("M", now());
        if (a instanceof TextMarkupAnnotation) {
            final List<Object> quads = new ArrayList<>();
            for (RectF r : ((TextMarkupAnnotation) a).getRects()) {
                quads.addAll(Arrays.<Object>asList(r.left, r.top, r.right, r.top, r.left, r.bottom, r.right, r.bottom));
            }
            d.put("QuadPoints", quads);
        } else if (a instanceof NoteAnnotation) {
            d.put("Name", ((NoteAnnotation) a).getIconName() != null ? ((NoteAnnotation) a).getIconName() : "Note");
        } else if (a instanceof InkAnnotation) {
            final List<Object> inkList = new ArrayList<>();
            for (List<PointF> line : ((InkAnnotation) a).getLines()) {
                final List<Object> points = new ArrayList<>();
                for (PointF p : line) {
                    points.add(p.x);
                    points.add(p.y);
                }
                inkList.add(points);
            }
            d.put("InkList", inkList);
            final Map<String, Object> bs = new LinkedHashMap<>();
            bs.put("W", ((InkAnnotation) a).getLineWidth());
            bs.put("S", a.getBorderStyle().name().substring(0, 1));
            d.put("BS", bs);
        }
        return d;
    }

    /** Writes a value in PDF syntax (the reverse of PdfFile.Lexer). */
    @NonNull
    static String serialize(@Nullable Object o) {
        if (o == null) return "null";
        if (o instanceof Boolean) return o.toString();
        if (o instanceof Number) {
            final BigDecimal d = new BigDecimal(((Number) o).doubleValue()).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
            return d.signum() == 0 ? "0" : d.toPlainString();
        }
        if (o instanceof String) {
            final StringBuilder s = new StringBuilder("/");
            for (char c : ((String) o).toCharArray()) {
                if (c > 32 && c < 127 && "()<>[]{}/%#".indexOf(c) < 0) {
                    s.append(c);
                } else {
                    s.append(String.format(Locale.US, "#%02x", (int) c & 0xff));
                }
            }
            return s.toString();
        }
        if (o instanceof byte[]) {
            final StringBuilder s = new StringBuilder("<");
            for (byte b : (byte[]) o) {
                s.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return s.append('>').toString();
        }
        if (o instanceof PdfFile.Ref) return ((PdfFile.Ref) o).num + " " + ((PdfFile.Ref) o).gen + " R";
        if (o instanceof List) {
            final StringBuilder s = new StringBuilder("[");
            for (Object item : (List<?>) o) {
                s.append(s.length() > 1 ? " " : "").append(serialize(item));
            }
            return s.append(']').toString();
        }
        if (o instanceof Map) {
            final StringBuilder s = new StringBuilder("<<");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                s.append(serialize(e.getKey())).append(' ').append(serialize(e.getValue()));
            }
            return s.append(">>").toString();
        }
        throw new IllegalArgumentException("Can't write " + o.getClass());
    }
}
