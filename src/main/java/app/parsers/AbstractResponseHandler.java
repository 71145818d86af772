package app.parsers;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import responses.ApiCallback;

/**
 * Base SAX handler. It accumulates element text into a buffer and dispatches each end element to
 * handleElement with the collected text. Subclasses must clear the buffer after handling.
 */
public abstract class AbstractResponseHandler<T extends ApiCallback> extends DefaultHandler
{
	protected T	 response;
	public StringBuffer buffer;

	public AbstractResponseHandler()
	{
		// This calls an overridable method from the constructor, so subclass field initializers
		// have not run yet. createResponse must only assign response.
		createResponse();
	}

	public static int parseInt(String text)
	{
		return Integer.parseInt(text);
	}

	public static boolean parseBoolean(String text)
	{
		// The match is case-insensitive and accepts y, yes, t, true and 1. Everything else is
		// false. Null text throws NullPointerException.
		return (text.equalsIgnoreCase("y") || text.equalsIgnoreCase("1") || text.equalsIgnoreCase("yes")
				|| text.equalsIgnoreCase("t") || text.equalsIgnoreCase("true"));
	}

	/*
	 * Implementations to instantiate their response instances.
	 */
	protected abstract void createResponse();

	/*
	 * Returns whether this handler reads JSON data; false by default.
	 */
	public boolean isJsonRequired()
	{
		return false;
	}

	/*
	 * Processes JSON data; does nothing by default.
	 *
	 * @param json the json data
	 */
	public void applyJson(JSONObject json)
	{
	}

	/*
	 * Processes element end.
	 *
	 * @param localName	the element name of the end element encountered in the input
	 *
	 * @return a flag indicating whether we handled, and - if not - it was not expected
	 */
	public boolean handleElement(String localName)
	{
		return handleStatusElement(localName);
	}

	/*
	 * Processes a standard set of elements.
	 *
	 * @param localName	the element name of the element encountered in the input
	 *
	 * @return a flag indicating whether we handled, and - if not - it was not expected
	 */
	private boolean handleStatusElement(String localName)
	{
		boolean handled = true;
		// These matches are case-sensitive, unlike the subclass dispatch, and they take precedence
		// over any subclass element with the same name.
		if (localName.equals("status"))
			response.setStatus(getBuffer().toString());
		else if (localName.equals("message"))
			response.setMessage(getBuffer().toString());
		else if (localName.equals("code"))
			response.setCode(getBuffer().toString());
		else if (localName.equals("response"))
			response.setResponse(getBuffer().toString());
		else if (localName.equals("type"))
			response.setType(getBuffer().toString());
		else
			handled = false;
		if (handled)
			reset();
		return handled;

	}

	@Override
	public void startDocument() throws SAXException
	{
		// The buffer is created per document. characters or reset before startDocument would throw
		// NullPointerException.
		buffer = new StringBuffer();
		buffer.setLength(0);
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
			throws SAXException
	{
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException
	{
		handleElement(localName);
	}

	@Override
	public void endDocument() throws SAXException
	{
	}

	/*
	 * Returns whether the response reports itself as complete.
	 *
	 * @return TRUE if the response is complete
	 */
	public boolean isComplete()
	{
		return response.isComplete();
	}

    public StringBuffer getBuffer()
    {
    	return buffer;
    }

    // collect element text into the buffer
    @Override
    public void characters(final char[] ch, final int start, final int length)
    {
    	// SAX may deliver one text node in several chunks, so text is appended rather than
    	// assigned.
    	buffer.append(ch, start, length);
    }

	public void reset()
	{
		buffer.setLength(0);
	}

	public T getResponse()
	{
		return response;
	}

	public String getStatusText()
	{
		return response.getStatusText();
	}
}
