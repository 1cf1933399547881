/*
 * Static helpers that build and classify Book records for files imported from local storage. They
 * mark books with bookFrom 2 and derive the book ID from the absolute path after lowercasing and
 * removing spaces.
 */
package com.pelverix.task;

import com.core.sdk.utils.IOUtil;
import com.pelverix.model.Book;
import com.pelverix.util.old.Utilities;

import java.io.File;
import java.util.Map;

/**
 * 从文件导入书籍
 */

public   class BookImportTask{


    /**
     * 应用文件信息
     */
    public   static void applyFileInfo(String filePath, String fileTitle, Book book) {
        // The format comes from the path suffix after lowercasing and removing spaces, so "/sd/My
        // Book.EPUB" becomes "/sd/mybook.epub" and gives "epub". TXT and PDF also get the
        // anonymous author, EPUB keeps its existing author, and any other suffix leaves the format
        // unchanged.
        String ext;
        book.setDownloadStatus(1);
        book.setBookTitle(fileTitle);
        book.setBookFrom(2);
        filePath = filePath.toLowerCase();
        ext = filePath.replace(" ", "");
        if (ext.endsWith(".txt")) {
            book.setBookFormat("txt");
            book.setBookAuthor("匿名");
        } else if (ext.endsWith(".epub")) {
            book.setBookFormat("epub");
        } else if (ext.endsWith(".pdf")) {
            book.setBookFormat("pdf");
            book.setBookAuthor("匿名");
        }
    }

    /**
     * 构造BOOK对象
     */
    public static Book createBookFromFile(File selectedFile) {
        // The ID comes from buildBookId, while URL and temp import path keep the original absolute
        // path. The author is anonymous for every file here.
        String fpath = buildBookId(selectedFile);
        Book book = new Book();
        book.setBookID(fpath);
        String path = selectedFile.getAbsolutePath();
        book.setBookURL(path);
        book.setBookSize(Long.valueOf(selectedFile.length()).intValue());
        book.setBookFrom(2);
        book.setTmpImportFilePath(path);
        book.setBookTitle(selectedFile.getName());
        book.setBookAuthor("匿名");
        return book;
    }

    /**
     * 获取文件构造bookID
     */
    public static  String buildBookId(File selectedFile) {
        // Paths that differ only in case or spaces produce the same ID.
        String fpath = selectedFile.getAbsolutePath();
        fpath = fpath.toLowerCase();
        fpath = fpath.replace(" ", "");
        fpath = Utilities.toBookId(fpath);
        return fpath;
    }

    /**
     * 判断文件是否已经导入
     */
    public static boolean isAlreadyImported(File selectedFile,Map<String,String> importedBookMap){
        // A file counts as imported if the map holds either its derived ID or its file name
        // without suffix as a key.
        String fpath=buildBookId(selectedFile);
        String fname=IOUtil.getFileNameNoSuffix(selectedFile);
        if(importedBookMap.containsKey(fpath)||importedBookMap.containsKey(fname)){
            return true;
        }
        return false;
    }
}
