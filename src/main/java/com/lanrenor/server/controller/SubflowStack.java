package com.lanrenor.server.controller;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The Lanrenor Call Flow is stored as a gigantic tree.  However, subflows allow 
 * a user to move into and out of logical subsets of the tree.  
 * The most natural way to handle this is to use a stack-based implementation for 
 * storing the current position in the tree.
 */
public class SubflowStack<F> implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_STACK_DEPTH = 20;
	/**
	 * Number of entries and also the index of the next free slot. frames[0] to frames[size - 1]
	 * hold the entries.
	 */
	private int size = 0;
	private Object[] frames = new Object[DEFAULT_STACK_DEPTH];

	/**
	 * Pushes the object onto the top of the stack.  If the stack is full, 
	 * its capacity is doubled first.
	 *
	 * @param frame to push onto the top of the stack
	 */
	public void push(F frame) {
		// Capacity doubles when full (20, then 40, then 80) and never shrinks.
		if (size == frames.length) {
			ensureCapacity();
		}
		// A null frame can be pushed. Popping it returns null, the same value as an empty stack.
		frames[size++] = frame;						
	}

	/**
	 * Pops the top object off the stack;
	 *
	 * @return the top element of the stack or <code>null</code> if the stack is empty.
	 */
	public F pop() {
		if (size == 0) {
			return null;
		}	
		@SuppressWarnings("unchecked")
		F frame = (F) frames[--size];
		// Clears the slot so the popped frame is no longer referenced by the array.
		frames[size] = null;
		return frame;	
	}

	private void ensureCapacity() {
		int newSize = frames.length * 2;
		frames = Arrays.copyOf(frames, newSize);
	}

	/**
	 * Gets the next stack frame from the stack so that it can be examined
	 * without removing it.
	 * 
	 * @return The next stack frame from the top to see what is on the 
	 * stack without removing it.
	 */
	public F getNextStackFrame() {
		// Returns the same top entry as getCurrentStackFrame.
		if (size == 0) {
			return null;
		}
		@SuppressWarnings("unchecked")
		F object = (F) frames[size - 1];
		return object;
	}


	/**
	 * Gets the current stack frame from the stack without removing it.
	 * 
	 * @return The current stack frame from the top without removing it from
	 * the stack.
	 */
	public F getCurrentStackFrame() {
		if (size == 0) {
			return null;
		}
		@SuppressWarnings("unchecked")
		F object = (F) frames[size - 1];
		return object;
	}

}
