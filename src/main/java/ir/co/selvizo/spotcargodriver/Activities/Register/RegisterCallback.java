/*
 * Drives the user interface of the registration request for Step1Activity. onStart keeps the
 * running Controller and shows a please-wait dialog, and cancelling that dialog cancels the
 * Controller. onFinish dismisses the dialog and branches on the API response. Success stores the
 * login flag and device credentials and moves to ConfirmActivity. Errors are shown either as the
 * status's own message or through the shared error handling.
 */
package ir.co.selvizo.spotcargodriver.Activities.Register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Users.Register;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.spotbar.api.R;

class RegisterCallback extends ControllerCallback<Register.Response>
{
	Controller controller = null;
	final Step1Activity activity;

	RegisterCallback(Step1Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart(Controller controller)
	{
		super.onStart(controller);
		// Kept so that onPleaseWaitCanceled can stop this request, which relies on onStart having
		// run first.
		this.controller = controller;
		showPleaseWaitDialog(this.activity, true);
	}

	@Override
	protected void onPleaseWaitCanceled()
	{
		super.onPleaseWaitCanceled();
		controller.cancel();
	}

	@Override
	public void onFinish(Controller controller, final Register.Response response)
	{
		dismissPleaseWaitDialog();
		super.onFinish(controller, response);

		if (response.getApiResponse().wasSuccessful())
		{

			// Preference writes and navigation run on the UI thread because they start and finish
			// activities.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					activity.isUserRegistered = true;
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor editor = preferences.edit();
					// apply() updates the in-memory preferences at once and writes to disk in the
					// background, so these values are readable before ConfirmActivity starts.
					editor.putBoolean("isUserLoggedIn", true);
					editor.putString("deviceID", response.getDeviceID());
					editor.putString("devicePassword", response.getDevicePassword());
					editor.apply();

					// navigating to Confirm Activity
					Intent intent = new Intent(activity, ConfirmActivity.class);
					activity.startActivity(intent);
					//Finishing the current Activity
					activity.finish();
					//Finishing the stored Step1Activity instance
					Step1Activity.getInstance().finish();
				}
			});
		}
		else
		{
			// For UserService errors the status's localized message is shown in a simple dialog,
			// posted through the activity's main-thread handler. All other categories go to
			// handleResponseErrors.
			if (response.getApiResponse().getStatus().getCategory() == ApiStatusCode.Category.UserService)
			{
				activity.handler.post(()->
				{
					new AlertDialog.Builder(activity).
					setMessage(response.getApiResponse().getStatus().getMessage(activity)).
					setPositiveButton(R.string.Ok, null).
					create().show();
				});
			}
			else
			{
				handleResponseErrors(activity, response.getApiResponse());
			}
		}
	}

	@Override
	protected void onRetry()
	{
		super.onRetry();
	}
}
