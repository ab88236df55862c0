/*
 * Groups items by a key and keeps one interval tree per key, so interval queries only see items
 * that share the queried key. A key's tree is created on the first add for that key, copied from
 * factory so it shares factory's start and end getters. Queries on a key with no tree return the
 * shared empty vector.
 */
package lmu.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;

public class KeyedIntervalForest<A,B> {

	
	Function<A,B> key_getter;
	LIntervalTree<A> factory;
	/**
	 * factory is never filled; it only serves as the template for newInstance(), both for per-key
	 * trees and for copies of the forest.
	 */
	HashMap<B,LIntervalTree<A>> forest=new HashMap();
	
	public KeyedIntervalForest(Function<A,B> key_getter, Function<A,Integer> start_getter, Function<A,Integer> end_getter) {
		this.key_getter = key_getter;
		this.factory = new LIntervalTree(start_getter, end_getter);
	}
	public KeyedIntervalForest<A,B> newInstance() {
		return new KeyedIntervalForest(key_getter, factory.start_getter, factory.end_getter);
	}
	
	public void clear() {
		forest.clear();
	}
	
	public void add(A a) {
		LIntervalTree<A> tree;
		B key=null;
		// Computes the key once and reuses it for both the lookup and the put.
		if (null==(tree= forest.get(key= key_getter.apply(a)))) {
			forest.put(key, tree = factory.newInstance());
		}
		tree.add(a);
	}
	
	
	public LIntervalTree<A> getTree(B key){
		return forest.get(key);
	}
	
	/**
	 * The same instance is returned for every miss, so callers must not modify it.
	 */
	Vector<A> empty = new Vector();
	public Vector<A> getIntersecting(A a){
		LIntervalTree<A> tree = forest.get(key_getter.apply(a));
		return tree==null ? empty : tree.getIntersecting(a);
	} 
	public Vector<A> getIntersecting(B key, int start, int stop){
		LIntervalTree<A> tree = forest.get(key);
		return tree==null ? empty : tree.getIntersecting(start, stop);
	}
	public Vector<A> getAround(B key, int start, int stop){
		LIntervalTree<A> tree = forest.get(key);
		return tree==null ? empty : tree.getAround(start, stop);
	}
	
	public Set<B> getKeys(){
		return forest.keySet();
	}
	/**
	 * Gathers the items from every tree into a set, so items that are equal appear once.
	 */
	public HashSet<A> getEntries() {
		HashSet<A> rv = new HashSet<A>();
		for (LIntervalTree<A> l : forest.values()) {
			rv.addAll(ObjectGetter.map(l.tree.iterator(), _k->_k.getA()));
		}
		return rv;
	}
	public Iterator<A> getEntries(B key){
		LIntervalTree<A> l;		
		if (null==(l=getTree(key))) return empty.iterator();
		return ObjectGetter.map(l.tree.iterator(), _k->_k.getA()).iterator();
	}
}
