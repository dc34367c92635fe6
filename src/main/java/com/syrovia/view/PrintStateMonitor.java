/*
 * Runs a print job whose page bitmaps come from a subclass through getBitmap. print records the
 * page plan and enters ps___checking, which asks the manager to reconnect to the current printer;
 * a Connected event then moves the job to ps___printing. Printer-state and print-progress messages
 * arrive on the main looper, and the two Handler fields turn them into events for treatEvent by
 * adding an offset to the message code. Each Success event sends the next bitmap until the last
 * sheet, then switches to ps___success. Failures go to ps___failed, or to ps___retrying, where a
 * Continue/Cancel dialog can resume from the sheet that failed. Every state reads the shared
 * counters mPrintSuccessPageNo and mTotalPages to show progress and to pick the next sheet.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.MiniStateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterUtils;

import res.Colors;
import res.Strings;

public abstract class PrintStateMonitor extends MiniStateMachine {
	protected static final int ps_idle            = 16777216;
	protected static final int ps_printing        = 33554432;
	protected static final int ps_finished        = 67108864;
	protected static final int ps___checking   = 33619968;
	protected static final int ps___reconnect  = 33685504;
	protected static final int ps___printing   = 34078720;
	protected static final int ps___retrying   = 34537472;
	protected static final int ps___success    = 67174400;
	protected static final int ps___failed     = 67239936;

	protected static final int pe_cancel            = 1;
	/**
	 * Printer-state events are this value plus a PrinterState ordinal, as built by
	 * currStateHandler; for example, Connected arrives as pe_curr_state_start +
	 * Connected.ordinal().
	 */
	protected static final int pe_curr_state_start  = 16777216;
	/**
	 * Print-progress events are this value plus the message code. It equals ps_printing, so
	 * printProgressHandler's ps_printing + msg.what produces the same numbers, and offsets 22 to
	 * 25 are the ones ps___printing handles.
	 */
	protected static final int pe_print_progress_start = 33554432;
	protected static final int pe_print_continue    = 134217728;

	public PrintStateMonitor(Context context) {
		super("PrintStateMonitor");

		mContext = context;
	}

	/**
	 * Subclasses return false to skip the progress dialog; ps___printing then calls
	 * onFinished(null) at page start and success instead of updating the dialog's progress.
	 */
	protected boolean enableShowProgressMessageDialog() { return true; }
	protected PrintProgressDialog getPrintProgressDialog(Context context, Object message) {
		PrintProgressDialog ret = new PrintProgressDialog(context, message);
		ret.setCancelable(true);
		ret.setCanceledOnTouchOutside(false);
		ret.setMessageColor(ResourceUtils.getColor(Colors.iOS_dark_color));
		ret.setNegativeButton(Strings.DzCommon_cancel, errorDialogCancelListener);
		ret.setNegativeColor(ResourceUtils.getColor(Colors.iOS_gray_color));
		ret.setPositiveButton(null, null);
		ret.show();
		return ret;
	}

	/**
	 * Returning false makes ps___failed and ps___retrying skip the toast or the Continue dialog
	 * and send pe_cancel at once.
	 */
	protected boolean enableShowFailedMessageDialog() { return true; }
	protected void onErrorDialogCancelBtnClick() {
		treatEvent(pe_cancel);
	}
	/**
	 * pe_print_continue is handled only in ps___retrying, which restarts at ps___checking while
	 * sheets remain.
	 */
	protected void onErrorDialogContinueBtnClick() {
		treatEvent(pe_print_continue);
	}
	/**
	 * Failure dialog with a red message and Continue/Cancel buttons; the Continue listener resets
	 * the message color to dark after the click.
	 */
	protected PrintProgressDialog getContinueCancelDialog(Context context, Object message) {
		PrintProgressDialog ret = new PrintProgressDialog(context, message);
		ret.setCancelable(true);
		ret.setCanceledOnTouchOutside(false);
		ret.setMessageColor(ResourceUtils.getColor(Colors.iOS_image_red));
		ret.setNegativeButton(Strings.DzCommon_cancel, errorDialogCancelListener);
		ret.setNegativeColor(ResourceUtils.getColor(Colors.iOS_gray_color));
		ret.setPositiveButton(Strings.DzCommon_str_continue, errorDialogContinueListener);
		ret.setPositiveColor(ResourceUtils.getColor(Colors.iOS_dark_color));
		ret.show();
		return ret;
	}

	/**
	 * Hook that receives page and copy numbers as derived by onProgress(PrintProgress) from the
	 * success counter.
	 */
	protected void onProgress(IDzPrinter.PrintProgress progress, int pageNo, int copyNo) {}
	/**
	 * Called with null at page start and success when no progress dialog is shown, and with a
	 * reason on failure. A false return leads the success, failed and retrying states to send
	 * pe_cancel, and leads ps___printing to dismiss any dialog.
	 */
	protected boolean onFinished(IDzPrinter.PrintFailReason reason) { return true; }

	protected final Context mContext;

	/**
	 * Dismissed and set to null on exit from ps_printing, ps___retrying and ps_finished.
	 */
	protected PrintProgressDialog mDialog;

	/**
	 * True when the caller passed an explicit page list; getBitmap then receives the list entries
	 * rather than computed page indexes.
	 */
	protected boolean pageNumListMode;
	/**
	 * One entry per sheet to print, copies already expanded; its size becomes mTotalPages when
	 * ps_printing is entered.
	 */
	protected DzArrayList<Integer> mPrintPages;
	protected int printPages;
	protected int printCopies;
	protected boolean collateCopies;
	/**
	 * Sheets confirmed printed so far, which is also the position in mPrintPages of the sheet in
	 * progress; reset on entry to ps_printing and incremented on each Success event.
	 */
	protected int mPrintSuccessPageNo;
	protected int mTotalPages;
	/**
	 * Bitmap most recently sent; recycled when a different one replaces it, or on entry to
	 * ps_finished with a non-null obj.
	 */
	protected Bitmap printBitmap;
	protected Bundle printParams;

	/**
	 * Uses pages 0 to pageCount-1.
	 */
	public static DzArrayList<Integer> getPrintPageList(int pageCount, int copies, boolean collate) {
		return getPrintPageList(null, 0, pageCount, copies, collate);
	}

	/**
	 * Expands pages into one entry per sheet: collated, the whole list repeats once per copy;
	 * uncollated, each page repeats copies times. Pages [0,1] with 2 copies give [0,1,0,1] or
	 * [0,0,1,1]. A null or empty list is replaced by pageCount numbers counting up from startNo,
	 * and copies of zero or less yields an empty list.
	 */
	public static DzArrayList<Integer> getPrintPageList(DzArrayList<Integer> pages, int startNo, int pageCount, int copies, boolean collate) {
		DzArrayList<Integer> ret = new DzArrayList<Integer>();
		if (DzArrayList.isNullOrEmpty(pages)) {
			pages = new DzArrayList<Integer>();
			for (int i = 0; i < pageCount; i++, startNo++) {
				pages.add(startNo);
			}
		}

		// The page always comes from whichever loop walks the page list: j when collated, i
		// otherwise.
		int outerCount = collate ? copies : pages.size();
		int innerCount = collate ? pages.size() : copies;

		for (int i = 0; i < outerCount; i++) {
			for (int j = 0; j < innerCount; j++) {
				ret.add(pages.get(collate ? j : i));
			}
		}

		return ret;
	}

	/**
	 * Only Timeout depends on beforePrint, which picks connect-timeout or print-timeout text; any
	 * reason not listed falls back to the general failure message.
	 */
	static int getFailReasonResId(IDzPrinter.PrintFailReason reason, boolean beforePrint) {
		switch (reason) {
		case Cancelled:
			return Strings.dzp_message_print_failed_cancelled;
		case Timeout:
			return beforePrint ? Strings.dzp_message_printer_connect_timeout : Strings.dzp_printer_print_time_out;
		case Disconnected:
			return Strings.dzp_message_printer_connect_failed;
		case IsPrinting:
			return Strings.dzp_message_print_failed_isprinting;
		case IsRotating:
			return Strings.dzp_message_print_failed_isrotating;
		case EnvNotReady:
			return Strings.dzp_message_print_failed_env_not_ready;
		case VolTooLow:
			return Strings.dzp_message_print_failed_voltoolow;
		case VolTooHigh:
			return Strings.dzp_message_print_failed_voltoohigh;
		case TphNotFound:
			return Strings.dzp_message_print_failed_tphnotfound;
		case TphTooHot:
			return Strings.dzp_message_print_failed_tphtoohot;
		case TphOpened:
			return Strings.dzp_message_print_failed_ribbon_can_opened;
		case CoverOpened:
			return Strings.dzp_message_print_failed_cover_opened;
		case No_Paper:
			return Strings.dzp_message_print_failed_no_paper;
		case No_Ribbon:
			return Strings.dzp_message_print_failed_no_ribbon;
		case Unmatched_Ribbon:
			return Strings.dzp_message_print_failed_unmatched_ribbon;
		case TphTooCold:
			return Strings.dzp_message_print_failed_tphtoocold;
		case Usedup_Ribbon:
			return Strings.dzp_message_print_failed_usedup_ribbon;
		case Usedup_Ribbon2:
			return Strings.dzp_message_print_failed_usedup_ribbon2;
		case No_Label:
			return Strings.dzp_message_print_failed_no_label;
		case Unmatched_Label:
			return Strings.dzp_message_print_failed_unmatched_label;
		case Usedup_Label:
			return Strings.dzp_message_print_failed_usedup_label;
		case No_Ribbon2:
			return Strings.dzp_message_print_failed_no_ribbon2;
		case Unmatched_Ribbon2:
			return Strings.dzp_message_print_failed_unmatched_ribbon2;
		case LabelCanOpend:
			return Strings.dzp_message_print_failed_label_can_opend;

		default:
			return Strings.dzp_message_print_failed_general;
		}
	}

	/**
	 * When a current printer with mDeviceType 3 exists, every occurrence of one character in the
	 * message is replaced with another; with no current printer the resource text is returned
	 * unchanged.
	 */
	static String getShownFailReason(IDzPrinter.PrintFailReason reason, boolean beforePrint) {
		String str = ResourceUtils.getString(getFailReasonResId(reason, beforePrint));
		DzPrinterInfo printer = DzPrinterManager.getCurrentPrinter();
		if (printer == null) {
			return str;
		}

		if (printer.mDeviceType == 3 && StringUtils.contains(str, "碳")) {
			str = str.replace("碳", "色");
		}

		return str;
	}

	/**
	 * Returns RESULT_TREATED when a state consumes the event; every other path ends at
	 * RESULT_NOTTREATED.
	 */
	@Override
	public int stateEvent(int state, int event, int arg, Object obj) {

		switch (state) {
		case ps_printing:
			switch (event) {
			case EVENT_ENTRY:
				// Handlers are registered here and removed on exit, so printer messages reach
				// treatEvent only during this phase.
				DzPrinterManager.mainEvents.addHandler(currStateHandler);
				DzPrinterManager.printEvents.addHandler(printProgressHandler);
				mTotalPages      = mPrintPages.size();
				mPrintSuccessPageNo = 0;
				break;

			case EVENT_EXIT:
				DzPrinterManager.printEvents.removeHandler(printProgressHandler);
				DzPrinterManager.mainEvents.removeHandler(currStateHandler);

				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				break;

			case pe_cancel:
				changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Cancelled);
				return RESULT_TREATED;

			default: break;
			}
			break;

		case ps___checking:
			switch (event) {
			case EVENT_ENTRY:
				if (enableShowProgressMessageDialog()) {
					mDialog = getPrintProgressDialog(mContext, null);
					// Progress is shown 1-based: after 2 successful sheets the dialog shows 3 of
					// mTotalPages.
					mDialog.setProgress(mPrintSuccessPageNo + 1, mTotalPages);
				}
				// The outcome comes back as a Connected or Disconnected event through
				// currStateHandler; the 10000 tick bounds the wait, and if it fires first the job
				// fails with Timeout.
				DzPrinterManager.connect(DzPrinterManager.getCurrentPrinter(), DzPrinterManager.DzConnectCause.Refresh);
				startTick0(10000);
				break;

			case EVENT_EXIT:
				// Stopped on exit so the tick cannot fire after the state has changed.
				stopTick0();
				break;

			case EVENT_TICK0:
				changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Timeout);
				return RESULT_TREATED;

			case pe_cancel:
				changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Cancelled);
				PrinterUtils.getInstance().disconnect();
				return RESULT_TREATED;

			default:
				if (event == pe_curr_state_start + IDzPrinter.PrinterState.Connected.ordinal()) {
					changeState(ps___printing);
					return RESULT_TREATED;
				}
				// No reason object is passed, so ps___failed takes its branch that reports Failed
				// progress, calls onFinished(Cancelled) and sends pe_cancel.
				if (event == pe_curr_state_start + IDzPrinter.PrinterState.Disconnected.ordinal()) {
					changeState(ps___failed);
					return RESULT_TREATED;
				}
				break;
			}
			break;

		case ps___reconnect:
			switch (event) {
			case EVENT_ENTRY:
				// Waits on a 35000 tick; Connected resumes printing at the current sheet, while
				// Disconnected or the timeout fails with a reason.
				startTick0(35000);
				break;

			case EVENT_EXIT:
				stopTick0();
				break;

			case EVENT_TICK0:
				changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Timeout);
				return RESULT_TREATED;

			default:
				if (event == pe_curr_state_start + IDzPrinter.PrinterState.Connected.ordinal()) {
					changeState(ps___printing);
					return RESULT_TREATED;
				}
				if (event == pe_curr_state_start + IDzPrinter.PrinterState.Disconnected.ordinal()) {
					changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Disconnected);
					return RESULT_TREATED;
				}
				break;
			}
			break;

		case ps___printing:
			switch (event) {
			case EVENT_ENTRY:
				// Uses the sheet at the success counter, so entering this state again after a
				// retry reprints the sheet that failed; an out-of-range index or a null bitmap
				// fails with Other.
				printBitmap = mPrintSuccessPageNo < mPrintPages.size() ? getBitmap(mPrintPages.get(mPrintSuccessPageNo)) : null;
				if (printBitmap == null) {
					changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Other);
				} else {
					PrinterUtils.getInstance().printBitmap(printBitmap, printParams);
				}
				break;

			case pe_print_progress_start + 22:
				onProgress(IDzPrinter.PrintProgress.StartCopy);

				if (enableShowProgressMessageDialog()) {
					if (mDialog != null) {
						mDialog.setProgress(mPrintSuccessPageNo + 1, mTotalPages);
					}
				} else {
					if (!onFinished(null) && mDialog != null) {
						mDialog.dismiss();
					}
				}
				return RESULT_TREATED;
			case pe_print_progress_start + 23:
				onProgress(IDzPrinter.PrintProgress.DataEnded);
				return RESULT_TREATED;
			// Progress is reported before the counter is incremented, so onProgress sees the sheet
			// that just finished.
			case pe_print_progress_start + 24:
				onProgress(IDzPrinter.PrintProgress.Success);

				// With mTotalPages 3 and the counter at 2, this is the last sheet, and the success
				// text is formatted with the total.
				if (isLastPage()) {
					changeState(ps___success, 0, ResourceUtils.formatString(Strings.dzp_message_print_success, mTotalPages));
				} else {
					// The next sheet is sent straight away, still inside this state.
					Bitmap bitmap = nextBitmap();
					if (bitmap != null) {
						PrinterUtils.getInstance().printBitmap(bitmap, printParams);
					}
					// Recycles the old bitmap only when a different instance replaces it, so an
					// instance returned twice is not recycled while still in use.
					if (bitmap != printBitmap) {
						if (printBitmap != null) printBitmap.recycle();
						printBitmap = bitmap;
					}
					if (printBitmap == null) {
						changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Other);

					} else if (enableShowProgressMessageDialog()) {
						if (mDialog != null) {
							mDialog.setProgress(mPrintSuccessPageNo + 1, mTotalPages);
						}
					} else {
						if (!onFinished(null) && mDialog != null) {
							mDialog.dismiss();
						}
					}
				}
				// Incremented on every success, including the last sheet.
				mPrintSuccessPageNo++;
				return RESULT_TREATED;
			// Timeout, Cancelled and Disconnected end in ps___failed; any other reason goes to
			// ps___retrying. The counter is not advanced, so Continue reprints the same sheet, and
			// without a reason object the state does not change.
			case pe_print_progress_start + 25:
				onProgress(IDzPrinter.PrintProgress.Failed);
				if (obj instanceof IDzPrinter.PrintFailReason) {
					onGetPrintFailReason(0, (IDzPrinter.PrintFailReason) obj);
				}
				return RESULT_TREATED;

			default:
				// A disconnect during printing fails the job with Other.
				if (event == pe_curr_state_start + IDzPrinter.PrinterState.Disconnected.ordinal()) {
					onProgress(IDzPrinter.PrintProgress.Failed);
					changeState(ps___failed, 0, IDzPrinter.PrintFailReason.Other);
					return RESULT_TREATED;
				}
				break;
			}
			break;

		case ps___retrying:
			switch (event) {
			// Goes back through ps___checking so the printer is reconnected before the failed
			// sheet is reprinted.
			case pe_print_continue:
				if (mPrintSuccessPageNo < mTotalPages) {
					changeState(ps___checking);
				}
				break;

			case EVENT_ENTRY:
				// Any existing dialog is replaced by the Continue/Cancel dialog; beforePrint false
				// selects the print-timeout wording.
				if (obj instanceof IDzPrinter.PrintFailReason) {
					IDzPrinter.PrintFailReason reason = ((IDzPrinter.PrintFailReason) obj);
					if (onFinished(reason) && enableShowFailedMessageDialog()) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						mDialog = getContinueCancelDialog(mContext, getShownFailReason(reason, false));
					} else {
						treatEvent(pe_cancel);
					}
				} else {
					// Without a reason object the job is treated as cancelled.
					onProgress(IDzPrinter.PrintProgress.Failed);
					onFinished(IDzPrinter.PrintFailReason.Cancelled);
					treatEvent(pe_cancel);
				}
				break;

			case EVENT_EXIT: {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				break;
			}

			default: break;
			}
			break;

		case ps_finished:
			switch (event) {
			case pe_cancel:
				changeState(ps_idle);
				return RESULT_TREATED;

			case EVENT_ENTRY:
				PrinterUtils.getInstance().sendCommand(256);
				// Print parameters and the bitmap are released only when entry carries a non-null
				// obj.
				if (obj != null) {
					printParams = null;
					if (printBitmap != null) {
						printBitmap.recycle();
						printBitmap = null;
					}
				}
				break;

			case EVENT_EXIT:
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				break;

			default: break;
			}
			break;

		case ps___success:
			switch (event) {
			case EVENT_ENTRY:
				// Shows the success toast unless onFinished returns false, in which case pe_cancel
				// is sent instead.
				if (onFinished(null)) {
					ToastUtils.show(Strings.dzp_title_print_state_success);
				} else {
					treatEvent(pe_cancel);
				}
				break;

			default: break;
			}
			break;

		case ps___failed:
			switch (event) {
			case EVENT_ENTRY:
				if (obj instanceof IDzPrinter.PrintFailReason) {
					IDzPrinter.PrintFailReason reason = ((IDzPrinter.PrintFailReason) obj);
					if (onFinished(reason) && enableShowFailedMessageDialog()) {
						// beforePrint true selects the connect-timeout wording for Timeout.
						ToastUtils.show(getShownFailReason(reason, true));
					} else {
						treatEvent(pe_cancel);
					}
				} else {
					onProgress(IDzPrinter.PrintProgress.Failed);
					onFinished(IDzPrinter.PrintFailReason.Cancelled);
					treatEvent(pe_cancel);
				}
				break;

			default: break;
			}
			break;

		default:
			break;
		}
		return RESULT_NOTTREATED;
	}

	protected boolean isLastPage() {
		// For example, with 5 sheets and a counter of 4, this returns true.
		return mPrintSuccessPageNo + 1 >= mTotalPages;
	}
	/**
	 * Finds the next sheet at position counter+1. In count mode the page index is that position
	 * modulo printPages when collated, or divided by printCopies when not; with 3 pages, 2 copies
	 * and a counter of 2, position 3 maps to page 0 collated or page 1 uncollated. A null result
	 * makes ps___printing fail with Other.
	 */
	Bitmap nextBitmap() {
		if (DzArrayList.isNullOrEmpty(mPrintPages)) return null;

		int i = mPrintSuccessPageNo + 1;
		if (!pageNumListMode) {
			if (i <= 0) {
				i = 0;
			} else if (collateCopies) {
				i %= printPages;
			} else {
				i /= printCopies;
			}
			if (i >= printPages) {
				return null;
			}
			return getBitmap(i);

		} else {
			return (i <= mPrintPages.size()) ? getBitmap(mPrintPages.get(i)) : null;
		}
	}

	/**
	 * Derives zero-based page and copy numbers from the counter: collated with 3 pages and a
	 * counter of 4 gives page 1, copy 1. In list mode the page is the list entry, and the copy
	 * number stays 0 unless printPages and printCopies are both positive.
	 */
	void onProgress(IDzPrinter.PrintProgress progress) {
		if (DzArrayList.isNullOrEmpty(mPrintPages)) return;

		if (!pageNumListMode) {
			int pageNo;
			int copyNo;
			// A counter of zero maps directly to page 0, copy 0, with no division.
			if (mPrintSuccessPageNo <= 0) {
				pageNo = 0;
				copyNo = 0;

			} else if (collateCopies) {
				pageNo = mPrintSuccessPageNo % printPages;
				copyNo = mPrintSuccessPageNo / printPages;

			} else {
				copyNo = mPrintSuccessPageNo % printCopies;
				pageNo = mPrintSuccessPageNo / printCopies;
			}
			onProgress(progress, pageNo, copyNo);

		} else if (mPrintSuccessPageNo < mPrintPages.size()) {
			int pageNo = mPrintPages.get(mPrintSuccessPageNo);
			int copyNo = printPages > 0 && printCopies > 0 ? (collateCopies ? mPrintSuccessPageNo / printPages : mPrintSuccessPageNo % printCopies) : 0;
			onProgress(progress, pageNo, copyNo);
		}
	}

	public boolean print(DzArrayList<Integer> pageNoList, Bundle params) {
		// Page count and copies are 0, so onProgress reports copy 0 for every sheet.
		return print(pageNoList, 0, 0, false, params);
	}
	public boolean print(int pageCount, int copies, boolean collate, Bundle params) {
		return print(null, pageCount, copies, collate, params);
	}
	/**
	 * Returns false only when there is no current printer; otherwise it starts ps___checking and
	 * returns true before any connection exists.
	 */
	public boolean print(DzArrayList<Integer> pageNoList, int pageCount, int copies, boolean collate, Bundle params) {
		if (DzPrinterManager.getCurrentPrinter() == null) {
			return false;
		}

		if (params == null) {
			params = new Bundle();
		}
		// Copies are already expanded into mPrintPages, so each sheet is printed once; the
		// caller's Bundle is modified in place.
		params.putInt("PRINT_COPIES", 1);

		pageNumListMode = !DzArrayList.isNullOrEmpty(pageNoList);
		mPrintPages  = pageNumListMode ? pageNoList                       : getPrintPageList(pageCount, copies, collate);
		printPages   = pageCount;
		printCopies  = copies;
		collateCopies = collate;
		printParams  = params;

		changeState(ps___checking);
		return true;
	}

	View.OnClickListener errorDialogCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onErrorDialogCancelBtnClick();
		}
	};

	View.OnClickListener errorDialogContinueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onErrorDialogContinueBtnClick();
			if (mDialog != null) {
				mDialog.setMessageColor(ResourceUtils.getColor(Colors.iOS_dark_color));
			}
		}
	};

	/**
	 * Receives a page index in count mode or a list entry in list mode; a null return fails the
	 * job with Other.
	 */
	protected abstract Bitmap getBitmap(int index);

	/**
	 * Message 12 carries a PrinterState ordinal in arg2; message 14 is always turned into a
	 * Connected event.
	 */
	Handler currStateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			switch (msg.what) {
			case 12:
				treatEvent(pe_curr_state_start + msg.arg2, 0, msg.obj);
				break;

			case 14:
				treatEvent(pe_curr_state_start + IDzPrinter.PrinterState.Connected.ordinal(), 0, msg.obj);
				break;

			default: break;
			}
		}
	};

	Handler printProgressHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			// Every progress message is forwarded with its arg1 and obj; only offsets 22 to 25 are
			// handled, and only while in ps___printing.
			treatEvent(ps_printing + msg.what, msg.arg1, msg.obj);
		}
	};

	/**
	 * whichError is passed on as the arg of the new state.
	 */
	private void onGetPrintFailReason(int whichError, IDzPrinter.PrintFailReason failReason) {
		if (failReason == null) {
			return;
		}

		switch (failReason){
			case Timeout:
			case Cancelled:
			case Disconnected:
				changeState(ps___failed, whichError, failReason);
				break;

			default: {
				changeState(ps___retrying, whichError, failReason);
			}
		}
	}
}
