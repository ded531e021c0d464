package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;

/**
 * Class that allows the iterative building of an expression to be used as
 * a condition in an if statement. These expressions are constructed by
 * combining the previous expression with the new one using ANDs and ORs
 * to give the effect of using parentheses.
 * To use this class, first construct it using either of the two constructors.
 * If there is more than one expression, you must use the appropriate add method
 * for each additional expression. The expressions are combined in the order in
 * which they are added.
 * Once constructed and populated, the condition can be fetched using getCondition.
 * The condition returned will have the following format:
 * <pre>
 *                  (expr1 || expr2)
 *                 ((expr1 && expr2) || expr3)
 *        ((((expr1 && expr2) || expr3) && expr4) || expr5)
 * </pre>
 * Each new expression added enables the previous condition text to be enclosed
 * in parentheses so that it is treated as a single expression.
 * <p>
 * An expression is built by combining the expression variable name, an operator
 * and a value. This value can be used as is or as a string literal. Additionally,
 * variables can fetch the length of the value instead of the value itself.
 * Examples:
 * <pre>
 *      myVar.length &lt; 10
 *      myVar == veryLongString
 *      myVar != '20'
 *      myVar &gt; -10.
 * </pre>
 * The possible operators are LESS, LESS_EQUAL, GREATER, GREATER_EQUAL,
 * EQUALS, and NOT_EQUAL.  LESS asks whether the left term is less than the
 * right. LESS_EQUAL asks whether the left term is less or equal to the right.
 * GREATER asks whether the left term is greater than the right. GREATER_EQUAL
 * asks whether the left term is greater or equal to the right. EQUALS
 * asks for direct comparison. NOT_EQUAL asks for inequality.
 * <p>
 * For literal values, the value set for the right side of the expression can be
 * wrapped in quotes at generation time. Use the WITH_QUOTES constant when adding
 * the expression to have the text appear with quotes, and the WITHOUT_QUOTES
 * constant to have the text appear as it was added. If given an int value, no
 * need to use the constants since the expression has a special constructor
 * taking an int that knows not to wrap the value with quotes.
 * <p>
 * Here is an example of the form conditions obtained using this method.
 * Assuming strings myVar1 = 'hello', myVar2 = '20' and two ints myInt = 10,
 * and myInt2 = -100, we get:
 * <pre>
 * IfCondition cond = new IfCondition("myVar1", IfCondition.VALUE, IfCondition.EQUALS, "hello", IfCondition.WITH_QUOTES);
 * cond.addORCondition("myVar2", IfCondition.LENGTH, IfCondition.GREATER, 10);
 * cond.addANDCondition("myInt", IfCondition.VALUE, IfCondition.EQUALS, myInt2);
 * String result = cond.getCondition();
 * </pre>
 * Will give the following as a result (apart from extra spaces)
 * <pre>
 *   (( myVar1 == 'hello' || myVar2.length &gt; 10 ) && myInt == -100 )
 * </pre>
 * The IfCondition here has 3 expressions (1 if + 2 conditions).
 */
public class IfCondition {
	/** Use the value of the given variable name */
	public static final int VALUE = 1;

	/** Use the length of the value of the given variable */
	public static final int LENGTH = 2;
	
	/** This constant is used when calling the if condition to specify all expressions not compared to anything */
	public static final int ELSE = 3;

	/** This constant indicates to treat a condition as smaller than */
	public static final int LESS = 0;

	/** This constant indicates to treate a condition as smaller than or equals to */
	public static final int LESS_EQUAL = 1;

	/** This constant indicates to treat a condition as greater than */
	public static final int GREATER = 2;

	/** This constant indicates to treat a condition as greater than or equals to */
	public static final int GREATER_EQUAL = 3;

	/** This constant indicates to treat a condition as equality */
	public static final int EQUALS = 4;

	/** This constant indicates to treat a condition as inequality */
	public static final int NOT_EQUAL = 5; 
	
	/** This constant indicates to treat a literal value surrounded by quotes */
	public static final boolean WITH_QUOTES = true;
	
