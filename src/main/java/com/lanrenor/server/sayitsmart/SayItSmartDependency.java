package com.lanrenor.server.sayitsmart;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SayItSmartDependency class is used by SayItSmartBase to
 * describe the relationships between parents
 * &amp; children, such as input formats and their output
 * formats, or output formats and their filesets.
 *
 * @see SayItSmartDisplay
 * @see SayItSmartBase
 *
 */
public class SayItSmartDependency
{
	/**
	 * Maps and sets start at capacity 1 and grow as entries are added.
	 */
	private static final int INITIAL_CAPACITY = 1;

	/**
	 * Keys are parent names and values are LinkedHashSets of child names. Child order follows
	 * insertion and duplicates are dropped, while parent order follows HashMap and is unspecified.
	 */
	private Map parents = new HashMap(INITIAL_CAPACITY);

	/**
	 * Creates an empty dependency object.
	 */
	public SayItSmartDependency()
	{
	}

	/**
	 * Creates a dependency object with a single
	 * parent and its children.
	 *
	 * @param parentName The single parent to make
	 * for this dependency.
	 * @param childrenNames The children of the
	 * parent named by the parentName.
	 *
	 * @see #addParent(String, String[])
	 *
	 */
	public SayItSmartDependency(String parentName, String[] childrenNames)
	throws SayItSmartException
	{
		this.init(parentName, childrenNames);
	}

	/**
	 * Creates a dependency object with a single
	 * parent that has only one child.
	 *
	 * @see #SayItSmartDependency(String, String[])
	 *
	 */
	public SayItSmartDependency(String parentName, String childName)
	throws SayItSmartException
	{
		this.init(parentName, childName);
	}

	/**
	 * Creates a new parent instance of a dependency
	 * object with a single child.
	 *
	 * @param parentName The single parent to make
	 * for this dependency.
	 * @param childName The single child for the
	 * parent currently being defined.
	 *
	 * @see #SayItSmartDependency(String, String)
	 *
	 */
	private void init(String parentName, String childName)
	throws SayItSmartException
	{
		this.addParent(parentName, childName);
	}

	/**
	 * Creates a new parent instance of a dependency
	 * object with its set of children.
	 *
	 * @param parentName The single parent to make
	 * for this dependency.
	 * @param childrenNames The set of children for the
	 * parent currently being defined.
	 *
	 * @see #SayItSmartDependency(String, String[])
	 *
	 */
	private void init(String parentName, String[] childrenNames)
	throws SayItSmartException
	{
		this.addParent(parentName, childrenNames);
	}


	/**
	 * Adds a new parent to this dependency instance.
	 * If a parent with this name already exists, its
	 * children are replaced by the new child.
	 *
	 * @param parentName The name of the new parent.
	 * @param newChild The new child for the parent
	 * named by parentName.
	 *
	 * @throws SayItSmartException - If the parentName
	 * or the child name is null or an empty string.
	 *
	 * @see #addParent(String, String[])
	 *
	 */
	public void addParent(String parentName, String newChild)
	throws SayItSmartException
	{
		this.checkNames(parentName, newChild);
		// A fresh set is stored with put, so any children already under this parent are replaced,
		// not merged.
		this.addChild(parentName, newChild, new LinkedHashSet(1));
	}

	/**
	 * Adds a new parent to this dependency instance.
	 * If a parent with this name already exists, its
	 * children are replaced by the new children.
	 *
	 * @param parentName The name of the new parent.
	 * @param newChildren The list of children for the parent
	 * named by parentName.
	 *
	 * @throws SayItSmartException - If the parentName or
	 * any of the children within newChildren are null or empty strings.
	 *
	 * @see #addParent(String, String)
	 *
	 */
	public void addParent(String parentName, String[] newChildren)
	throws SayItSmartException
	{
		this.checkNames(parentName, newChildren);
		// This also starts from a fresh set, so it replaces the children; use addChildren to
		// extend them.
		this.addChildren(parentName, newChildren, new LinkedHashSet(1));
	}

