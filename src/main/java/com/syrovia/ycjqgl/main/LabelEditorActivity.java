/*
 * Shows a label template in a LabelView so the user can nudge, enlarge or shrink its fields and
 * save it, optionally filled with one tobacco item's print values. onCreate reads the tobacco,
 * label info and collect list from DataHolder and wires the buttons. loadLabel then sizes the
 * view, loads the label file, fills it with the map from buildPrintValues and selects the top
 * field. Selection callbacks keep selectedControl current and show or hide the bottom panel.
 * onClick moves or resizes that control, or switches between template mode and filled content,
 * reusing the printData map that loadLabel builds.
 */
package com.syrovia.ycjqgl.main;

import app.editor.Event;
import app.editor.ItemChangeListener;
import app.editor.NodeVisitor;
import app.editor.PropertyChangeListener;
import app.api.TobaccoService;
import app.label.LabelPrintHelper;
import app.label.TipDialogs;
import storage.CacheDirs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.DataHolder;
import com.syrovia.common.DzArrays;
import com.syrovia.common.NumberUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.model.ICollect;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑校准标签的界面
 */
public class LabelEditorActivity extends DzActivity implements View.OnClickListener, LabelView.SelectListener, PropertyChangeListener, ItemChangeListener {
    // 底部校准操作布局
    private LinearLayout operationContainer;
    // 缩小选中字段按扭
    private ImageView lessenButton;
    // 放大选中字段按扭
    private ImageView magnifyButton;
    // 上 平移选中字段按扭
    private ImageView upButton;
    // 下 平移选中字段按扭
    private ImageView downButton;
    // 左 平移选中字段按扭
    private ImageView leftButton;
    // 右 平移选中字段按扭
    private ImageView rightButton;
    // 字段内容显示控制
    private IOSTextView infoText;
    // 保存按扭
    private IOSTextView saveButton;

    // 标签视图
    private LabelView labelView;
    // 当经选中校准字段
    private BaseControl selectedControl;
    //标签文件信息
    private LabelsManager.LabelInfo labelInfo;
    //烟草信息
    private ITobacco.Tobacco tobacco;
    // 每次平移的距离
    private final float moveStep = 0.5f;

    // 是否显示编辑烟的信息
    private boolean tobaccoInfoVisible = true;

    //保存烟草打印内容Map
    private Map<String,String> printData;
    //收藏价格
    private List<com.syrovia.ycjqgl.model.ICollect.CollectTobacco> collectTobaccos;

    /**
     * 加载模板标签
     */
    private void loadLabel() {
        // Without label info nothing is loaded: the title is not set, printData stays null and no
        // field is selected.
        if (labelInfo == null)
            return;
        //设置标题
        setTitle(labelInfo.labelName);
        //烟草内容准备
        printData = buildPrintValues(tobacco);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        // 设置标签视图布局：标签视图的宽度占满校准界面的宽度，高度根据标签的大小进行自适应调节
        ViewGroup.LayoutParams lpLabel = labelView.getLayoutParams();
        lpLabel.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lpLabel.height = LabelPrintHelper.calcLabelHeight(this, labelInfo);
        labelView.setLayoutParams(lpLabel);
        // A non-empty name from getFileName is used as given; only an empty one triggers the
        // directory-based fallback below.
        String labelFilePath = labelInfo.getFileName();
        // The fallback path has no separator before fileName, so labelDir must end with one. With
        // labelSource 1 the local label directory is used; otherwise the per-cloud-id directory is
        // used.
        if (StringUtils.isEmpty(labelFilePath)) {
            if(DzPublicSetting.labelSource == 1){
                labelFilePath = String.format("%s%s",
                        CacheDirs.localLabelDir, labelInfo.fileName);
            }else {
                // Example: a cloudLabelDir of "a/", cloud id 7 and fileName "x.lbl" give
                // "a/7/x.lbl".
                labelFilePath = String.format("%s%s/%s",
                        CacheDirs.cloudLabelDir, IUserMessage.getCloudId(), labelInfo.fileName);
            }
        }
        //加载文件
        labelView.loadFile(labelFilePath);
        // If loadFile leaves no LabelControl, the method stops here, before template mode,
        // filling, listener registration and selection.
        LabelControl labelControl = labelView.getLabelControl();
        if (labelControl == null)
            return;
        // Template mode is on exactly when tobacco info is hidden; toggleTobaccoInfo repeats this
        // same set-mode, reset, fill and invalidate sequence.
        labelView.getEnvironmentManager().setTemplateMode(!tobaccoInfoVisible);
        // Content is reset before any fill, so both modes start from the same state.
        labelControl.resetContent();
        if (tobaccoInfoVisible) {
            //填入烟草内容
            labelControl.fillContent(printData);
        }
        //更新界面
        labelView.invalidate();
        // 设置标签控件的选中监听器
        labelView.getSelectionManager().addListener(this);
        // 选中标签的最上层字段
        BaseControl baseControl = labelControl.getTopControl();
        // The listener is registered before this call, so it can observe the initial selection of
        // the top field.
        labelView.getSelectionManager().select(baseControl);

    }

