/*
 * Extension helpers for Google Play Services checks and the messaging registration id. The id and
 * the app version it was saved under live in a private SharedPreferences file named after the Home
 * class. storeRegistrationId writes both values, and getRegistrationId reads the id back.
 */
package gcm

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.pelvevel.doghostsexist.ui.Home
import timber.log.Timber

fun Activity.isGooglePlayServicesAvailable(): Boolean
{
	val googleAPI = GoogleApiAvailability.getInstance()
	val result = googleAPI.isGooglePlayServicesAvailable(this)

	if (result != ConnectionResult.SUCCESS)
	{
		// When the error is user-resolvable a dialog is shown; otherwise the activity is closed.
		if (googleAPI.isUserResolvableError(result))
		{
			// 9000 is passed as the dialog's request code, and the !! throws if no dialog is
			// returned.
			googleAPI.getErrorDialog(this, result, 9000)!!.show()
		}
		else
		{
			Timber.i("This device is not supported because it lacks Google Play Services")
			finish()
		}
		// Both failure branches return false, whether a dialog was shown or the activity was
		// finished.
		return false
	}
	return true
}

fun Context.getPreferences(): SharedPreferences
{
	return getSharedPreferences(
	   Home::class.java.simpleName,
	   Context.MODE_PRIVATE)
}

fun Context.getRegistrationId(): String
{
	val prefs = getPreferences()
	// A missing key yields the empty default, so an absent id and a stored empty id both return
	// "".
	val registrationId = requireNotNull(prefs.getString("registration_id", ""))

	if (registrationId.isEmpty())
	{
		Timber.i("FCM Registration not found")
		return ""
	}
	return registrationId
}

fun Context.storeRegistrationId(regId: String)
{
	val prefs = getPreferences()
	val appVersion = getAppVersion(this)

	Timber.i("Saving regId on app version %d", appVersion)

	with (prefs.edit()) {
		putString("registration_id", regId)
		putInt("appVersion", appVersion)
		apply()
	}
}

fun getAppVersion(context: Context): Int
{
	// The integer versionCode is stored beside the id by storeRegistrationId.
	return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
