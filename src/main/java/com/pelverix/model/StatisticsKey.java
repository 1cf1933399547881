/*
 * Holds only string constants for statistic keys: channel, starting chapter, buy count, user, app
 * name, hobby tag, price, gold amount, time and book ID.
 */
package com.pelverix.model;

import java.io.Serializable;

public class StatisticsKey implements Serializable {

    public static final String CHANNEL_ID= "channel_id";

    public static final String START_CHAPTER_ID="start_chapter_id";

    public static final String BUY_COUNT = "buy_count";

    public static final String USER_ID="user_id";

    public static final String APP_NAME_ID="app_name_id";

    public static final String HOBBY_TAG_ID="hobby_tag_id";

    public static final String PRICE="price";

    public static final String GOLD_NUM="gold_num";

    public static final String TIME="time";

    public static final String BOOK_ID="book_id";

    private static final long serialVersionUID = 1L;
}