	/** This constant indicates to treat a literal value not surrounded by quotes */
	public static final boolean WITHOUT_QUOTES = false;
	
	/** The list of operators corresponding to the constants. */
	protected final String[] OPERATORS =
		{" < ", " <= ", " > ", " >= ", " == ", " != "};

	/**
	 * This structure is used to build a single unit of the IfCondition
	 * statement.  It holds the parts of this expression which are used
	 * to generate the actual text later.  The fields in this structure
	 * are used in getCondString to create an expression like:
	 * <pre>lhs operator rhs</pre>.
	 * If the rightIsInt field is set to true, rightInt is used for rhs
	 * otherwise, rightString is used.  If rightString is used and the treat boolean
	 * is true, then the right side literal is wrapped in '' otherwise
	 * nothing is done.  The lhs is based on the left field.  If left is
	 * LENGTH, then leftString.length is used, otherwise leftString is used.
	 * For more information, please see the individual fields.
	 */
	protected class Expression {
		/** The String corresponding the left hand side of the expression (always required) */
		public String leftString = null;

		/** The int corresponding to the right hand side of the expression */
		public int rightInt;
		
		/** The String corresponding the right hand side of the expression */
		public String rightString = null;

		/** The operator to be used at generation time */
		public int operator;;

		/** The left field qualifier */
		public int left;
		
		/** Boolean indicating whether or not to treat the literal values on the right */
		public boolean treat;

		/** Boolean indicating whether rightInt or rightString is to be used */
		public boolean rightIsInt;

		/**
		 * Constructor setting everything for generating the expression to be used.
		 * @param lhs The left side execution variable
		 * @param qualifier The left side qualifier to use
		 * @param operator The operator to use
		 * @param rhs The right side value of the expression
		 * @param needQuotes Boolean to determine whether to treat the rhs as literal or not.
		 */
		public Expression(String lhs, int qualifier, int operator, String rhs, boolean needQuotes) {
			this.left = qualifier;
			this.leftString = lhs;
			this.operator = operator;
			this.rightString = rhs;
			this.treat = needQuotes;
			// With rightIsInt false, getCondString uses rightString and the treat flag. rightInt
			// keeps its default of 0 and is never read.
			rightIsInt = false;
		}

		/**
		 * Constructor using int for the right side. In this case, the quote treat
		 * is ignored since int wouldn't be wrapped in ''.
		 * @param lhs The left side execution variable
		 * @param qualifier The left side qualifier to use
		 * @param operator The operator to use
		 * @param rhs The int value of the right side.
		 */
		public Expression(String lhs, int qualifier, int operator, int rhs) {
			this.left = qualifier;
			this.leftString = lhs;
			this.operator = operator;
			this.rightInt = rhs;
			// treat is forced off because an int right side is always written bare, e.g. -100 and
			// never '-100'.
			this.treat = false;
			rightIsInt = true;
		}

		/**
		 * Generates the code to represent this Expression using the
		 * following format: <pre>lhs operator rhs</pre>.  This method
		 * takes care of the length field and int vs string type.
		 * @return A string representing this Expression
		 */
		public String getCondString() {
			// This local left shadows the int field of the same name, which is why the qualifier
			// test below reads this.left.
			String left = null;
			String right = null;
			
			left = leftString;
			if(this.left == LENGTH) {
				// With LENGTH, myVar becomes myVar.length. Any qualifier other than LENGTH,
				// including an invalid one, is written as the plain variable.
				left += ".length";
			}

			if(rightIsInt) {
				// The int is written in decimal with its sign, e.g. -100, and is never quoted.
				right = new Integer(rightInt).toString();
			} else {
				if(treat) {
					// rightString is wrapped as it stands, with no escaping of its content: hello
					// becomes 'hello' and an empty string becomes ''.
					right = "'" + rightString + "'";
				} else {
					right = rightString;
				}
			}

			// operator indexes OPERATORS directly, so it must lie in 0..5 (LESS to NOT_EQUAL).
			// Each entry carries its own spaces, giving e.g. myVar1 == 'hello'.
			return left + OPERATORS[operator] + right;
		}
	}
	
