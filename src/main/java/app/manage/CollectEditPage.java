/*
 * Builds an edit page for one collect: the collect's name, its list of tobacco entries with a
 * price for each, and buttons to save, delete and print all. The static collectToEdit is handed in
 * by open and cloned in onPostCreate2, so edits change only the working copy until they are saved.
 * The tobacco entries live twice: as the parsed list collectTobaccos and as the JSON string
 * collect.tobaccos. Every change to the list writes the string again before the menu is rebuilt.
 * Save and delete register a single result handler on CollectApi.notifier after clearing any
 * earlier ones.
 */
package app.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.DzArrays;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.NumberUtils;
import com.syrovia.common.DataHolder;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.menu.TextButtonItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.main.ChooseTobaccoActivity;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ICollect;
import com.syrovia.ycjqgl.model.ITobacco;

import java.util.ArrayList;
import java.util.List;

import app.api.CollectApi;
import app.api.UserService;
import com.syrovia.common.DrawableUtils;

public class CollectEditPage extends MenuListActivity {
    /**
     * Static hand-off from open to onPostCreate2, so it must be set before that callback runs;
     * every instance reads the same value.
     */
    private static ICollect.Collect collectToEdit;

    private AlertView alertView;

    /**
     * Working copy that the dialogs edit and that saveCollect sends.
     */
    private ICollect.Collect collect;
    /**
     * Parsed form of collect.tobaccos; stays null when that string is empty, so code that touches
     * it runs only where the menu shows entries or replaces the list.
     */
    private List<ICollect.CollectTobacco> collectTobaccos;

    public static void open(Context context, ICollect.Collect collect, DzActivity.ActivityListener activityListener) {
        CollectEditPage activity = new CollectEditPage(activityListener);
        DzListViewActivity.start(context, activity);

        // Set after start is called; onPostCreate2 reads it later, when the page is created.
        collectToEdit = collect;
    }

    /**
     * Starts from an empty Collect when nothing was passed in, so a new collect has no id and the
     * print-all and delete groups stay hidden.
     */
    @Override
    public void onPostCreate2(DzActivity dzActivity, Bundle savedInstanceState) {
        super.onPostCreate2(dzActivity, savedInstanceState);

        collect = new ICollect.Collect();
        if (collectToEdit != null) {
            // The cast is needed because clone returns Object; the page then edits the clone
            // rather than the caller's object.
            collect = (ICollect.Collect) collectToEdit.clone();
        }
        if (!TextUtils.isEmpty(collect.tobaccos)) {
            collectTobaccos = JSON.parseArray(collect.tobaccos, ICollect.CollectTobacco.class);
        }

        rebuildMenu();
    }

    private CollectEditPage(DzActivity.ActivityListener activityListener) {
        super(activityListener);
    }

    /**
     * Handles results on CollectApi.notifier: 3 shows success and leaves the page, 6 shows the
     * name error, and any other code is ignored; it always returns true.
     */
    private boolean handleSaveResult(Message msg) {
        switch (msg.what) {
            case 3:
                ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                activity.backPressedOrFinish();
                break;
            case 6:
                ToastUtils.show(ResourceUtils.getString(R.string.collect_collectName_error));
                break;
        }
        return true;
    }

    /**
     * A blank name stops the save with the hint toast; nothing is sent.
     */
    private void saveCollect(View view) {
        if (TextUtils.isEmpty(collect.collectName)) {
            ToastUtils.show(ResourceUtils.getString(R.string.collect_hint_collectName));
            return;
        }

        CollectApi.saveCollect(collect);
        HandlerHelper notifier = CollectApi.notifier;
        // Clearing first leaves this page's handler as the only one, so results meant for a
        // previous listener are not handled twice.
        notifier.clearHandlers();
        notifier.addHandler(com.syrovia.view.HandlerUtils.createHandler(msg -> handleSaveResult(msg)));
    }

    /**
     * Only which == 0, the first entry of the delete sheet, removes the entry; the list is
     * serialized again so that saving carries the removal.
     */
    private void removeTobacco(ICollect.CollectTobacco collectTobacco, Object hidder, int which) {
        if (which == 0) {
            collectTobaccos.remove(collectTobacco);
            collect.tobaccos = JSON.toJSONString(collectTobaccos);
            rebuildMenu();
        }
    }

