package nu.daldevex.factorizer;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String factorize(String input) throws Exception
	{
		Start.press(activity, input);
		return Start.shownAfter(activity, activity.factorizeInBackground);
	}

	private String factorize2(String input) throws Exception
	{
		((TextView) activity.findViewById(R.id.editText1)).setText(input);
		Factorize2 task = new Factorize2(activity);
		task.execute("");
		return Start.shownAfter(activity, task);
	}

	@Test
	public void showsFactorsAndDivisors() throws Exception
	{
		String shown = factorize("360");
		assertTrue(shown, shown.contains("Prime factorization: \n2·2·2·3·3·5."));
		assertTrue(shown, shown.contains("Divisors: (24)\n[1, 2, 3, 4, 5, 6, 8, 9, 10, 12, 15, 18, 20, 24, "
				+ "30, 36, 40, 45, 60, 72, 90, 120, 180, 360]"));
	}

	@Test
	public void factorize2ListsDivisorsOnceAndClassifies() throws Exception
	{
		String shown = factorize2("6");
		assertTrue(shown, shown.endsWith("\n2·3.\n\nDivisors: (3)\n1, 2, 3. \n\nSum of divisors: 6\n"
				+ "This is a perfect number."));
		shown = factorize2("8");
		assertTrue(shown, shown.endsWith("1, 2, 4. \n\nSum of divisors: 7\nThis is a poor number."));
		shown = factorize2("12");
		assertTrue(shown, shown.endsWith("1, 2, 3, 4, 6. \n\nSum of divisors: 16\nThis is a rich number."));
		shown = factorize2("4294967296");
		assertTrue(shown, shown.contains(" 32768, 65536, 131072, "));
		assertTrue(shown, shown.endsWith("Sum of divisors: 4294967295\nThis is a poor number."));
	}
}
