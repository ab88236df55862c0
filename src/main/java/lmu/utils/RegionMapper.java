/*
 * Collects 1D regions that may overlap and, on compile(), splits them through
 * OverlapDetector.getOverlaps into a vector of segments, each carrying a HashSet of the regions
 * that cover it. Point and range lookups binary-search that vector with getFirstNotSmallerV and
 * then scan neighbouring segments. Adding regions clears the compiled flag, so compile() must run
 * again before lookups. Both getMatchedRegions forms do this themselves, while getMatching,
 * getOverlapping and getAllOverlapping read whatever was last compiled. The nested Test class
 * compares lookups with a linear scan over random regions.
 */
package lmu.utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

public class RegionMapper{
	/**
	 * Regions as added, in insertion order; the raw input to compile().
	 */
	Vector<Region1D> regions = new Vector<Region1D>();
	/**
	 * Output of compile(): segments with a HashSet of covering regions as object; the binary
	 * search assumes they are ordered by position and do not overlap.
	 */
	Vector<Region1D<HashSet>> nonoverlapping_regions=new Vector<Region1D<HashSet>>();

	/**
	 * Start of the leftmost compiled segment, or null when there are none; throws if regions were
	 * added since the last compile(), as getLast does for the end of the rightmost segment.
	 */
	public Integer getFirst(){
		if(!compiled)
			throw new RuntimeException("compile first!");
		if(nonoverlapping_regions.size()==0)
			return null;
		return nonoverlapping_regions.get(0).getX1();
	}

	public Integer getLast(){
		if(!compiled)
			throw new RuntimeException("compile first!");
		if(nonoverlapping_regions.size()==0)
			return null;
		return nonoverlapping_regions.get(nonoverlapping_regions.size()-1).getX2();
	}

	public RegionMapper(){}

	/**
	 * Shares the other mapper's region objects but not its compiled segments; the copy starts
	 * uncompiled, so its first compile() builds them.
	 */
	public RegionMapper(RegionMapper rm){
		regions.addAll(rm.regions);
	}

	/**
	 * Set by compile() and cleared by every add, so compile() can return the cached segments when
	 * nothing changed.
	 */
	boolean compiled=false;

	static enum RegTagType{OPEN,CLOSE};

	/**
	 * Boundary event for a sweep: an OPEN tag sits at a region's start, a CLOSE tag at its end.
	 */
	class RegTag implements Comparable<RegTag>{
		RegTagType _type;
		Region1D region;
		int p;

		public RegTag(RegTagType _t,Region1D r){
			region = r;
			_type = _t;
			switch(_t){
			case OPEN:
				p = r.getX1();
				break;
			case CLOSE:
				p = r.getX2();
				break;
			}

		}

		public String toString(){
			return String.format("%s:%d %s",""+_type,p,region);
		}

		/**
		 * Orders by position; at equal positions a CLOSE tag sorts first, so a region ending where
		 * another starts is closed before the next one opens.
		 */
		public int compareTo(RegTag rt){
			int d = p - rt.p;
			if(d!=0)return d;
			return _type == RegTagType.CLOSE?-1 : 1 ;
		}
	}

	/**
	 * Compares regions by start (firstx true) or by end; the subtraction assumes coordinate
	 * differences fit in an int.
	 */
	class RegionComparer implements Comparator<Region1D>{
		boolean x1=true;

		RegionComparer(boolean firstx){
			x1=firstx;
		}

		public int compare(Region1D o1,Region1D o2){
			return x1 ? o1.getX1()-o2.getX1() : o1.getX2()-o2.getX2();
		}

		public boolean equals(Region1D obj){
			return false;
		}

		public int getX(Region1D obj){
			return x1 ? obj.getX1() : obj.getX2();
		}
	}

	RegionComparer x1_sorter = new RegionComparer(true);
	RegionComparer x2_sorter = new RegionComparer(false);

	public void addRegions(Collection<Region1D> regions){
		for (Region1D r:regions){
			this.regions.add(r);
		}
		compiled=false;
	}

	public void addRegion(Region1D r){
		regions.add(r);
		compiled=false;
	}

	/**
	 * Sweep state: open_regions holds the regions covering the current position and start is where
	 * the current segment began; each boundary tag emits the segment from start to the tag
	 * position with a snapshot of the open set.
	 */
	class OpenRegionHandler{
		Vector<Region1D<HashSet<Region1D>>> regs = new Vector<Region1D<HashSet<Region1D>>>();
		HashSet<Region1D> open_regions = new HashSet<Region1D>();
		int start;

