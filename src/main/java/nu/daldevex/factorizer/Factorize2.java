/*
 * Factorizes the typed number in the background and also lists its divisors with their sum,
 * calling the number rich, poor or perfect by comparing that sum, which leaves out the number
 * itself, with the number. Instead of building divisors from prime factors, each path
 * trial-divides n by every i from 2 up to ceil(sqrt n). Each hit records i in txtDiv at once and
 * saves the cofactor n/i in div, and div is printed afterwards in reverse so the list ends up
 * ascending. The same loop strips factors from a copy p to collect the primes. onPreExecute
 * captures the input, and the UI callbacks display txt, txtDiv and txtPrim.
 */
package nu.daldevex.factorizer;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

public class Factorize2 extends AsyncTask<String, Void, String>  
{
	String txtPrim = "";
	String txtDiv = "";
    String s;
	String txt = "";
	boolean isNAN = true;

	Date t1,t2;
	
	MainActivity ma;
	TextView tv1, tv2;
	private static final BigInteger TWO = BigInteger.valueOf(2);
	
	public Factorize2(MainActivity a)
	{
	  ma = a;
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		try
	    {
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
	  Log.i("MK","startar faktorisering");
	  txt = "Factorizing and finding divisors\n\n";
	  publishProgress();

	  // The loop runs while i < ceil(sqrt n), so an exact square root is never tested there. For
	  // n=36, i stops at 5 and 6 is added after the loop.
	  int max = (int) Math.ceil(Math.sqrt(n));

	  ArrayList div = new ArrayList();
	  ArrayList prim = new ArrayList();

	  long sum = 1;
	  int p = n;
	  txtDiv = "1, ";
	  for(int i = 2; i < max; i++)
	  {
	    if(n % i == 0)
	    {
	      txtDiv = txtDiv + i + ", ";
	      div.add(n / i);
	      sum += i;
	    }
	    // Dividing p rather than n records each prime once per multiplicity. A composite i never
	    // divides p by this point, because its smaller prime factors are already gone.
	    while (p % i == 0)
	    {
	      prim.add(i);
	 	  p = p / i;
	    }
	  }
	  int rt = (int) Math.sqrt(n);
      if (rt * rt == n)
      {
        txtDiv = txtDiv + rt + ", ";
        sum += rt;
       }      
      rt = (int) Math.sqrt(p);
      // Because the loop stops below ceil(sqrt n), a p that is a prime squared, such as 25 for
      // n=25, survives it and is split here into two equal factors.
      if (p > 1 && rt * rt == p)
      {
        prim.add(rt);
        prim.add(rt);
        p = 1;
      }
   	  if (p > 1) 
   	  {
 	    prim.add(p);
	  }
  	  Log.i("MK","div.size=" + div.size());
   	  // div holds the cofactors in descending order, so walking it backwards gives ascending
   	  // output, and its first element, the largest proper divisor, goes last with a closing
   	  // period. For n=6, div is [3], the text becomes "1, 2, 3. " and the sum is 6, a perfect
   	  // number.
   	  if (div.size() > 1)
   	  {
   	    for (int j=div.size()-1; j > 0; j--)
   	    {        
	      txtDiv = txtDiv + div.get(j) + ", ";
	      sum += (int) div.get(j);
   	    }
   	  }
   	  if (div.size() > 0)
   	  {
	    txtDiv = txtDiv + div.get(0) + ". ";
		sum += (int) div.get(0);
   	  }

	  // The text stays "1, " only when no divisor was found below ceil(sqrt n) and n is not a
	  // square, which for n of at least 4 means n is prime.
	  boolean isPrime = (txtDiv.equals("1, "));
	    
	  if (isPrime)
	  {
	    txt = "";
	    txtDiv = "";
	    txtPrim = "\n\nPrime number!";
	  }
	  else
	  {
	    txtDiv = "\n\nDivisors: (" + (div.size()*2+1) + ")\n" + txtDiv;
	    // sum starts at 1 and never includes n, so it is the sum of proper divisors compared with
	    // n below.
	    txtDiv = txtDiv + "\n\nSum of divisors: " + sum + "\n";
	    if (sum > n)
	    {
	      txtDiv = txtDiv + "This is a rich number.";
	    }
	    else if (sum < n)
	    {
	      txtDiv = txtDiv + "This is a poor number.";
	    }
	    else
	    {
	      txtDiv = txtDiv + "This is a perfect number.";
	    }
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

      Log.i("MK","Primfaktorer klart");
	
	}

	/**
	 * Runs the same divisor-and-prime loop on BigInteger values. It publishes progress on each
	 * divisor found and returns early when the task is cancelled, leaving txtDiv with the divisors
	 * found so far for onCancelled.
	 */
	private void doBigFactorize(BigInteger n)
	{
	  Log.i("BIG","startar stooor faktorisering");

	  txt = "Factorizing and finding divisors\n\n";
	  publishProgress();

	  BigInteger root = sqrt(n);
	  // ceil(sqrt(n)) is floor(sqrt(n-1))+1, so the loop stops below an exact square root.
	  BigInteger max = sqrt(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
	  ArrayList div = new ArrayList();
	  ArrayList prim = new ArrayList();
	  BigInteger sum = BigInteger.ONE;
	  BigInteger p = n;

	  txtDiv = "1, ";
	  for (BigInteger i = TWO; i.compareTo(max) < 0; i = i.add(BigInteger.ONE))
	  {
		// test[0] is the cofactor n/i kept for the upper half of the list, and test[1] decides
		// divisibility.
		BigInteger[] test = n.divideAndRemainder(i);
	    if (isCancelled())
	    {
	     	return;
	    }
	    if (test[1].equals(BigInteger.ZERO))
	    {
	      txtDiv = txtDiv + i + ", ";
	      div.add(test[0]);
	      sum = sum.add(i);
	      publishProgress();
	    }
	    test = p.divideAndRemainder(i);
	    while (test[1].equals(BigInteger.ZERO))
	    {
	      prim.add(i);
	      p = test[0];
	      test = p.divideAndRemainder(i);
	    }
	  }
	  // root is floor(sqrt n); this adds it when it is the exact square root, e.g. 6 for n=36.
	  if (root.multiply(root).equals(n))
	  {
	    txtDiv = txtDiv + root + ", ";
	    sum = sum.add(root);
	  }      
	  BigInteger rt = sqrt(p);
      if (p.compareTo(BigInteger.ONE) > 0 && rt.multiply(rt).equals(p))
      {
        prim.add(rt);
        prim.add(rt);
        p = BigInteger.ONE;
      }
   	  if (p.compareTo(BigInteger.ONE) > 0) 
   	  {
 	    prim.add(p);
   	  }
   	  Log.i("BIG","div.size=" + div.size());
   	  if (div.size() > 1)
   	  {
   	    for (int j=div.size()-1; j > 0; j--)
   	    {        
	      txtDiv = txtDiv + div.get(j) + ", ";
	      sum = sum.add((BigInteger) div.get(j));
   	    }
   	  }
   	  if (div.size() > 0)
   	  {
	    txtDiv = txtDiv + div.get(0) + ". ";
		sum = sum.add((BigInteger) div.get(0));
   	  }

   	  boolean isPrime = (txtDiv.equals("1, "));

	  if (isPrime)
	  {
	    txt = "";
	    txtDiv = "";
	    txtPrim = "\n\nPrime number!";
	  }
	  else
	  {
	    txtDiv = "\n\nDivisors: (" + (div.size()*2+1) + ")\n" + txtDiv;
	    txtDiv = txtDiv + "\n\nSum of divisors: " + sum + "\n";
	    if (sum.compareTo(n) > 0)
	    {
	      txtDiv = txtDiv + "This is a rich number.";
	    }
	    else if (sum.compareTo(n) < 0)
	    {
	      txtDiv = txtDiv + "This is a poor number.";
	    }
	    else
	    {
	      txtDiv = txtDiv + "This is a perfect number.";
	    }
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

      Log.i("BIG","Primfaktorer klart");
	}

	// integer square root by Newton iteration
	public static BigInteger sqrt(BigInteger n) 
	{
	    if (n.signum() < 0) 
	    {
	        throw new ArithmeticException("square root of negative number");
	    }
	    // Newton steps from 2^(bitLength/2) until root² ≤ n < (root+1)². For n=0 the start of 1
	    // steps to 0, which satisfies the check.
	    int bitLength = n.bitLength();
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

	@Override
	protected void onPostExecute(String result) 
	{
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
		Log.i("MK","onCancelled");
	    ma.spinner.setVisibility(View.GONE);
		t2 = new Date();
		double time = ((double) (t2.getTime() - t1.getTime()))/1000;
		txt = "Cancelled at : " + time + " s.";
		// At this point txtDiv holds only the small divisors listed so far, because the cofactors
		// in div are appended after the loop.
		tv2.setText(txt + "\nDivisors so far:\n" + txtDiv);
	}

	@Override
	protected void onProgressUpdate(Void... values) 
	{
		// The shown text grows as doBigFactorize appends to txtDiv. The int path publishes only
		// once, at its start.
		tv2.setText(txt + txtDiv + txtPrim);
	}

}
