package lmu.utils.fdr;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import lmu.utils.FileUtils;
import lmu.utils.NumUtils;
import lmu.utils.ObjectGetter;
import lmu.utils.OptionParser;
import lmu.utils.Pair;
import lmu.utils.SimpleOptionParser;

public class BenjaminiHochberg {


  public static Vector<Double> getAdjustedPvalues(Vector<Double> values) {
    return getAdjustedPvalues(values.size(), values.iterator());
  }

  public static <A> void adjust_pvalues(Vector<A> data, ObjectGetter.MapGetter<A,Double> pvalue_getter, ObjectGetter.Applyer<Pair<A, Double>> pvalue_setter) {
    adjust_pvalues(data.size(), data, pvalue_getter, pvalue_setter);
  }

  /**
   * TOTAL_NUM_TESTS may exceed data.size() when data holds only part of the tests. The setter
   * receives each element with its adjusted p-value, in data order.
   */
  public static <A> void adjust_pvalues(int TOTAL_NUM_TESTS, Vector<A> data, ObjectGetter.MapGetter<A,Double> pvalue_getter, ObjectGetter.Applyer<Pair<A, Double>> pvalue_setter) {
    Vector<Double> pvals = getAdjustedPvalues(TOTAL_NUM_TESTS, ObjectGetter.map(data, (_d) -> pvalue_getter.get(_d)).iterator());
    ObjectGetter.applyIndex(pvals.size(), (_i) -> pvalue_setter.apply(Pair.create(data.get(_i), pvals.get(_i))));
  }


  public static Vector<Double> getAdjustedPvalues(int NUM_TESTS, Iterator<Double> it) {
    return getAdjustedPvalues(NUM_TESTS, it, (d) -> d, null);
  }

  // The number of tests corresponds to the correction factor/multiplicator for the p-value
  //
  // pvalue_getter is an action getter that returns the p-value if given the object
  // NaN and infinite p-values are treated as 1.0
  public static <A> Vector<Double>  getAdjustedPvalues(int NUM_TESTS, Iterator<A> it, ObjectGetter.MapGetter<A,Double> pvalue_getter, Double logp) {
    // Each p-value keeps its input index so results can be written back in input order after
    // sorting. A null p-value fails on unboxing.
    Vector<Pair<Integer,Double>> pvals = new Vector<>();
    int idx = 0;
    while (it.hasNext()) {
      Double pv = pvalue_getter.get(it.next());
      double pv2 = (Double.isNaN(pv) || Double.isInfinite(pv)) ? 1.0 : pv;
      pvals.add(Pair.create(idx++, pv2));
    }

    NumUtils.sort(pvals, (p) -> p.getSecond());
    double MULTIPLICATOR = NUM_TESTS;
    Vector<Double> tests = new Vector<>();
    Vector<Double> rv = ObjectGetter.mapIndex(pvals.size(), (p) -> 1.0); // initializing 1.0 for all pvals

    Double min = null;

    // total tests / ( i - 1 + 1) computed from largest index to smallest index (p-values sorted ascending beforehand)
    for (int rank = pvals.size()-1; rank >= 0; rank--) {
      // Example with 3 tests and sorted p-values 0.01, 0.03, 0.04: from the top, ranks give 0.04,
      // then min(0.045, 0.04) = 0.04, then 0.03.
      double cp = Math.min(1.0,  MULTIPLICATOR/(rank+1) * pvals.get(rank).getSecond());

      // The running minimum from the largest rank down keeps adjusted values monotone in p-value
      // order.
      min = min != null && min < cp ? min : cp;
      rv.set(pvals.get(rank).getFirst(), min);
    }

    return rv;
  }


