/*
 * Reads the XML parts of an unpacked EPUB into string maps. findOpfPath scans the container file
 * for the package-document path, and can first decrypt the container into a sibling copy.
 * parseEpub runs an OpfSAXHandler over the package document and copies its metadata into an
 * EpubInfo. It then joins spine ids to the handler's manifest map and loads chapters from the NCX
 * file the handler names, building a flat list from the spine when the NCX yields nothing. A
 * package document that fails to parse is retried once with entity references stripped. Every SAX
 * reader here resolves external entities to empty input.
 */
package com.pelverix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.util.old.FileUtils;
import com.pelverix.util.old.NcxSaxHandler;
import com.pelverix.util.old.OpfSAXHandler;
import com.pelverix.util.old.YLEncryption;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

/**
 * Has no instance fields, so its methods share no state between calls and each opens its own
 * streams.
 */
public class AnalysisXML {
    private final static String TAG = "AIReader.AnalysisXML";


    /**
     * Result of parseEpub. metadata is never null and always gets the keys parseEpub fills. spine
     * and chapters stay null unless at least one entry was found for them.
     */
    public static class EpubInfo {
        private HashMap<String, String> metadata = new HashMap<String, String>();// 存放文件的metadata信息
        /**
         * Each entry holds title, src and order, where order is the 0-based position among spine
         * items that matched the manifest.
         */
        private ArrayList<HashMap<String, String>> spine = null;// 存放《文件列表(有顺序)》信息

        /**
         * Holds nav points from the NCX handler or, as a fallback, from buildNavPoints, whose
         * entries also carry playOrder and NavLevel "0".
         */
        private ArrayList<HashMap<String, String>> chapters = null;

        public ArrayList<HashMap<String, String>> getSpine() {
            return spine;
        }

        public void setSpine(ArrayList<HashMap<String, String>> spine) {
            this.spine = spine;
        }

        public ArrayList<HashMap<String, String>> getChapters() {
            return chapters;
        }

        public void setChapters(ArrayList<HashMap<String, String>> chapters) {
            this.chapters = chapters;
        }

        public HashMap<String, String> getMetadata() {
            return metadata;
        }

        public void setMetadata(HashMap<String, String> metadata) {
            this.metadata = metadata;
        }

    }

    /**
     * 解析epub的metadata容器文件，最终目的是找到.opf文件的路径，比如：OPS/content.opf
     *
     * @param tmpContainerPath:META-INF/container.xml文件的全路径
     * @return String : *.opf的full-path属性值(若有相对路径，需要补齐)
     */