    /**
     * Maps print field names, taken from string resources, to text for one tobacco; a null tobacco
     * gives an empty map. Several keys share one value, such as the name, the specification, the
     * box and bar codes, and the price. Price keys are added only when printPrice is set.
     */
    private Map<String,String> buildPrintValues(ITobacco.Tobacco tobacco) {
        Map<String, String> values = new HashMap<>();

        if (tobacco != null) {
            //商品名称1
            values.put(ResourceUtils.getString(R.string.print_tobaccoName), tobacco.tobaccoName);
            values.put(ResourceUtils.getString(R.string.print_tobaccoName1), tobacco.tobaccoName);
            values.put(ResourceUtils.getString(R.string.print_tobaccoName2), tobacco.tobaccoName);
            //商品名称2
            String tobaccoName1 = "";
            String tobaccoName2 = "";
            // Splits the name at the first ASCII "(" or, if there is none, at the first full-width
            // "（". The bracket stays with the second part: "Brand(Soft)" gives "Brand" and
            // "(Soft)".
            if (!TextUtils.isEmpty(tobacco.tobaccoName)) {
                if (tobacco.tobaccoName.contains("(")) {
                    int i = tobacco.tobaccoName.indexOf("(");
                    tobaccoName1 = tobacco.tobaccoName.substring(0, i);
                    tobaccoName2 = tobacco.tobaccoName.substring(i);
                } else if (tobacco.tobaccoName.contains("（")) {
                    int i = tobacco.tobaccoName.indexOf("（");
                    tobaccoName1 = tobacco.tobaccoName.substring(0, i);
                    tobaccoName2 = tobacco.tobaccoName.substring(i);
                }
            }
            // With no bracket, part 1 is the whole name and part 2 is empty. A bracket at index 0
            // leaves part 1 empty, so both parts end up holding the whole name.
            if (TextUtils.isEmpty(tobaccoName1)) {
                tobaccoName1 = tobacco.tobaccoName;
            }
            values.put(ResourceUtils.getString(R.string.print_tobaccoName_1), tobaccoName1);
            values.put(ResourceUtils.getString(R.string.print_tobaccoName_2), tobaccoName2);
            values.put(ResourceUtils.getString(R.string.print_tobaccoName_3), tobaccoName1);
            values.put(ResourceUtils.getString(R.string.print_tobaccoName_4), tobaccoName2);
            values.put(ResourceUtils.getString(R.string.print_tobaccoName_5), tobaccoName1);
            values.put(ResourceUtils.getString(R.string.print_tobaccoName_6), tobaccoName2);
            //价格后部
            values.put(ResourceUtils.getString(R.string.print_price_part),  IUserMessage.getUserName());
            //规格
            values.put(ResourceUtils.getString(R.string.print_specification), tobacco.specification);
            values.put(ResourceUtils.getString(R.string.print_specification1), tobacco.specification);
            values.put(ResourceUtils.getString(R.string.print_specification2), tobacco.specification);
            //产地
            values.put(ResourceUtils.getString(R.string.print_proPlace), tobacco.proPlace);
            //单位
            values.put(ResourceUtils.getString(R.string.print_unit), tobacco.unit);
            //等级
            values.put(ResourceUtils.getString(R.string.print_level), tobacco.level);
            //箱码
            values.put(ResourceUtils.getString(R.string.print_box), StringUtils.nonNull(tobacco.boxCode));
            values.put(ResourceUtils.getString(R.string.print_box1), StringUtils.nonNull(tobacco.boxCode));
            //条码
            values.put(ResourceUtils.getString(R.string.print_bar), StringUtils.nonNull(tobacco.barCode));
            values.put(ResourceUtils.getString(R.string.print_bar1), StringUtils.nonNull(tobacco.barCode));
            //二维码
            values.put(ResourceUtils.getString(R.string.print_qrCode), StringUtils.nonNull(tobacco.qrCode));
            //价格1
            if(DzPublicSetting.printPrice){
                // The price is chosen in this order: the base price, then a nonzero value from
                // localPrices, then a matching collect entry. Whichever is applied last wins.
                String price_1 = ViewUtils.formatNumber(TobaccoService.getTobaccoPrice(tobacco));
                if (DzPublicSetting.localPrices != null) {
                    String str = DzPublicSetting.localPrices.get(tobacco.id);
                    if (!TextUtils.isEmpty(str) && str != null) {
                        // A string that cannot be parsed falls back to 0 and is ignored in the
                        // same way as an explicit zero.
                        double proPrice = NumberUtils.parseDouble(str, 0.0F);
                        if (proPrice != 0) {
                            price_1 = ViewUtils.formatNumber(proPrice);
                        }
                    }
                }

                if (!DzArrays.isEmpty(collectTobaccos)){
                    for(com.syrovia.ycjqgl.model.ICollect.CollectTobacco ct : collectTobaccos){
                        // Every matching entry overwrites price_1, so the last match in the list
                        // wins.
                        if(StringUtils.isEqual(tobacco.id, ct.tobaccoId)){
                            price_1 = ViewUtils.formatNumber(ct.collectPrice);
                        }
                    }
                }
                // When showAllPrice is set the formatted price is kept as is; otherwise trailing
                // zeros are trimmed.
                values.put(ResourceUtils.getString(R.string.print_price),DzPublicSetting.showAllPrice ? price_1 : TobaccoService.trimTrailingZeros(price_1) );
                //判断价格是否带小数点
                String price1_1 = price_1;
                String price1_2 = "";
                // Splits the formatted, untrimmed price at the first dot: "12.50" gives "12" and
                // "50", and "12" gives "12" and "". These parts ignore showAllPrice even though
                // the other price keys honour it.
                if (!StringUtils.isBlank(price_1)) {
                    if (price_1.contains(".")) {
                        int i = price_1.indexOf(".");
                        price1_1 = price_1.substring(0, i);
                        price1_2 = price_1.substring(i + 1);
                    }
                }
                values.put(ResourceUtils.getString(R.string.print_price_integer), price1_1);
                values.put(ResourceUtils.getString(R.string.print_price_decimals), price1_2);
                values.put(ResourceUtils.getString(R.string.print_price1),DzPublicSetting.showAllPrice ? price_1 : TobaccoService.trimTrailingZeros(price_1));
                values.put(ResourceUtils.getString(R.string.print_price2),DzPublicSetting.showAllPrice ? price_1 : TobaccoService.trimTrailingZeros(price_1));
                values.put(ResourceUtils.getString(R.string.print_price3),DzPublicSetting.showAllPrice ? price_1 : TobaccoService.trimTrailingZeros(price_1));
                //标签价
                double itemPrice = NumberUtils.parseDouble(price_1, 0.0F);
                // A packQuantity of 0 is treated as 10. Example: a unit price of 12.5 with
                // packQuantity 0 gives 12.5 × 10 = 125 before formatting.
                int packQuantity = tobacco.packQuantity == 0 ? 10 : tobacco.packQuantity;
                double mul = itemPrice * packQuantity;
                String itemPrice_1 = ViewUtils.formatNumber(mul);
                values.put(ResourceUtils.getString(R.string.print_itemPrice),DzPublicSetting.showAllPrice ? itemPrice_1 : TobaccoService.trimTrailingZeros(itemPrice_1 ));
                values.put(ResourceUtils.getString(R.string.print_itemPrice1),DzPublicSetting.showAllPrice ? itemPrice_1 : TobaccoService.trimTrailingZeros(itemPrice_1 ));
            }
            //焦油含量
            values.put(ResourceUtils.getString(R.string.tobacco_tarContent), String.valueOf(tobacco.tarContent));
        }

        return values;
    }
    /**
     * 初始化界面元素
     */
    private void initViews() {
        // 底部校准操作布局
        operationContainer = findViewById(R.id.label_view_operation_container);
        // 标签视图
        labelView = findViewById(R.id.label_view_editor);
        // 缩小选中字段按扭
        lessenButton = findViewById(R.id.label_operation_lessen);
        // 放大选中字段按扭
        magnifyButton = findViewById(R.id.label_operation_magnify);
        // 上 平移按扭
        upButton = findViewById(R.id.label_operation_up);
        // 下 平移按扭
        downButton = findViewById(R.id.label_operation_down);
        // 左 平移按扭
        leftButton = findViewById(R.id.label_operation_left);
        // 右 平移按扭
        rightButton = findViewById(R.id.label_operation_right);
        // 字段内容显示控制
        infoText = findViewById(R.id.show_label_info);
        //保存模板
        saveButton = findViewById(R.id.label_save);
        // 设置缩小按扭的点击事件
        lessenButton.setOnClickListener(this);
        // 设置放大按扭
        magnifyButton.setOnClickListener(this);
        // 设置上 平移按扭
        upButton.setOnClickListener(this);
        // 设置下 平移按扭
        downButton.setOnClickListener(this);
        // 设置左 平移按扭
        leftButton.setOnClickListener(this);
        // 设置右 平移按扭
        rightButton.setOnClickListener(this);
        // 设置字段内容显示控制点击事件
        infoText.setOnClickListener(this);
        //保存
        saveButton.setOnClickListener(this);
        // 设置标签视图被选中的监听器
        labelView.setSelectListener(this);
    }

