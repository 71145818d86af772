package app.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import app.domain.Tmi;
import app.domain.Tmi.TmiBuilder;
import app.domain.TmiList.TmiListBuilder;
import app.domain.TmiWelcomeMessage;
import app.domain.TmiWelcomeMessage.TmiWelcomeMessageBuilder;
import app.models.TmiListModel;

/**
 * Builds TmiListModel from a SAX stream with three nested scopes: a Tmi item, its
 * tmiWelcomeMessageDto list, and each message's tmiList. Entries are elements whose names contain
 * "key_". The state flags decide which scope an end element belongs to.
 */
public final class TmiListHandler extends AbstractResponseHandler<TmiListModel>
{
	private TmiWelcomeMessageBuilder	welcomeMessageBuilder;
	private boolean				inWelcomeMessage;
	private List<TmiWelcomeMessage>		welcomeItems;
	private boolean				inTmiList;
	private TmiListBuilder		tmiListBuilder;
	/**
	 * Completed items accumulate here for the whole document and are handed to the response in
	 * endDocument.
	 */
	private final List<Tmi>		tmiLists	= new ArrayList<>();
	private boolean				inTmiItem;
	private TmiBuilder	tmiItemBuilder;

	public TmiListHandler()
	{
	}

	/*
	 * Processes one of the TMI entries captured in the response.
	 *
	 * @param localName		the element name of the element encountered in the input
	 *
	 * @return a flag indicating whether we handled, and - if not - it was not expected
	 */
	private boolean handleTmiItemField(String localName)
	{
		boolean handled = true;
		if (isKeyElement(localName))
		{
			// The welcome list built during this item is attached at its closing key_ element. A
			// new list is started only when a tmiWelcomeMessageDto begins.
			tmiItemBuilder.setWelcomeMessages(welcomeItems);
			tmiLists.add(tmiItemBuilder.build());
			inTmiItem = false;
		}
		else if ("tmiListId".equalsIgnoreCase(localName))
			tmiItemBuilder.setTmiListId(getBuffer().toString());
		else if ("companyId".equalsIgnoreCase(localName))
			tmiItemBuilder.setCompanyId(getBuffer().toString());
		else if ("listName".equalsIgnoreCase(localName))
			tmiItemBuilder.setListName(getBuffer().toString());
		else if ("tmiKeywordId".equalsIgnoreCase(localName))
			tmiItemBuilder.setTmiKeywordId(getBuffer().toString());
		else if ("joinKeyword".equalsIgnoreCase(localName))
			tmiItemBuilder.setJoinKeyword(getBuffer().toString());
		else if ("subscriberCount".equalsIgnoreCase(localName))
			tmiItemBuilder.setSubscriberCount(getBuffer().toString());
		else if ("manualSubscriberCount".equalsIgnoreCase(localName))
			tmiItemBuilder.setManualSubscriberCount(getBuffer().toString());
		else if ("companyName".equalsIgnoreCase(localName))
			tmiItemBuilder.setCompanyName(getBuffer().toString());
		else if ("sendStatus".equalsIgnoreCase(localName))
			tmiItemBuilder.setSendStatus(getBuffer().toString());
		else
			handled = false;
		return handled;

	}

	/*
	 * Processes a field of the tmiList element.
	 *
	 * @param localName		the element name of the element encountered in the input
	 *
	 * @return a flag indicating whether we handled, and - if not - it was not expected
	 */
	private boolean handleTmiListField(String localName)
	{
		boolean handled = true;
		if ("id".equalsIgnoreCase(localName))
			tmiListBuilder.setId(getBuffer().toString());
		else if ("listName".equalsIgnoreCase(localName))
			tmiListBuilder.setListName(getBuffer().toString());
		else if ("engagementType".equalsIgnoreCase(localName))
			tmiListBuilder.setEngagementType(getBuffer().toString());
		else if ("timezone".equalsIgnoreCase(localName))
			tmiListBuilder.setTimezone(getBuffer().toString());
		else if ("deleted".equalsIgnoreCase(localName))
			tmiListBuilder.setDeleted(getBuffer().toString());
		else if ("modified".equalsIgnoreCase(localName))
			tmiListBuilder.setModified(getBuffer().toString());
		else if ("created".equalsIgnoreCase(localName))
			tmiListBuilder.setCreated(getBuffer().toString());
		else if ("tmiList".equalsIgnoreCase(localName))
			inTmiList = false;
		else
			handled = false;
		return handled;

	}

