package com.syrovia.excel;

import com.syrovia.common.FileUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the three kinds of data files into a DzExcel, in plain Java: CSV text, an xlsx workbook
 * (a zip of XML parts) and an xls workbook (BIFF8 records in an OLE2 compound file). Each reader
 * adds the sheets with onSheet and puts the cells at their row and column (from 0); rows from
 * maxRows on are left out. A reader returns false for a file that is not of its kind.
 */
class ExcelReader {

    /* CSV */

    /**
     * One sheet of comma-separated lines; a value in double quotes may hold commas, line breaks
     * and doubled quotes. Empty lines are left out. The text is UTF-8 (with or without BOM), or
     * else GBK, as Excel saves CSV on a Chinese system.
     */
    static boolean readCsv(DzExcel excel, File file, int maxRows) throws IOException {
        String text = decodeText(readAll(file));
        DzExcel.DzSheet sheet = excel.onSheet(FileUtils.getBaseName(file.getPath()), "1");
        List<String> line = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        int length = text.length();
        for (int i = 0; i < length && sheet.rows.size() < maxRows; i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < length && text.charAt(i + 1) == '"') {
                    value.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                line.add(value.toString());
                value.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < length && text.charAt(i + 1) == '\n') {
                    i++;
                }
                endLine(sheet, line, value);
                line = new ArrayList<>();
            } else {
                value.append(c);
            }
        }
        if (sheet.rows.size() < maxRows) {
            endLine(sheet, line, value);
        }
        return true;
    }

    private static void endLine(DzExcel.DzSheet sheet, List<String> line, StringBuilder value) {
        line.add(value.toString());
        value.setLength(0);
        if (line.size() > 1 || !line.get(0).isEmpty()) {
            sheet.rows.add(line);
        }
    }

    private static String decodeText(byte[] bytes) {
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            return new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GBK"));
        }
    }

    private static byte[] readAll(File file) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (!FileUtils.copy(new FileInputStream(file), output)) {
            throw new IOException("can't read " + file);
        }
        return output.toByteArray();
    }

    /* xlsx */

    /** Thrown to stop reading a sheet once maxRows rows are read. */
    private static class EnoughRows extends SAXException {
    }

    /**
     * The sheets in workbook order (xl/workbook.xml, found through xl/_rels/workbook.xml.rels),
     * their texts in xl/sharedStrings.xml.
     */
    static boolean readXlsx(DzExcel excel, File file, int maxRows) throws IOException, SAXException, ParserConfigurationException {
        try (ZipFile zip = new ZipFile(file)) {
            final List<String> strings = new ArrayList<>();
            parseXml(zip, "xl/sharedStrings.xml", new DefaultHandler() {
                StringBuilder item;
                boolean phonetic;
                boolean text;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if ("si".equals(localName)) {
                        item = new StringBuilder();
                    } else if ("rPh".equals(localName)) {
                        phonetic = true;
                    } else if ("t".equals(localName)) {
                        text = !phonetic;
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (text && item != null) {
                        item.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if ("t".equals(localName)) {
                        text = false;
                    } else if ("rPh".equals(localName)) {
                        phonetic = false;
                    } else if ("si".equals(localName)) {
                        strings.add(item.toString());
                        item = null;
                    }
                }
            });
            final Map<String, String> targets = new HashMap<>();
            parseXml(zip, "xl/_rels/workbook.xml.rels", new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if ("Relationship".equals(localName)) {
                        targets.put(attributes.getValue("Id"), attributes.getValue("Target"));
                    }
                }
            });
            // name, sheetId and relationship id of each sheet
            final List<String[]> sheets = new ArrayList<>();
            parseXml(zip, "xl/workbook.xml", new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if ("sheet".equals(localName)) {
                        String relation = null;
                        for (int i = 0; i < attributes.getLength(); i++) {
                            if ("id".equals(attributes.getLocalName(i))) {
                                relation = attributes.getValue(i);
                            }
                        }
                        sheets.add(new String[]{attributes.getValue("name"), attributes.getValue("sheetId"), relation});
                    }
                }
            });
            if (sheets.isEmpty()) {
                return false;
            }
            for (String[] sheet : sheets) {
                String target = targets.get(sheet[2]);
                if (target != null) {
                    String entry = target.startsWith("/") ? target.substring(1) : "xl/" + target;
                    readXlsxSheet(zip, entry, excel.onSheet(sheet[0], sheet[1]), strings, maxRows);
                }
            }
            return true;
        }
    }

    /**
     * The cells of a worksheet part: {@code <row r="1"><c r="A1" t="s"><v>0</v></c>...}. The
     * type t says what v holds: s an index into the shared strings, b a boolean, inlineStr a text
     * in {@code <is><t>}, str or e a text, none a number.
     */
    private static void readXlsxSheet(ZipFile zip, String entry, final DzExcel.DzSheet sheet, final List<String> strings, final int maxRows)
            throws IOException, SAXException, ParserConfigurationException {
        parseXml(zip, entry, new DefaultHandler() {
            int row = -1;
            int column = -1;
            String type;
            String value;
            StringBuilder text;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                switch (localName) {
                    case "row":
                        String r = attributes.getValue("r");
                        row = r == null ? row + 1 : Integer.parseInt(r) - 1;
                        if (row >= maxRows) {
                            throw new EnoughRows();
                        }
                        column = -1;
                        break;
                    case "c":
                        column = columnOf(attributes.getValue("r"), column + 1);
                        type = attributes.getValue("t");
                        value = null;
                        break;
                    case "v":
                    case "t":
                        text = new StringBuilder();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                if (text != null) {
                    text.append(ch, start, length);
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if (("v".equals(localName) || "t".equals(localName)) && text != null) {
                    value = value == null ? text.toString() : value + text;
                    text = null;
                } else if ("c".equals(localName) && value != null) {
                    if ("s".equals(type)) {
                        value = strings.get(Integer.parseInt(value.trim()));
                    } else if ("b".equals(type)) {
                        value = "1".equals(value.trim()) ? "TRUE" : "FALSE";
                    }
                    sheet.setCell(row, column, value);
                }
            }
        });
    }

    /**
     * The column (from 0) of a cell reference such as "AB12"; next when there is none.
     */
    private static int columnOf(String reference, int next) {
        if (reference == null) {
            return next;
        }
        int column = 0;
        for (int i = 0; i < reference.length() && Character.isLetter(reference.charAt(i)); i++) {
            column = column * 26 + Character.toUpperCase(reference.charAt(i)) - 'A' + 1;
        }
        return column - 1;
    }

    private static void parseXml(ZipFile zip, String name, DefaultHandler handler) throws IOException, SAXException, ParserConfigurationException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return;
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try (InputStream input = zip.getInputStream(entry)) {
            factory.newSAXParser().parse(input, handler);
        } catch (EnoughRows e) {
            // the rows asked for are read
        }
    }

    /* xls */

    /**
     * The worksheets of the "Workbook" stream: the workbook globals (BOUNDSHEET records with each
     * sheet's name and place, the SST with the texts) up to their EOF, then each sheet's records
     * from its BOF to its EOF.
     */
    static boolean readXls(DzExcel excel, File file, int maxRows) throws IOException {
        byte[] book = compoundStream(readAll(file), "Workbook");
        if (book == null) {
            return false;
        }
        List<String> strings = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        List<String> names = new ArrayList<>();
        int pos = 0;
        while (pos + 4 <= book.length) {
            int type = u16(book, pos);
            int data = pos + 4;
            if (type == 0x000A) {
                break;
            }
            if (type == 0x00FC) {
                pos = readSst(book, pos, strings);
                continue;
            }
            if (type == 0x0085 && book[data + 5] == 0) {
                // BOUNDSHEET of a worksheet (not a chart or macro sheet)
                offsets.add(i32(book, data));
                names.add(chars(book, data + 8, book[data + 6] & 0xFF, (book[data + 7] & 1) != 0));
            }
            pos = data + u16(book, pos + 2);
        }
        for (int i = 0; i < offsets.size(); i++) {
            readXlsSheet(book, offsets.get(i), excel.onSheet(names.get(i), String.valueOf(i + 1)), strings, maxRows);
        }
        return true;
    }

    /**
     * The texts of the SST record at pos and the CONTINUE records after it; returns the place of
     * the record after them. A text cut by a CONTINUE goes on after a new option byte (its chars
     * one or two bytes wide).
     */
    private static int readSst(byte[] book, int pos, List<String> strings) {
        int count = i32(book, pos + 8);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        List<Integer> starts = new ArrayList<>();
        int skip = 12;
        do {
            int length = u16(book, pos + 2);
            if (skip == 4) {
                starts.add(joined.size());
            }
            joined.write(book, pos + skip, length + 4 - skip);
            pos += 4 + length;
            skip = 4;
        } while (pos + 4 <= book.length && u16(book, pos) == 0x003C);

        byte[] b = joined.toByteArray();
        int[] bounds = new int[starts.size()];
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = starts.get(i);
        }
        int p = 0;
        for (int n = 0; n < count && p + 3 <= b.length; n++) {
            int length = u16(b, p);
            int flags = b[p + 2];
            p += 3;
            int runs = 0;
            long extra = 0;
            if ((flags & 8) != 0) {
                runs = u16(b, p);
                p += 2;
            }
            if ((flags & 4) != 0) {
                extra = i32(b, p) & 0xFFFFFFFFL;
                p += 4;
            }
            boolean wide = (flags & 1) != 0;
            StringBuilder text = new StringBuilder(length);
            int left = length;
            while (left > 0 && p < b.length) {
                if (Arrays.binarySearch(bounds, p) >= 0) {
                    wide = (b[p] & 1) != 0;
                    p++;
                }
                int end = b.length;
                for (int bound : bounds) {
                    if (bound > p) {
                        end = bound;
                        break;
                    }
                }
                int take = Math.min(left, (end - p) / (wide ? 2 : 1));
                if (take == 0) {
                    break;
                }
                text.append(chars(b, p, take, wide));
                p += take * (wide ? 2 : 1);
                left -= take;
            }
            strings.add(text.toString());
            p += (int) (runs * 4 + extra);
        }
        return pos;
    }

    /**
     * The cells of the sheet whose BOF is at pos. A chart inside the sheet has its own BOF and
     * EOF. A formula cell shows its last result.
     */
    private static void readXlsSheet(byte[] book, int pos, DzExcel.DzSheet sheet, List<String> strings, int maxRows) {
        int depth = 0;
        int formulaRow = -1;
        int formulaColumn = -1;
        while (pos + 4 <= book.length) {
            int type = u16(book, pos);
            int length = u16(book, pos + 2);
            int data = pos + 4;
            pos = data + length;
            if (type == 0x0809) {
                depth++;
                continue;
            }
            if (type == 0x000A) {
                if (--depth == 0) {
                    break;
                }
                continue;
            }
            if (depth != 1) {
                continue;
            }
            int row = u16(book, data);
            int column = u16(book, data + 2);
            switch (type) {
                case 0x00FD: // LABELSST
                    setCell(sheet, row, column, strings.get(i32(book, data + 6)), maxRows);
                    break;
                case 0x0204: // LABEL
                    setCell(sheet, row, column, chars(book, data + 9, u16(book, data + 6), (book[data + 8] & 1) != 0), maxRows);
                    break;
                case 0x0203: // NUMBER
                    setCell(sheet, row, column, number(f64(book, data + 6)), maxRows);
                    break;
                case 0x027E: // RK
                    setCell(sheet, row, column, number(rk(i32(book, data + 6))), maxRows);
                    break;
                case 0x00BD: // MULRK: RK cells side by side
                    for (int i = 0; i < (length - 6) / 6; i++) {
                        setCell(sheet, row, column + i, number(rk(i32(book, data + 6 + i * 6))), maxRows);
                    }
                    break;
                case 0x0205: // BOOLERR
                    if (book[data + 7] == 0) {
                        setCell(sheet, row, column, book[data + 6] != 0 ? "TRUE" : "FALSE", maxRows);
                    }
                    break;
                case 0x0006: // FORMULA
                    if (u16(book, data + 12) != 0xFFFF) {
                        setCell(sheet, row, column, number(f64(book, data + 6)), maxRows);
                    } else if (book[data + 6] == 0) {
                        // a text result, in the STRING record that follows
                        formulaRow = row;
                        formulaColumn = column;
                    } else if (book[data + 6] == 1) {
                        setCell(sheet, row, column, book[data + 8] != 0 ? "TRUE" : "FALSE", maxRows);
                    }
                    break;
                case 0x0207: // STRING
                    if (formulaRow >= 0) {
                        setCell(sheet, formulaRow, formulaColumn, chars(book, data + 3, u16(book, data), (book[data + 2] & 1) != 0), maxRows);
                        formulaRow = -1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void setCell(DzExcel.DzSheet sheet, int row, int column, String value, int maxRows) {
        if (row < maxRows) {
            sheet.setCell(row, column, value);
        }
    }

    /** An RK number: 30 bits of an integer or of a double's high bits, maybe hundredths. */
    private static double rk(int rk) {
        double value = (rk & 2) != 0 ? rk >> 2 : Double.longBitsToDouble((long) (rk & 0xFFFFFFFC) << 32);
        return (rk & 1) != 0 ? value / 100 : value;
    }

    /** A number as plain text: 12.0 is "12", 0.5 is "0.5". */
    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * A stream of an OLE2 compound file: the header lists the FAT sectors (the rest in DIFAT
     * sectors), the FAT chains the sectors of each stream, the directory (128-byte entries) gives
     * each stream's first sector and size. A stream below the cutoff lies in mini sectors of the
     * root entry's mini stream, chained by the mini FAT. Null when file is no compound file or
     * has no such stream.
     */
    private static byte[] compoundStream(byte[] file, String name) {
        if (file.length < 512 || i32(file, 0) != 0xE011CFD0) {
            return null;
        }
        int sectorSize = 1 << u16(file, 30);
        int miniSize = 1 << u16(file, 32);
        int perSector = sectorSize / 4;
        int fatCount = i32(file, 44);
        int[] fatSectors = new int[fatCount];
        int n = 0;
        for (int i = 0; i < 109 && n < fatCount; i++) {
            fatSectors[n++] = i32(file, 76 + i * 4);
        }
        for (int difat = i32(file, 68); n < fatCount && difat >= 0; difat = i32(file, sectorSize * (difat + 1) + (perSector - 1) * 4)) {
            for (int i = 0; i < perSector - 1 && n < fatCount; i++) {
                fatSectors[n++] = i32(file, sectorSize * (difat + 1) + i * 4);
            }
        }
        int[] fat = new int[fatCount * perSector];
        for (int i = 0; i < fatCount; i++) {
            for (int j = 0; j < perSector; j++) {
                fat[i * perSector + j] = i32(file, sectorSize * (fatSectors[i] + 1) + j * 4);
            }
        }
        byte[] directory = chain(file, sectorSize, sectorSize, fat, i32(file, 48), Integer.MAX_VALUE);
        for (int entry = 0; entry + 128 <= directory.length; entry += 128) {
            int nameLength = u16(directory, entry + 64);
            if (directory[entry + 66] != 2 || nameLength < 2 || !name.equalsIgnoreCase(chars(directory, entry, nameLength / 2 - 1, true))) {
                continue;
            }
            int start = i32(directory, entry + 116);
            int size = i32(directory, entry + 120);
            if (size >= i32(file, 56)) {
                return chain(file, sectorSize, sectorSize, fat, start, size);
            }
            byte[] miniStream = chain(file, sectorSize, sectorSize, fat, i32(directory, 116), i32(directory, 120));
            byte[] miniFatBytes = chain(file, sectorSize, sectorSize, fat, i32(file, 60), Integer.MAX_VALUE);
            int[] miniFat = new int[miniFatBytes.length / 4];
            for (int i = 0; i < miniFat.length; i++) {
                miniFat[i] = i32(miniFatBytes, i * 4);
            }
            return chain(miniStream, 0, miniSize, miniFat, start, size);
        }
        return null;
    }

    /**
     * The sectors of a chain (sector k at base + k * size in data), cut to length.
     */
    private static byte[] chain(byte[] data, int base, int size, int[] fat, int start, int length) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int sector = start, steps = 0; sector >= 0 && sector < fat.length && steps < fat.length && output.size() < length; sector = fat[sector], steps++) {
            int offset = base + sector * size;
            output.write(data, offset, Math.min(size, data.length - offset));
        }
        byte[] bytes = output.toByteArray();
        return bytes.length > length ? Arrays.copyOf(bytes, length) : bytes;
    }

    /** count chars at p: two bytes each (UTF-16LE) when wide, else one (Latin-1). */
    private static String chars(byte[] b, int p, int count, boolean wide) {
        char[] text = new char[count];
        for (int i = 0; i < count; i++) {
            text[i] = (char) (wide ? u16(b, p + 2 * i) : b[p + i] & 0xFF);
        }
        return new String(text);
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    private static int i32(byte[] b, int i) {
        return u16(b, i) | u16(b, i + 2) << 16;
    }

    private static double f64(byte[] b, int i) {
        return Double.longBitsToDouble((i32(b, i) & 0xFFFFFFFFL) | (long) i32(b, i + 4) << 32);
    }
}
