/*
 * Loads the advert-placement configuration. It prefers a JSON copy cached on disk, and otherwise
 * uses either the remote advert service or a built-in default, chosen by an online config
 * parameter. loadAdvertLocation is the whole pipeline: it reads and parses the cache and returns
 * it if it is under four hours old. Otherwise it requests fresh data using the cached version,
 * saves any new result with a fresh timestamp, and falls back to the stale cache or the default.
 * The result is kept in currentLocation, which getItemsByKey reads; pickItemByWeight picks one
 * item from a list by its show weight.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.AdvertService;
import com.pelverix.model.AdvertLocation;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 任务,用于远程或者默认广告信息
 */
public class AdvertLocationLoadTask extends BaseRoboAsyncTask
{

    /**
     * Each constant selects one item list of the loaded configuration in getItemsByKey.
     */
    public static enum ADVERT_LOCATION_KEY
    {
        bookshelf, recommend, purchase, download, read, category, series;
    }

    @Inject
    AdvertService advertService;
    /**
     * Holds the result of the last loadAdvertLocation call; null before the first load.
     */
    AdvertLocation currentLocation = null;

    public AdvertLocationLoadTask(Context context)
    {
        super(context);
    }

    /**
     * Fixed at false and declared final, so no subclass can change what this task reports to the
     * base class's error-handling check.
     */
    @Override
    protected final boolean shouldHandleError()
    {
        return false;
    }

    @Override
    protected Object doWork() throws Exception
    {
        return loadAdvertLocation();
    }

    protected AdvertLocation loadAdvertLocation() throws Exception
    {
        // Reset first so that a configuration from an earlier run of this task cannot be returned
        // if the cache now fails to parse.
        currentLocation = null;
        String jsonStr = null;
        String filePath = PathUtil.getAdvSelfConfigPath();
        File jsonFile = new File(filePath);
        // A missing or zero-length cache file leaves jsonStr null, which sends the code straight
        // on to fetching.
        if (!jsonFile.exists() || jsonFile.length() <= 0)
        {

        }
        else
        {
            try
            {
                jsonStr = FileUtil.getTextByFilePath(jsonFile.getAbsolutePath());
            }
            catch (Exception e)
            {
                // An unreadable cache file is deleted so the next load writes a fresh one instead
                // of failing again.
                IOUtil.deleteFile(jsonFile);
            }
        }
        LogUtil.e(tag, "jsonStr=" + jsonStr);
        // Version sent to the server when no usable cache exists.
        String ver = "1.0";
        if (jsonStr != null && jsonStr.trim().length() > 0)
        {
            try
            {
                currentLocation = GsonUtil.getGson().fromJson(jsonStr, AdvertLocation.class);
                if (currentLocation != null)
                {// 如果有,判断时间，如果超过4小时，那么重新加载
                    // 4 * 60 * 60 * 1000 = 14,400,000 ms; a cache saved less than that long ago is
                    // returned without any network or config lookup.
                    if (System.currentTimeMillis() - currentLocation.getLastUpdateTime() < 4 * 60 * 60 * 1000)
                    {// 没有超过4小时，那么直接使用本地
                        return currentLocation;
                    }
                    else
                    {// 超过4小时，使用本地版本号
                        // A stale cache still supplies its version, so the server request carries
                        // the version the device already has.
                        ver = currentLocation.getVer();
                    }
                }
            }
            catch (Exception e)
            {
                // Also catches unparsable JSON; currentLocation stays null because the reset
                // happened before parsing.
                IOUtil.deleteFile(jsonFile);
            }
        }
        try
        {
            // Only checks that ver parses as a number; a null or non-numeric cached version such
            // as "abc" throws and is replaced by "1.0".
            Float.valueOf(ver);
        }
        catch (Exception e)
        {
            ver = "1.0";
        }

        // Defaults to the server; only an empty parameter or an explicit "0" flag switches to the
        // built-in data, and any exception while reading the parameter keeps this true.
        boolean fromServer = true;
        try
        {
            String umengResultStr = MobclickAgent.getConfigParams(getContext(), "adv_get_channel");
            if (umengResultStr != null && umengResultStr.length() > 0)
            {
                // The parameter is read as a JSON object mapping app version codes to flags, e.g.
                // {"57":"0"} makes version code 57 use the built-in data, while codes absent from
                // the map still go to the server.
                Map<String, String> vCodeMap = GsonUtil.getGson().fromJson(umengResultStr, new TypeToken<Map<String, String>>()
                {
                }.getType());
                String vCode = String.valueOf(SettingService.getVersionCodeOf(getContext()));
                if (vCodeMap != null && vCodeMap.size() > 0)
                {
                    if (vCodeMap.containsKey(vCode))
                    {
                        String fileFlag = vCodeMap.get(vCode);
                        if ("0".equals(fileFlag))
                        {// 使用内置
                            fromServer = false;
                        }
                    }
                }
            }
            else
            {
                // No parameter value at all means the built-in data is used.
                fromServer = false;
            }
            LogUtil.d(tag, "umengResultStr=" + umengResultStr + ",fromServer=" + fromServer);
        }
        catch (Exception e1)
        {
            LogUtil.e(tag, "Exception(adv_get_channel):", e1);
        }

        AdvertLocation newLocation = null;
        // Any failure from the service or the default builder is swallowed and leaves newLocation
        // null, which the block below treats as no new data.
        try
        {
            if (fromServer)// 走远程
            {
                newLocation = advertService.getFocusConfig(ver);
            }
            else
            {// 走默认
                newLocation = createDefaultLocation(getContext());
            }
        }
        catch (Exception e)
        {
        }

        if (newLocation == null)
        {
            // A stale but parsed cache is preferred over the built-in default when the fetch gives
            // nothing.
            if (currentLocation != null)
            {
                return currentLocation;
            }

            // This fallback default is not written to the cache file, so the next load tries again
            // to get data.
            currentLocation = createDefaultLocation(getContext());
        }
        else
        {// 将广告信息保存到本地
            // Stamping the save time starts the four-hour freshness window; built-in data chosen
            // by the "0" flag is cached the same way and so is also reused for four hours.
            newLocation.setLastUpdateTime(System.currentTimeMillis());
            FileUtil.saveTextToFilePath(filePath, GsonUtil.getGson().toJson(newLocation));
            currentLocation = newLocation;
        }
        return currentLocation;
    }

