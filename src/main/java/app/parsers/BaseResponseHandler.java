/*
 * Fills an ApiCallback from the standard status elements only, clearing the collected text after
 * every end element.
 */
package app.parsers;

import responses.ApiCallback;

public class BaseResponseHandler extends AbstractResponseHandler<ApiCallback>
{
	@Override
	public boolean handleElement(String localName)
	{
		boolean handled = super.handleElement(localName);
		reset();
		return handled;
	}

	@Override
	protected void createResponse()
	{
		response = new ApiCallback();
	}
}
