package com.aliyun.tuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.utils.HttpUtil;

import com.aliyun.tuan.activity.PrivateActivity;
import com.aliyun.tuan.entity.User;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: signing in, opening a tab, finding and reading what is shown, the request log. */
public class Screens {

	/** Signs demo in at the server, as the sign-in screen does, and keeps the user for the app. */
	public static User signInDemo() {
		return keep(HttpUtil.get("http://shop.example/f/mobile/login?username=demo&password=123456", null, null));
	}

	/** Signs in a user of the given answer (login, phonelogin, thirdlogin) for the app. */
	public static User keep(String answer) {
		try {
			return MZApplictation.user = new User(new JSONObject(answer));
		} catch (JSONException e) {
			throw new AssertionError(answer, e);
		}
	}

	/** Signs demo in on a sign-in screen (LoginFragmentActivity or Login), which then closes. */
	public static void signInDemo(Activity login) {
		type(login, R.id.login_username, "demo");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_submit);
		AppHost.until(login::isFinishing);
	}

	/** The tabs screen (PrivateActivity) switched by its tab bar to the tab at index. */
	public static PrivateActivity tab(int index) {
		PrivateActivity main = Robolectric.buildActivity(PrivateActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(index).performClick();
		return main;
	}

	/** The shown view with this id (tab fragments share ids: only the shown one counts). */
	public static <T extends View> T shown(Activity activity, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		T view = find(activity.getWindow().getDecorView(), id);
		if (view == null) {
			throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown text view that says this, or null. */
	public static TextView findText(Activity activity, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		return findText(activity.getWindow().getDecorView(), text);
	}

	private static TextView findText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the shown view with this id. */
	public static String text(Activity activity, int id) {
		return ((TextView) shown(activity, id)).getText().toString();
	}

	/** The text of the view with this id in a list row. */
	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		shown(activity, id).performClick();
	}

	/** Clicks the shown view with this id; the app must start a screen of this class, which is returned. */
	public static Intent opens(Activity activity, int id, Class<?> screen) {
		click(activity, id);
		return AppHost.nextStarted(screen);
	}

	/** A tap on a dialog button; the dialog calls its listener through the main looper. */
	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast, a plain one or one of TextToast's own views. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		return text != null ? text : firstText(toast.getView());
	}

	private static String firstText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = firstText(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/** The requests the server got, one a line. */
	public static String requests() {
		JSONArray all = ShopServer.state().optJSONArray("requests");
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			lines.append(all.optString(i)).append('\n');
		}
		return lines.toString();
	}

	/** How many requests of the log end with this text. */
	public static int count(String request) {
		return requests().split(Pattern.quote(request) + "\n", -1).length - 1;
	}
}
