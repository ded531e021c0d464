package com.lanrenor.server.util;

import java.io.Serializable;

/** 
 * A bounded queue of objects.
 */
public interface BoundedQueue extends Serializable {

  /** Place item in the queue. 
   *  This method will throw an InterruptedException if the current thread
   *  is interrupted while waiting for space to become available.
   **/
  
  public void put(Object item) throws InterruptedException;

  /** Place item in the queue if it can be done without waiting.
   *  @param item _ the item. Should be non-null.
   *  @param msecs _ the number of milliseconds to wait; zero or negative
   *    means not to wait at all.
   *  @return true if successful.
   **/
  
  public boolean offer(Object item, long msecs) throws InterruptedException;

  /** Return and remove an item from the queue. 
   *  This method will throw an InterruptedException if the current thread
   *  is interrupted while waiting for an item to become available.
   **/
  
  public Object  take() throws InterruptedException;

  /** Return and remove an item from the queue if it can be done without waiting.
   *  @param msecs _ the number of milliseconds to wait. Zero or negative
   *    means not to wait at all.
   *  @return the item, or null if none became available.
   **/
  
  public Object  poll(long msecs) throws InterruptedException;

  /** Return but do not remove an item from the queue if it can be done
   *  without waiting.
   *  @return item _ the item. Returns null if empty.
   *  (Since null elements are not allowed to be inserted,
   *  this convention unambiguously indicates emptiness.)
   **/
  
  public Object  peek();

  /** return maximum number of elements this queue can accept without blocking */
  
  public int capacity();

  /** Return the current, single-snapshot number of elements in the queue */
  
  public int size();
}
