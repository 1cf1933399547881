/*
 * Builds a flat table-of-contents list as SAX events arrive. A stack of open navPoints gives each
 * new entry its depth; the first label text becomes its title, and the first content element
 * supplies its src. The list is complete once parsing has ended.
 */
package com.pelverix.util.old;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 读 NCX 的 navMap:每个 navPoint 一项,键 title、src、order(出现顺序)、playOrder、NavLevel(嵌套深度,从 0 起)。
 */
public class NcxSaxHandler extends DefaultHandler {

    private final ArrayList<HashMap<String, String>> navPoints = new ArrayList<HashMap<String, String>>();
    private final LinkedList<HashMap<String, String>> open = new LinkedList<HashMap<String, String>>();
    private StringBuilder text = null;
    private boolean inNavLabel = false;

    public NcxSaxHandler(String path) {
    }

    /**
     * Takes the local name when the parser gives one, else the qualified name, minus any prefix.
     * For example, "ncx:navPoint" becomes "navPoint".
     */
    private static String name(String localName, String qName) {
        String n = localName != null && localName.length() > 0 ? localName : qName;
        int colon = n.indexOf(':');
        return colon >= 0 ? n.substring(colon + 1) : n;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String n = name(localName, qName);
        if (n.equals("navPoint")) {
            HashMap<String, String> point = new HashMap<String, String>();
            // order is the list index at the start tag, so a parent comes before its children.
            // NavLevel is the stack depth: a navPoint nested inside one other gets "1". playOrder
            // is null when the attribute is missing.
            point.put("order", String.valueOf(navPoints.size()));
            point.put("playOrder", attributes.getValue("playOrder"));
            point.put("NavLevel", String.valueOf(open.size()));
            navPoints.add(point);
            open.push(point);
        } else if (n.equals("navLabel")) {
            inNavLabel = true;
        } else if (n.equals("text") && inNavLabel && !open.isEmpty()) {
            // Text is collected only inside a navLabel that belongs to an open navPoint.
            text = new StringBuilder();
        } else if (n.equals("content") && !open.isEmpty() && !open.peek().containsKey("src")) {
            open.peek().put("src", attributes.getValue("src"));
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
        if (n.equals("navPoint")) {
            open.pop();
        } else if (n.equals("navLabel")) {
            inNavLabel = false;
        } else if (n.equals("text") && text != null) {
            // Only the first label text of a navPoint is kept as its title, trimmed of surrounding
            // whitespace.
            if (!open.peek().containsKey("title")) {
                open.peek().put("title", text.toString().trim());
            }
            text = null;
        }
    }

    public ArrayList<HashMap<String, String>> getNavPoints() {
        return navPoints;
    }
}