	/** The string that represents this IfCondition.  Initially null. */
	public String conditionsString = null;

	/**
	 * Constructor to build a single conditional expression. If you fail
	 * to call one of the add methods, you will only have a single expression.
	 * Hence, you don't need to enclose the returned string in ().
	 * @param leftVar The left hand side variable. This variable can not be omitted.
	 * @param left The left hand side qualifer
	 * @param operator The operator to use in the expression
	 * @param right The right hand side of the expression.
	 * @param needQuotes If the right hand side needs to be wrapped in quotes
	 * @throws VException if leftVar == null or is empty, left or operator are illegal
	 * or if right is null
	 */
	public IfCondition(String leftVar, int left, int operator, String right, boolean needQuotes)throws VException {
		// Only null and the exact empty string are rejected; a name made of spaces passes this
		// check.
		if(leftVar == null || leftVar.compareTo("") == 0) {
			throw new VException("The left side variable cannot be omitted in an if expression");
		}
		// VALUE and LENGTH are the only qualifiers accepted. ELSE is rejected here even though its
		// value equals GREATER_EQUAL.
		if(left != VALUE && left != LENGTH) {
			throw new VException("The qualifier for the left side of an if expression can only be VALUE or LENGTH.");
		}
		// This check keeps operator inside the index range of OPERATORS that getCondString relies
		// on.
		if(operator != LESS && operator != GREATER &&
		   operator != LESS_EQUAL && operator != GREATER_EQUAL &&
		   operator != EQUALS && operator != NOT_EQUAL) {
			throw new VException("Illegal if expression operator. The possible values are " +
								 "LESS, GREATER, LESS_EQUAL, GREATER_EQUAL, EQUALS, and " +
								 "NOT_EQUAL.");
		}
		// Only null is rejected. An empty string is accepted and produces '' with quotes or
		// nothing after the operator without them.
		if(right == null) {
			throw new VException("Illegal value for the right side of the if expression, " +
								 "cannot be null.");
		}

		Expression expr = new Expression(leftVar, left, operator, right, needQuotes);
		// Even a single expression is parenthesized, e.g. " ( x == 1 ) ". From here on
		// conditionsString is non-null, which the add methods require.
		conditionsString = " ( " + expr.getCondString() + " ) ";
	}
	
	/**
	 * Constructor to build a single conditional expression. If you fail
	 * to call one of the add methods, you will only have a single expression.
	 * Hence, you don't need to enclose the returned string in ().
	 * @param leftVar The left hand side variable. This variable can not be omitted.
	 * @param left The left hand side qualifer
	 * @param operator The operator to use in the expression
	 * @param right The right hand side of the expression.
	 * @throws VException if leftVar == null or is empty, left or operator are illegal
	 */
	public IfCondition(String leftVar, int left, int operator, int right) throws VException {
		if(leftVar == null || leftVar.compareTo("") == 0){
			throw new VException("The left side variable cannot be omitted in an if expression");
		}
		if(left != VALUE && left != LENGTH) {
			throw new VException("The qualifier for the left side of an if expression can only be VALUE or LENGTH.");
		}
		if(operator != LESS && operator != GREATER &&
		   operator != LESS_EQUAL && operator != GREATER_EQUAL &&
		   operator != EQUALS && operator != NOT_EQUAL) {
			throw new VException("Illegal if expression operator. The possible values are " +
								 "LESS, GREATER, LESS_EQUAL, GREATER_EQUAL, EQUALS, and " +
								 "NOT_EQUAL.");
		}

		// No null check on the right side is needed because an int cannot be null.
		Expression expr = new Expression(leftVar, left, operator, right);
		conditionsString = " ( " + expr.getCondString() + " ) ";
	}

