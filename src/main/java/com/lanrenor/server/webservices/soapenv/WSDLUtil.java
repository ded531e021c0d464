package com.lanrenor.server.webservices.soapenv;

import java.util.List;

/**
 * Helpers for reading WSDL definitions.
 */
public final class WSDLUtil
{
	private WSDLUtil()
	{
	}

	/**
	 * Returns the first extensibility element of the given type.
	 * 
	 * @param extensibilityElements The extensibility elements of a WSDL item, such as a binding input.
	 * @param type The type of the element wanted, such as javax.wsdl.extensions.soap.SOAPBody.
	 * @return The first element of that type, or null if there is none.
	 */
	public static <T> T getExtensiblityElement(List<?> extensibilityElements, Class<T> type)
	{
		for (Object element : extensibilityElements)
		{
			if (type.isInstance(element))
				return type.cast(element);
		}
		return null;
	}
}
