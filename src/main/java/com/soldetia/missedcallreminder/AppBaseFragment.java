package com.soldetia.missedcallreminder;

import android.content.ContentValues;
import android.support.v4.app.Fragment;

import com.soldetia.interfaces.IFragmentDBOperations;

/**
 * Defines AppBaseFragment (inherited from Fragment) and declares all the related methods for an application specific fragment
 */
public abstract class
        AppBaseFragment extends Fragment {

    /**
     * Fragments shown by the activity take table operations and search through this common base.
     */
    public abstract void SetDBOperationCallBack(IFragmentDBOperations ifragmentdboperation);

    public abstract void Insert(String TableName, String NullColumn, ContentValues cv);

    public abstract void Delete(String TableName, String WherClause, String[] WhereArgs);

    public abstract void Update(String TableName, ContentValues cv, String WherClause, String[] WhereArgs);

    public abstract void refresh();

    public abstract void StartSearch(String string);
}