    /**
     * Builds the built-in configuration from fixed entries: four partner items and four purchase
     * items sharing one pair of trailing numbers, and three recommend items sharing another pair;
     * the other lists are left unset. It stamps the current time so the result counts as fresh
     * once cached.
     */
    public static AdvertLocation createDefaultLocation(Context context)
    {
        AdvertLocation result_location = new AdvertLocation();

        // 合作
        List<AdvertLocationItem> list_partner = new ArrayList<AdvertLocationItem>();
        list_partner.add(new AdvertLocationItem("bookid:32b74a4f729943f791b0f5c6f6d95003", "http://adv-images.example/advpic20150202_54cf3cf6dc84c.jpg", 1, 1,
                "烈火如歌", 290, 150));
        list_partner.add(new AdvertLocationItem("bookid:f60b119f267444d8a48f6a97a1d60a5d", "http://adv-images.example/advpic20150202_54cf3df54e42b.jpg", 1, 2,
                "幸福像花儿一样", 290, 150));
        list_partner.add(new AdvertLocationItem("series:5c64d8d53cbc4939a3796e8bccd3747f", "http://adv-images.example/advpic20150202_54cf26f65b98c.jpg", 1, 3,
                "南派小说：突破想象力极限", 290, 150));
        list_partner.add(new AdvertLocationItem("series:6a7d0d658bde454089bdf2ace98aea76", "http://adv-images.example/advpic20150202_54cf26b03b271.jpg", 1, 4,
                "亦舒——苍凉的言情", 290, 150));

        result_location.setPartner(list_partner);
        // 购书专享
        List<AdvertLocationItem> purchaseList = new ArrayList<AdvertLocationItem>();
        purchaseList.add(new AdvertLocationItem("series:b26216db942c417cbefa52ebb1674fba", "http://adv-images.example/advpic20150129_54c9c3f03c0a5.jpg", 1, 1,
                "今日限免", 290, 150));
        purchaseList.add(new AdvertLocationItem("series:7e718d9fc9d8496094950fd32356c947", "http://adv-images.example/advpic20150129_54c9c31a7bd96.jpg", 1, 2,
                "水阡墨", 290, 150));
        purchaseList.add(new AdvertLocationItem("series:43c1cd3e0a31496e80e0ac96b160350b", "http://adv-images.example/advpic20150129_54c9c20401f80.jpg", 1, 3,
                "向文学大家致敬", 290, 150));
        purchaseList.add(new AdvertLocationItem("series:a664e6848dbb41ae98de5ddde333f770", "http://adv-images.example/advpic20150203_54d021d0a0b07.jpg", 1, 4,
                "豆瓣高评分作品集", 290, 150));

        result_location.setPurchase(purchaseList);

        // 书库
        List<AdvertLocationItem> recList = new ArrayList<AdvertLocationItem>();
        recList.add(new AdvertLocationItem("bookid:e7a293215bc44a5cb60638b9d25e1bb1", "http://adv-images.example/advpic20150129_54c9c04a96d25.jpg", 1, 1,
                "九阙梦华—绝情蛊", 640, 260));
        recList.add(new AdvertLocationItem("bookid:293ad241fb294475a23d1828f83cb637", "http://adv-images.example/advpic20150129_54c9bfb1184f4.jpg", 1, 2,
                "宇宙第一初恋", 640, 260));
        recList.add(new AdvertLocationItem("bookid:0cd520b6bef14d319535050b16bb597a", "http://adv-images.example/advpic20150202_54cf3fb79996e.jpg", 1, 3,
                "被时光掩埋的秘密", 640, 260));

        result_location.setRecommend(recList);

        result_location.setLastUpdateTime(System.currentTimeMillis());

        return result_location;
    }

