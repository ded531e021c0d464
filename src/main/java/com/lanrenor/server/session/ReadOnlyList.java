package com.lanrenor.server.session;

import java.util.List;

/**
 * ReadOnlyList is a read-only view over one of the history lists of a call
 * (the elements visited and their exit states).
 */
public class ReadOnlyList
{

	private List mList;

	/** Creates a new ReadOnlyList over the specified list
	 * @param aList
	 */
	public ReadOnlyList( List aList )
	{
		mList = aList;
	}

	/**
	 * Returns the entry at the given 0-based index, or <code>null</code> if the
	 * index is outside the list.
	 *
	 * @param index
	 * @return
	 */
	public Object get( int index )
	{
		if ( index < 0 || index >= mList.size() )
		{
			return null;
		}
		return mList.get( index );
	}

	/**
	 * Returns the number of entries in the list.
	 *
	 * @return
	 */
	public int size()
	{
		return mList.size();
	}
}