	/**
	 * Adds a child to the parent named by parentName
	 * in this instance of dependency.  If the parent
	 * does not exist yet, it is created.
	 *
	 * @param parentName The dependency parent whose set of children should be expanded.
	 * @param newChild The new child that belongs to the parent.
	 *
	 * @return true if the new child wasn't in the parent's
	 * list already and it is now added.  False if
	 * the child already existed in the parent.
	 *
	 * @throws SayItSmartException - If the parentName is
	 * null or an empty string or if the child name is null
	 * or an empty string.
	 *
	 */
	public boolean addChild(String parentName, String newChild)
	throws SayItSmartException
	{
		this.checkNames(parentName, newChild);

		LinkedHashSet childrenList = null;

		// Extends the existing set in place; put stores the same set again, or the new one for a
		// new parent.
		if (this.parents.containsKey(parentName))
		{
			childrenList = (LinkedHashSet)this.parents.get(parentName);
		}
		else
		{
			childrenList = new LinkedHashSet(INITIAL_CAPACITY);
		}

		// Returns false for a duplicate child, and the set is left unchanged.
		boolean toReturn = childrenList.add(newChild);
		this.parents.put(parentName, childrenList);

		return toReturn;
	}

	/**
	 * Adds children to the parent named by parentName
	 * in this instance of dependency.  If the parent
	 * does not exist yet, it is created.
	 *
	 * @param parentName The dependency parent whose set of children should be expanded.
	 * @param newChildren The new children that belong to the parent.
	 *
	 * @throws SayItSmartException - If the parentName is
	 * null or an empty string or if the child names are
	 * null, empty, or contain null or empty strings.
	 *
	 */
	public void addChildren(String parentName, String[] newChildren)
	throws SayItSmartException
	{
		this.checkNames(parentName, newChildren);

		if (this.parents.containsKey(parentName))
		{
			// Duplicate children are ignored without any signal.
			this.addChildren(parentName, newChildren, (LinkedHashSet)this.parents.get(parentName));
		}
		else
		{
			this.addChildren(parentName, newChildren, new LinkedHashSet(1));
		}
	}

	/**
	 * Gets the list of currently mapped parent's for this
	 * instance of SayItSmartDependency.
	 *
	 * @return The list of all of this dependency instance's
	 * parents in a String array.  This will
	 * be null if there are no parents.
	 *
	 */
	public String[] getParents()
	{
		// Returns null rather than an empty array; validateArguments treats null as "no formats
		// defined".
		if (this.parents.isEmpty()) return null;

		String[] toReturn = new String[this.parents.size()];
		Iterator it = this.parents.keySet().iterator();
		int i = 0;

		while (it.hasNext())
		{
			toReturn[i] = (String)it.next();
			i++;
		}

		return toReturn;
	}

	/**
	 * This is the same as getParents()
	 * except only the number of parents is returned
	 * instead of their names.
	 *
	 * @return The number of parents.
	 *
	 * @see #getParents()
	 *
	 */
	public int getNumberParents()
	{
		return this.parents.size();
	}

	/**
	 * @param parent The parent in this dependency
	 * whose existence is being tested for.
	 *
	 * @return True if the parent parameter's
	 * name matches an existing parent in this
	 * dependency.
	 *
	 */
	public boolean parentExists(String parent)
	{
		return this.parents.containsKey(parent);
	}

	/**
	 * @param parentName The parent whose list of
	 * children in SayItSmartDependency is needed.
	 *
	 * @return The list of all the children that
	 * parentName is a parent of.
	 * This is null if parentName isn't a
	 * parent in this dependency or if the
	 * parent exists, but doesn't have any
	 * children.
	 *
	 */
	public String[] getChildren(String parentName)
	{
		// Returns null for an unknown parent. Public methods never leave a parent with an empty
		// set, so the size check below only guards that case.
		if (this.parents.isEmpty()) return null;
		if (!this.parents.containsKey(parentName)) return null;

		Set childrenList = (LinkedHashSet)this.parents.get(parentName);
		int size = childrenList.size();

		if (size == 0) return null;

		String[] toReturn = new String[size];
		Iterator it = childrenList.iterator();
		int i = 0;

		while (it.hasNext())
		{
			toReturn[i] = (String)it.next();
			i++;
		}

		return toReturn;
	}