    /**
     * 收起底部校准操作布局
     */
    private void hideOperationPanel() {
        if (operationContainer.getVisibility() != View.GONE) {
            operationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 显示/隐藏 编辑烟的信息
     */
    private void toggleTobaccoInfo() {
        // The flag flips first, so every choice below describes the new state: while info is
        // shown, the button offers to hide it, in grey.
        tobaccoInfoVisible = !tobaccoInfoVisible;
        // 显示烟的信息信息：定制文字
        final String infoTexto = tobaccoInfoVisible ? ResourceUtils.getString(R.string.label_editor_hideTobaccoInfo) : ResourceUtils.getString(R.string.label_editor_showTobaccoInfo);
        com.syrovia.view.ViewUtils.setText(infoText, infoTexto);
        // 定制控件背景、字样颜色
        final Drawable labelInfoBg = tobaccoInfoVisible ? ResourceUtils.getDrawable(R.drawable.shape_label_editor_hide) : ResourceUtils.getDrawable(R.drawable.shape_label_editor_show);
        infoText.setBackground(labelInfoBg);
        // 控制文字颜色
        final int textColor = tobaccoInfoVisible ? ResourceUtils.getColor(R.color.MY_GRAY_COLOR) : ResourceUtils.getColor(R.color.MY_GREEN_COLOR);
        infoText.setTextColor(textColor);
        // 转换标签数据显示
        if (labelView != null && labelView.getLabelControl() != null) {
            labelView.getEnvironmentManager().setTemplateMode(!tobaccoInfoVisible);
            labelView.getLabelControl().resetContent();
            if (tobaccoInfoVisible) {
                labelView.getLabelControl().fillContent(printData);
            }
            labelView.invalidate();
        }
    }

    /**
     * 保存修改模板
     */
    private void saveLabel() {
            // The screen closes only when save returns true; on false it stays open and shows no
            // message from here.
            if(labelView.save()){
                ToastUtils.show(R.string.label_editor_save_success);
                finish();
            }
    }

    /**
     * 标签控件的选中字段更改事件
     * <p>
     * [@param prop 属性]
     */
    @Override
    public void onPropertyChanged(NodeVisitor prop) {
        // The selected control is read again from the selection manager rather than taken from the
        // event, and the panel is shown on any property change.
        selectedControl = labelView.getSelectionManager().getSelectedControl();
        if (operationContainer.getVisibility() != View.VISIBLE) {
            operationContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 标签控件的字段内容更改事件
     * <p>
     * [@param ev 事件]
     */
    @Override
    public void onItemChanged(Event ev) {

    }

    /**
     * 当标签选中框清除后被调用
     */
    @Override
    public void onSelectionCleared() {
        // The hide is posted to the main handler, so the visibility change runs on the UI thread
        // after this callback returns.
        HandlerUtils.getMainHandler().post(this::hideOperationPanel);
    }

    /**
     * 单击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The info toggle and save work with or without a selection; the move and resize buttons
        // below act only when a field is selected.
        int viewId = view.getId();
        // 显示、隐藏 标签信息
        if (viewId == R.id.show_label_info) {
            toggleTobaccoInfo();
            return;
        }
        //保存
        if(viewId == R.id.label_save){
            saveLabel();
            return;
        }

        // 选中字段点击事件
        if (selectedControl != null && labelView != null) {
            // Position is read before the branch, and each move changes one coordinate by moveStep
            // (0.5). Example: a left of 10.0 becomes 10.5 after Right; up and down change top the
            // same way.
            final float selectX = selectedControl.getLeft();
            final float selectY = selectedControl.getTop();
            if (viewId == R.id.label_operation_magnify) {//放大
                // Enlarge and shrink go through the selection manager instead of changing the
                // control directly.
                labelView.getSelectionManager().enlarge();
            } else if (viewId == R.id.label_operation_lessen) {//缩小
                labelView.getSelectionManager().shrink();
            } else if (viewId == R.id.label_operation_left) {//向左平移
                selectedControl.setLeft(selectX - moveStep);
            } else if (viewId == R.id.label_operation_right) {//向右平移
                selectedControl.setLeft(selectX + moveStep);
            } else if (viewId == R.id.label_operation_up) {//向上平移
                selectedControl.setTop(selectY - moveStep);
            } else if (viewId == R.id.label_operation_down) {//向下平移
                selectedControl.setTop(selectY + moveStep);
            }
        }
    }

    /**
     * The DataHolder keys "tobacco", "labelInfo" and "collectTobaccos" must be set before this
     * screen opens. initViews must run before loadLabel, which uses labelView. collectTobaccos
     * must be read first because buildPrintValues uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_editor);
        //获取烟信息
        tobacco = (ITobacco.Tobacco) DataHolder.getInstance().get("tobacco");
        //获取模板信息
        labelInfo = (LabelsManager.LabelInfo) DataHolder.getInstance().get("labelInfo");
        //烟草集合
        collectTobaccos = DzArrays.toList(DataHolder.getInstance().get("collectTobaccos"), ICollect.CollectTobacco.class);
        //初始化界面
        initViews();
        //加载模板数据
        loadLabel();
        // 显示校准标签的提示对话框
        TipDialogs.showAdjustLabelTips(this);
    }
}
