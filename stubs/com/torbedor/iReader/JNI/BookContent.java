/*
 * Part of the stand-in for the native reading engine (see core.java): reads a book file into
 * chapters of plain text. TXT: the charset is taken from a byte-order mark, else UTF-8 when the
 * bytes decode as UTF-8, else GB18030; chapters start at heading lines ("第…章", "Chapter 3",
 * 序章, 楔子, ...), and a book without headings is one chapter. EPUB: a zip whose
 * META-INF/container.xml names the OPF package; each spine document is a chapter, titled from
 * the NCX table of contents, else its first heading, else its <title>; its text is the XHTML
 * with the tags taken out. Its links (<a href>) are kept as ranges of that text; an image (<img>,
 * <image>), an audio or a video element stands as one U+FFFC character, named by its file in the
 * zip; each id is kept as a place that a link inside the book can go to.
 * Serialized book (.zyepub, the online books): the file is the book's header, a JSON object
 * {"bookId", "name", "author", "chapters": [{"name", "drm"}]}; chapter n (from 1) is the file
 * c-n.zycp beside it, a book file of its own (EPUB or text) that is read when the chapter is
 * opened; a chapter with "drm" true opens only with its token.
 */
package com.torbedor.iReader.JNI;

import com.torbedor.iReader.JNI.parser.BookProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class BookContent {
    static final int TYPE_TXT = 1;
    static final int TYPE_EPUB = 5;
    static final int TYPE_SERIAL = 24;

    private static final Pattern TXT_HEADING = Pattern.compile(
            "^[ \\t\\u3000]{0,4}(第[0-9０-９零〇一二三四五六七八九十百千万两]{1,9}[章节回卷集部篇幕].{0,30}"
                    + "|(?i:chapter)\\s*[0-9ivxlc]+\\b.{0,40}|序章.{0,20}|楔子.{0,20}|引子.{0,20}|前言|序言|尾声.{0,20}|后记|番外.{0,20})[ \\t\\u3000]*$",
            Pattern.MULTILINE);

    final String mPath;
    final int mType;
    final BookProperty mProperty = new BookProperty();
    final List<String> mTitles = new ArrayList<>();
    final List<String> mTexts = new ArrayList<>();
    /** The links and media of each chapter. */
    final List<List<PageObject>> mObjects = new ArrayList<>();
    /** "file" and "file#id" (zip entry names) to {chapter, offset}. */
    final Map<String, int[]> mAnchors = new HashMap<>();
    private String mOpfDir = "";
    /** A serialized book's folder of chapter files, which chapters need a token, which are read. */
    private File mChapDir;
    private boolean[] mProtected;
    private boolean[] mLoaded;

    static final int OBJ_LINK = 1;
    static final int OBJ_IMAGE = 2;
    static final int OBJ_AUDIO = 3;
    static final int OBJ_VIDEO = 4;
    static final char OBJECT_CHAR = '\uFFFC';

    /** A link over [start, end) of a chapter's text, or a medium at its U+FFFC (end = start + 1). */
    static final class PageObject {
        final int kind;
        final int start;
        final int end;
        /** A link's href (a zip entry name and #id when it points into the book), or a medium's zip entry name. */
        final String target;

        PageObject(int kind, int start, int end, String target) {
            this.kind = kind;
            this.start = start;
            this.end = end;
            this.target = target;
        }
    }

    private BookContent(String path, int type) {
        mPath = path;
        mType = type;
    }

    static BookContent open(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new java.io.FileNotFoundException(path);
        }
        String name = file.getName();
        BookContent book = new BookContent(path, name.endsWith(".zyepub") ? TYPE_SERIAL : isZip(file) ? TYPE_EPUB : TYPE_TXT);
        int dot = name.lastIndexOf('.');
        book.mProperty.mBookName = dot > 0 ? name.substring(0, dot) : name;
        book.mProperty.mBookAuthor = "";
        book.mProperty.mBookType = book.mType;
        if (book.mType == TYPE_SERIAL) {
            book.readSerial(decode(readAll(new FileInputStream(file))), file.getParentFile());
        } else if (book.mType == TYPE_EPUB) {
            book.readEpub(file);
        } else {
            book.readTxt(decode(readAll(new FileInputStream(file))));
        }
        if (book.mTexts.isEmpty()) {
            throw new IOException("no text in " + path);
        }
        return book;
    }

    /** The object at an offset of a chapter (a medium before a link around it), or null. */
    PageObject objectAt(int chap, int offset) {
        PageObject link = null;
        for (PageObject object : mObjects.get(chap)) {
            if (object.start <= offset && offset < object.end) {
                if (object.kind != OBJ_LINK) {
                    return object;
                }
                link = object;
            }
        }
        return link;
    }

    int chapterCount() {
        return mTexts.size();
    }

    private void readSerial(String header, File dir) throws IOException {
        try {
            org.json.JSONObject json = new org.json.JSONObject(header);
            mProperty.mBookId = json.getInt("bookId");
            mProperty.mBookName = json.optString("name", mProperty.mBookName);
            mProperty.mBookAuthor = json.optString("author");
            org.json.JSONArray chapters = json.getJSONArray("chapters");
            mChapDir = dir;
            mProtected = new boolean[chapters.length()];
            mLoaded = new boolean[chapters.length()];
            for (int i = 0; i < chapters.length(); i++) {
                org.json.JSONObject chapter = chapters.getJSONObject(i);
                mTitles.add(chapter.optString("name", String.valueOf(i + 1)));
                mTexts.add("");
                mObjects.add(new ArrayList<PageObject>());
                mProtected[i] = chapter.optBoolean("drm");
            }
        } catch (org.json.JSONException e) {
            throw new IOException("no serialized book header: " + e.getMessage());
        }
    }

    /** Whether the chapter's text is read (always, but for a serialized book's chapters). */
    boolean isLoaded(int chap) {
        return mType != TYPE_SERIAL || mLoaded[chap];
    }

    /** Whether the file of a serialized book's chapter is there. */
    boolean hasChapterFile(int chap) {
        return mType != TYPE_SERIAL || chap >= 0 && chap < chapterCount() && chapterFile(chap).isFile();
    }

    boolean isProtected(int chap) {
        return mType == TYPE_SERIAL && mProtected[chap];
    }

    private File chapterFile(int chap) {
        return new File(mChapDir, "c-" + (chap + 1) + ".zycp");
    }

    /** Reads a serialized book's chapter from its file: the file's text and links, all its parts in turn. */
    void loadChapter(int chap) throws IOException {
        BookContent file = open(chapterFile(chap).getPath());
        StringBuilder text = new StringBuilder();
        List<PageObject> objects = new ArrayList<>();
        for (int i = 0; i < file.chapterCount(); i++) {
            for (PageObject o : file.mObjects.get(i)) {
                objects.add(new PageObject(o.kind, o.start + text.length(), o.end + text.length(), o.target));
            }
            text.append(file.mTexts.get(i));
        }
        mTexts.set(chap, text.toString());
        mObjects.set(chap, objects);
        mLoaded[chap] = true;
    }

    /** The resource at a path inside an EPUB (relative to its package), or null. */
    InputStream openResource(String resPath) throws IOException {
        if (mType != TYPE_EPUB || resPath == null) {
            return null;
        }
        ZipFile zip = new ZipFile(mPath);
        ZipEntry entry = zip.getEntry(resPath);
        if (entry == null) {
            entry = zip.getEntry(mOpfDir + resPath);
        }
        if (entry == null) {
            zip.close();
            return null;
        }
        return new java.io.ByteArrayInputStream(readAll(zip.getInputStream(entry)));
    }

    private static boolean isZip(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.read() == 'P' && in.read() == 'K';
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static String decode(byte[] data) {
        if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
            return new String(data, 3, data.length - 3, StandardCharsets.UTF_8);
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16LE);
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16BE);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return new String(data, Charset.forName("GB18030"));
        }
    }

    private void readTxt(String text) {
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        Matcher m = TXT_HEADING.matcher(text);
        int start = 0;
        String title = mProperty.mBookName;
        while (m.find()) {
            addChapter(title, text.substring(start, m.start()), start == 0);
            title = m.group(1).trim();
            start = m.start();
        }
        addChapter(title, text.substring(start), start == 0);
    }

    /** A chapter before the first heading is kept only when it holds text. */
    private void addChapter(String title, String text, boolean leading) {
        if (leading && text.trim().isEmpty()) {
            return;
        }
        mTitles.add(title);
        mTexts.add(text);
        mObjects.add(new ArrayList<PageObject>());
    }

    private void readEpub(File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            String container = entryText(zip, "META-INF/container.xml");
            String opfPath = container == null ? null : attr(container, "rootfile", "full-path");
            String opf = opfPath == null ? null : entryText(zip, opfPath);
            if (opf == null) {
                throw new IOException("no OPF package in " + file);
            }
            mOpfDir = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            String title = tagText(opf, "dc:title");
            if (title != null) {
                mProperty.mBookName = title;
            }
            String author = tagText(opf, "dc:creator");
            if (author != null) {
                mProperty.mBookAuthor = author;
            }
            String id = tagText(opf, "dc:identifier");
            if (id != null && id.matches("\\d{1,9}")) {
                mProperty.mBookId = Integer.parseInt(id);
            }

            Map<String, String> hrefs = new HashMap<>();
            String ncxHref = null;
            Matcher item = Pattern.compile("<item\\b[^>]*>").matcher(opf);
            while (item.find()) {
                String tag = item.group();
                String itemId = attr(tag, "item", "id");
                String href = attr(tag, "item", "href");
                if (itemId != null && href != null) {
                    hrefs.put(itemId, href);
                    if ("application/x-dtbncx+xml".equals(attr(tag, "item", "media-type"))) {
                        ncxHref = href;
                    }
                }
            }
            Map<String, String> tocTitles = new HashMap<>();
            String ncx = ncxHref == null ? null : entryText(zip, mOpfDir + ncxHref);
            if (ncx != null) {
                Matcher nav = Pattern.compile("<text>(.*?)</text>\\s*</navLabel>\\s*<content[^>]*src=\"([^\"#]*)", Pattern.DOTALL).matcher(ncx);
                while (nav.find()) {
                    if (!tocTitles.containsKey(nav.group(2))) {
                        tocTitles.put(nav.group(2), unescape(nav.group(1)).trim());
                    }
                }
            }
            Matcher ref = Pattern.compile("<itemref\\b[^>]*>").matcher(opf);
            while (ref.find()) {
                String href = hrefs.get(attr(ref.group(), "itemref", "idref"));
                String xhtml = href == null ? null : entryText(zip, mOpfDir + href);
                if (xhtml == null) {
                    continue;
                }
                List<PageObject> objects = new ArrayList<>();
                Map<String, Integer> ids = new HashMap<>();
                String page = resolve(mOpfDir, href);
                String text = htmlToText(xhtml, page, objects, ids);
                if (text.trim().isEmpty()) {
                    continue;
                }
                String chapTitle = tocTitles.get(href);
                if (chapTitle == null) {
                    chapTitle = firstHeading(xhtml);
                }
                if (chapTitle == null) {
                    chapTitle = tagText(xhtml, "title");
                }
                mAnchors.put(page, new int[]{mTexts.size(), 0});
                for (Map.Entry<String, Integer> anchor : ids.entrySet()) {
                    mAnchors.put(page + "#" + anchor.getKey(), new int[]{mTexts.size(), anchor.getValue()});
                }
                mTitles.add(chapTitle == null || chapTitle.isEmpty() ? String.valueOf(mTitles.size() + 1) : chapTitle);
                mTexts.add(text);
                mObjects.add(objects);
            }
        }
    }

    private static String entryText(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        return entry == null ? null : decode(readAll(zip.getInputStream(entry)));
    }

    private static String attr(String xml, String tag, String name) {
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String tagText(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1).replaceAll("<[^>]*>", "")).trim() : null;
    }

    private static String firstHeading(String xhtml) {
        Matcher m = Pattern.compile("<h([1-3])\\b[^>]*>(.*?)</h\\1>", Pattern.DOTALL).matcher(xhtml);
        return m.find() ? unescape(m.group(2).replaceAll("<[^>]*>", "")).trim() : null;
    }

    static String htmlToText(String xhtml) {
        return htmlToText(xhtml, "", new ArrayList<PageObject>(), new HashMap<String, Integer>());
    }

    /**
     * The text of an XHTML page: a line a block, white space run together. Links and media go to
     * objects, ids to ids (offsets in the text); paths are taken relative to the page's file.
     */
    static String htmlToText(String xhtml, String file, List<PageObject> objects, Map<String, Integer> ids) {
        String s = xhtml.replaceAll("(?is)<head\\b.*?</head>|<script\\b.*?</script>|<style\\b.*?</style>|<!--.*?-->", "");
        String dir = file.lastIndexOf('/') >= 0 ? file.substring(0, file.lastIndexOf('/') + 1) : "";
        StringBuilder out = new StringBuilder();
        int linkStart = -1;
        String linkHref = null;
        Matcher tag = Pattern.compile("<(/?)([a-zA-Z][\\w:]*)([^>]*)>").matcher(s);
        int last = 0;
        while (true) {
            boolean found = tag.find();
            appendText(out, unescape(s.substring(last, found ? tag.start() : s.length())));
            if (!found) {
                break;
            }
            last = tag.end();
            String name = tag.group(2).toLowerCase(java.util.Locale.ROOT);
            boolean closing = !tag.group(1).isEmpty();
            String id = closing ? null : attr(tag.group(), name, "id");
            if (id != null) {
                ids.put(id, out.length());
            }
            if (name.equals("br") || closing && name.matches("p|div|h[1-6]|li|tr|blockquote|section")) {
                endLine(out);
            } else if (name.equals("a") && closing && linkHref != null) {
                if (out.length() > linkStart) {
                    objects.add(new PageObject(OBJ_LINK, linkStart, out.length(), linkHref));
                }
                linkHref = null;
            } else if (name.equals("a") && !closing) {
                String href = attr(tag.group(), "a", "href");
                linkHref = href == null ? null : href.contains(":") ? href : href.startsWith("#") ? file + href : resolve(dir, href);
                linkStart = out.length();
            } else if (!closing && name.matches("img|image|audio|video|source")) {
                String src = attr(tag.group(), name, name.equals("image") ? "xlink:href" : "src");
                if (src == null) {
                    continue;
                }
                // A <source> plays in the <audio> or <video> that holds it.
                String media = name.equals("source") ? (s.lastIndexOf("<audio", tag.start()) > s.lastIndexOf("<video", tag.start())
                        ? "audio" : "video") : name;
                int kind = media.equals("audio") ? OBJ_AUDIO : media.equals("video") ? OBJ_VIDEO : OBJ_IMAGE;
                out.append(OBJECT_CHAR);
                objects.add(new PageObject(kind, out.length() - 1, out.length(), src.contains("://") ? src : resolve(dir, src)));
            }
        }
        endLine(out);
        return out.toString();
    }

    private static void appendText(StringBuilder out, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean space = c == ' ' || c == '\t' || c == '\r' || c == '\f' || c == '\n';
            boolean lineStart = out.length() == 0 || out.charAt(out.length() - 1) == '\n';
            if (!space) {
                out.append(c);
            } else if (!lineStart && out.charAt(out.length() - 1) != ' ') {
                out.append(' ');
            }
        }
    }

    /** Ends the current line; an empty line is dropped and a line's closing space taken off. */
    private static void endLine(StringBuilder out) {
        if (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
            out.setLength(out.length() - 1);
        }
        if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
            out.append('\n');
        }
    }

    /** A path relative to a directory of the zip, with "." and ".." taken out, and the #id kept. */
    private static String resolve(String dir, String href) {
        List<String> parts = new ArrayList<>();
        for (String part : (dir + href).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    static String unescape(String s) {
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else {
                r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\""
                        : e.equals("apos") ? "'" : " ";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        m.appendTail(out);
        return out.toString();
    }
}