    public String findOpfPath(String tmpContainerPath, String decrypt) throws Exception {
        FileInputStream fis = null;
        String fullPath = null;
        XmlPullParser parser;
        // A null path or a missing file fails here with RuntimeException before any stream opens.
        // Failures during parsing further down are only printed, and the method then returns
        // whatever fullPath holds, usually null.
        if (tmpContainerPath == null) throw new RuntimeException("opfUrl,path is null");
        File mFile = new File(tmpContainerPath);
        if (!mFile.exists()) throw new RuntimeException("opfUrl,file " + tmpContainerPath + " not exists");
        String fileToParse = mFile.getAbsolutePath();
        try {
            if (decrypt != null) {
                // 解密失败时仍解析原文件
                try {
                    // Reads the whole file and decrypts the bytes in place with the first 16
                    // characters of the key. It writes them beside the original with a .cdtp
                    // suffix and parses that copy. A key shorter than 16 characters makes
                    // substring throw, so the original file is parsed instead.
                    fis = new FileInputStream(mFile);
                    byte[] bytes = new byte[fis.available()];
                    fis.read(bytes);
                    fis.close();
                    YLEncryption.decrypt(bytes, decrypt.substring(0, 16));
                    FileUtils.writeFile(mFile.getAbsoluteFile() + ".cdtp", bytes);
                    fileToParse = tmpContainerPath + ".cdtp";
                    File file = new File(fileToParse);
                    // A copy that is missing or has zero length means the write did not take, so
                    // the method falls back to the original path.
                    if (!file.exists() || file.length() <= 0) {
                        fileToParse = mFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fileToParse = mFile.getAbsolutePath();
                }
            }
            // 用来读取XML文件steam
            fis = new FileInputStream(fileToParse);
            // The input is always read as UTF-8, whatever encoding the document declares.
            parser = Xml.newPullParser();
            parser.setInput(fis, "UTF-8");
            // 获取节点事件类型
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:// 开始节点
                        // Matches the tag name without regard to case. A later rootfile overwrites
                        // fullPath if no earlier one returned.
                        if (parser.getName().equalsIgnoreCase("rootfile")) {
                            // 如果到达rootfile，直接取出full-path属性值并返回
                            fullPath = parser.getAttributeValue(null, "full-path");
                        }
                        break;
                    default:
                        break;
                }
                // Returns at the first rootfile whose full-path is not blank. A blank value lets
                // the scan continue, and it is returned at the end if nothing better follows.
                if (fullPath != null && fullPath.trim().length() > 0) {
                    return fullPath;
                }
                // 跳到下一个节点
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fullPath;
    }

    /**
     * nextText requires the parser to sit on a START_TAG. Any failure, or a null result, comes
     * back as an empty string, so callers never get null.
     */
    public String readText(XmlPullParser parser) {
        String text = "";
        try {
            text = parser.nextText();
        } catch (Exception e) {
        }
        if (text == null) {
            text = "";
        }
        return text;
    }

    public static void bytesToHex(String head, byte[] b) {
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
        }
    }

    /**
     * Builds a flat chapter list in spine order by looking up each spine id in the manifest map.
     * Null entries and ids with no match are skipped without using up an index, so order and
     * playOrder stay contiguous. For example, spine ids a, x, b with x absent give orders 0 and 1.
     * A missing id becomes the key "null" through string concatenation. Null arguments give an
     * empty list.
     */
    private ArrayList<HashMap<String, String>> buildNavPoints(
            ArrayList<HashMap<String, String>> spineList,
            HashMap<String, HashMap<String, String>> opf) {
        ArrayList<HashMap<String, String>> navs = new ArrayList<HashMap<String, String>>();
        if (spineList == null || opf == null) return navs;
        int index = 0;
        for (HashMap<String, String> hm : spineList) {
            HashMap<String, String> t = new HashMap<String, String>();
            if (hm == null) continue;
            String spineIdref = "" + hm.get("id");
            Map<String, String> tm = opf.get(spineIdref);
            if (tm == null) continue;
            t.put("title", tm.get("title"));
            t.put("src", tm.get("src"));
            t.put("order",  String.valueOf(index));
            t.put("playOrder",  String.valueOf(index));
            t.put("NavLevel", "0");
            navs.add(t);
            index++;
        }
        return navs;
    }

