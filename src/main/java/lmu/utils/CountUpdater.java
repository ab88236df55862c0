/*
 * Tallies integer increments per string label, along with a running total of increments and a
 * count of update events, and reports labels ranked by count as text or as a JDOM element. Every
 * counting path goes through update. The cumulative threshold and multi-label helpers then restore
 * total_count, and in updateMulti also update_count, so that one logical event counts once toward
 * the total even when it touches several labels.
 */
package lmu.utils;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.jdom2.Element;

public class CountUpdater {

    String name = "";

    HashMap<String, Integer> label2count = new HashMap<String, Integer>();
    int total_count = 0;
    int update_count = 0;

    public CountUpdater(String name){
	this.name = name;
    }

    public CountUpdater(){}
    
    public void setName(String n){
	name = n;
    }

    public String getName(){
	return name;
    }

    public int getUpdateCount(){
	return update_count;
    }

    public int getTotalCount(){
	return total_count;
    }

    /**
     * With ascending thresholds {10,20,30}, a value of 5 or 10 counts under "<=10" and 25 counts
     * under ">=20" alone; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public void updateAbove(int value, int thresholds[], int increase) {

	if (value <= thresholds[0]) {
	    update("<=" + thresholds[0], increase);
	    return;
	}

	// check in descending order to see where to put. always put in first matching.

	for (int i=thresholds.length - 1; i >= 0; i--) {
	    if (value >= thresholds[i]) {
		update(">=" + thresholds[i], increase);
		return;
	    }
	}
    }

    public void updateAbove(double value, double thresholds[], int increase) {

	if (value <= thresholds[0]) {
	    update("<=" + thresholds[0], increase);
	    return;
	}

	// Unlike the int version, every threshold at or below the value is counted, so 25 adds to both
	// ">=20" and ">=10". Restoring total_count makes the event count once in the total, while
	// update_count still rises per label.
	int pre_total = total_count;
	for (int i=thresholds.length - 1; i >= 0; i--) {
	    if (!(value < thresholds[i])) {
		update(">=" + thresholds[i], increase);
	    }
	}
	total_count = pre_total + increase;
	return;
    }

    public void updateBelow(int value, int thresholds[], int increase) {

	if (value > thresholds[thresholds.length - 1]) {
	    update(">" + thresholds[thresholds.length - 1], increase);
	    return;
	}
	// Cumulative here: 15 with {10,20,30} adds to "<=20" and "<=30", and the total grows by
	// increase only once.
	int pre_total = total_count;
	for (int i=0; i < thresholds.length; i++) {
	    if (value <= thresholds[i]) {
		update("<=" + thresholds[i], increase);
	    }
	}
	total_count = pre_total + increase;
	return;

    }

    public void updateBelow(double value, double thresholds[], int increase) {

	if (value > thresholds[thresholds.length - 1]) {
	    update(">" + thresholds[thresholds.length - 1], increase);
	    return;
	}

	// Only the first threshold at or above the value is counted, so 15 goes to "<=20" alone.
	for (int i=0; i < thresholds.length; i++) {
	    if (!(value > thresholds[i])) {
		update("<=" + thresholds[i], increase);
		return;
	    }
	}
    }

    public boolean checkinfo = false;

    public void updateMulti(int increase, String ...labels) {

	int save_total = total_count;
	int save_update = update_count;

	for (String l : labels) {
	    update(l, increase);
	}
	// Restoring both counters turns a multi-label call into one event; an empty label list still
	// adds increase to the total and one to the update count.
	total_count = save_total + increase;
	update_count = save_update + 1;
	if (checkinfo) {
	  System.out.printf("checking %s total count: %d update count: %d map: %s\n", name, total_count,update_count, label2count);
	}
    }

    public void updateMulti(int increase, Collection<String> labels) {

      // Unlike the varargs form, an empty collection changes nothing.
      if (labels.size() == 0)
        return;

	int save_total = total_count;
	int save_update = update_count;

	for (String l : labels) {
	    update(l, increase);
	}
	total_count = save_total + increase;
	update_count = save_update + 1;
    }


    public void update(String label, int increase){

	total_count += increase;
	update_count ++;

	Integer c = label2count.get(label);

	if (c == null) {
	    label2count.put(label, increase);
	    return;
	}
	label2count.put(label, c + increase);

    }

    public Integer getCount(String label) {
	 return getCount(label, null);
    }

    public Integer getCount(String label, Integer defval) {
	    Integer rv = label2count.get(label);
	    return rv == null ? defval : rv;
    }

    public Vector<Pair<Integer,String> > getSortedCounts() {

	Vector<Pair<Integer, String> > rv = Pair.convert_reverse(label2count);

	// Sorting by Pair's natural order and then reversing returns the pairs in descending natural
	// order.
	Collections.sort(rv);
	Collections.reverse(rv);
	return rv;
    }

    public HashMap<String, Integer> getCounts(){
	// The live map is returned, so changes by the caller alter the counts.
	return label2count;
    }

    public void printBestN(int n){

	PrintWriter pw = new PrintWriter(System.out);
	printBestN(pw, n);
    }

    public void printBestN(PrintWriter pw, int n){

	Vector<Pair<Integer, String> > v = getSortedCounts();
	if (n < 0) {
	    n = v.size();
	}

	// A zero total prints nothing, which also avoids dividing by zero; with a total of 200, a
	// count of 50 prints 25.00%.
	if (total_count == 0) {
	    return;
	}
	double norm = (100.0 / total_count);

	pw.printf("%s total count: %d\n",name, total_count);
	for (int i=0; i < v.size() && i < n; i++) {
	    int c = v.get(i).getFirst();

	    pw.printf("\t%s: %d (%2.2f%%)\n", v.get(i).getSecond(), c, c * norm);
	}
	pw.flush();

    }

    public Element getBestN(int n){

	Element e =  new Element("count_infos");

	e.setAttribute("name",this.name);
	e.setAttribute("total","" + total_count);


	Vector<Pair<Integer, String> > v = getSortedCounts();
	if (n < 0) {
	    n = v.size();
	}
	// There is no zero check here, so a zero total makes norm infinite in double arithmetic.
	double norm = (100.0 / total_count);

	for (int i=0; i < v.size() && i < n; i++) {
	    int c = v.get(i).getFirst();
	    String name = v.get(i).getSecond();
	    Element ce = new Element("category");

	    ce.setAttribute("rank",""+(i+1));
	    ce.setAttribute("name",name);
	    ce.setAttribute("count","" + c);
	    ce.setAttribute("percent",String.format("%2.5f",c * norm));

	    e.addContent(ce);

	}

	return e;
    }

}
