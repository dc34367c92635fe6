/*
 * Fetches, caches and edits tobacco records through the server API, and offers helpers for list
 * check state and for tinted icon and label views. Each download parses the JSON array in the
 * response and attaches extension records from TabacExtensionManager. It then fills the static map
 * of TobaccoManager or LocalTobaccoManager, saves that map, and posts code 2 on the shared
 * notifier; saving posts 3 and deleting posts 4. Extensions are read when a response is parsed, so
 * extensions loaded later are not attached to tobaccos already cached. Both pricing and extension
 * matching depend on whether UserService reports a personal user.
 */
package app.api;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.manager.LocalTobaccoManager;
import com.syrovia.ycjqgl.manager.TabacExtensionManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.ApiResult.Listener;
import com.syrovia.ycjqgl.model.ICollect;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.syrovia.ycjqgl.model.IVersion;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TobaccoService {
    /**
     * Shared by every request in this class; observers tell results apart by message code: 2 after
     * a tobacco download or city version load, 3 after a save, 4 after a delete.
     */
    public static final HandlerHelper notifier = new HandlerHelper();

    /**
     * Holds a clone of the last version returned by loadCityVersion; it stays null until that
     * request succeeds.
     */
    public static IVersion.LocalCityVersion cityVersion;

    /**
     * With an empty tobaccoId the cached map is rebuilt from the response; with an id, the
     * returned records are merged in and replace entries with the same id.
     */
    public static void downloadTobaccos(String tobaccoId) {
        String url = IUserMessage.getURL()+"/api/Tobacco" +
                "?loginID=" +IUserMessage.getLoginID() +
                "&id=" +tobaccoId +
                "&systemFlag=" + IUserMessage.getSystemFlag();

        Listener<ITobacco.Tobaccos> listener = new Listener<ITobacco.Tobaccos>(){
            @Override
            public void onSucceed(ITobacco.Tobaccos result) {
                super.onSucceed(result);

                // result.tobaccos carries the records as a JSON string, so it needs a second parse
                // into Tobacco objects.
                List<ITobacco.Tobacco> tobaccoList = JSON.parseArray(result.tobaccos, ITobacco.Tobacco.class);
                // Clearing only for a full download keeps the other cached tobaccos when a single
                // one is refreshed.
                if (TextUtils.isEmpty(tobaccoId)) {
                    TobaccoManager.mTobaccoMap.clear();
                }
                // The map is keyed by id, so if the response repeats an id, the record that comes
                // last wins.
                tobaccoList = TobaccoService.attachExtensions(tobaccoList);
                for(ITobacco.Tobacco tobacco : tobaccoList) {
                    TobaccoManager.mTobaccoMap.put(tobacco.id, tobacco);
                }
                // Saved under the current user's id only after the map is fully updated, so the
                // stored copy matches memory.
                TobaccoManager.saveTobaccos(IUserMessage.getId());
                TobaccoService.notifier.sendWhat(2);
            }

        };

        // The response is written to a new uniquely named .json file in the cache temp directory
        // before it is parsed into Tobaccos.
        String tempDir = storage.CacheDirs.tempDir;
        String tempPath = DzApplication.createTempFileName(tempDir, ".json");
        ApiResult.downloadRequest(url, tempDir/*dir*/, tempPath/*filepath*/, ITobacco.Tobaccos.class, listener);
    }

    /**
     * Returns a new list; null or empty input yields an empty list, never null, and the input list
     * is not changed.
     */
    public static List<ITobacco.Tobacco> filterChecked(List<ITobacco.Tobacco> tobaccoList) {
        List<ITobacco.Tobacco> checkedList = new ArrayList<>();

        if (!DzArrays.isEmpty(tobaccoList)) {
            for (ITobacco.Tobacco t : tobaccoList) {
                if (t.isChecked) {
                    checkedList.add(t);
                }
            }
        }

        return checkedList;
    }

    /**
     * Always clears LocalTobaccoManager's map first, sends cityID as the cityName query value, and
     * saves under the userNo the caller passes instead of the current user's id.
     */
    public static void downloadLocalTobaccos(final String userNo,String cityID) {
        String url = IUserMessage.getURL()+"/api/Tobacco" +
                "?cityName=" + cityID;

        Listener<ITobacco.Tobaccos> listener = new Listener<ITobacco.Tobaccos>(){
            @Override
            public void onSucceed(ITobacco.Tobaccos result) {
                super.onSucceed(result);

                List<ITobacco.Tobacco> tobaccoList = JSON.parseArray(result.tobaccos, ITobacco.Tobacco.class);
                LocalTobaccoManager.mTobaccoMap.clear();

                tobaccoList = TobaccoService.attachExtensions(tobaccoList);

                for(ITobacco.Tobacco tobacco : tobaccoList) {
                    LocalTobaccoManager.mTobaccoMap.put(tobacco.id, tobacco);
                }
                LocalTobaccoManager.saveTobaccos(userNo);
                TobaccoService.notifier.sendWhat(2);
            }

        };

        String tempDir = storage.CacheDirs.tempDir;
        String tempPath = DzApplication.createTempFileName(tempDir, ".json");
        ApiResult.downloadRequest(url, tempDir/*dir*/, tempPath/*filepath*/, ITobacco.Tobaccos.class, listener);
    }

    /**
     * A personal user gets the extension price when one is attached. Example: extension price 18.5
     * and model price 20 give 18.5 for a personal user and 20 for any other user.
     */
    public static double getTobaccoPrice(ITobacco.Tobacco model){
        double price =0.00;

        if(UserService.isPersonalUser()){
            if(model.tabacExtension != null)
                price = model.tabacExtension.price;
            else
                price = model.price;
        }else{
            price = model.price;
        }

      return price;
    }

    public static void loadCityVersion(String cityName) {
        String url = IUserMessage.getURL()+"/api/Tobacco/Version?cityName="+cityName;
        Listener listener = new Listener<IVersion.LocalCityVersion>(){
            @Override
            public void onSucceed(IVersion.LocalCityVersion version) {
                super.onSucceed(version);
                // A clone of the result is stored rather than the listener's argument itself.
                TobaccoService.cityVersion = (IVersion.LocalCityVersion) version.clone();
                TobaccoService.notifier.sendWhat(2);
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                // logout returns early on network, request and timeout failures, so only other
                // failures end the session.
                UserService.logout(DzApplication.getContext(), result);
            }
        };
        ApiResult.request(url, IVersion.LocalCityVersion.class, listener);
    }

    /**
     * Returns a new list in input order, but it holds the same Tobacco objects, whose
     * tabacExtension field is overwritten. For a personal user, the first extension whose
     * tobaccoId equals the tobacco id is attached. Otherwise the field is set to null, which drops
     * any extension left from an earlier pass. Null or empty input gives an empty list.
     */
    public static List<ITobacco.Tobacco> attachExtensions(Collection<ITobacco.Tobacco> tobaccos) {
        List<ITobacco.Tobacco> newlist = new ArrayList<>();
        if (!DzArrays.isEmpty(tobaccos)) {
            List<ITobacco.TabacExtension> tabacExtensionList;
            if (DzArrays.isEmpty(TabacExtensionManager.mTabacExtensionList)) {
                tabacExtensionList = new ArrayList<>();
            } else {
                // Works on a copy of the manager's list, so the loop below does not iterate the
                // shared list directly.
                tabacExtensionList = new ArrayList<>(TabacExtensionManager.mTabacExtensionList);
            }
            for (ITobacco.Tobacco tobacco : tobaccos) {
                if (UserService.isPersonalUser() && !DzArrays.isEmpty(tabacExtensionList)) {
                    for (ITobacco.TabacExtension extension : tabacExtensionList) {
                        // A mismatch sets null and a match sets the extension and breaks, so the
                        // field ends as null only when no extension matches.
                        if (StringUtils.isEqual(tobacco.id, extension.tobaccoId)) {
                            tobacco.tabacExtension = extension;
                            break;
                        } else {
                            tobacco.tabacExtension = null;
                        }
                    }
                } else {
                    tobacco.tabacExtension = null;
                }
                newlist.add(tobacco);
            }
        }
        return newlist;
    }

    /**
     * The color is applied twice, once by tinting the drawable and once as the ImageView tint
     * list, and the text gets the same color.
     */
    public static void bindTintedIconText(Context context, ImageView iv, TextView tv, int iconId, int colorId, String text) {
        Drawable icon = DrawableUtils.tint(context, iconId, colorId);
        iv.setImageDrawable(icon);
        iv.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(colorId)));
        tv.setTextColor(ResourceUtils.getColor(colorId));
        tv.setText(text);
    }

    /**
     * Strips zeros after a decimal point and then a bare trailing point. Example: "12.500" becomes
     * "12.5" and "12.000" becomes "12." and then "12". Null or empty input is returned as is.
     */
    public static String trimTrailingZeros(String price) {
        if (!StringUtils.isEmpty(price)) {
            // Requiring the dot after position 0 keeps "100" intact (no dot) and leaves ".50"
            // unchanged.
            if (price.indexOf(".") > 0) {
                price = price.replaceAll("0+?$", "");//去掉多余的0
                price = price.replaceAll("[.]$", "");//如最后一位是.则去掉
            }
        }
        return price;
    }

    // 0: by name, 1: price ascending, 2: price descending
    public static void setSortIndicator(Context context, ImageView imageView, TextView tv, int sortIndicator) {
        // Values other than 0, 1 and 2 leave both views untouched; 0 and 1 share the upward icon
        // and differ only in text.
        switch (sortIndicator) {
            case 2:
                Drawable icon = DrawableUtils.tint(context, R.drawable.sort_down, R.color.colorPrimary);
                imageView.setImageDrawable(icon);
                tv.setText(ResourceUtils.getString(R.string.tobacco_sort_price_desc));
                break;
            case 1:
                icon = DrawableUtils.tint(context, R.drawable.sort_up, R.color.colorPrimary);
                imageView.setImageDrawable(icon);
                tv.setText(ResourceUtils.getString(R.string.tobacco_sort_price_asc));
                break;
            case 0:
                icon = DrawableUtils.tint(context, R.drawable.sort_up, R.color.colorPrimary);
                imageView.setImageDrawable(icon);
                tv.setText(ResourceUtils.getString(R.string.tobacco_sort_tobaccoName));
                break;
        }
    }

    /**
     * Only ever sets isChecked to true, so earlier marks stay unless cleared with setAllChecked.
     * Every list entry whose id matches a collected tobaccoId is marked, duplicates included.
     */
    public static void markCollected(List<ITobacco.Tobacco> tobaccoList, List<ICollect.CollectTobacco> collectTobaccos) {
        if (!DzArrays.isEmpty(tobaccoList) && !DzArrays.isEmpty(collectTobaccos)) {
            for (ICollect.CollectTobacco ct : collectTobaccos) {
                for (ITobacco.Tobacco tobacco : tobaccoList) {
                    if (StringUtils.isEqual(ct.tobaccoId, tobacco.id)) {
                        tobacco.isChecked = true;
                    }
                }
            }
        }
    }

    public static void setAllChecked(List<ITobacco.Tobacco> tobaccoList , boolean isChecked) {
        if (!DzArrays.isEmpty(tobaccoList)) {
            for (ITobacco.Tobacco tobacco : tobaccoList) {
                tobacco.isChecked = isChecked;
            }
        }
    }

    /**
     * Builds form fields from the tobacco. id is sent only when non-empty, string fields are put
     * even when null, and negative numeric fields are left out of the request.
     */
    public static void saveTobacco(final ITobacco.Tobacco tobacco) {
        Map<String,String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(tobacco.id)) {
            map.put("id", tobacco.id);
        }
        map.put("tobaccoName",tobacco.tobaccoName);
        map.put("boxCode",tobacco.boxCode);
        map.put("barCode",tobacco.barCode);
        map.put("qrCode",tobacco.qrCode);
        map.put("specification",tobacco.specification);
        map.put("proPlace",tobacco.proPlace);
        map.put("unit",tobacco.unit);
        map.put("level",tobacco.level);
        map.put("syncCounties",tobacco.syncCounties);
        if (tobacco.tarContent >= 0) {
            map.put("tarContent",String.valueOf(tobacco.tarContent));
        }
        if (tobacco.price >= 0) {
            map.put("price",String.valueOf(tobacco.price));
        }
        if (tobacco.packQuantity >= 0) {
            map.put("packQuantity",String.valueOf(tobacco.packQuantity));
        }
        String url = IUserMessage.getURL()+"/api/Tobacco?loginID="+IUserMessage.getLoginID();
        Listener<Object> listener = new Listener<Object>(){
            @Override
            public void onFailed(ApiResult result) {
                // 24: duplicate tobacco code
                if(result.statusCode== ApiResult.StatusCode_DuplicateName){
                    // A duplicate code shows its own message instead of the default failure
                    // handling.
                    ToastUtils.show(ResourceUtils.getString(R.string.county_error_duplicate_code));
                }else {
                    super.onFailed(result);
                }
            }

            @Override
            public void onSucceed(Object result) {
                super.onSucceed(result);
                TobaccoService.notifier.sendWhat(3);
            }
        };
        ApiResult.request(url, map, RequestMethod.POST,listener);
    }

    public static void deleteTobacco(String tobaccoId) {
        String url = IUserMessage.getURL()+"/api/Tobacco" +
                "?loginID=" + IUserMessage.getLoginID() +
                "&id=" + tobaccoId;
        Listener<Object> listener = new Listener<Object>(){
            @Override
            public void onSucceed(Object result) {
                super.onSucceed(result);
                TobaccoService.notifier.sendWhat(4);
            }
        };
        // The DELETE carries no form body; the id travels in the query string, and neither cached
        // map is changed here.
        ApiResult.request(url, null, RequestMethod.DELETE, listener);
    }

}
