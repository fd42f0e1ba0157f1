import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the binary text files /text/0 ... /text/3 that MenuCanvas reads, from the readable
 * sources src/main/texts/<language>.txt. Run by the build in generate-resources as
 * java MakeTexts.java MenuCanvas.java sourceFolder outputFolder.
 *
 * Layout of /text/<language>: from byte 0 a count byte for the groups, then for each group a
 * count byte and that many writeUTF strings (sections [menu], [labels] and [names]). The other
 * entries start at the byte offsets of MenuCanvas.textOffsets[language]: [1] ... [14] at 0 to 13,
 * [info] at 14, [intro] at 15, each one writeUTF string, and [help] at 16, a count byte and one
 * string a line. The bytes between entries are zeros.
 */
public class MakeTexts {

    static final String[] GROUPS = { "menu", "labels", "names" };
    static final String[] SLOTS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
            "info", "intro", "help" };

    public static void main(String[] args) throws IOException {
        List<int[]> offsets = readOffsets(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        Path output = Paths.get(args[2]);
        Files.createDirectories(output);
        for (int language = 0; language < offsets.size(); language++) {
            String name = "text/" + language;
            Map<String, List<String>> sections = readSections(Paths.get(args[1], language + ".txt"));
            int[] slotOffsets = offsets.get(language);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeByte(GROUPS.length);
            for (String group : GROUPS) {
                List<String> strings = section(sections, group, name);
                data.writeByte(strings.size());
                for (String string : strings) {
                    data.writeUTF(string);
                }
            }
            String previous = "the header";
            for (int slot : order(slotOffsets)) {
                if (bytes.size() > slotOffsets[slot]) {
                    fail(name + ": " + previous + " ends at byte " + bytes.size() + ", past the offset "
                            + slotOffsets[slot] + " of [" + SLOTS[slot] + "]");
                }
                while (bytes.size() < slotOffsets[slot]) {
                    data.writeByte(0);
                }
                List<String> lines = section(sections, SLOTS[slot], name);
                if (SLOTS[slot].equals("help")) {
                    data.writeByte(lines.size());
                    for (String line : lines) {
                        data.writeUTF(line);
                    }
                } else {
                    data.writeUTF(String.join(" ", lines));
                }
                previous = "[" + SLOTS[slot] + "]";
            }
            Files.write(output.resolve(String.valueOf(language)), bytes.toByteArray());
        }
    }

    /** The rows of MenuCanvas.textOffsets, read from its source so that the offsets stand in one place. */
    static List<int[]> readOffsets(String canvasSource) {
        Matcher table = Pattern.compile("textOffsets = new short\\[\\]\\[\\] \\{(.*?)\\};", Pattern.DOTALL).matcher(canvasSource);
        if (!table.find()) {
            fail("MenuCanvas.textOffsets not found");
        }
        List<int[]> rows = new ArrayList<>();
        Matcher row = Pattern.compile("\\{([^{}]*)\\}").matcher(table.group(1));
        while (row.find()) {
            String[] numbers = row.group(1).trim().split("\\s*,\\s*");
            int[] offsets = new int[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                offsets[i] = Integer.parseInt(numbers[i]);
            }
            rows.add(offsets);
        }
        return rows;
    }

    /** The slots in the order of their offsets. */
    static List<Integer> order(int[] offsets) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < SLOTS.length; i++) {
            slots.add(i);
        }
        slots.sort((a, b) -> offsets[a] - offsets[b]);
        return slots;
    }

    /** Sections start with a line [name]; their other lines that are not blank are the strings; # starts a comment line. */
    static Map<String, List<String>> readSections(Path source) throws IOException {
        Map<String, List<String>> sections = new LinkedHashMap<>();
        List<String> current = null;
        for (String line : Files.readAllLines(source, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                current = new ArrayList<>();
                sections.put(line.substring(1, line.length() - 1), current);
            } else if (current == null) {
                fail(source + ": text before the first [section]");
            } else {
                current.add(line);
            }
        }
        return sections;
    }

    static List<String> section(Map<String, List<String>> sections, String name, String file) {
        List<String> lines = sections.get(name);
        if (lines == null || lines.isEmpty()) {
            fail(file + ": [" + name + "] is missing or empty");
        }
        return lines;
    }

    static void fail(String message) {
        System.err.println("MakeTexts: " + message);
        System.exit(1);
    }
}