		/**
		 * A CLOSE with nothing open is ignored; otherwise the segment up to this end is emitted
		 * before the region leaves the open set.
		 */
		public void closeRegion(RegTag rt){
			if(open_regions.size()==0){
				return;
			}
			addCurrentRegion(rt.p);
			open_regions.remove(rt.region);
			start=rt.p;
		}

		/**
		 * Zero-length segments are dropped, e.g. two tags at 5 give no segment 5-5; the set is
		 * copied so later opens and closes do not alter emitted segments.
		 */
		void addCurrentRegion(int end){
			if(start==end)return;
			HashSet<Region1D> regset = new HashSet<Region1D>();
			regset.addAll(open_regions);
			regs.add(new Region1D(start,end,regset));
		}

		/**
		 * The segment ending here is emitted only if something was already open, so gaps between
		 * regions yield no segment.
		 */
		public void openRegion(RegTag rt){
			if(open_regions.size()!=0){
				addCurrentRegion(rt.p);
			}
			start=rt.p;
			open_regions.add(rt.region);
		}
	}

	public Vector<Vector<Region1D>> annotate(Vector<Region1D> regions){
		return annotate(regions,null);
	}


	/**
	 * Copies the segment references into a Vector typed for OverlapDetector.annotateOverlapping;
	 * no segment is rebuilt.
	 */
	Vector<Region1D> convert(Vector<Region1D<HashSet>> v){
		Vector<Region1D> cv = new Vector<Region1D>();
		for (Region1D<HashSet> r:v){
			cv.add(r);
		}
		return cv;
	}

	/**
	 * compile() runs first so the annotation sees segments for all regions added so far.
	 */
	public Vector<Vector<Region1D>> annotate(Vector<Region1D> regions,OverlapDetector.AnnotOverlapFilter of){
		return OverlapDetector.annotateOverlapping(regions,convert(compile()),of);
	}

	/**
	 * Synchronized, so two compile() calls on one mapper do not rebuild the segments at the same
	 * time.
	 */
	public synchronized Vector<Region1D<HashSet>> compile(){
		if(compiled)return nonoverlapping_regions;
		if(regions.size()==0){
			compiled=true;
			return nonoverlapping_regions;
		}
		// Clearing empties the vector handed out by the previous compile() before the new result
		// replaces it.
		nonoverlapping_regions.clear();
		Vector<Region1D> regregs = new Vector<Region1D>();
		for (Region1D r:regions){
			// Each region is wrapped in a new Region1D with the same bounds whose object is the
			// original region, so the built segments can refer back to the originals.
			regregs.add(new Region1D(r.getX1(),r.getX2(),r));
		}
		nonoverlapping_regions=OverlapDetector.getOverlaps(regregs);
		compiled=true;
		return nonoverlapping_regions;
	}

	/**
	 * Does not compile. The search finds where from falls, steps back over segments still ending
	 * after from, finds the index for to, then unions the sets of every segment in that span with
	 * x2>from and x1<to. Example: segments 0-10, 10-20, 30-40 with from=15, to=35 give start 1 and
	 * end 2; both segments pass the test, so their sets are merged.
	 */
	public HashSet<Region1D> getOverlapping(int from,int to){
		HashSet<Region1D> rv = new HashSet<Region1D>();
		Vector<Region1D<HashSet>> v = nonoverlapping_regions;
		if(v.size()==0)return rv;
		int start = getFirstNotSmallerV(from,nonoverlapping_regions,false);
		System.out.printf("look for %d got first after: %d all: %d \n",from,start,nonoverlapping_regions.size());
		// Walks left while the preceding segment ends after from, so a segment reaching into the
		// range is not skipped when the search lands past it.
		while(start>0 && v.get(start-1).getX2()>from){
			start--;
		}
		if(start>=0 && start <nonoverlapping_regions.size())
			System.out.println("got to start: "+nonoverlapping_regions.get(start));
		int end = getFirstNotSmallerV(to,nonoverlapping_regions,false);
		System.out.printf("look for %d got first after: %d \n",to,end);
		if(end>=0 && end <nonoverlapping_regions.size())
			System.out.println("got to start: "+nonoverlapping_regions.get(end));
		// The i<v.size() bound is needed because the search returns v.size() when to lies past the
		// last segment.
		for(int i=start;i<=end && i<v.size();i++){
			Region1D<HashSet> r=v.get(i);
			if(r.getX2()>from && r.getX1()<to){
				rv.addAll(r.getObject());
			}
		}
		return rv;
	}


