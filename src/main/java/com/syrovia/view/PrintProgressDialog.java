/*
 * Shows either a message or a print progress bar, with up to two buttons. The constructor stores
 * texts and colors and creates four handlers, and onCreate inflates the layout and binds the
 * initial values. Each later setter updates a field and sends an empty message, so the matching
 * handler callback redraws that part. A progress update hides the message and shows the bar; a
 * message-color update does the reverse.
 */
package com.syrovia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import res.Colors;
import res.Ids;
import res.Layouts;
import res.Strings;
import res.Styles;

public class PrintProgressDialog extends AlertDialog
{
	/**
	 * Both start at 100, so setProgress(100, 100) before any other progress call sends nothing.
	 */
	private int progress, maxProgress;				// 进度条的值
	/**
	 * Texts are Objects handed to ViewUtils.setText as they are; the handlers show a view only
	 * when that call returns true.
	 */
	private Object messageText;						// 提示信息
	private int messageColor;						// 提示信息的颜色
	private Object negativeText;					// 左按钮的标题
	private int negativeColor;						// 左按钮的颜色
	private Object positiveText;					// 右按钮的标题
	private int positiveColor;						// 右按钮的颜色
	private View.OnClickListener negativeListener;	// 左按钮的点击回调
	private View.OnClickListener positiveListener;	// 右按钮的点击回调

	private LinearLayout progressLayout;			// 进度条相关的控件
	private TextView messageView;	// 提示信息控件
	private TextView printProgressView;					// 进度文字控件
	private ProgressBar progressBar;				// 进度条控件
	private TextView negativeButton;	// 左按钮控件
	private TextView positiveButton;	// 右按钮控件

	/**
	 * Each handler redraws one area from the current fields, so several quick setter calls still
	 * end with the latest values. The callbacks use the views from findViews, so they rely on
	 * onCreate having run first.
	 */
	private Handler messageHandler, negativeHandler, positiveHandler, progressHandler;

	public PrintProgressDialog(Context context, Object messageText) {
		// Defaults to a cancel label on the left and no right button text.
		this(context, messageText, ResourceUtils.getString(Strings.DzCommon_cancel), null);
	}

	public PrintProgressDialog(Context context, Object messageText, Object negativeText, Object positiveText) {
		super(context, Styles.DzPrintProgressDialog);
		messageColor = ResourceUtils.getColor(Colors.iOS_dark_color);
		negativeColor = ResourceUtils.getColor(Colors.iOS_gray_color);
		positiveColor = ResourceUtils.getColor(Colors.iOS_dark_color);
		progress = maxProgress = 100;
		negativeListener = positiveListener = null;

		messageHandler = HandlerUtils.createHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				progressLayout.setVisibility(View.GONE);
				// Switching back to message mode hides the progress area even when the message
				// text turns out empty.
				messageView.setVisibility(ViewUtils.setText(messageView, PrintProgressDialog.this.messageText) ? View.VISIBLE : View.GONE);
				messageView.setTextColor(messageColor);
				return true;
			}
		});
		negativeHandler = HandlerUtils.createHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				negativeButton.setVisibility(ViewUtils.setText(negativeButton, PrintProgressDialog.this.negativeText) ? View.VISIBLE : View.GONE);
				negativeButton.setTextColor(negativeColor);
				// A null listener leaves the previous one in place rather than clearing it.
				if (negativeListener != null) {
					negativeButton.setOnClickListener(negativeListener);
				}
				return true;
			}
		});
		positiveHandler = HandlerUtils.createHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				positiveButton.setVisibility(ViewUtils.setText(positiveButton, PrintProgressDialog.this.positiveText) ? View.VISIBLE : View.GONE);
				positiveButton.setTextColor(positiveColor);
				if (positiveListener != null) {
					positiveButton.setOnClickListener(positiveListener);
				}
				return true;
			}
		});
		progressHandler = HandlerUtils.createHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				messageView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);

				// For example, setProgress(30, 200) sets the bar max to 200 and its progress to
				// 30, and formats the text with 30 and 200.
				printProgressView.setText(ResourceUtils.formatString(Strings.dzp_message_print_progress, progress, maxProgress));
				progressBar.setMax(maxProgress);
				progressBar.setProgress(progress);
				return true;
			}
		});

		this.messageText = messageText;
		this.negativeText = negativeText;
		this.positiveText = positiveText;
	}

	private void findViews() {
		messageView = findViewById(Ids.message);
		negativeButton = findViewById(Ids.negativeButton);
		positiveButton = findViewById(Ids.positiveButton);
		progressLayout = findViewById(Ids.progressLayout);
		printProgressView = findViewById(Ids.printProgress);
		progressBar = findViewById(Ids.progressBar);
	}

	/**
	 * Unlike the handlers, this only sets text and colors and leaves visibility as the layout
	 * defines it.
	 */
	private void bindViews() {
		ViewUtils.setText(messageView, messageText);
		messageView.setTextColor(messageColor);
		ViewUtils.setText(negativeButton, negativeText);
		negativeButton.setTextColor(negativeColor);
		if (negativeListener != null) {
			negativeButton.setOnClickListener(negativeListener);
		}
		ViewUtils.setText(positiveButton, positiveText);
		positiveButton.setTextColor(positiveColor);
		if (positiveListener != null) {
			positiveButton.setOnClickListener(positiveListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Layouts.dialog_print_progress);
		findViews();
		bindViews();
	}

	/**
	 * 设置提示信息的颜色
	 *
	 * @param color	新的颜色
	 */
	public void setMessageColor(int color) {
		// Only a changed color triggers a redraw, and that redraw also switches the dialog from
		// progress back to message mode.
		if(color != messageColor) {
			messageColor = color;
			messageHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 设置左按钮的标题和点击回调
	 *
	 * @param negativeText		新的左按钮标题
	 * @param negativeListener	新的左按钮点击回调
	 */
	public void setNegativeButton(Object negativeText, View.OnClickListener negativeListener) {
		// Always redraws, even if the text and listener are unchanged.
		this.negativeText = negativeText;
		this.negativeListener = negativeListener;
		negativeHandler.sendEmptyMessage(0);
	}

	/**
	 * 设置左按钮的颜色
	 *
	 * @param color	新的颜色
	 */
	public void setNegativeColor(int color) {
		// As with the message color, an unchanged color sends nothing.
		if(color != negativeColor) {
			negativeColor = color;
			negativeHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 设置右按钮的标题和点击回调
	 *
	 * @param positiveText		新的右按钮标题
	 * @param positiveListener	新的右按钮点击回调
	 */
	public void setPositiveButton(Object positiveText, View.OnClickListener positiveListener) {
		this.positiveText = positiveText;
		this.positiveListener = positiveListener;
		positiveHandler.sendEmptyMessage(0);
	}

	/**
	 * 设置右按钮的颜色
	 *
	 * @param color	新的颜色
	 */
	public void setPositiveColor(int color) {
		if(color != positiveColor) {
			positiveColor = color;
			positiveHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 设置进度
	 *
	 * @param progress		新进度
	 * @param maxProgress	新总进度
	 */
	public void setProgress(int progress, int maxProgress) {
		// Sends a redraw only when either value changed; the values reach the ProgressBar as
		// given.
		if(progress != this.progress || maxProgress != this.maxProgress) {
			this.progress = progress;
			this.maxProgress = maxProgress;
			progressHandler.sendEmptyMessage(0);
		}
	}

}
