/*
 * Stores one record as two parallel arrays, where values[i] belongs to keys[i]. The models fill
 * the public arrays directly, while the constructors and makeDataRow copy them from lists. Lookups
 * scan the keys in a line, and addData grows both arrays by one slot through copying.
 */
package com.zalralor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class DataRow implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String TAG = DataRow.class.getName();

	public String[] keys, values;
	
	public DataRow() {}
	
	/**
	 * k and v are expected to have the same length, since position i in each list becomes one
	 * pair.
	 */
	public DataRow(ArrayList<String> k, ArrayList<String> v) {
		this.keys = new String[k.size()];
		this.values = new String[v.size()];
		
		int counter = 0;
		for (String s : k) {
			this.keys[counter] = s;
			counter++;
		}
		counter = 0;
		for (String s : v) {
			this.values[counter] = s;
			counter++;
		}
	}
	
	/**
	 * When getIndex returns -1, indexing values throws and the catch turns that into null. An
	 * unset keys array also ends in null.
	 */
	public String getValue(String key) {
		String value = null;
		try{
			value = this.values[this.getIndex(key)];
		} catch (Exception e) {
			// trying to get a key that doesn't exist
			value = null;
		}
		return value;
	}
	
	/**
	 * The loop never breaks, so with duplicate keys the last match wins. For example, keys {a, b,
	 * a} with key "a" gives 2. Null entries are skipped.
	 */
	public int getIndex(String key) {
		int index = -1, counter = 0;
		for (String k : this.keys) {
			if(k != null) {
				if(k.equals(key)) {
					index = counter;
				}
			}
			counter++;
		}
		return index;
	}
	
	public String[] getKeys() {
		return keys;
	}
	
	public String[] getValues() {
		return values;
	}
	@Override
	public String toString() {
		String s = "";
		for(int i = 0; i < this.keys.length; i++) {
			// Each pair is rendered as "key:value ; ". For example, id 5 and title X give "id:5 ;
			// title:X ; ".
			s += keys[i] + ":" + values[i] + " ; ";
		}
		return s;
	}
	
	public ArrayList<String> getArrayListValues() {
		ArrayList<String> result = new ArrayList<String>();
		for(String s: values) {
			result.add(s);
		}
		return result;
	}
	
	public ArrayList<String> getArrayListKeys() {
		ArrayList<String> result = new ArrayList<String>();
		for(String s: keys) {
			result.add(s);
		}
		return result;
	}
	public Hashtable<String, String> getAsHashTable() {
		Hashtable<String, String> result = new Hashtable<String, String>();
		int index = 0;
		ArrayList<String> lkeys = this.getArrayListKeys();
		ArrayList<String> lvalues = this.getArrayListValues();
		for(String k : lkeys) {
			// Pairs with a null value are left out because Hashtable does not accept null values.
			if (lvalues.get(index) != null) {
				result.put(k, lvalues.get(index));
			}
			index++;
		}
		return result;
	}
	
	public void makeDataRow(ArrayList<String> lkeys, ArrayList<String> lvalues) {
		// Any exception, such as lvalues being shorter than lkeys, is swallowed, and the slots not
		// yet copied stay null.
		try{
			this.keys = new String[lkeys.size()];
			this.values = new String[lvalues.size()];
			for(int i=0; i < lkeys.size(); i++) {
				this.keys[i] = lkeys.get(i);
				this.values[i] = lvalues.get(i);
			}
		} catch (Exception e) {	
			
		}
	}
	public void replaceAll(DataRow df) {
		// Pairs are copied by index, so this row's arrays must be at least as long as df's.
		for(int i = 0; i < df.keys.length; i++) {
			this.keys[i] = df.keys[i];
			this.values[i] = df.values[i];
		}
	}
	
	// used for replacing a value already held in a data set
	public void replaceData(String key, String  value) {
		// Every matching key is updated. If no key matches, nothing is added and the row is
		// unchanged.
		for(int i=0;i < this.keys.length;i++){
			if(key.equals(this.keys[i])){
				this.values[i] = value;
			}
		}
		
		
	}
	
	// used for adding a key/value combination to a data set
	public void addData(String key, String  value) {
		String keys_[], values_[];
		
		// For example, three pairs become four-slot arrays with the new pair at index 3. A
		// duplicate key is accepted, and getIndex then finds the new one because the last match
		// wins.
		keys_= new String[this.keys.length + 1];
		values_ = new String[this.values.length + 1];
		
		System.arraycopy( this.keys, 0, keys_, 0, this.keys.length );
		System.arraycopy( this.values, 0, values_, 0, this.values.length );
		
		keys_[keys_.length - 1] = key;
		values_[values_.length - 1] = value;
		
		this.keys = new String[keys_.length];
		this.values = new String[values_.length];
		
		System.arraycopy(keys_, 0, this.keys, 0, keys_.length);
		System.arraycopy(values_, 0, this.values, 0, values_.length);
	}
}
