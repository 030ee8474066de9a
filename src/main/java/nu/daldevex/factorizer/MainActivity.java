/*
 * Hosts the factorizer screen: it sets up a scrolling result view and a hidden progress spinner,
 * starts a new Factorize1 task each time doFactorize is invoked, and cancels the latest task from
 * the options menu. The spinner field and the views editText1 and textView2 are used by the task
 * classes, which reach them through this activity. Factorize0 is an inner task that prints prime
 * factors as powers, such as 2^3, rather than divisors.
 */
package nu.daldevex.factorizer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.util.Date;

public class MainActivity extends ActionBarActivity 
{
	/**
	 * Package-private, which lets the task classes show it through their activity reference while
	 * they run and hide it when they finish or are cancelled.
	 */
	ProgressBar spinner;
	/**
	 * Holds only the most recent task, so the cancel item reaches that one; tasks started by
	 * earlier taps are no longer reachable from here.
	 */
	Factorize1 factorizeInBackground;

	static final String TAG = "Factorizer";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_main);

      TextView tv = (TextView) findViewById(R.id.textView2);
      // Lets long divisor lists in the result view scroll; the tasks reset it to the top with
      // scrollTo after finishing.
      tv.setMovementMethod(new ScrollingMovementMethod());
      spinner = (ProgressBar) findViewById(R.id.progressBar1);
      spinner.setVisibility(View.GONE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	  // Handle item selection
	  int id = item.getItemId();

	  if (id == R.id.action_settings) 
	  {
	    Toast.makeText(this, "Version 2.0\nJane Doe\nhttp://factorizer.example", Toast.LENGTH_LONG).show();
	  }
	  else if (id == R.id.cancel)
	  {
		Log.d(TAG, "Cancelling");
		if (factorizeInBackground != null)
		{
		  // Passing true also interrupts the worker thread. The factorization loops stop by
		  // polling isCancelled, and AsyncTask then calls onCancelled instead of onPostExecute.
		  factorizeInBackground.cancel(true);
		}
	  }
	  return super.onOptionsItemSelected(item);
    }

	/**
	 * Has the public void (View) signature that Android requires for a handler named in a layout
	 * onClick attribute. The execute argument is ignored, because the task reads the input field
	 * itself.
	 */
	public void doFactorize(View v) 
	{
	  factorizeInBackground = new Factorize1(this);
	  factorizeInBackground.execute("");
	}

	/**
	 * Captures the input and times the run as the other tasks do, but reports factors as prime
	 * powers, one per line. Only its BigInteger path publishes progress and checks for
	 * cancellation.
	 */
	private class Factorize0 extends AsyncTask<String, Void, String> 
	{
	  String s;
	  Date t1,t2;
	  
	  TextView tv1, tv2;

	  String txt = "";
	
	  @Override
	  protected String doInBackground(String... params) 
	  {
		try
	    {
		  int n = Integer.parseInt(s);
		  doSmallFactorize(n);
		}
		catch (NumberFormatException nfe)
		{
		  doBigFactorize(s);
		}
		return txt;
	  }
	
	  private void doSmallFactorize(int n)
	  {
        txt = txt + "Factorizing " + n + "\n";
        int nn = n;
        boolean isPrime = true;
        
	    // c counts how often the current factor divides. For 360 this prints 2^3, 3^2 and 5 on
	    // separate lines, then "Done!".
	    int c = 0;
	    while (nn % 2 == 0)
	    {
	        isPrime = false;
	        c++;
	        nn = nn / 2;
	        Log.d(TAG, nn + " 2");
	    }
	    if (c == 1)
	    {
	      txt = txt + "2\n";
	    }
	    else if (c > 1) 
	    {
	      txt = txt + "2^" + c + "\n";
	    }

	    // The bound is recomputed from the original n on each test, and the loop also ends as soon
	    // as nn reaches 1.
	    for (int f = 3; nn > 1 && f <= Math.sqrt(n); f+=2)
	    {
	      c = 0;
	      while (nn % f == 0)
	      {
	        isPrime = false;
	        c++;
	        nn = nn / f;
	        Log.d(TAG, nn + " " + f);
	      }
	      if (c == 1)
	      {
	        txt = txt + f + "\n";
	      }
	      else if (c > 1)
	      {
		    txt = txt + f + "^" + c + "\n";	
	      }
	    }
	    if (nn > 1 && ! isPrime)
	    {
	      txt = txt + nn + "\n";
	    }

	    if (! isPrime)
	    {
	      txt = txt + "Done!";
	    }
	    else
	    {
	      txt = txt + "Is prime!";
	    }
	  }

	private void doBigFactorize (String s)
	{
	  txt = txt + "Factorizing BIG " + s + "\n";

      BigInteger TWO = new BigInteger("2");		
      BigInteger p = new BigInteger(s);
      // q keeps the original value for the trial bound while p is divided down.
      BigInteger q = new BigInteger(s);
      boolean isPrime = true;

      BigInteger r = p.remainder(TWO);
      int c = 0;
      while (r.equals(BigInteger.ZERO))
      {
        isPrime = false;
    	c++;
        p = p.divide(TWO);
        r = p.remainder(TWO);
        Log.d(TAG, p + " 2");
      }
      if (c == 1)
      {
        txt = txt + "2\n";
      }
      else if (c > 1)
      {
		txt = txt + "2^" + c + "\n";
      }
      if (c > 0)
      {
        publishProgress();
      }
      
	  BigInteger f = new BigInteger ("3");
      // The trial bound is compared in double precision, as the square root of twice the input.
      double sqrt = Math.sqrt(2 * q.doubleValue());
      while (p.compareTo(BigInteger.ONE) == 1 && (f.doubleValue() < sqrt) && ! isCancelled())
      {
        c = 0;        	
        r = p.remainder(f);
        while (r.equals(BigInteger.ZERO))
        {
          isPrime = false;
          c++;
          Log.d(TAG, p + " " + f);
          p = p.divide(f);
          r = p.remainder(f);
        }
        if (c == 1)
        {
          txt = txt + f + "\n";
	    }
  	    else if (c > 1)
  	    {
		  txt = txt + f + "^" + c + "\n";	
	    }
        if (c > 0)
        {
          publishProgress();
        }
        f = f.add(TWO);
      }
        
      if (p.compareTo(BigInteger.ONE) == 1 && ! isPrime)
      {
		txt = txt + p + "\n";
      }
      
      // After cancellation the partial factor list is kept and marked, and onCancelled then
      // appends the time.
      if (isCancelled())
      {
        txt = txt + "Cancelled!";
      }
	  else if (! isPrime)
	  {
	    txt = txt + "Done!";
	  }
	  else
	  {
	    txt = txt + "Is prime!";
      }
	}


	  @Override
	  protected void onPostExecute(String result) 
	  {
		spinner.setVisibility(View.GONE);
		t2 = new Date();
		double time = ((double) (t2.getTime() - t1.getTime()))/1000;
		txt = txt + " (Time: " + time + " s)";
		tv2.setText(txt);
       }

        @Override
		protected void onPreExecute() 
		{
		  tv1 = (TextView) findViewById(R.id.editText1);
		  tv2 = (TextView) findViewById(R.id.textView2);
		  tv2.setText("");
		  tv2.invalidate();
		  s = tv1.getText().toString();
		  t1 = new Date();
		  spinner.setVisibility(View.VISIBLE);
		}

        @Override
	    protected void onCancelled() 
	    {
		  super.onCancelled();
		  spinner.setVisibility(View.GONE);
		  t2 = new Date();
		  double time = ((double) (t2.getTime() - t1.getTime()))/1000;
		  txt = txt + " (Time: " + time + " s)";
		  tv2.setText(txt);
		}
        
        @Override
     	protected void onProgressUpdate(Void... values) 
        {
     		tv2.setText(txt);
     	}
	}
}
