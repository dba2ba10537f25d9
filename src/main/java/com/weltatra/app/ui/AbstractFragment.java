/*
 * Base for fragments that share one tracked progress dialog, one tracked alert dialog and a bus
 * subscription. An EventListener is registered on the EventBus from attach to detach. Each event
 * it accepts closes the open dialogs and is passed to the subclass's onEvent. Every show method
 * first calls hideAlertDialog, which dismisses both tracked dialogs, so at most one of them is on
 * screen at a time.
 */
package com.weltatra.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.fragment.app.Fragment;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.utils.Logger;
import com.parse.ParseConfig;
import com.squareup.otto.Subscribe;

public abstract class AbstractFragment extends Fragment {
	protected AlertDialog mAlertDialog;

	private ProgressDialog mProgressDialog;

	/**
	 * A separate final object is the subscriber, so the same instance is passed to register and
	 * unregister, and the bus sees only onEventMessage.
	 */
	private final EventListener eventListener = new EventListener(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		EventBus.register(eventListener);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dialogs are dismissed on detach so that none stays tied to an activity the fragment has
		// left.
		hideAlertDialog();
		EventBus.unregister(eventListener);
	}

	protected void showProgressDialog(@StringRes int resourceId) {
		// Without an activity, or while the fragment is being removed, nothing is shown and
		// mProgressDialog keeps its previous value.
		if (getActivity() != null && !isRemoving()) {
			hideAlertDialog();
			mProgressDialog = new ProgressDialog(getActivity());

			mProgressDialog.show();
			// The transparent background and the custom layout are applied after show(), and they
			// replace the default progress content with view_progress_dialog.
			mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setContentView(R.layout.view_progress_dialog);
			TextView txtLoading = mProgressDialog.findViewById(R.id.loading_text);
			txtLoading.setText(getString(resourceId));
		}
	}

	protected void changeProgressDialogText(@StringRes int resourceId) {
		// A dialog that is already visible gets its text updated in place; otherwise a new one is
		// shown, which the guard in showProgressDialog may skip.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			((TextView) mProgressDialog.findViewById(R.id.loading_text)).setText(getString(resourceId));
		} else {
			showProgressDialog(resourceId);
		}
	}

	protected void showMessageDialog(String title, String message) {
		hideAlertDialog();
		final Builder builder = new Builder(requireActivity());

		// A null or empty title or message falls back to the connection-error strings, e.g.
		// showMessageDialog(null, "x") shows the connection-error title with the message "x".
		builder.setTitle(TextUtils.isEmpty(title) ? getString(R.string.dialog_connection_error_title) : title);

		builder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.dialog_connection_error_content) : message);
		builder.setPositiveButton(android.R.string.ok, null);
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	protected void showMaintenanceDialog(MaintenanceType type) {
		hideAlertDialog();

		// getCurrentConfig returns the config held locally, without fetching, so the message text
		// depends on the last successful config fetch.
		final ParseConfig config = ParseConfig.getCurrentConfig();
		final Builder builder = new Builder(requireActivity());

		builder.setTitle(R.string.dialog_maintenance_title);
		// Each type reads its own config key, and all of them fall back to the same default
		// maintenance text when the key is absent.
		switch (type) {
			case SYSTEM:
				builder.setMessage(config.getString("maintenanceMessage", getString(R.string.dialog_maintenance_content)));
				break;
			case WITHDRAWAL:
				builder.setMessage(config.getString("maintenanceWithdrawalMessage", getString(R.string.dialog_maintenance_content)));
				break;
			case MOVIE:
				builder.setMessage(config.getString("maintenanceMovieMessage", getString(R.string.dialog_maintenance_content)));
				break;
		}
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	public void hideAlertDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public boolean isSafe() {
		return !isRemoving() && getActivity() != null;
	}

	protected void hideKeyboard(View view) {
		try {
			final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}catch(Exception e){
			Logger.error("AbstractFragment", e.getMessage(), e);
		}
	}

	/**
	 * Start fragment with back stack.
	 */
	protected void StartBackStackFragment(Fragment fragment, String tag) {
		// The fragment replaces the content of main_frame, and the transaction goes on the back
		// stack so that Back restores the previous fragment. The four animations are enter, exit,
		// pop-enter and pop-exit.
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out)          // replace common animation
				.replace(R.id.main_frame, fragment, tag)
				.addToBackStack(null)
				.commit();
	}

	public enum MaintenanceType {SYSTEM, WITHDRAWAL, MOVIE}

	public abstract void onEvent(boolean success, EventType eventType, long timeLeft, String errorMsg);

	public static final class EventListener {

		AbstractFragment fragment;

		EventListener(AbstractFragment fragment) {
			this.fragment = fragment;
		}

		@Subscribe
		public void onEventMessage(EventMessage event) {
			// Events with no type, and events arriving while the fragment is being removed, are
			// dropped.
			if (event != null && event.getType() != null && fragment != null && !fragment.isRemoving()) {
				if (fragment.isAdded() && fragment.getActivity() != null) {
					// Open dialogs are closed before onEvent runs, so the subclass can show a
					// fresh dialog for the result.
					fragment.hideAlertDialog();
					fragment.onEvent(event.isSuccess(), event.getType(), event.getTimeLeft(), event.getErrorMessage());
				}
			}
		}
	}

}