    /**
     * Maps the key to the matching list of currentLocation; returns null when nothing has been
     * loaded yet or the chosen list is itself null.
     */
    private List<AdvertLocationItem> getItemsByKey(ADVERT_LOCATION_KEY key)
    {
        List<AdvertLocationItem> items = null;
        if (currentLocation != null)
        {
            if (key == ADVERT_LOCATION_KEY.bookshelf)
            {
                items = currentLocation.getBookshelf();
            }
            else if (key == ADVERT_LOCATION_KEY.recommend)
            {
                items = currentLocation.getRecommend();
            }
            else if (key == ADVERT_LOCATION_KEY.purchase)
            {
                items = currentLocation.getPurchase();
            }
            else if (key == ADVERT_LOCATION_KEY.download)
            {
                items = currentLocation.getDownload();
            }
            else if (key == ADVERT_LOCATION_KEY.read)
            {
                items = currentLocation.getRead();
            }
            else if (key == ADVERT_LOCATION_KEY.category)
            {
                items = currentLocation.getCategory();
            }
            else if (key == ADVERT_LOCATION_KEY.series)
            {
                items = currentLocation.getSeries();
            }
        }
        return items;
    }

    /**
     * A null or empty list gives null and a one-item list gives its only item, without using
     * weights.
     */
    public AdvertLocationItem pickItemByWeight(List<AdvertLocationItem> items)
    {
        AdvertLocationItem advertLocationItem = null;
        if (items == null || items.size() == 0)
        {

        }
        else if (items.size() == 1)
        {
            advertLocationItem = items.get(0);
        }
        else
        {
            // 求总权重
            int sumWeight = 0;
            // Weights of 1 or less, including zero and negative ones, count as 1, so every item
            // keeps some chance.
            for (AdvertLocationItem item : items)
            {
                int showPer = item.getShowPer();
                if (showPer <= 1)
                {
                    showPer = 1;
                }
                sumWeight += showPer;
            }
            // rnd lies in 1..100 and each item claims round(weight / sum * 100) slots in turn;
            // e.g. weights 3 and 1 give sum 4, so the first item covers 1..75 and the second
            // 76..100.
            int rnd = new Random().nextInt(100) + 1;
            int start = 0;
            for (AdvertLocationItem item : items)
            {
                // Read as a float so the division below is not truncated to an integer before
                // rounding.
                float showPer = item.getShowPer();
                if (showPer <= 1)
                {
                    showPer = 1;
                }
                int end = Math.round(showPer / sumWeight * 100);
                start += end;
                if (rnd <= start)
                {
                    advertLocationItem = item;
                    break;
                }
            }
            // Rounded shares can sum below 100, e.g. three items of weight 1 each cover 33 slots
            // for a total of 99, so rnd = 100 matches nothing and a uniformly random item is taken
            // instead.
            if (advertLocationItem == null)
            {
                advertLocationItem = items.get(new Random().nextInt(items.size()));
            }
        }
        return advertLocationItem;
    }

}
