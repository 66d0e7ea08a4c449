/*
 * Callback contract for passing a table insert, delete or update upward, each tagged with the int
 * id of the fragment issuing it.
 */
package com.soldetia.interfaces;

import android.content.ContentValues;

public interface IFragmentDBOperations {
	
	public void Insert(String TableName, String nullcolumn, ContentValues cv, int fragmentid);

	public void Delete(String TableName, String WherClause, String[] WhereArgs, int fragmentid);

	public void Update(String TableName, ContentValues cv, String WherClause, String[] WhereArgs, int fragmentid);
}
