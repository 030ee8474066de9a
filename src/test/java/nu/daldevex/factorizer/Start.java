package nu.daldevex.factorizer;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, the way a person uses it: types -Dinput into the
 * number field, presses the button and prints what the screen shows once the task has ended.
 * -Dmenu=about picks the version item and prints the toast; -Dmenu=cancel picks Cancel while the
 * task runs. Its name keeps it out of the test run: mvn test -Dtest=Start -Dinput=360
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no menu property, neither menu branch runs.
		String menu = System.getProperty("menu", "");
		if (menu.equals("about"))
		{
			shadowOf(activity).clickMenuItem(R.id.action_settings);
			System.out.println(ShadowToast.getTextOfLatestToast());
			return;
		}
		press(activity, System.getProperty("input", ""));
		if (menu.equals("cancel"))
		{
			// The task shows its progress once it runs; Cancel comes after that.
			waitFor(() -> screen(activity).length() > 0);
			shadowOf(activity).clickMenuItem(R.id.cancel);
		}
		System.out.println(shownAfter(activity, activity.factorizeInBackground));
	}

	static void press(MainActivity activity, String input)
	{
		((TextView) activity.findViewById(R.id.editText1)).setText(input);
		activity.findViewById(R.id.button1).performClick();
	}

	static String screen(MainActivity activity)
	{
		return ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
	}

	/**
	 * Waits until the task has ended and returns what the screen shows then.
	 */
	static String shownAfter(MainActivity activity, AsyncTask task) throws InterruptedException
	{
		// AsyncTask sets FINISHED only after onPostExecute or onCancelled has run, so the screen
		// then holds the final text.
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		return screen(activity);
	}

	/**
	 * The task works on a pool thread and hands its results to the main looper, which runs only
	 * when idled.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Never returns while the condition stays false; the sleep leaves the pool thread time to
		// work.
		while (! done.getAsBoolean())
		{
			Thread.sleep(10);
			// Posted progress and result updates reach the views only when the main looper is
			// idled here.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