	/*
	 * Processes a field of one of the welcome message entries captured in the response.
	 *
	 * @param localName		the element name of the element encountered in the input
	 *
	 * @return a flag indicating whether we handled, and - if not - it was not expected
	 */
	private boolean handleWelcomeField(String localName)
	{
		boolean handled = true;
		if ("id".equalsIgnoreCase(localName))
			welcomeMessageBuilder.setId(getBuffer().toString());
		else if ("subject".equalsIgnoreCase(localName))
			welcomeMessageBuilder.setSubject(getBuffer().toString());
		else if ("body".equalsIgnoreCase(localName))
			welcomeMessageBuilder.setBody(getBuffer().toString());
		else if ("sendDelayDays".equalsIgnoreCase(localName))
			welcomeMessageBuilder.setSendDelayDays(getBuffer().toString());
		else if ("sendDelayTime".equalsIgnoreCase(localName))
			welcomeMessageBuilder.setSendDelayTime(getBuffer().toString());
		else if ("timezone".equalsIgnoreCase(localName))
			welcomeMessageBuilder.setTimezone(getBuffer().toString());
		else if ("deleted".equalsIgnoreCase(localName))
			welcomeMessageBuilder.setDeleted(getBuffer().toString());
		else if ("created".equalsIgnoreCase(localName))
			welcomeMessageBuilder.setCreated(getBuffer().toString());
		else if ("modified".equalsIgnoreCase(localName))
			welcomeMessageBuilder.setModified(getBuffer().toString());
		else if (isKeyElement(localName))
		{
			// A welcome message closes on its key_ element and takes the tmiList built inside it.
			// If the message had no tmiList, it is given none.
			welcomeMessageBuilder.setTmiList(tmiListBuilder != null ? tmiListBuilder.build() : null);
			welcomeItems.add(welcomeMessageBuilder.build());
		}
		else if ("tmiWelcomeMessageDto".equalsIgnoreCase(localName))
			inWelcomeMessage = false;
		else
			handled = false;
		return handled;

	}
	@Override
	public boolean handleElement(String localName)
	{
		boolean handled = super.handleElement(localName);
		if (!handled)
		{
			// The innermost open scope is checked first, so a name like "id" is routed to tmiList
			// before welcome message.
			if (inTmiList)
				handled = handleTmiListField(localName);
			else if (inWelcomeMessage)
				handled = handleWelcomeField(localName);
			else if (inTmiItem)
				handled = handleTmiItemField(localName);
		}
		reset();
		return handled;
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
	{
		// While inside tmiList, start elements are ignored and no new builders are created.
		if (!inTmiList)
		{
			if ("tmiList".equalsIgnoreCase(localName))
			{
				/*
				 * start of the tmiList element
				 */
				tmiListBuilder = new TmiListBuilder();
				inTmiList = true;
			}
			else if (inWelcomeMessage)
			{
				// Within the welcome messages, a key_ element starts a new message rather than a
				// new Tmi item.
				if (localName.contains("key_"))
				{
					welcomeMessageBuilder = new TmiWelcomeMessageBuilder();
					tmiListBuilder = null;
				}
			}
			else if ("tmiWelcomeMessageDto".equalsIgnoreCase(localName))
			{
				welcomeItems = new ArrayList<>();
				inWelcomeMessage = true;
			}
			else if (isKeyElement(localName))
			{
				tmiItemBuilder = new TmiBuilder();
				welcomeItems = null;
				inTmiItem = true;
			}
		}
	}

	private boolean isKeyElement(String localName)
	{
		// This is a substring match, so any element name containing "key_" counts as an entry
		// boundary.
		return localName.contains("key_");
	}

	@Override
	protected void createResponse()
	{
		response = new TmiListModel();
	}

	@Override
	public void endDocument()
	{
		// This overrides the base class without calling super, which is a no-op there.
		response.setTmiLists(tmiLists);
	}
}
