/*
 * Lets the user pick one tobacco filter value from a list and returns it to the caller's listener
 * through onOk. open starts the page and stores the title and list in static fields. onPostCreate2
 * sorts that list in place, moves the empty-type entry to the front and builds the menu. The first
 * item always returns the tobacco_filter_all string, each list entry returns its own text, and
 * every choice closes the page.
 */
package app.manage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzArrays;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzActivity.ActivityListener;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.ycjqgl.R;

import java.util.List;

/**
 * 烟草类型过滤界面
 *
 */
public class TobaccoFilterPage extends MenuListActivity {

    /**
     * 菜单标题
     */
    private static String title;

    /**
     * 过滤项列表
     */
    private static List<String> filterItems;

    private TobaccoFilterPage(ActivityListener listener) {
        super(listener);
    }

    public static void open(
        Context context,
        String title,
        List<String> filterItems,
        ActivityListener listener
    ) {
        // 显示烟草过滤列表
        DzListViewActivity.start(context, new TobaccoFilterPage(listener));
        // 指定页面标题和过滤项列表
        TobaccoFilterPage.title = title;
        TobaccoFilterPage.filterItems = filterItems;
    }

    /**
     * The "all" group is always built, and a second group is added only when the list has entries.
     */
    private void buildMenu() {
        // 页面标题
        if (activity != null) {
            activity.setTitle(title);
        }

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        builder.addBlankItem();
        // 添加一个默认的过滤项，表示全部
        builder.addItem(new NameValueItem.SimpleNameValueItem(
            ResourceUtils.getString(R.string.tobacco_filter_all)
        ) {

            @Override
            public void onClick(View v) {
                TobaccoFilterPage.this.onOk(activity, ResourceUtils.getString(R.string.tobacco_filter_all));
                activity.backPressedOrFinish();
            }

        });
        builder.endGroup();

        // 显示已知的过滤项列表
        if (!DzArrays.isEmpty(filterItems)) {
            builder.addBlankItem();
            // Each item captures its own filterItem, so a tap returns exactly the text that item
            // shows.
            for (String filterItem : filterItems) {
                builder.addItem(new NameValueItem.SimpleNameValueItem(filterItem) {

                    @Override
                    public void onClick(View v) {
                        TobaccoFilterPage.this.onOk(activity, filterItem);
                        activity.backPressedOrFinish();
                    }

                });
            }
            builder.endGroup();
        }

        setMenuItems(builder);
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);
        // 此处对过滤列表初始化，并且调整“空”类型始终位于最前面
        if (!DzArrays.isEmpty(filterItems)) {
            // 对过滤列表排序
            filterItems.sort(StringUtils::compare);
            // 将“空”类型列为第一个元素
            if (filterItems.contains(ResourceUtils.getString(R.string.tobacco_filter_empty))) {
                // The list given to open is reordered in place, so it has to be modifiable. It is
                // sorted first and the empty entry is moved afterwards, e.g. sorted [A, B, E],
                // with E as the empty label, becomes [E, A, B]. remove takes out only the first E,
                // so a duplicate stays where sorting put it.
                filterItems.remove(ResourceUtils.getString(R.string.tobacco_filter_empty));
                filterItems.add(0, ResourceUtils.getString(R.string.tobacco_filter_empty));
            }
        }

        buildMenu();
    }

}
