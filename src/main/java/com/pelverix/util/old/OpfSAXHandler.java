/*
 * Collects what a book loader needs from an OPF package document in one SAX pass. Elements inside
 * metadata are checked first, so nothing there is read as a manifest item or spine entry. Manifest
 * items go into navMap by id, and itemrefs are appended to spine in document order. The NCX and
 * cover lookups each combine two sources and are resolved only in their getters, so they are
 * meaningful once parsing has finished.
 */
package com.pelverix.util.old;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 读 OPF:metadata 的 dc 项、manifest(id → title/src/media-type)、spine(按顺序的 idref,键 "id")、
 * NCX 文件与封面图片的 href。
 */
public class OpfSAXHandler extends DefaultHandler {

    private static final String NCX_TYPE = "application/x-dtbncx+xml";

    private final HashMap<String, String> metadata = new HashMap<String, String>();
    private final HashMap<String, HashMap<String, String>> navMap = new HashMap<String, HashMap<String, String>>();
    private final ArrayList<HashMap<String, String>> spine = new ArrayList<HashMap<String, String>>();
    private String tocId;
    private String coverId;
    private String coverHref;
    private String ncxHref;
    private boolean inMetadata = false;
    private StringBuilder text = null;

    public OpfSAXHandler(String path) {
    }

    /**
     * Strips any prefix from the element name, so "dc:creator" is stored and later read back as
     * "creator".
     */
    private static String name(String localName, String qName) {
        String n = localName != null && localName.length() > 0 ? localName : qName;
        int colon = n.indexOf(':');
        return colon >= 0 ? n.substring(colon + 1) : n;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String n = name(localName, qName);
        if (n.equals("metadata")) {
            inMetadata = true;
        } else if (inMetadata && n.equals("meta")) {
            // Only a meta named "cover" matters. Its content is a manifest id, resolved later in
            // getCover.
            if ("cover".equals(attributes.getValue("name"))) {
                coverId = attributes.getValue("content");
            }
        } else if (inMetadata) {
            // Any other element inside metadata starts a text buffer, which endElement stores
            // under the element's name.
            text = new StringBuilder();
        } else if (n.equals("item")) {
            String id = attributes.getValue("id");
            String href = attributes.getValue("href");
            String type = attributes.getValue("media-type");
            HashMap<String, String> item = new HashMap<String, String>();
            // An item's title is its id. Items without an id are not stored, though their href can
            // still be taken as the NCX or the cover.
            item.put("title", id);
            item.put("src", href);
            item.put("media-type", type);
            if (id != null) {
                navMap.put(id, item);
            }
            // The first NCX-typed item is kept as a fallback for when the spine names no toc.
            if (NCX_TYPE.equals(type) && ncxHref == null) {
                ncxHref = href;
            }
            String properties = attributes.getValue("properties");
            // An item whose properties contain "cover-image" gives the cover directly. When
            // several items have it, the last one wins.
            if (properties != null && properties.contains("cover-image")) {
                coverHref = href;
            }
        } else if (n.equals("spine")) {
            tocId = attributes.getValue("toc");
        } else if (n.equals("itemref")) {
            HashMap<String, String> ref = new HashMap<String, String>();
            ref.put("id", attributes.getValue("idref"));
            spine.add(ref);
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
        String n = name(localName, qName);
        if (n.equals("metadata")) {
            inMetadata = false;
        } else if (text != null) {
            // 同名项只取第一个
            if (!metadata.containsKey(n)) {
                metadata.put(n, text.toString().trim());
            }
            text = null;
        }
    }

    public ArrayList<HashMap<String, String>> getSpine() {
        return spine;
    }

    public HashMap<String, HashMap<String, String>> getNavMap() {
        return navMap;
    }

    /**
     * spine 的 toc 所指的项,没有时取 NCX 类型的项。
     */
    public String getNcxFileName() {
        // For example, spine toc="ncx" plus a manifest item with id "ncx" returns that item's
        // href. Otherwise the result is the first NCX-typed href, or null.
        if (tocId != null && navMap.containsKey(tocId)) {
            return navMap.get(tocId).get("src");
        }
        return ncxHref;
    }

    public String getCover() {
        // The cover-image property takes priority. The meta cover id is used only when no item had
        // that property and the id exists in the manifest.
        if (coverHref == null && coverId != null && navMap.containsKey(coverId)) {
            return navMap.get(coverId).get("src");
        }
        return coverHref;
    }

    public String getAuthor() {
        return metadata.get("creator");
    }

    public String getTitle() {
        return metadata.get("title");
    }

    public String getSummary() {
        return metadata.get("description");
    }

    public String getPublisher() {
        return metadata.get("publisher");
    }

    public String getType() {
        return metadata.get("type");
    }

    public String getLanguage() {
        return metadata.get("language");
    }

    public String getIdentifier() {
        return metadata.get("identifier");
    }

    public String getDate() {
        return metadata.get("date");
    }
}
