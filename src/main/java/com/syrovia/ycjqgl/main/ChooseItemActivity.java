/*
 * Lets the user pick one string from a list of options or type a custom one. The title, initial
 * text and options are handed in through DataHolder. Tapping an option reports that option's text
 * through notifyOk and closes the screen, while the confirm button reports whatever is in the
 * input field. The soft keyboard opens on the input as soon as the screen is created.
 */
package com.syrovia.ycjqgl.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DataHolder;
import com.syrovia.view.DzActivity;
import com.syrovia.view.StreamLayout;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.KeyboardUtils;
import com.syrovia.ycjqgl.R;

import java.util.List;

import adapter.ChooseItemAdapter;

public class ChooseItemActivity extends DzActivity {

    EditText customInput;

    StreamLayout itemLayout;

    String titleText;

    String initialValue;

    List<String> itemList;

    ChooseItemAdapter itemAdapter;

    private void findViews() {
        customInput = findViewById(R.id.custom);
        itemLayout = findViewById(R.id.streamLayout);
    }

    private void onConfirmClick(View view) {
        // Reports the typed text as it stands, even when it is empty, ignoring the list options.
        notifyOk(customInput.getText().toString());
        backPressedOrFinish();
    }

    private void onItemSelected(String text) {
        notifyOk(text);
        backPressedOrFinish();
    }

    private void setupViews() {
        setTitle(titleText);
        setOptionTextWithListener(ResourceUtils.getString(R.string.operation_affirm),this::onConfirmClick);
        customInput.setText(initialValue);
        itemAdapter = new ChooseItemAdapter(this);
        itemLayout.setAdapter(itemAdapter);
        itemAdapter.setItems(itemList);
        itemAdapter.setOnItemSelectedListener(this::onItemSelected);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        // 4 is Android's KeyEvent.KEYCODE_BACK. The cursor is hidden for both its down and up
        // events, and the event is still passed on, so normal back handling runs.
        if (keycode == 4) {
            customInput.setCursorVisible(false);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_item);
        // The caller must put "title", "itemValue" and "itemList" into DataHolder before starting
        // this activity. A value of the wrong type makes these casts throw.
        titleText = (String) DataHolder.getInstance().get("title");
        initialValue = (String) DataHolder.getInstance().get("itemValue");
        itemList = DzArrays.toList(DataHolder.getInstance().get("itemList"),String.class);
        findViews();
        setupViews();
        // Runs after setupViews has filled customInput with initialValue, so the keyboard opens
        // over the prefilled text.
        KeyboardUtils.show(customInput);
    }
}