    /**
     * The AlertView result is passed straight to removeTobacco, which decides by its index.
     */
    private void showDeleteTobaccoDialog(ICollect.CollectTobacco collectTobacco, View view) {
        new AlertView(null, null, ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_del), null, activity, AlertView.Style.ActionSheet, (obj, index) -> removeTobacco(collectTobacco, obj, index)).show();
    }

    /**
     * Rebuilds the whole menu from collect and collectTobaccos; it is called again after every
     * change that adds or removes rows, so the row count and the title count stay in step.
     */
    private void rebuildMenu() {
        activity.setTitle(ResourceUtils.getString(R.string.collect_title_edit));
        activity.setOptionTextWithListener(ResourceUtils.getString(R.string.operation_save), this::saveCollect);

        ItemsBuilder mb = new ItemsBuilder(ItemMode.RoundedRectangle);
        // Print all is offered only for a saved collect (non-empty id) that has entries.
        if (!TextUtils.isEmpty(collect.id) && !DzArrays.isEmpty(collectTobaccos)) {
            mb.addBlankItem();
            mb.addItem(new TextButtonItem(ResourceUtils.getString(R.string.collect_print_all), ResourceUtils.getColor(R.color.colorPrimary))
            {
                @Override
                public void onClick(View view) {
                    // Matches entries against TobaccoManager.mTobaccoMap only, in the order of
                    // collectTobaccos, so the printed list follows the collect's order; an entry
                    // whose id is not found is left out.
                    List<ITobacco.Tobacco> mCollectTobaccoList = new ArrayList<>();
                    List<ITobacco.Tobacco> mTobaccoList = new ArrayList<>(TobaccoManager.mTobaccoMap.values());
                    for (ICollect.CollectTobacco collectTobacco : collectTobaccos) {
                        for (ITobacco.Tobacco tobacco : mTobaccoList) {
                            if (StringUtils.isEqual(tobacco.id, collectTobacco.tobaccoId)) {
                                mCollectTobaccoList.add(tobacco);
                            }
                        }
                    }

                    // When no entry matches a known tobacco, the chooser is not opened and a toast
                    // explains why.
                    if (!DzArrays.isEmpty(mCollectTobaccoList)) {
                        Intent intent = new Intent(activity, ChooseTobaccoActivity.class);
                        // DataHolder is shared state; true selects print mode and the chooser
                        // reads the matched list and the collect entries from it.
                        DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_choose_tobacco), true);
                        DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), mCollectTobaccoList);
                        DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_collect_tobaccos), collectTobaccos);

                        activity.startActivity(intent);
                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.collect_tobacco_empty));
                    }
                }
            });
            mb.endGroup();
        }

        // The name row shows the hint text as its value until a name is set.
        mb.addBlankItem();
        mb.addItem(new NameValueItem(ResourceUtils.getString(R.string.collect_collectName), TextUtils.isEmpty(collect.collectName) ? ResourceUtils.getString(R.string.collect_hint_collectName) : collect.collectName) {
            private void applyName(EditText editText, Object dialog, int which) {
                // Any button index other than -1 applies the trimmed text, and setValue refreshes
                // the row at once without rebuilding the menu.
                if (which != -1) {
                    String newName = StringUtils.trim(editText.getText().toString());
                    collect.collectName = newName;
                    setValue(newName);
                }
            }

            @Override
            public void onClick(View view) {
                final EditText editText = new EditText(activity);
                // The field starts with the current name, or empty so that the hint shows.
                ViewUtils.setupSingleLineEdit(editText, ResourceUtils.getString(R.string.collect_hint_collectName), TextUtils.isEmpty(collect.collectName) ? "" : collect.collectName, false);
                alertView = new AlertView(ResourceUtils.getString(R.string.collect_collectName), null, ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_confirm), null, activity, AlertView.Style.Alert, (obj, which) -> applyName(editText, obj, which));
                alertView.addExtView(editText);
                alertView.show();
            }
        }.setRequiredVisibility(View.VISIBLE));
        mb.endGroup();
        mb.addBlankItem();

        // The title shows the entry count; DzArrays.size is used so that a null list still gives a
        // count.
        mb.addItem(new NameValueItem(ResourceUtils.formatString(R.string.collect_tobaccos, DzArrays.size(collectTobaccos)), ResourceUtils.getString(R.string.collect_tobaccos_edit)) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ChooseTobaccoActivity.class);
                // The list left by print all is removed so that edit mode does not pick up a stale
                // print selection from the shared DataHolder.
                DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_choose_tobacco), false);
                DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_tobaccoList));
                DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_collect_tobaccos), collectTobaccos);
                DzActivity.showIntent(intent, activity, new DzActivity.ActivityListener() {
                    @Override
                    public void onOk(Activity activity, Object data) {
                        super.onOk(activity, data);
                        // The chooser returns the whole new list, which replaces the old one;
                        // collect.tobaccos is written again so that the string and the list match.
                        collectTobaccos = DzArrays.toList(data, ICollect.CollectTobacco.class);
                        if (collect != null) {
                            collect.tobaccos = JSON.toJSONString(collectTobaccos);
                        }

                        rebuildMenu();
                    }
                });
            }
        });

        // Entry rows are built only when both the JSON string and the parsed list hold entries.
        if (!TextUtils.isEmpty(collect.tobaccos) && !DzArrays.isEmpty(collectTobaccos)) {
            // A shallow copy: the entry objects are shared, so setting tobaccoName below also
            // changes the entries inside collectTobaccos and goes into the next serialized string.
            List<ICollect.CollectTobacco> mCollectTobaccoList = new ArrayList<>(collectTobaccos);
            List<ITobacco.Tobacco> mTobaccoList = new ArrayList<>(TobaccoManager.mTobaccoMap.values());

            // Personal users can also name entries from the local county map; ids already in
            // mTobaccoMap are skipped, so the main map wins.
            if (UserService.isPersonalUser()) {
                if (!DzArrays.isEmpty(TobaccoManager.mLocalCountyTobaccoMap)) {
                    for (ITobacco.Tobacco tobacco : TobaccoManager.mLocalCountyTobaccoMap.values()) {
                        if (!TobaccoManager.mTobaccoMap.containsKey(tobacco.id)) {
                            mTobaccoList.add(tobacco);
                        }
                    }
                }
            }

            // Fills each entry's display name from any tobacco with the same id; if there are
            // several matches, the last one wins.
            for (ICollect.CollectTobacco collectTobacco : mCollectTobaccoList) {
                for (ITobacco.Tobacco tobacco : mTobaccoList) {
                    if (StringUtils.isEqual(tobacco.id, collectTobacco.tobaccoId)) {
                        collectTobacco.tobaccoName = tobacco.tobaccoName;
                    }
                }
            }

            for (ICollect.CollectTobacco collectTobacco : mCollectTobaccoList) {
                final ICollect.CollectTobacco entry = collectTobacco;
                mb.addItem(new NameValueItem(TextUtils.isEmpty(collectTobacco.tobaccoName) ? ResourceUtils.getString(R.string.collect_collectName_empty) : collectTobacco.tobaccoName, ResourceUtils.formatString(R.string.tobacco_list_price, ViewUtils.formatNumberLocalized(collectTobacco.collectPrice))) {
                    // Removes the entry and puts it back at its index in the snapshot. For
                    // example, with [A, B, C] and B edited: removing gives [A, C], indexOf(B) in
                    // the snapshot is 1, and inserting gives [A, B, C] again.
                    private void applyPrice(EditText editText, ICollect.CollectTobacco entry, List<ICollect.CollectTobacco> mCollectTobaccoList, Object dialog, int which) {
                        if (which != -1) {
                            String newPrice = StringUtils.trim(editText.getText().toString());

                            collectTobaccos.remove(entry);
                            // The trimmed text is parsed with 0.0F as the fallback argument.
                            entry.collectPrice = NumberUtils.parseDouble(newPrice, 0.0F);

                            // Put the edited entry back at its position in the menu
                            collectTobaccos.add(mCollectTobaccoList.indexOf(entry), entry);
                            collect.tobaccos = JSON.toJSONString(collectTobaccos);
                            setValue(ResourceUtils.formatString(R.string.tobacco_list_price, ViewUtils.formatNumberLocalized(entry.collectPrice)));
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        final EditText editText = new EditText(activity);
                        String price = ViewUtils.formatNumberLocalized(entry.collectPrice);
                        // A price that formats as "0" starts the field empty so that the hint
                        // shows.
                        ViewUtils.setupSingleLineEdit(editText, ResourceUtils.getString(R.string.collect_hint_tobacco_price), StringUtils.isEqual(price, "0") ? "" : price, true);
                        AlertView alertView = new AlertView(ResourceUtils.getString(R.string.collect_tobacco_price), ResourceUtils.getString(R.string.collect_tobacco_price_message), ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_confirm), null, activity, AlertView.Style.Alert, (obj, which) -> applyPrice(editText, entry, mCollectTobaccoList, obj, which));
                        alertView.addExtView(editText);
                        alertView.show();
                    }
                }.setCheckDrawable(DrawableUtils.tint(activity, R.drawable.cell_remove, R.color.iOS_image_red)).setCheckClickListener(view -> showDeleteTobaccoDialog(entry, view)));
            }

        }

        mb.endGroup();

        // Delete is offered only for a collect that already has an id.
        if (!TextUtils.isEmpty(collect.id)) {
            mb.addBlankItem();
            mb.addItem(new TextButtonItem(ResourceUtils.getString(R.string.operation_del), Color.RED) {
                private boolean handleDeleted(Message message) {
                    // Only code 4 shows success and closes the page; every message is marked as
                    // handled.
                    if (message.what == 4) {
                        ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                        activity.backPressedOrFinish();
                    }
                    return true;
                }

                private void confirmDelete(Object hidder, int which) {
                    // Any confirming index other than -1 sends the delete; the handler is
                    // registered after the call, in the same way as in saveCollect.
                    if (which != -1) {
                        CollectApi.deleteCollect(collect.id);
                        HandlerHelper notifier = CollectApi.notifier;
                        notifier.clearHandlers();
                        notifier.addHandler(com.syrovia.view.HandlerUtils.createHandler(msg -> handleDeleted(msg)));
                    }
                }

                @Override
                public void onClick(View view) {
                    new AlertView(null, ResourceUtils.getString(R.string.dialog_message_del), ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_del), null, activity, AlertView.Style.ActionSheet, (obj, which) -> confirmDelete(obj, which)).show();
                }
            });
            mb.endGroup();
        }

        // Swaps in the freshly built items, which replace the previous menu.
        setMenuItems(mb);
    }
}