	/**
	 * Method that takes the current condition and adds the new one passed in
	 * as an ANDed condition. The new condition is built the same way as in the
	 * constructor, without its checks. If there is no current condition
	 * a VException is thrown.
	 * @param leftVar The left hand side variable.
	 * @param left The left hand side qualifer
	 * @param operator The operator to use in the expression
	 * @param right The right hand side of the expression.
	 * @param needQuotes If the right hand side needs to be wrapped in quotes
	 * @throws VException if there is no current condition
	 */
	public void addANDCondition(String leftVar, int left, int operator, String right,
								boolean needQuotes) throws VException {
		// Both constructors set conditionsString, so it is null here only if the public field was
		// cleared from outside.
		if(conditionsString == null) {
			throw new VException("");
		}

		// Unlike the constructors, nothing is validated here. An operator outside 0..5 fails in
		// getCondString with ArrayIndexOutOfBoundsException, and a null right side is written as
		// null.
		Expression expr = new Expression(leftVar, left, operator, right, needQuotes);
		// Wrapping the whole previous text gives strict left-to-right grouping. x, then AND y,
		// then OR z gives roughly ( ( ( x ) && y ) || z ).
		conditionsString = "( " + conditionsString + " && " + expr.getCondString() + " )";
	}

	/**
	 * Method that takes the current condition and adds the new one passed in
	 * as an ANDed condition. The new condition is built the same way as in the
	 * constructor, without its checks. If there is no current condition
	 * a VException is thrown.
	 * @param leftVar The left hand side variable.
	 * @param left The left hand side qualifer
	 * @param operator The operator to use in the expression
	 * @param right The right hand side of the expression.
	 * @throws VException if there is no current condition
	 */
	public void addANDCondition(String leftVar, int left, int operator, int right)
		throws VException {
		if(conditionsString == null) {
			throw new VException("");
		}

		Expression expr = new Expression(leftVar, left, operator, right);

		// Same grouping as the String form; only the right side differs, being written as a bare
		// number.
		conditionsString = "( " + conditionsString + " && " +
			expr.getCondString() + " )";
	}

	/**
	 * Method that takes the current condition and adds the new one passed in
	 * as an ORed condition. The new condition is built the same way as in the
	 * constructor, without its checks. If there is no current condition
	 * a VException is thrown.
	 * @param leftVar The left hand side variable.
	 * @param left The left hand side qualifer
	 * @param operator The operator to use in the expression
	 * @param right The right hand side of the expression.
	 * @param needQuotes If the right hand side needs to be wrapped in quotes
	 * @throws VException if there is no current condition
	 */
	public void addORCondition(String leftVar, int left, int operator, String right,
							   boolean needQuotes)throws VException {
		if(conditionsString == null) {
			throw new VException("");
		}

		Expression expr = new Expression(leftVar, left, operator, right, needQuotes);
		// OR binds the entire prior text, so after AND y and OR z the condition reads (prior && y)
		// || z, never prior && (y || z).
		conditionsString = "( " + conditionsString + " || " + expr.getCondString() + " )";
	}

	/**
	 * Method that takes the current condition and adds the new one passed in
	 * as an ORed condition. The new condition is built the same way as in the
	 * constructor, without its checks. If there is no current condition
	 * a VException is thrown.
	 * @param leftVar The left hand side variable.
	 * @param left The left hand side qualifer
	 * @param operator The operator to use in the expression
	 * @param right The right hand side of the expression.
	 * @throws VException if there is no current condition
	 */
	public void addORCondition(String leftVar, int left, int operator, int right)
		throws VException {
		if(conditionsString == null) {
			throw new VException("");
		}

		Expression expr = new Expression(leftVar, left, operator, right);
		// Same grouping as the String form of addORCondition, with the right side written as a
		// bare number.
		conditionsString = "( " + conditionsString + " || " +
			expr.getCondString() + " )";
	}

	/**
	 * Returns the IfCondition that was generated up to this point.
	 * @return The string corresponding to the IfCondition as constructed so far.
	 */
	public String getCondition() {
		// Can be called at any point. The text returned is already fully parenthesized, so callers
		// can embed it without adding their own brackets.
		return conditionsString;
	}
}
