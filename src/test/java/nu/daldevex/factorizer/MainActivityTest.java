package nu.daldevex.factorizer;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity activity;

	private String factorize(String input) throws Exception
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.press(activity, input);
		Start.waitFor(() -> activity.factorizeInBackground.getStatus() == AsyncTask.Status.FINISHED);
		return Start.screen(activity);
	}

	@Test
	public void showsFactorsAndDivisors() throws Exception
	{
		String shown = factorize("360");
		assertTrue(shown, shown.contains("Prime factorization: \n2·2·2·3·3·5."));
		assertTrue(shown, shown.contains("Divisors: (24)\n[1, 2, 3, 4, 5, 6, 8, 9, 10, 12, 15, 18, 20, 24, "
				+ "30, 36, 40, 45, 60, 72, 90, 120, 180, 360]"));
	}
}
