/*
 * Tests the factorizer activity under Robolectric, with a fresh activity built before each test.
 * Most tests type a number and press the button through Start, then wait until the background task
 * reports FINISHED and read the result text. Other tests call Factorize1.sqrt directly, or run a
 * Factorize2 task built by hand against the same text field.
 */
package nu.daldevex.factorizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.math.BigInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
		// This reads the task field only after the click, because the click stores the task that
		// is running now.
		return Start.shownAfter(activity, activity.factorizeInBackground);
	}

	private String factorize2(String input) throws Exception
	{
		((TextView) activity.findViewById(R.id.editText1)).setText(input);
		// The task takes its number from the text field, so the empty string passed to execute
		// carries no input.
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
	public void factorizesBeyondInt() throws Exception
	{
		// The expected prime 1000000007 times 3 gives 3000000021, which is more than int can hold
		// (2147483647), so the factorizing must work beyond int.
		String shown = factorize("3000000021");
		assertTrue(shown, shown.contains("Prime factorization: \n3·1000000007."));
		assertTrue(shown, shown.contains("Divisors: (4)\n[1, 3, 1000000007, 3000000021]"));
		shown = factorize("2147483659");
		assertTrue(shown, shown.endsWith("\n\nPrime number!"));
	}

	@Test
	public void answersWrongInput() throws Exception
	{
		assertEquals("Only positive integers!", factorize("0"));
		assertEquals("Are you making fun of me?", factorize("1"));
		assertEquals("Prime number!", factorize("3"));
		assertEquals("Is this really an integer?", factorize("abc"));
	}

	@Test
	public void cancelStopsTheRunningTask() throws Exception
	{
		// With no task started, Cancel does nothing.
		shadowOf(activity).clickMenuItem(R.id.cancel);
		// The input is large so that the task is still working when Cancel is clicked.
		Start.press(activity, "2305843009213693951");
		// Waiting for progress text first ensures that Cancel reaches a task that has started.
		Start.waitFor(() -> Start.screen(activity).length() > 0);
		shadowOf(activity).clickMenuItem(R.id.cancel);
		String shown = Start.shownAfter(activity, activity.factorizeInBackground);
		assertTrue(shown, shown.startsWith("Cancelled (Time: "));
		assertEquals(View.GONE, activity.spinner.getVisibility());
	}

	@Test
	public void aboutShowsTheVersion()
	{
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals("Version 2.0\nJane Doe\nhttp://factorizer.example", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sqrtGivesTheFloorRoot()
	{
		// The root is rounded down: 99 gives 9 and 100 gives 10, and 10^40−1 gives 10^20−1, which
		// checks exact results past double precision.
		assertEquals(BigInteger.valueOf(9), Factorize1.sqrt(BigInteger.valueOf(99)));
		assertEquals(BigInteger.TEN, Factorize1.sqrt(BigInteger.valueOf(100)));
		assertEquals(BigInteger.TEN.pow(20).subtract(BigInteger.ONE),
				Factorize1.sqrt(BigInteger.TEN.pow(40).subtract(BigInteger.ONE)));
	}

	@Test(expected = ArithmeticException.class)
	public void sqrtRefusesANegativeNumber()
	{
		Factorize1.sqrt(BigInteger.valueOf(-1));
	}

	@Test
	public void factorize2ListsDivisorsOnceAndClassifies() throws Exception
	{
		// Only the proper divisors are listed and summed: for 6, 1+2+3=6 is perfect; for 8,
		// 1+2+4=7 is poor; for 12, the sum 16 is rich.
		String shown = factorize2("6");
		assertTrue(shown, shown.endsWith("\n2·3.\n\nDivisors: (3)\n1, 2, 3. \n\nSum of divisors: 6\n"
				+ "This is a perfect number."));
		shown = factorize2("8");
		assertTrue(shown, shown.endsWith("1, 2, 4. \n\nSum of divisors: 7\nThis is a poor number."));
		shown = factorize2("12");
		assertTrue(shown, shown.endsWith("1, 2, 3, 4, 6. \n\nSum of divisors: 16\nThis is a rich number."));
		// The input is 2^32, so its proper divisors are the powers of two up to 2^31, and their
		// sum is 2^32−1.
		shown = factorize2("4294967296");
		assertTrue(shown, shown.contains(" 32768, 65536, 131072, "));
		assertTrue(shown, shown.endsWith("Sum of divisors: 4294967295\nThis is a poor number."));
		shown = factorize2("735134400");
		assertTrue(shown, shown.endsWith("Sum of divisors: 3074621760\nThis is a rich number."));
	}
}
