// Stand-in for the LED matrix device's built-in font (own 3x5 pixel font; glyph widths follow the host's character map).
package lannefen.device;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

/** A 5-row pixel font; each glyph is as wide as the host's character map says, less one column of spacing. */
final class Font {
    private static final Map<Character, String[]> GLYPHS = new HashMap<>();
    private static final String[] UNKNOWN = rows("###/#.#/#.#/#.#/###");

    static {
        String[] defs = {
            " ../../../../..", "!#/#/#/./#", "\"#.#/#.#/.../.../...", "##.#/###/#.#/###/#.#", "$.##/##./.#./.##/##.",
            "%#.#/..#/.#./#../#.#", "&.#./#.#/.#./#.#/.##", "'#/#/././.", "(.#/#./#./#./.#", ")#./.#/.#/.#/#.",
            "*#.#/.#./#.#/.../...", "+.../.#./###/.#./...", ",../../../.#/#.", "-.../.../###/.../...", ".././././#",
            "/..#/..#/.#./#../#..", "0###/#.#/#.#/#.#/###", "1.#./##./.#./.#./###", "2###/..#/###/#../###",
            "3###/..#/.##/..#/###", "4#.#/#.#/###/..#/..#", "5###/#../###/..#/###", "6###/#../###/#.#/###",
            "7###/..#/.#./.#./.#.", "8###/#.#/###/#.#/###", "9###/#.#/###/..#/###", ":./#/./#/.", ";../.#/../.#/#.",
            "<..#/.#./#../.#./..#", "=.../###/.../###/...", ">#../.#./..#/.#./#..", "?###/..#/.#./.../.#.",
            "@.#./#.#/###/#../.##", "A.#./#.#/###/#.#/#.#", "B##./#.#/##./#.#/##.", "C.##/#../#../#../.##",
            "D##./#.#/#.#/#.#/##.", "E###/#../##./#../###", "F###/#../##./#../#..", "G.##/#../#.#/#.#/.##",
            "H#.#/#.#/###/#.#/#.#", "I#/#/#/#/#", "J..#/..#/..#/#.#/.#.", "K#.#/#.#/##./#.#/#.#", "L#../#../#../#../###",
            "M#...#/##.##/#.#.#/#...#/#...#", "N#..#/##.#/#.##/#..#/#..#", "O.#./#.#/#.#/#.#/.#.", "P##./#.#/##./#../#..",
            "Q.##./#..#/#..#/#.##/.###", "R##./#.#/##./#.#/#.#", "S.##/#../.#./..#/##.", "T###/.#./.#./.#./.#.",
            "U#.#/#.#/#.#/#.#/###", "V#.#/#.#/#.#/#.#/.#.", "W#...#/#...#/#.#.#/##.##/#...#", "X#.#/#.#/.#./#.#/#.#",
            "Y#.#/#.#/.#./.#./.#.", "Z###/..#/.#./#../###", "[##./#../#../#../##.", "\\#../#../.#./..#/..#",
            "].##/..#/..#/..#/.##", "^.#./#.#/.../.../...", "_.../.../.../.../###", "`#./.#/../../..",
            "{.##/.#./##./.#./.##", "|#/#/#/#/#", "}##./.#./.##/.#./##.", "~.../.##/##./.../...",
            "m.../###/###/#.#/#.#", "n.../##./#.#/#.#/#.#", "q###/#.#/###/..#/..#", "w.../#.#/#.#/###/###"};
        for (String d : defs)
            GLYPHS.put(d.charAt(0), rows(d.substring(1)));
    }

    private Font() {
    }

    private static String[] rows(String d) {
        return d.split("/");
    }

    /** The glyph of a character: rows of '#' and '.'; lower case uses the upper-case shapes, accents are dropped. */
    static String[] glyph(char c) {
        String[] g = GLYPHS.get(c);
        if (g == null)
            g = GLYPHS.get(Character.toUpperCase(c));
        if (g == null) {
            String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
            if (!base.isEmpty() && base.charAt(0) != c)
                return glyph(base.charAt(0));
        }
        return g == null ? UNKNOWN : g;
    }
}
