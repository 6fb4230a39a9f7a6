/*
 * Shows or hides the soft keyboard for an activity through its input method service.
 */
package gcm

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils
{
	@JvmStatic
	fun hideKeyboard(activity: Activity)
	{
		// With no focused view there is no window token to hide from, so it returns.
		val focus = activity.currentFocus ?: return
		inputMethodManager(activity).hideSoftInputFromWindow(focus.windowToken, 0)
	}

	@JvmStatic
	fun showKeyboard(activity: Activity, view: View)
	{
		view.requestFocus()
		inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
	}

	private fun inputMethodManager(activity: Activity) =
	   activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
