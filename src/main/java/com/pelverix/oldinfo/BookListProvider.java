package com.pelverix.oldinfo;

import android.content.Context;

import java.util.List;

/**
 * The old version's book list.
 */
public class BookListProvider {

    /**
     * With allBooks false, only the books in no category (categoryId 0); the others come through
     * BookOperator.getBooksByCategory. With true, every book.
     */
    public List<Book> getBookList(Context context, boolean allBooks) {
        BookOperator operator = BookOperator.getBookOperatorInstance(context);
        List<Book> books = operator.getBooksByCategory(0);
        if (allBooks) {
            for (Category category : operator.getBookCategories()) {
                books.addAll(operator.getBooksByCategory(category.getCategoryId()));
            }
        }
        return books;
    }
}