	public HashSet<Region1D> getMatching(int x){
		return getMatching(x,false);
	}
	public static int getFirstNotSmaller(int x,Vector<Region1D> v){
		return getFirstNotSmaller( x,v,false);
	}
	public static int getFirstNotSmaller(int x,Vector<Region1D> v,boolean debug){
		return getFirstNotSmallerV(x, v,debug);
	}
	// binary search: index of the region containing x, or the insertion point if none does
	public static int getFirstNotSmallerV(int x,Vector iv, boolean debug){
		int lower = 0;
		Vector<Region1D> v=iv;
		int upper = v.size()-1;
		int c=0;
		int mi=-1;
		while(mi<0){
			if(lower>upper){
				if(debug)System.out.printf("\tlower>upper, break\n");
				return lower;
			}
			c++;
			// Guard: a search needing more probes than there are elements throws instead of
			// looping on.
			if(c>v.size())throw new RuntimeException("ERROR");
			int middle = (int)(0.5*(lower+upper));
			Region1D r = v.get(middle);
			if(debug)System.out.printf("\t x: %d binsearch next:  l: %d u: %d m: %d r: %s\n",x,lower,upper,middle,r);
			if(r.contains(x)){
				if(debug)	System.out.printf("\t found! got "+v.get(middle).getObject()+" regions\n");
				mi=middle;
				break;
			}
			// Example with segments 0-10, 10-20, 30-40 and x=25: middle 1 starts before 25 so
			// lower=2; middle 2 starts after 25 so upper=1; lower>upper returns 2, the first
			// segment starting after x.
			if(r.getX1()>x){
				upper=middle-1;
			}else{
				lower=middle+1;
			}
		}
		if(mi<0)return -1;
		return mi;
	}

	public int getFirstNotSmaller(int x,boolean debug){
		return getFirstNotSmallerV( x,nonoverlapping_regions,debug);
	}


	/**
	 * Does not compile. Starts at the segment containing x or the first after it and walks right
	 * until a segment starts after y, returning each original region once, in order of first
	 * appearance; visited drops regions that span several segments.
	 */
	public Vector<Region1D> getAllOverlapping(int x,int y, boolean verbose){
		Vector<Region1D<HashSet>> v = nonoverlapping_regions;
		Vector<Region1D> rv = new Vector<Region1D>();
		HashSet<Region1D> visited = new HashSet<Region1D>();
		int first = getFirstNotSmaller(x,verbose);
		if(verbose && first<v.size()){
			if(first<=0){
				System.out.printf("request: %d is smaller then first %d-%d\n",x,v.get(0).getX1(),v.get(0).getX2());
			}else{
				System.out.printf("request: %d: before: %d-%d first not smaller: %d-%d\n",x,v.get(first-1).getX1(),v.get(first-1).getX2(),v.get(first).getX1(),v.get(first).getX2());
			}
		}
		first = Math.max(0,first);
		for(int i=first;i<v.size();i++){
			Region1D<HashSet> r = v.get(i);
			if(r.getX1()>y)break;
			for(Object o:r.getObject()){
				Region1D subr = (Region1D)o;
				if(visited.contains(subr))continue;
				if(verbose)System.out.printf("found overlap to %d-%d : %d-%d: %s\n",x,y,subr.getX1(),subr.getX2(),""+subr.getObject());

				visited.add(subr);
				rv.add(subr);
			}
		}
		return rv;
	}

	/**
	 * Does not compile. Returns null when no segment contains x.
	 */
	public HashSet<Region1D> getMatching(int x,boolean debug){
		if(debug)
			System.out.printf("start search for %d v: %d\n",x,nonoverlapping_regions.size());
		int mi = getFirstNotSmaller(x,debug);
		// The search can return an insertion point, including the vector size when x lies past
		// every segment, so bounds and containment are rechecked.
		if(mi<0 || mi>=nonoverlapping_regions.size() || !nonoverlapping_regions.get(mi).contains(x)){
			return null;
		}
		return nonoverlapping_regions.get(mi).getObject();
	}


	/**
	 * Adds into the caller's set, so results of several ranges can be accumulated; compile() runs
	 * first so the lookup sees every added region.
	 */
	public void getMatchedRegions(int x1,int x2,HashSet<Region1D> matching_regions){
		compile();
		if(regions.size()==0)return;
		matching_regions.addAll(getOverlapping(x1,x2));
	}
	public HashSet<Region1D> getMatchedRegions(int x){
		return getMatchedRegions(x,false);
	}


	/**
	 * Compiles, then returns the set of regions covering x, or null if none.
	 */
	public HashSet<Region1D> getMatchedRegions(int x,boolean debug){
		compile();
		return getMatching(x,debug);
	}

