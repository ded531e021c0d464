package com.lanrenor.server.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The SubflowFrame is used to allow an enclosing Subflow's element name and 
 * location to be maintained in the controller data.  The last element in the 
 * enclosing subflow that called into a nested subflow is stored along with the 
 * nested subflow's name.  When navigation sequence returns to the enclosing subflow, 
 * this data can be used to continue processing the tree.  It also allows a 
 * separate stack of ElementFrame objects, so if an event handler is in play, 
 * processing can return to the enclosing subflow correctly.
 */
public class SubflowFrame implements Serializable {

	/**
	 * Serializing a frame also serializes every ElementFrame in elementStack.
	 */
	private static final long serialVersionUID = 1L;
	private String nextElement;
   private String subflowName;
   private String elementName; 
   private ArrayList<ElementFrame> elementStack;
   
   /**
    * Constructor for the SubflowFrame.
    * 
    * @param subflowName the name of the subflow
    * @param elementName the name of the element in the current subflow
    * @param nextElement the name of the next element
    */
   public SubflowFrame(String subflowName, String elementName, String nextElement) {
      this.subflowName = subflowName;
      this.elementName = elementName;
      this.nextElement = nextElement;
      // A new frame starts with an empty element stack.
      elementStack = new ArrayList<ElementFrame>();
   }		
   
   /**
    * Gets the next element.
    * 
    * @return the name of the element in the current subflow that will be used when the
    * subflow is returned to.
    */
   public String getNextElement() {
      return nextElement;
   }
   
   /**
    * Gets the subflow name.
    * 
    * @return the name of the subflow
    */
   public String getSubflowName() {
      return subflowName;
   }
   
   /**
    * Gets the element name.
    * 
    * @return the name of the element which invoked the nested subflow
    */
   public String getElementName() {
      return elementName;
   }
   
   /**
    * Adds an ElementFrame object (for logging purposes) onto a stack that holds
    * ElementFrame objects for this SubflowFrame.
    * 
    * @param eventType the event causing the need to push the frame onto the stack.
    * @param elem - the element name which the exception occurred in within the nested subflow.
    */
   public void addElement(int eventType, String elem) {
      // Each ElementFrame records this frame's subflowName. New frames go at the end, so the
      // iterator yields the oldest first.
      elementStack.add(new ElementFrame(subflowName, eventType, elem));
   }
   
   /**
    * Clears out the elements.
    */
   public void clearElements() {
      // The subflow, element and next-element names are kept.
      elementStack.clear();
   }
   
   /**
    * Gets the Iterator for the ElementFrames of a particular SubflowFrame.
    * 
    * @return the iterator for the stack of ElementFrames of the SubflowFrame
    */
   public Iterator<ElementFrame> getElementIterator() {
      // Iterates the live list. Calling addElement or clearElements during iteration makes the
      // iterator throw ConcurrentModificationException.
      return elementStack.iterator();
   }
}
