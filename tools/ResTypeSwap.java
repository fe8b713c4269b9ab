/*
 * Rewrites an already built resources apk in place, then the generated R sources, so that every
 * resource id of type 0x7f01xxxx becomes 0x7f03xxxx and the reverse. The apk is read whole into
 * memory; swapArsc changes resources.arsc, and only if it did are the binary XML entries patched
 * by swapXml and the archive rewritten through a temporary file. swapSources then edits the R
 * literals as text. Both halves detect an earlier run, so running the step twice leaves the
 * outputs as after one run.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Swaps the resource type ids 0x01 and 0x03 of package 0x7f in an aapt v1 resources apk and its R sources.
 * aapt v1 forces attr = type 0x01; the project's R literals use aapt2 numbering (anim 0x01, attr 0x03). So
 * public.xml pins attrs at 0x7f01xxxx and anims at 0x7f03xxxx, and this step swaps the two types afterwards.
 * Requires at least 3 type names in package 0x7f (the build always pins an anim at 0x7f03xxxx).
 * Idempotent: an apk whose type 0x01 is no longer "attr" is left alone; R sources carry a marker line.
 * Usage: java ResTypeSwap.java <resources.ap_> <R-sources-dir>
 */
public class ResTypeSwap {
    static final String MARK = "// ResTypeSwap: resource types 0x7f01/0x7f03 swapped";
    /**
     * Matches the eight-digit literals of types 01 and 03 only; the word boundary keeps a longer
     * hex number from matching on its prefix.
     */
    static final Pattern LITERAL = Pattern.compile("0x7f0([13])([0-9a-fA-F]{4})\\b");

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java ResTypeSwap.java <resources.ap_> <R-sources-dir>");
            System.exit(2);
        }
        // The apk is handled before the sources, so an apk error leaves the R sources untouched;
        // an IOException is not caught here and propagates out of main.
        try {
            swapApk(Path.of(args[0]));
            swapSources(Path.of(args[1]));
        } catch (IllegalStateException e) {
            System.err.println("ResTypeSwap: " + e.getMessage());
            System.exit(1);
        }
    }

    static int swapId(int id) {
        // Example: 0x7f010005 has top half 0x7f01 and becomes 0x7f030005; 0x7f020005 and framework
        // ids such as 0x01010000 come back unchanged.
        int t = id >>> 16;
        return t == 0x7f01 ? 0x7f030000 | (id & 0xffff) : t == 0x7f03 ? 0x7f010000 | (id & 0xffff) : id;
    }

    static int u16(ByteBuffer b, int o) { return b.getShort(o) & 0xffff; }

    static void swapAt(ByteBuffer b, int o) { b.putInt(o, swapId(b.getInt(o))); }

    /** Res_value at o: swap data of reference, attribute, dynamic reference, dynamic attribute. */
    static void swapValue(ByteBuffer b, int o) {
        // The data type byte sits at offset 3 of the 8-byte value, after the size and a reserved
        // byte; the data word at offset 4 holds the id.
        int type = b.get(o + 3);
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) swapAt(b, o + 4);
    }

    // ---- apk ----

    static void swapApk(Path apk) throws IOException {
        Map<ZipEntry, byte[]> entries = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(apk.toFile())) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                try (InputStream in = zip.getInputStream(e)) { entries.put(e, in.readAllBytes()); }
            }
        }
        // The array found here is the same one stored in the map, so the in-place edits of
        // swapArsc are what the rewrite below writes out.
        byte[] arsc = entries.entrySet().stream().filter(e -> e.getKey().getName().equals("resources.arsc"))
                .map(Map.Entry::getValue).findFirst().orElseThrow(() -> new IllegalStateException("no resources.arsc in " + apk));
        if (!swapArsc(arsc)) {
            System.out.println("ResTypeSwap: " + apk + " already swapped (type 0x01 is not attr), left alone");
            return;
        }
        int xmls = 0;
        for (Map.Entry<ZipEntry, byte[]> e : entries.entrySet()) {
            byte[] d = e.getValue();
            String name = e.getKey().getName();
            // Only entries whose first four bytes hold the binary XML chunk header are patched;
            // text XML and all other files pass through unchanged.
            boolean binaryXml = d.length >= 8 && d[0] == 0x03 && d[1] == 0 && d[2] == 0x08 && d[3] == 0;
            if (binaryXml && (name.equals("AndroidManifest.xml") || name.startsWith("res/") && name.endsWith(".xml"))) {
                swapXml(ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN));
                xmls++;
            }
        }
        // Writing to a sibling temporary file and moving it over the apk means a failure while
        // writing leaves the original archive in place.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Map.Entry<ZipEntry, byte[]> e : entries.entrySet()) {
                ZipEntry old = e.getKey(), ne = new ZipEntry(old.getName());
                byte[] d = e.getValue();
                ne.setMethod(old.getMethod());
                ne.setTime(old.getTime());
                // ZipOutputStream needs size, compressed size and CRC before a STORED entry is
                // written; deflated entries get theirs computed while writing.
                if (old.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(d);
                    ne.setSize(d.length);
                    ne.setCompressedSize(d.length);
                    ne.setCrc(crc.getValue());
                }
                out.putNextEntry(ne);
                out.write(d);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("ResTypeSwap: swapped types 0x01/0x03 in resources.arsc and " + xmls + " binary XML files of " + apk);
    }

    // ---- resources.arsc ----

    /** Swaps in place; false if type 0x01 of package 0x7f is not "attr" (already swapped). */
    static boolean swapArsc(byte[] d) {
        ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
        if (u16(b, 0) != 0x0002) throw new IllegalStateException("resources.arsc: not a resource table");
        // Walks top-level chunks from the end of the table header up to the total size, stepping
        // by each chunk's size word.
        for (int p = u16(b, 2); p < b.getInt(4); p += b.getInt(p + 4)) {
            if (u16(b, p) == 0x0200 && b.getInt(p + 8) == 0x7f) return swapPackage(d, b, p);
        }
        throw new IllegalStateException("resources.arsc: no package 0x7f");
    }

    static boolean swapPackage(byte[] d, ByteBuffer b, int p) {
        int pool = p + b.getInt(p + 268); // ResTable_package.typeStrings
        int count = b.getInt(pool + 8);
        if (count < 3) throw new IllegalStateException("package 0x7f has " + count
                + " resource types, need >= 3 to swap types 0x01/0x03 (pin an anim at 0x7f03xxxx in public.xml)");
        // Pool index 0 names type 0x01 and index 2 names type 0x03; if index 0 is no longer attr,
        // nothing is changed and false is returned.
        if (!"attr".equals(poolString(b, pool, 0))) return false;
        // Swapping the first and third words of the string offset array swaps the names of types
        // 0x01 and 0x03 without moving any string data.
        int offsets = pool + u16(b, pool + 2);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 8));
        b.putInt(offsets + 8, first);

        // Walk the package's chunks: fix type ids and values, remember [start, size, sort key] for reordering.
        List<int[]> chunks = new ArrayList<>();
        int end = p + b.getInt(p + 4);
        for (int c = p + u16(b, p + 2); c < end; c += b.getInt(c + 4)) {
            int type = u16(b, c), key = 0;
            if (type == 0x0201 || type == 0x0202) { // RES_TABLE_TYPE / RES_TABLE_TYPE_SPEC: id byte at +8
                // Example: a type chunk with id 1 gets id 3 and sort key 3, one with id 3 gets id
                // 1, and id 2 keeps 2.
                key = d[c + 8] == 1 ? 3 : d[c + 8] == 3 ? 1 : d[c + 8] & 0xff;
                d[c + 8] = (byte) key;
            }
            if (type == 0x0201) swapEntries(b, c);
            chunks.add(new int[] {c, b.getInt(c + 4), key});
        }
        // Stable sort by type id (non-type chunks, key 0, stay first) so type specs come in ascending order.
        chunks.sort(Comparator.comparingInt(x -> x[2]));
        // Chunks are copied from a snapshot because destination ranges overlap the sources; each
        // chunk moves whole and the total size is unchanged, so the package still ends at the same
        // offset.
        byte[] copy = d.clone();
        int at = p + u16(b, p + 2);
        for (int[] c : chunks) {
            System.arraycopy(copy, c[0], d, at, c[1]);
            at += c[1];
        }
        return true;
    }

    /** Entries of a ResTable_type chunk at c: plain values, bag parents, bag keys and bag values. */
    static void swapEntries(ByteBuffer b, int c) {
        // Only the layout with a full 32-bit offset per entry index is handled; any nonzero flag
        // byte here stops the run.
        if (b.get(c + 9) != 0) throw new IllegalStateException("resources.arsc: sparse/offset16 type chunks unsupported");
        // Entry count is at +12, the start of entry data at +16 relative to the chunk, and the
        // offset array follows the chunk header.
        int n = b.getInt(c + 12), entries = c + b.getInt(c + 16), offsets = c + u16(b, c + 2);
        for (int i = 0; i < n; i++) {
            int off = b.getInt(offsets + 4 * i);
            // An offset of -1 marks an index that has no entry in this configuration.
            if (off == -1) continue;
            int e = entries + off, size = u16(b, e);
            if ((u16(b, e + 2) & 0x0001) == 0) { // simple entry: Res_value follows
                swapValue(b, e + size);
                continue;
            }
            swapAt(b, e + 8); // ResTable_map_entry.parent
            int last = 0;
            // Each map item is 12 bytes, a 4-byte attribute id followed by an 8-byte value; the
            // item count is read at e+12.
            for (int j = 0, m = e + size; j < b.getInt(e + 12); j++, m += 12) {
                swapAt(b, m); // ResTable_map.name
                swapValue(b, m + 4);
                int k = b.getInt(m);
                // Items are not reordered, so the swap must keep nonzero keys in ascending
                // unsigned order; example: keys 0x01010001 then 0x7f010003 become 0x01010001 then
                // 0x7f030003 and pass.
                if (k != 0 && Integer.compareUnsigned(k, last) < 0)
                    throw new IllegalStateException(String.format("bag 0x%08x: keys not sorted after swap", 0x7f000000
                            | (b.get(c + 8) & 0xff) << 16 | i));
                if (k != 0) last = k;
            }
        }
    }

    static String poolString(ByteBuffer b, int pool, int index) {
        // String start is the pool start plus its strings offset at +20 plus this string's word in
        // the offset array, which begins right after the pool header.
        int s = pool + b.getInt(pool + 20) + b.getInt(pool + u16(b, pool + 2) + 4 * index);
        if ((b.getInt(pool + 16) & 0x100) != 0) { // UTF-8: utf16 length, utf8 length, bytes
            // The UTF-16 length is skipped first: two bytes if its first byte has the high bit
            // set, else one.
            s += (b.get(s) & 0x80) != 0 ? 2 : 1;
            int len = b.get(s) & 0xff;
            // A UTF-8 length byte with the high bit set takes two bytes; example: 0x81 then 0x05
            // gives (1 << 8) | 5 = 261.
            if ((len & 0x80) != 0) len = (len & 0x7f) << 8 | b.get(++s) & 0xff;
            return new String(b.array(), s + 1, len, StandardCharsets.UTF_8);
        }
        int len = u16(b, s);
        // A UTF-16 length with bit 15 set spans two 16-bit words, the low 15 bits of the first
        // giving the high half.
        if ((len & 0x8000) != 0) { len = (len & 0x7fff) << 16 | u16(b, s + 2); s += 2; }
        return new String(b.array(), s + 2, 2 * len, StandardCharsets.UTF_16LE);
    }

    // ---- binary XML ----

    static void swapXml(ByteBuffer b) {
        int end = b.getInt(4);
        // Chunks start after the file header, whose size is read at offset 2; each chunk's body
        // starts after its own header size.
        for (int c = u16(b, 2); c < end; c += b.getInt(c + 4)) {
            int type = u16(b, c), body = c + u16(b, 2 + c);
            if (type == 0x0180) { // RES_XML_RESOURCE_MAP_TYPE: uint32 ids
                // Every word in the resource map is an attribute id, so each one up to the chunk
                // end is swapped.
                for (int o = body; o < c + b.getInt(c + 4); o += 4) swapAt(b, o);
            } else if (type == 0x0102) { // START_ELEMENT: ResXMLTree_attrExt, attributes with typedValue at +12
                int start = u16(b, body + 8), size = u16(b, body + 10), n = u16(b, body + 12);
                // Attributes are stepped by the size given in the extension, and each one's typed
                // value lies 12 bytes into it.
                for (int i = 0; i < n; i++) swapValue(b, body + start + i * size + 12);
            } else if (type == 0x0104) { // CDATA: data index, then typedValue
                swapValue(b, body + 4);
            }
        }
    }

    // ---- R sources ----

    static void swapSources(Path dir) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            files = s.filter(f -> f.toString().endsWith(".java") && Files.isRegularFile(f)).toList();
        }
        int changed = 0, skipped = 0;
        for (Path f : files) {
            String src = Files.readString(f);
            // The marker starts every rewritten file, so a second run skips it instead of swapping
            // the literals back.
            if (src.startsWith(MARK)) { skipped++; continue; }
            Matcher m = LITERAL.matcher(src);
            // Files without any type 01 or 03 literal are neither rewritten nor marked.
            if (!m.find()) continue;
            // Example: 0x7f010004 becomes 0x7f030004 and 0x7f03000a becomes 0x7f01000a, in one
            // pass, so no literal is swapped twice.
            String out = m.reset().replaceAll(r -> "0x7f0" + (r.group(1).equals("1") ? "3" : "1") + r.group(2));
            Files.writeString(f, MARK + "\n" + out);
            changed++;
        }
        System.out.println("ResTypeSwap: swapped literals in " + changed + " R source(s) under " + dir
                + (skipped > 0 ? ", " + skipped + " already marked" : ""));
    }
}