	/**
	 * Randomized check that compares lookup results with a linear scan and times both.
	 */
	static class Test{
		int num_regions;
		int length=0;
		int num_tests=0;
		RegionMapper rm = new RegionMapper();
		Vector<Region1D> rlist = new Vector<Region1D>();
		long d1=0;
		long d2=0;
		HashSet<Region1D> naive_res=new HashSet<Region1D>();
		HashSet<Region1D> bs_res =new HashSet<Region1D>();
		public Test(int nr,int length, int nt){
			System.out.printf("test with %d regions l: %d nt: %d\n",nr,length,nt);
			num_regions=nr;
			this.length=length;
			num_tests=nt;
			// Starts lie in [0, length-10) and each length is clamped to 10..10000; e.g. length
			// 1000 and start 500 give maxl 499 and a region length between 10 and 498.
			int maxstart=length-10;
			for(int i=0;i<num_regions;i++){
				int start=(int)(Math.random()*maxstart);
				int maxl = length-start-1;
				int rlength=Math.min(10000,Math.max(10,(int)(Math.random()*maxl)));
				// The Test instance itself is every region's object; only bounds matter for the
				// comparison.
				Region1D<Test> rd = new Region1D<Test>(start,start+rlength,this);
				rm.addRegion(rd);
				rlist.add(rd);
			}
		}

		public void naive(int x){
			naive_res.clear();
			for (Region1D r:rlist){
				if(!r.contains(x))continue;
				naive_res.add(r);
			}
		}

		/**
		 * Passes when both sides are empty (lookup returned null) or have the same size; on
		 * mismatch the lookup reruns with debug output and each region missing from one side is
		 * printed.
		 */
		public boolean check(int x){
			HashSet<Region1D> all = new HashSet<Region1D>();
			if(naive_res.size()==0 && bs_res==null)
				return true;

			if(bs_res==null)bs_res = new HashSet<Region1D>();
			all.addAll(naive_res);
			// all is a copy of naive_res, so this compares sizes only; members are compared just
			// on failure.
			if(all.size()==bs_res.size() && all.size()==naive_res.size())return true;
			System.err.println("error at test: "+x+" naive: "+naive_res.size() +" bs size: "+bs_res.size());

			bs_res = rm.getMatchedRegions(x,true);

			for(Region1D r:all){
				if(naive_res.contains(r) && bs_res.contains(r))continue;
				System.err.println(r+" found in naive: "+naive_res.contains(r) + " in bs: "+bs_res.contains(r));
			}
			return false;
		}

		public void test(){
			int num_pos=0;
			int num_neg=0;
			//make sure we include compile time
			long s=new Date().getTime();
			rm.compile();
			long e=new Date().getTime();
			// Compile time is kept apart and added to the lookup total in the parenthesised
			// figure.
			long comptime=e-s;
			System.out.printf("compile took: %2.3f s\n",(e-s)/1000.);
			for(int i=0;i<num_tests;i++){
				int testp = (int)(Math.random()*length);
				s =new Date().getTime();
				naive(testp);
				e= new Date().getTime();
				d1+=(e-s);
				s =new Date().getTime();
				try{
				bs_res = rm.getMatchedRegions(testp,false);
				}catch(Exception ex){
					bs_res = rm.getMatchedRegions(testp,true);
				}
				e= new Date().getTime();
				d2+=(e-s);
				if(!check(testp))throw new RuntimeException("error in test: "+(i+1)+"/"+num_tests+"!");
				if(bs_res==null)num_neg++;else num_pos++;
				if(((i+1)%100)==0){
					System.err.printf("test: %d/%d passed...\n",i+1,num_tests);
					System.out.printf("%d pos tests, %d neg tests runtime naive: %2.3f ms bs: %2.3f ms (%2.3f)\n",num_pos,num_neg,d1/1000.,d2/1000.,(d2+comptime)/1000.);
				}
			}
			System.out.printf("%d pos tests, %d neg tests runtime naive: %2.3f ms bs: %2.3f ms (%2.3f)\n",num_pos,num_neg,d1/1000.,d2/1000.,(d2+comptime)/1000.);

		}
	}

	/**
	 * Flags -nr, -l and -tests set region count, coordinate range and probe count (defaults 100,
	 * 1000, 100); each flag consumes the next argument and other arguments are ignored.
	 */
	public static void main(String[] args){
		int nr=100;
		int length=1000;
		int num_tests=100;
		for(int i=0;i<args.length;i++){
			if(args[i].equals("-nr")){
				nr=Integer.parseInt(args[++i]);
				continue;
			}
			if(args[i].equals("-l")){
				length=Integer.parseInt(args[++i]);
				continue;
			}
			if(args[i].equals("-tests")){
				num_tests=Integer.parseInt(args[++i]);
				continue;
			}
		}
		Test tr = new Test(nr,length,num_tests);
		tr.test();
	}

}