  // @param FDR The false discovery rate to compute the BH correction with
  // @param treshold The p-value cutoff that is used in the analysis
  // @param NUM_TESTS the number of tests/p-values there are, total number of tests
  public static <A> double getCorrected(double FDR, double treshold, int NUM_TESTS, Iterator<A> it, ObjectGetter.MapGetter<A,Double> pvalue_getter, Double logp) {
    // When logp is set, the threshold and bounds are compared in log space of that base, so the
    // p-values must already be in that space.
    double T = logp == null ? treshold : NumUtils.logN(treshold, logp);

    // Only p-values strictly below the threshold take part, but NUM_TESTS still sets the
    // denominator.
    Vector<Double> pvals = ObjectGetter.filter(ObjectGetter.map(it, pvalue_getter), (_p) -> _p < T);

    double BH_CORR = 0.0;
    Collections.sort(pvals);

    double MULTIPLICATOR = FDR/NUM_TESTS;

    // total tests / ( i - 1 + 1) computed from largest index to smallest index (p-values sorted ascending beforehand)
    for (int rank = pvals.size()-1; rank >= 0; rank--) {
      // the BH value is computed in linear space and only converted to log space afterwards

      double bhpval = MULTIPLICATOR * (rank+1); // requires the p-values to be sorted ascending before

      double inp = pvals.get(rank);
      if (logp == null && inp == 0.0) return bhpval; // definitely less than the corrected pval

      bhpval = logp != null ? NumUtils.logN(bhpval, logp) : bhpval;

      // Returns FDR * k / NUM_TESTS for the largest rank k whose p-value does not exceed it.
      // Example: FDR 0.05, 10 tests, kept values 0.001, 0.008, 0.02: 0.02 > 0.015 fails, and 0.008
      // <= 0.01 returns 0.01.
      if (!(inp > bhpval)) {
        return bhpval;
      }
    }

    // If no p-value passed, the result is 0.0 in linear space or negative infinity in log space.
    return logp==null ? 0.0 : Double.NEGATIVE_INFINITY;
  }

  public static <A> double getCorrected(double FDR, double treshold, int NUM_TESTS, Iterator<A> it, ObjectGetter.MapGetter<A,Double> pvalue_getter) {
    return getCorrected(FDR, treshold, NUM_TESTS, it, pvalue_getter, null);
  }

  // total number of tests needs to be given as well
  public static <A extends Number> double getCorrected(double FDR, double treshold, int NUM_TESTS, Vector<A> values) {
    return getCorrected(FDR, treshold, NUM_TESTS, values.iterator(), (_d) -> _d.doubleValue());
  }

  public static void main(String[] args) {
    SimpleOptionParser cmd = new SimpleOptionParser("fdr", "i", "cutoff");
    cmd.setFile("i");
    cmd.setDouble("fdr", "cutoff");
    cmd.setDefault("fdr", "0.01");
    cmd.setDefault("cutoff", "0.05");
    if (!OptionParser.parseParams(args, true, false, true, true, cmd)) return;

    // P-values come from the first tab-separated column, and their count is used as the number of
    // tests.
    Vector<Double> v = FileUtils.readDoubleCol(cmd.getFile("i"), "\t", 0);

    double fdr = cmd.getDouble("fdr"), cut = cmd.getDouble("cutoff");
    double corr = BenjaminiHochberg.getCorrected(fdr, cut, v.size(), v);

    // note that infs/nans are not yet dealt with or well defined in this context

    double factor = corr == 0 ? Double.POSITIVE_INFINITY : (cut / corr);
    // Like factor, this avoids dividing by zero when nothing passed.
    double factor2 = corr == 0 ? Double.POSITIVE_INFINITY : (1.0 / corr);

    System.out.printf("fdr: %g cut: %g corr: %g passed: %d\n", fdr, cut, corr, ObjectGetter.filteredSize(v, (p) -> p <= corr));

    for (int i = 0; i < v.size(); i++) {
      // factor rescales p-values so that the cutoff corr maps onto cut, and factor2 maps it onto
      // 1.
      System.out.printf("%d: %g corr: %g corr2: %g\n",i+1, v.get(i), factor * v.get(i), factor2 * v.get(i));
    }

  }




}
