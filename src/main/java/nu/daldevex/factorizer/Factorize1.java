/*
 * Factorizes the number typed in the input field on a background thread and shows its prime
 * factors and divisors in a text view. onPreExecute captures the input and start time on the UI
 * thread, and doInBackground chooses an int or BigInteger path depending on whether
 * Integer.parseInt accepts the text. Both paths fill the factor list prim first and then build the
 * divisors from it. Progress text lives in the shared field txt and reaches the view through
 * publishProgress, while txtPrim and txtDiv hold the final sections that onPostExecute appends.
 */
package nu.daldevex.factorizer;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Factorize1 extends AsyncTask<String, Void, String> 
{
	String txtPrim = "";
	String txtDiv = "";
    String s;
	String txt = "";
	/**
	 * Stays true for input that is rejected or answered directly (n below 4, or unparsable), so
	 * onPostExecute shows txt as the message instead of an elapsed time.
	 */
	boolean isNAN = true;

	Date t1,t2;
	/**
	 * Raw lists filled by the factorize methods: prim holds each prime once per multiplicity
	 * (Integer on the small path, BigInteger on the big one), and divs collects distinct divisors.
	 */
	ArrayList prim, divs;
	
	MainActivity ma;
	TextView tv1, tv2;
	
	
	static final String TAG = "Fact1";
	private static final BigInteger TWO = BigInteger.valueOf(2);

	public Factorize1 (MainActivity ma)
	{
	  this.ma = ma;
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		try
	    {
			// s was captured in onPreExecute, and params are ignored. Text outside the int range,
			// or not a number at all, throws here and falls through to the BigInteger attempt.
			int n = Integer.parseInt(s);
			if (n <= 0)
			{
				txt = "Only positive integers!";
			}
			else if (n == 1)
			{
				txt = "Are you making fun of me?";
			}
			else if (n < 4)
			{
				txt = "Prime number!";
			}
			else
			{
			  isNAN = false;
			  doSmallFactorize(n);
			}
		}
		catch (NumberFormatException nfe)
		{
		  try 
		  {				
			BigInteger n = new BigInteger (s);
			isNAN = false;
			doBigFactorize(n);
		  }
		  catch (Exception nfe2) 
		  {
			Log.i("MK","Big number exception");
			txt = "Is this really an integer?";
			isNAN = true;
		  }		  
		}
		return txt + txtPrim + txtDiv;
	}
	
	private void doSmallFactorize(int n)
	{
		txt = "Factorizing and finding divisors\n\n";
		publishProgress();
		int nn = n;
		
		prim = new ArrayList();
		divs = new ArrayList();

        boolean isPrime = true;		
        
		while (nn % 2 == 0)
		{
		  isPrime = false;
		  nn /= 2;
		  txt = txt + "2 ";
		  prim.add(2);
		}
		
		// The bound comes from the original n, not the shrinking nn. For n=14 it is 4, so after 2
		// is removed only f=3 is tried, and the leftover 7 is added below.
		int max = (int) Math.ceil(Math.sqrt(n));
		for (int f = 3; nn > 1 && f <= max; f += 2)
		{
	      if (isCancelled())
	      {
	      	return;
	      }
		  while (nn % f == 0)
		  {
			isPrime = false;
		    nn /= f;
		    txt = txt + f + " ";
		    prim.add(f);
		    publishProgress();
		  }
		}
		// A leftover nn above 1 is a prime larger than every trial divisor. The isPrime test
		// excludes the case where n itself had no divisor.
		if (nn > 1 && ! isPrime)
		{
		  prim.add(nn);
		}
		txt = "Factorization done. Finding divisors\n";
	    publishProgress();

	    doSmallDivisors();
	    divs.add(1);
	    divs.add(n);
	    Collections.sort(divs);
	    txtDiv = divs.toString();

	    if (isPrime)
	    {
	    	txt = "";
	    	txtDiv = "";
	    	txtPrim = "\n\nPrime number!";
	    }
	    else
	    {
	      txtDiv = "\n\nDivisors: (" + divs.size() + ")\n" + txtDiv;
	    }
	    
		  if (isPrime == false)
		  {
		    txtPrim = "\n\nPrime factorization: \n";
		    for (int j=0; j < prim.size()-1; j++) 
		    {
			  txtPrim = txtPrim + prim.get(j) + "·";
		    }
		    txtPrim = txtPrim + prim.get(prim.size()-1) + ".";
		  }
	
	}
	
	public void doSmallDivisors()
	{
		int primLength = prim.size();
		int bb;
		// i stays below 2^size − 1, so the all-ones pattern, whose product is n, is never formed;
		// 1 and n are added by the caller instead. For prim [2,7], max is 3, so i=1 gives 2 and
		// i=2 gives 7. Repeated primes such as [2,2,3] give equal products from different subsets,
		// and the contains check drops the duplicates.
		int max = (int) Math.pow(2, primLength)-1;
		// each bit pattern of i picks a subset of the prime factors to multiply
		for (int i=1; i < max; i++)
		{
		  int d = 1;
		  for (int b=0; b < primLength; b++)
		  {
			  bb = (int) Math.pow(2, b);
			  if ((i & bb) == bb)
			  {
		         d *= (int) prim.get(b);
			  }
 		  }
		  if (! divs.contains(d))
		  {
		    divs.add(d);
			txt = txt + d + ", ";
		    publishProgress();
		  }
		}
	}
	
	/**
	 * Does the same trial division on BigInteger values for input that Integer.parseInt rejected.
	 * The loop also ends when the task is cancelled, and the later steps still run on whatever
	 * prim holds at that point.
	 */
	private void doBigFactorize(BigInteger n)
	{
	  txt = txt + "Factorizing BIG " + s + "\n";
	  publishProgress();

	  prim = new ArrayList();
	  divs = new ArrayList();

	  boolean isPrime = true;
	  // Factorization divides nn down, while n stays unchanged for the bound and the final divisor
	  // list.
	  BigInteger nn = n;
	  
	  BigInteger res = nn.remainder(TWO);
	  while (res.equals(BigInteger.ZERO))
	  {
		isPrime = false;
	    nn = nn.divide(TWO);
	    res = nn.remainder(TWO);
	    prim.add(TWO);
		txt = txt + "2 ";
	  }

	  BigInteger f = new BigInteger("3");
	  // sqrt returns floor(sqrt n), so adding one and testing f < sqrt tries odd f up to
	  // floor(sqrt n) inclusive.
	  BigInteger sqrt = sqrt(n).add(BigInteger.ONE);
	  while (nn.compareTo(BigInteger.ONE) > 0 && f.compareTo(sqrt) < 0 && ! isCancelled())
	  {
	    res = nn.remainder(f);
	    while (res.equals(BigInteger.ZERO))
	    {
		  isPrime = false;
	      nn = nn.divide(f);
	      res = nn.remainder(f);
	      prim.add(f);
	      txt = txt + f.toString() + " ";
	      publishProgress();
	    }
		f = f.add(TWO);
	  }
	  if (nn.compareTo(BigInteger.ONE) > 0 && ! isPrime)
	  {
		txt = txt + nn + "\n";
		prim.add(nn);
	  }
	  txt = "Factorization done. Finding divisors\n";
	  publishProgress();

	  doBigDivisors();
      divs.add(BigInteger.ONE);
	  divs.add(n);
	  Collections.sort(divs);	    
	  txtDiv = divs.toString();
	    
	  if (isPrime)
	  {
	    txt = "";
	    txtDiv = "";
	    txtPrim = "\n\nPrime number!";
	  }
	  else
	  {
	    txtDiv = "\n\nDivisors: (" + divs.size() + ")\n" + txtDiv;
	  }

	  if (isPrime == false)
	  {
	    txtPrim = "\n\nPrime factorization: \n";
	    for (int j=0; j < prim.size()-1; j++) 
	    {
		txtPrim = txtPrim + prim.get(j) + "·";
	    }
	    txtPrim = txtPrim + prim.get(prim.size()-1) + ".";
	  }
	}
	
	public void doBigDivisors()
	{
		int primLength = prim.size();
		long bb;
		// long masks, since beyond the int range prim may hold more than 30 factors
		long max = (long) Math.pow(2, primLength)-1;
		BigInteger d = BigInteger.ONE;
		// each bit pattern of i picks a subset of the prime factors to multiply
		for (long i=1; i < max; i++)
		{
		  d = BigInteger.ONE;
		  for (int b=0; b < primLength; b++)
		  {
			  bb = (long) Math.pow(2, b);
			  if ((i & bb) == bb)
			  {
		         d = d.multiply((BigInteger) prim.get(b));
			  }
 		  }
		  if (! divs.contains(d))
		  {
		    divs.add(d);
			txt = txt + d + ", ";
		    publishProgress();
		  }
		}		
	}

	@Override
	protected void onPostExecute(String result) 
	{
	  // Runs only when the task was not cancelled. For a real factorization, the progress text in
	  // txt is replaced by the elapsed time, leaving txtPrim and txtDiv as the result.
	  ma.spinner.setVisibility(View.GONE);
      if (! isNAN)
      {
	    t2 = new Date();
	    double time = ((double) (t2.getTime() - t1.getTime()))/1000;
	    txt = "Elapsed time: " + time + " s.";
      }
	  tv2.setText(txt + txtPrim + txtDiv);
 	  tv2.scrollTo(0, 0);
 	  
	}

	@Override
	protected void onPreExecute() 
	{
	  tv1 = (TextView) ma.findViewById(R.id.editText1);
	  tv2 = (TextView) ma.findViewById(R.id.textView2);
	  tv2.setText("");
	  tv2.invalidate();
	  s = tv1.getText().toString();
	  t1 = new Date();
	  ma.spinner.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
	    ma.spinner.setVisibility(View.GONE);
		t2 = new Date();
		double time = ((double) (t2.getTime() - t1.getTime()))/1000;
		txt = txt + "Cancelled (Time: " + time + " s)";
		tv2.setText(txt);
	}

	@Override
	protected void onProgressUpdate(Void... values) 
	{
		tv2.setText(txt);
	}
	
	// integer square root by Newton iteration
	public static BigInteger sqrt(BigInteger n) 
	{
	    if (n.signum() < 0) 
	    {
	        throw new ArithmeticException("square root of negative number");
	    }
	    int bitLength = n.bitLength();
	    // Starts at 2^(bitLength/2) and repeats root = (root + n/root)/2 until root² ≤ n <
	    // (root+1)². For n=10 the start is 4, and one step gives 3, since 9 ≤ 10 < 16.
	    BigInteger root = BigInteger.ONE.shiftLeft(bitLength / 2);
	    while (!isSqrt(n, root)) 
	    {
	        root = root.add(n.divide(root)).divide(TWO);
	    }
	    return root;
	}
	
	private static boolean isSqrt(BigInteger n, BigInteger root) 
	{
	    BigInteger lowerBound = root.pow(2);
	    BigInteger upperBound = root.add(BigInteger.ONE).pow(2);
	    return lowerBound.compareTo(n) <= 0 && n.compareTo(upperBound) < 0;
	}

}