	/**
	 * Determines whether a certain child belongs
	 * to a certain parent within dependency.
	 *
	 * @param parentName The parent
	 * to the test the child against.
	 * @param childName The parent's
	 * child to check for in the parent's
	 * list of children.
	 *
	 * @return True if the childName is in the
	 * parent's list of children.
	 *
	 * @throws SayItSmartException If either name is null or
	 * an empty string, or if the given parent
	 * name doesn't exist in the current instance of
	 * SayItSmartDependency.
	 *
	 */
	public boolean childBelongsTo(String parentName, String childName)
	throws SayItSmartException
	{
		// Unlike parentExists, this throws for an unknown parent, and null or empty names throw
		// instead of returning false.
		this.checkNames(parentName, childName);

		if (!this.parents.containsKey(parentName))
		{
			throw new SayItSmartException("There is no parent defined here with the name of \""
										  + parentName + "\".");
		}

		Set childrenList = (LinkedHashSet)this.parents.get(parentName);

		return childrenList.contains(childName);
	}

	/**
	 * Verifies the the parentName and childName params
	 * are valid.  If they are not, then a SayItSmartException
	 * will be thrown.
	 *
	 * @param parentName The parent name to verify.
	 * @param childName The child name to verify.
	 *
	 * @throws SayItSmartException If parentName is null or
	 * an empty string or if childName is null or
	 * an empty string.
	 *
	 */
	private void checkNames(String parentName, String childName)
	throws SayItSmartException
	{
		// compareTo("") != 0 just means non-empty, so names made only of whitespace are accepted.
		if (!(parentName != null && parentName.compareTo("") != 0))
		{
			throw new SayItSmartException("The parent name cannot be null or an empty string.");
		}

		if (!(childName != null && childName.compareTo("") != 0))
		{
			throw new SayItSmartException("The child name cannot be null or empty.");
		}
	}

	/**
	 * Verifies the the parentName and childrenNames params
	 * are valid.  If they are not, then a SayItSmartException
	 * will be thrown.
	 *
	 * @param parentName The parent name to verify.
	 * @param childrenNames The children names to verify.
	 *
	 * @throws SayItSmartException If parentName is null or
	 * an empty string or if childrenNames is null,
	 * empty, or if it contains indexes
	 * that have null string values or empty strings.
	 *
	 */
	private void checkNames(String parentName, String[] childrenNames)
	throws SayItSmartException
	{
		if (!(parentName != null && parentName.compareTo("") != 0))
		{
			throw new SayItSmartException("The parent name cannot be null or an empty string.");
		}

		// Validation runs before any change, so a rejected array leaves the dependency untouched
		// even when some of its entries are valid.
		if (!(childrenNames != null && childrenNames.length != 0 && !this.containsAnyNullsOrEmptyStrings(childrenNames)))
		{
			throw new SayItSmartException("The children name array cannot be null, empty, or contain any null values.");
		}
	}

	/**
	 * Adds all of the passed in children to the current parent.
	 *
	 * @param parentName The parent name to add the children to.
	 * @param children The list of children to add.
	 * @param childrenList The set to add the children to.
	 *
	 * @see #addChildren(String, String[])
	 *
	 */
	private void addChildren(String parentName, String[] children, LinkedHashSet childrenList)
	throws SayItSmartException
	{
		// Children are added in array order, which becomes the order getChildren returns.
		for (int i=0; i<children.length; i++)
		{
			childrenList.add(children[i]);
		}

		this.parents.put(parentName, childrenList);
	}

	/**
	 * Adds the child to the current parent.
	 *
	 * @param parentName The parent name to add the child to.
	 * @param child The child to add.
	 * @param childrenList The set to add the child to.
	 *
	 * @see #addChild(String, String)
	 *
	 */
	private void addChild(String parentName, String child, LinkedHashSet childrenList)
	{
		childrenList.add(child);
		this.parents.put(parentName, childrenList);
	}

	/**
	 * @param array A String array to test against.
	 *
	 * @return True if any of the array indexes have
	 * a null reference or an empty string.  If there
	 * are no null or empty strings then false is returned.
	 *
	 */
	private boolean containsAnyNullsOrEmptyStrings(String[] array)
	{
		for (int i=0; i<array.length; i++)
		{
			if (array[i] == null || array[i].compareTo("") == 0)
			{
				return true;
			}
		}

		return false;
	}

}
