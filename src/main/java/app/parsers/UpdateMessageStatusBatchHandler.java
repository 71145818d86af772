/*
 * Turns a batch status reply into a list of PendingMessage entries on an
 * UpdateMessageStatusBatchModel. End elements for the id, type and updated fields set the current
 * values. Each end element whose name contains key_ appends an entry built from those values. The
 * updateMessageStatusBatch end element hands the list to the response.
 */
package app.parsers;

import java.util.ArrayList;
import java.util.List;

import app.api.RestfulApis.PendingMessage;
import app.api.RestfulApis.PendingMessage.UpdateState;
import app.models.UpdateMessageStatusBatchModel;
import app.util.AppLog;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;

public class UpdateMessageStatusBatchHandler extends AbstractResponseHandler<UpdateMessageStatusBatchModel>
{
	/**
	 * These hold the current entry's values and are not cleared after an entry is added, so an
	 * entry that lacks a field reuses the previous entry's value, or null for the first entry.
	 */
	private UpdateState							updatedStatus;
	private String								messageId;
	private MessageType							messageType;
	private final List<PendingMessage>	items	= new ArrayList<>();

	public UpdateMessageStatusBatchHandler()
	{
	}

	@Override
	protected void createResponse()
	{
		response = new UpdateMessageStatusBatchModel();
	}

	/*
	 * Processes one of the message status entries captured in the response.
	 *
	 * @param localName	the element name of the element encountered in the input
	 *
	 * @return a flag indicating whether we handled, and - if not - it was not expected
	 */
	private boolean handleBatchElement(String localName)
	{
		boolean handled = true;
		if (localName.contains("key_"))
			items.add(new PendingMessage(messageId, messageType, updatedStatus));
		else if ("messageId".equalsIgnoreCase(localName))
			messageId = getBuffer().toString();
		else if ("messageType".equalsIgnoreCase(localName))
			messageType = Message2.messageTypeFromCode(buffer.toString());
		else if ("updated".equalsIgnoreCase(localName))
		{
			// Only the texts 0 and 1 change the state; any other text leaves the previous value in
			// place.
			if ("0".equalsIgnoreCase(getBuffer().toString()))
				updatedStatus = UpdateState.NOT_UPDATED;
			else if ("1".equalsIgnoreCase(getBuffer().toString()))
				updatedStatus = UpdateState.UPDATED;
		}
		else if ("Vxclient23".equalsIgnoreCase(localName))
		{
			/*
			 * recognized, nothing to store
			 */
		}
		else
		{
			handled = false;
		}
		return handled;

	}
	@Override
	public boolean handleElement(String localName)
	{
		boolean handled = super.handleElement(localName);
		// For status elements the base class has already stored the value and cleared the buffer,
		// so returning early skips nothing.
		if (handled)
			return handled;

		if ("updateMessageStatusBatch".equalsIgnoreCase(localName))
		{
			response.setItems(items);
			handled = true;
		}
		else if (handleBatchElement(localName))
		{
			handled = true;
		}
		else
		{
			AppLog.logWarning("UpdateMessageStatusBatchResponseParser", "setValues() : Node not handled: " + localName);
		}

		reset();
		return handled;
	}
}