    // 外部实体和DTD一律解析为空内容，不从文件或网络加载
    private static void ignoreExternalEntities(XMLReader xmlReader) {
        // Must be installed before parse() runs. Each request gets a fresh zero-byte stream, so a
        // DOCTYPE's external subset reads as empty.
        xmlReader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new ByteArrayInputStream(new byte[0]));
            }
        });
    }

    /**
     * Returns the NcxSaxHandler's nav points. A missing file or any exception gives null, which
     * parseEpub treats the same as an empty list.
     */
    public ArrayList<HashMap<String, String>> parseNcx(String ncxFilePath) {
        ArrayList<HashMap<String, String>> chapterlist = null;
        BufferedInputStream is = null;
        try {
            File f = new File(ncxFilePath);
            if (f.exists()) {
                is = new BufferedInputStream(new FileInputStream(f));
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();
                ignoreExternalEntities(xmlReader);
                NcxSaxHandler handler = new NcxSaxHandler(ncxFilePath);
                xmlReader.setContentHandler(handler);
                xmlReader.parse(new InputSource(is));
                chapterlist = handler.getNavPoints();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return chapterlist;
    }

    /**
     * 解析文件
     *
     * @param fileName：文件路劲名
     * @param density:屏幕密度
     */
    public EpubInfo parseEpub(String fileName, float density, float height) throws Exception {
        // The density and height arguments play no part in the result.
        EpubInfo ep = new EpubInfo();
        Map<String, String> metadata = ep.getMetadata();// 获得metadata属性
        File file = null;
        BufferedInputStream is = null;
        OpfSAXHandler handler = null; //所需的信息的都是通过此类的相关函数获取
        file = new File(fileName);

        // Only a missing package document throws FileNotFoundException here. The other exit by
        // exception is the cleaned retry failing.
        if (!file.exists()) {
            Log.v(TAG, "Path=" + fileName);
            throw new java.io.FileNotFoundException("opf file not found in unziped folder...");
        } else {// 如果opf文件存在
            is = new BufferedInputStream(new FileInputStream(file));
            ArrayList<HashMap<String, String>> nav_vector = new ArrayList<HashMap<String, String>>();

            // 基于SAX解析xml文件
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = null;
            XMLReader xmlReader = null;
            try {
                parser = factory.newSAXParser();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            try {
                xmlReader = parser.getXMLReader();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            // Every value read further down comes from this single handler, after either the first
            // parse or the cleaned retry has run over it.
            handler = new OpfSAXHandler(fileName);
            xmlReader.setContentHandler(handler);
            ignoreExternalEntities(xmlReader);
            try {
                // If the first parse throws, the same reader and handler are passed to
                // parseCleanedOpf for one more pass over the entity-stripped text. If that pass
                // fails as well, its Exception propagates out of parseEpub. The stream is closed
                // in finally either way.
                xmlReader.parse(new InputSource(is));
            } catch (Exception e) {
                LogUtil.e(TAG, "book parse Exception:", e);
                xmlReader.setContentHandler(handler);
                parseCleanedOpf(file, xmlReader);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 获取各种信息，保存在handler对象的属性中
            ArrayList<HashMap<String, String>> spine_vector = handler.getSpine();
            HashMap<String, HashMap<String, String>> nav_map = handler.getNavMap();
            String ncxFilename = handler.getNcxFileName();
            String cover = handler.getCover();
            String author = handler.getAuthor();
            String title = handler.getTitle();
            String summary = handler.getSummary();
            String publisher = handler.getPublisher();
            String type = handler.getType();
            String language = handler.getLanguage();
            String identifier = handler.getIdentifier();
            String date = handler.getDate();

            // 保存metadata到map对象中
            metadata.put("author", author);
            metadata.put("title", title);
            metadata.put("summary", summary);
            metadata.put("publisher", publisher);
            metadata.put("language", language);
            // The identifier is stored under "subject" and the date under "update_date", so
            // readers of metadata must use those keys.
            metadata.put("subject", identifier);
            metadata.put("update_date", date);

            // 封面文件路径
            String coverFile = file.getParentFile().getAbsolutePath() + "/" + cover;
            if (IOUtil.fileExist(coverFile)) {
                metadata.put("cover_path", coverFile);
            }

            // 保存文件列表到arraylist对象中
            ArrayList<HashMap<String, String>> spine = new ArrayList<HashMap<String, String>>();
            // Uses the same id join as buildNavPoints but keeps only title, src and order.
            if (spine_vector != null && nav_map != null) {
                HashMap<String, String> tm;
                HashMap<String, String> t = null;
                int index = 0;
                for (Map hm : spine_vector) {
                    if (hm == null) continue;
                    String spineIdref = "" + hm.get("id");
                    tm = nav_map.get(spineIdref);
                    if (tm == null) continue;
                    t = new HashMap<String, String>();
                    t.put("title", tm.get("title"));
                    t.put("src", tm.get("src"));
                    t.put("order", "" + index);
                    spine.add(t);
                    index++;
                }
            }

            // Leaves EpubInfo with a null spine, rather than an empty list, when no spine item
            // matched.
            if (spine != null && spine.size() > 0) {
                ep.setSpine(spine);
            }

            // ncx文件
            String ncxFile = file.getParent() + "/" + ncxFilename;

            // 没有找到封面
            if (!metadata.containsKey("cover_path")) {
                // This path uses getParent() without absolute resolution and is stored without any
                // existence check. As a result cover_path is always present but may not name a
                // real file.
                metadata.put("cover_path", file.getParent() + "/" + cover);
            }
            ArrayList<HashMap<String, String>> chapterlist = null;
            // A missing NCX leaves chapters null with no spine fallback. An NCX that fails or
            // yields no entries falls back to buildNavPoints.
            if (new File(ncxFile).exists()) {
                chapterlist = parseNcx(ncxFile);
                if (chapterlist == null || chapterlist.size() < 1) {
                    chapterlist = buildNavPoints(spine_vector, nav_map);
                }
            } else {
                chapterlist = null;
                Log.e(TAG, "ncxFile is NOT exists() ");
            }
            if (chapterlist != null && chapterlist.size() > 0) {
                ep.setChapters(chapterlist);
            }
        }
        return ep;
    }

    /**
     * 将不符合xml的内容去掉，然后重新解析.
     *
     * @param file      opf文件
     * @param xmlReader xmlReader对象
     */
    private void parseCleanedOpf(File file, XMLReader xmlReader) throws Exception {
        // Removes entity references from the raw OPF and parses it again. For example, "&nbsp;",
        // "&amp;" and "&#160;" are all dropped. Named entities are matched at 1–8 characters and
        // numeric ones at 1–5 digits. Each 2048-character chunk is filtered on its own, so
        // a reference that straddles two chunks is not matched.
        BufferedInputStream is = null;
        try {
            StringBuffer sb = new StringBuffer();
            is = new BufferedInputStream(new FileInputStream(file));
            // Decodes with the platform default charset, and getBytes() below re-encodes with that
            // same default.
            InputStreamReader reader = new InputStreamReader(is);
            char buffer[] = new char[2048];
            int i;
            while ((i = reader.read(buffer, 0, buffer.length)) != -1) {
                String sBuffer = new String(buffer, 0, i);
                sBuffer = sBuffer.replaceAll("&[a-z|A-Z|0-9]{1,8};", "");
                sBuffer = sBuffer.replaceAll("&#[0-9]{1,5};", "");
                sb.append(sBuffer);
            }
            // Text of 10 characters or fewer is never parsed, and the method then returns without
            // throwing.
            if (sb.length() > 10) {
                xmlReader.parse(new InputSource(new ByteArrayInputStream(sb.toString().getBytes())));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether reading or the second parse, is rethrown as a plain Exception
            // with a fixed message, which parseEpub lets propagate.
            throw new Exception("解析书籍信息出错！");
        } finally {
            if (is != null)
                is.close();
        }
    }

    /**
     * Uses the same spine-to-manifest join as buildNavPoints, and also tags each entry with the
     * given book id under "ID". Null inputs give an empty list.
     */
    private ArrayList<HashMap<String, String>> buildChapterList(String bookid,
                                                                ArrayList<HashMap<String, String>> map_spine_vector,
                                                                HashMap<String, HashMap<String, String>> handler_nav_map) {
        Log.e("renderData", "renderSpineForCharpter-----------------------");
        int index = 0;
        ArrayList<HashMap<String, String>> nav_vector = new ArrayList<HashMap<String, String>>();
        if (map_spine_vector != null && handler_nav_map != null) {
            for (HashMap<String, String> nm : map_spine_vector) {
                HashMap<String, String> t = new HashMap<String, String>();
                if (nm == null) {
                    continue;
                }
                String spineIdref = "" + nm.get("id");
                // ID is set before the lookup, but the map is dropped when the id has no manifest
                // match.
                t.put("ID", bookid);

                Map<String, String> tm = handler_nav_map.get(spineIdref);
                if (tm != null) {
                    t.put("title", tm.get("title"));
                    t.put("src", tm.get("src"));
                    t.put("order", "" + index);
                    t.put("playOrder", "" + index);
                    t.put("NavLevel", "0");

                    nav_vector.add(t);
                    index++;
                } else {
                    continue;
                }
            }

        }
        return nav_vector;
    }

    /**
     * Parses the NCX in the same way as parseNcx but catches only file, IO, parser-configuration
     * and SAX exceptions. A RuntimeException thrown by the handler therefore propagates to the
     * caller.
     */
    public ArrayList<HashMap<String, String>> parseNcxQuietly(String fileName, String title) {
        ArrayList<HashMap<String, String>> nav_vector = null;
        BufferedInputStream is = null;
        try {
            File f = new File(fileName);
            if (f.exists()) {
                is = new BufferedInputStream(new FileInputStream(f));
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();
                ignoreExternalEntities(xmlReader);
                NcxSaxHandler handler = new NcxSaxHandler(fileName);
                xmlReader.setContentHandler(handler);
                xmlReader.parse(new InputSource(is));
                nav_vector = handler.getNavPoints();
            }
        } catch (java.io.FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return nav_vector;
    }

    public static class TmpInfo {
        public String name, path, href;
        public int order;
    }

    /**
     * Writes the downsampled cover as PNG to coverDir + name + ".pngx". The file is deleted
     * afterwards when decoding returned null or the output stream could not be opened.
     */
    public void saveCoverImage(String coverFile, String name, float density, float height) throws IOException {

        Bitmap bitmap = decodeSampledBitmap(new File(coverFile), density, height);

        File f = new File(PathUtil.coverDir + name + ".pngx");
        // Throws IOException out of the method if the file cannot be created, for instance when
        // the cover directory is absent.
        f.createNewFile();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
            }
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap != null && fos != null) {
            return;
        }
        f.delete();

    }

    private Bitmap decodeSampledBitmap(File bitmapFile, float density, float height) {
        // The box is 88*density wide and 72*height high, truncated to int below. Density 2.0 and
        // height 2.0 give the 176x144 box used in the halving example.
        float iconSizeForSd = 88 * density;
        float iconSizeForSpr = 72 * height;

        Bitmap coverImage = null;
        try {
            // Decode image size only
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the header into outWidth and outHeight without allocating
            // pixels. The file is reopened for the real decode because this stream has been
            // consumed.
            options.inJustDecodeBounds = true;
            FileInputStream boundsIn = new FileInputStream(bitmapFile);
            BitmapFactory.decodeStream(boundsIn, null, options);
            closeQuietly(boundsIn);
            int REQUIRED_HEIGHT = (int) (iconSizeForSpr);
            int REQUIRED_WIDTH = (int) (iconSizeForSd);
            Log.v("REQUIRED_HEIGHT", REQUIRED_HEIGHT + "");
            Log.v("REQUIRED_WIDTH", REQUIRED_WIDTH + "");
            // Find the correct scale value.
            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            Log.v("===", width_tmp + "  " + height_tmp);
            int scale = 1;
            // Halves the size until one more halving would put both sides under the box. For
            // example, a 1200x1600 image with a 176x144 box halves three times, to 150x200,
            // leaving scale at 8.
            while (true) {
                if (width_tmp / 2 < REQUIRED_WIDTH && height_tmp / 2 < REQUIRED_HEIGHT) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // scale is 2^n after n halvings, matching the decoder's power-of-two inSampleSize.
            options2.inSampleSize = scale;
            FileInputStream imageIn = new FileInputStream(bitmapFile);
            coverImage = BitmapFactory.decodeStream(imageIn, null, options2);
            closeQuietly(imageIn);
        } catch (FileNotFoundException e) {
        }
        return coverImage;
    }

    /**
     * Prints and swallows close failures so that cleanup never throws.
     */
    private static void closeQuietly(FileInputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
