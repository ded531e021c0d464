package com.lanrenor.server.substitution;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This gets information for the ANI in the current call record.
 * See the {@link SubstituteParser} class for more info.
 */
public class GeneralANIInfoSubstituteMethod implements SubstituteMethod
{
	private static final String GENERAL_ANI_INFO = "general_ani_info";
	private static final String ANI_NUM_CALLS = "ani_num_calls";
	private static final String ANI_DATE_TIME = "ani_date_time";
	private static final String ANI = "ani";
	private static final String NO_ADAPTER_FOR_DATE_TIME =
		"Couldnt find adapter for user date time.";
	private static final String NO_SUCH_ANIINFO =
		"Invalid user ani info specified."
		+" Please double check the type attribute and see the documentation";
	private static final String IMPROPER_INIT =
		"A session data substitution was improperly initialized. ";
	private String typeOfData;
	private String ani;
	private SubstituteMethod sm;

	public String getTagName()
	{
		return GENERAL_ANI_INFO;
	}

	public void init( Element e ) throws LanrenorException
	{
		typeOfData = null;
		ani = null;
		// All three fields are cleared first, so a re-init cannot keep a delegate or ANI from an
		// earlier element.
		sm = null;

		ArrayList clist = XmlAccessUtil.getAllElementChildTags( e );
		Element child = null;

		// only the first child element is used.
		if ( clist.size() > 0 )
		{
			child = (Element) clist.get( 0 );
			// see if the tag name is ani_num_calls type and set the
			// appropriate values.
			if ( child.getTagName().equals( ANI_NUM_CALLS ) )
			{
				typeOfData = ANI_NUM_CALLS;
				// An empty or absent ani attribute becomes null, which makes invoke() count calls
				// from the current ANI.
				ani  = child.getAttribute( ANI );
				if ( ani.equals( "" ) )
				{
					ani = null;
				}
			}
			else if ( child.getTagName().equals( ANI_DATE_TIME ) )
			{
				typeOfData = ANI_DATE_TIME;
				ani  = child.getAttribute( ANI );
				// With an ani attribute, the child is handled as a given-ANI lookup that reads
				// "ani" as its argument. Without one, the current ANI's last call is used. Either
				// way the child must carry type="last_call" and a field.
				if ( ani != null
					&& !"".equals( ani ) )
				{
					sm = new GivenANIDateTimeSubstituteMethod();
				}
				else
				{
					sm = new CurrentANIDateTimeSubstituteMethod();
				}
				// The delegate parses the child's field and type, so its errors surface from this
				// init.
				sm.init( child );
			}
			else
			{
				throw new LanrenorException( NO_SUCH_ANIINFO ); 
			}
		}
		else // there is no child element to work with.
		{
			// A general_ani_info element with no child tags fails here rather than at invoke.
			throw new LanrenorException( IMPROPER_INIT );
		}
	}

	public Object invoke(
			SessionAPIFacade eaf,
			UserAPIFacade uaf,
			CalendarFacade cf )
		throws LanrenorException
	{
		// typeOfData is null when init was never run or threw.
		if ( typeOfData == null )
		{
			throw new LanrenorException(
				IMPROPER_INIT + " : " + NO_SUCH_ANIINFO );
		}
		if ( typeOfData.equals( ANI_NUM_CALLS ) )
		{
			if  ( ani == null )
			{
				// use the current ANI
				return new Integer( uaf.getNumCallsFromANI() );
			}
			else
			{
				// use the ANI specified in init()
				return new Integer( uaf.getNumCallsFromANI( ani ) );
			}
		}
		else if ( typeOfData.equals( ANI_DATE_TIME ) )
		{
			if ( sm  == null )
			{
				throw new LanrenorException(
					IMPROPER_INIT + " : " + NO_SUCH_ANIINFO );
			}
			// The facades are passed through unchanged to the delegate.
			return sm.invoke( eaf, uaf, cf );
		}
		else
		{
			throw new LanrenorException(
				IMPROPER_INIT + " : " + NO_SUCH_ANIINFO );
		}
	}

	public String getCurrentTypeOfData()
	{
		return typeOfData;
	}

	public String getCurrentAni()
	{
		return ani;
	}

	public Object getCurrentSM()
	{
		return sm;
	}

	/**
	 * This gets a text description of what this method does
	 */
	public String getDescription()
	{
		// Any other type is taken as ani_date_time, which a successful init guarantees.
		if ( typeOfData.equals( ANI_NUM_CALLS ) )
		{
			return "the number of calls this user has made from the ANI "
			+ "\"" + ani + "\"";
		}
		// assume user ANI date time
		return sm.getDescription() + " the latest call came in from the ANI "
			+ "\"" + ani + "\"";
	}
}
