/*
 * Finds primes by trial division, either a run of consecutive primes above a start value or,
 * through getPrimes, runs above 1000 cached by length.
 */
package lmu.utils;

import java.util.HashMap;

public class PrimeGenerator {
	static HashMap<Integer,int[]> size2primes=new HashMap<Integer,int[]>();
	public static int[] generatePrimes(int size, int start_at) {
		int[] rv=new int[size];
		int last=start_at;
		// Each search begins one past the previous prime, so generatePrimes(3,100) gives 101, 103,
		// 107.
		for (int i=0; i<size; i++) { rv[i]=generateAbove(last+1); last=rv[i]; }
		return rv;
	}
	public static int[] getPrimes(int size) {
		int[] rv = size2primes.get(size);
		if (rv!=null) return rv;
		size2primes.put(size, rv=generatePrimes(size,1000));
		return rv;
		
	}

	private static boolean isPrime(int i) {
		if (i<=1) return false;
		if (i<=3) return true;
		if ((i&0x1) ==0) return false;
		if (i%3==0) return false;
		// Multiples of 2 and 3 are already excluded, so only divisors of the form 6k-1 and 6k+1 up
		// to the square root are tried: 49 fails at j=6 on 7.
		for (int j=6; (j-1)*(j-1)<=i; j+=6) {
			if (i%(j-1)==0) return false;
			if (i%(j+1)==0) return false;
		}
		return true;
	}
	public static int generateAbove(int start)  {
		int totest=start;
		while(!isPrime(totest)) totest++;
		return totest;
	}
	
	public static void main(String[] args){ 
		System.out.println(ObjectGetter.toVector(generatePrimes(3,100)));
	}
}
