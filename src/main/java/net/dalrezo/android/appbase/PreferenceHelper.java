/*
 * Wraps the default SharedPreferences of the owner's context with an in-memory snapshot of all
 * values and one shared, lazily made editor. setDefaultValues refreshes the snapshot, lets the
 * owner call setDefaultString and setDefaultBoolean, then commits every default in one batch. The
 * getters read only the snapshot, which changes only through updateCurValues or the setDefault
 * methods, so values written with the put methods are not returned by the getters until the next
 * refresh.
 */
package net.dalrezo.android.appbase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

final public class PreferenceHelper
{
	private AppInfoBase owner_;
	private SharedPreferences sharedPreferences_;
	/**
	 * Created on first write and dropped after commit, so later writes start a fresh editor.
	 */
	private SharedPreferences.Editor edit_;
	private Map<String, Object> curValues_ = new HashMap<String, Object>();
	
	public PreferenceHelper(AppInfoBase owner)
	{
		owner_ = owner;
	}
	
	public SharedPreferences getSharedPreferences()
	{
		if(sharedPreferences_ == null)
		{
			sharedPreferences_ = PreferenceManager.getDefaultSharedPreferences(owner_.getContext());
		}
		return sharedPreferences_;
	}
	
	protected void updateCurValues()
	{
		curValues_.clear();
		curValues_.putAll(getSharedPreferences().getAll());
	}
	
	public void setDefaultValues()
	{
		updateCurValues();
		try
		{
			owner_.setDefaultValues();
		}
		finally
		{
			// The finally block commits whatever defaults were written, even if the owner throws
			// partway.
			commitEditor();
		}
	}
	
	public SharedPreferences.Editor getEditor()
	{
		if(edit_ == null)
		{
			edit_ = getSharedPreferences().edit();
		}
		return edit_;
	}
	
	public void commitEditor()
	{
		if(edit_ != null)
		{
			edit_.commit();
			edit_ = null;
		}
	}
	
	public final void setDefaultString(String key, String defValue)
	{
		// Writes the default only when the key is missing or holds another type. A key stored as
		// Boolean true, for example, gets replaced by the string default.
		if(!(curValues_.containsKey(key) && (curValues_.get(key) instanceof String)))
		{
			getEditor().putString(key, defValue);
			curValues_.put(key, defValue);
		}
	}
	
	public final void setDefaultBoolean(String key, boolean defValue)
	{
		if(!(curValues_.containsKey(key) && (curValues_.get(key) instanceof Boolean)))
		{
			getEditor().putBoolean(key, defValue);
			curValues_.put(key, defValue);
		}
	}

	public void resetAll() {
		// Clears and commits first, so setDefaultValues loads an empty snapshot and writes every
		// default again.
		getEditor().clear();
		commitEditor();
		setDefaultValues();
	}

	public final boolean getBoolean(String key, boolean defVal) {
		return (curValues_.containsKey(key) && (curValues_.get(key) instanceof Boolean)) ? 
				(Boolean)curValues_.get(key) : defVal;
	}
	public final String getString(String key, String defVal) {
		return (curValues_.containsKey(key) && (curValues_.get(key) instanceof String)) ? 
				(String)curValues_.get(key) : defVal;
	}
	public final int getStringAsInt(String key, int defVal) {
		try { 
			// Numbers are stored as strings. A missing key parses the default's own text, and
			// unparsable text such as "abc" returns defVal.
			return Integer.parseInt(this.getString(key, Integer.toString(defVal)));
		} catch(NumberFormatException ex) {
			return defVal;
		}
	}
	public final double getStringAsDouble(String key, double defVal) {
		try { 
			return Double.parseDouble(this.getString(key, Double.toString(defVal)));
		} catch(NumberFormatException ex) {
			return defVal;
		}
	}
	
	public void putStringAndCommit(String key, String val) {
		this.getEditor().putString(key, val);
		this.commitEditor();
	}
	
	public void putBooleanAndCommit(String key, boolean val) {
		this.getEditor().putBoolean(key, val);
		this.commitEditor();
	}
}
