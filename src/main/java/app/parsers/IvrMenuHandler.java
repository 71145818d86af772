package app.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import app.domain.IvrMenu;
import app.domain.IvrMenu.IvrMenuBuilder;
import app.domain.IvrMenuOption;
import app.domain.IvrMenuOption.IvrMenuOptionBuilder;
import app.models.IvrMenuModel;

/**
 * Builds IvrMenuModel as menus, each holding options. Both levels use key_ elements as entry
 * boundaries, and the inOptions and inMenu flags route end elements.
 */
public final class IvrMenuHandler extends AbstractResponseHandler<IvrMenuModel>
{
	private boolean				inOptions;
	private IvrMenuOptionBuilder	optionBuilder;
	private List<IvrMenuOption>		options;
	private boolean				inMenu;
	private IvrMenuBuilder		menuBuilder;
	private final List<IvrMenu>		menus	= new ArrayList<>();

	public IvrMenuHandler()
	{
	}

	/*
	 * Processes a field of one of the menu option entries captured in the response.
	 *
	 * @param localName		the element name of the element encountered in the input
	 *
	 * @return a flag indicating whether we handled, and - if not - it was not expected
	 */
	private boolean handleOptionField(String localName)
	{
		boolean handled = true;
		if ("ivrMenuOptionId".equalsIgnoreCase(localName))
			optionBuilder.setOptionId(getBuffer().toString());
		else if ("ivrMenuId".equalsIgnoreCase(localName))
			optionBuilder.setMenuId(getBuffer().toString());
		else if ("name".equalsIgnoreCase(localName))
			optionBuilder.setName(getBuffer().toString());
		else if ("optionKey".equalsIgnoreCase(localName))
			optionBuilder.setOptionKey(getBuffer().toString());
		else if ("ivrActionTypeId".equalsIgnoreCase(localName))
			optionBuilder.setActionTypeId(getBuffer().toString());
		else if ("actionCommand".equalsIgnoreCase(localName))
			optionBuilder.setActionCommand(getBuffer().toString());
		else if ("promptFileId".equalsIgnoreCase(localName))
			optionBuilder.setPromptFileId(getBuffer().toString());
		else if ("created".equalsIgnoreCase(localName))
			optionBuilder.setCreated(getBuffer().toString());
		else if ("modified".equalsIgnoreCase(localName))
			optionBuilder.setModified(getBuffer().toString());
		else if ("promptFilepath".equalsIgnoreCase(localName))
			optionBuilder.setPromptFilepath(getBuffer().toString());
		else if ("promptDisplayName".equalsIgnoreCase(localName))
			optionBuilder.setPromptDisplayName(getBuffer().toString());
		else if ("promptExtension".equalsIgnoreCase(localName))
			optionBuilder.setPromptExtension(getBuffer().toString());
		else if ("promptText".equalsIgnoreCase(localName))
			optionBuilder.setPromptText(getBuffer().toString());
		else if (isKeyElement(localName))
			options.add(optionBuilder.build());
		else if ("options".equalsIgnoreCase(localName))
			inOptions = false;
		else
			handled = false;
		return handled;

	}

	/*
	 * Processes a field of one of the menu entries captured in the response.
	 *
	 * @param localName		the element name of the element encountered in the input
	 *
	 * @return a flag indicating whether we handled, and - if not - it was not expected
	 */
	private boolean handleMenuField(String localName)
	{
		boolean handled = true;
		if (isKeyElement(localName))
		{
			// A menu closes on its key_ end after its options block has closed, taking the list
			// created at that block's start. A menu with no options element passes null.
			menuBuilder.setOptions(options);
			menus.add(menuBuilder.build());
			options = null;
			inMenu = false;
		}
		else if ("companyAccountId".equalsIgnoreCase(localName))
			menuBuilder.setCompanyAccountId(getBuffer().toString());
		else if ("ivrMenuId".equalsIgnoreCase(localName))
			menuBuilder.setMenuId(getBuffer().toString());
		else if ("companyId".equalsIgnoreCase(localName))
			menuBuilder.setCompanyId(getBuffer().toString());
		else if ("name".equalsIgnoreCase(localName))
			menuBuilder.setName(getBuffer().toString());
		else if ("promptFileId".equalsIgnoreCase(localName))
			menuBuilder.setPromptFileId(getBuffer().toString());
		else if ("digitalGreetingFileId".equalsIgnoreCase(localName))
			menuBuilder.setDigitalGreetingFileId(getBuffer().toString());
		else if ("personalGreetingFileId".equalsIgnoreCase(localName))
			menuBuilder.setPersonalGreetingFileId(getBuffer().toString());
		else if ("uploadGreetingFileId".equalsIgnoreCase(localName))
			menuBuilder.setUploadGreetingFileId(getBuffer().toString());
		else if ("ttsVoice".equalsIgnoreCase(localName))
			menuBuilder.setTtsVoice(getBuffer().toString());
		else if ("ttsLanguage".equalsIgnoreCase(localName))
			menuBuilder.setTtsLanguage(getBuffer().toString());
		else if ("faxEmail".equalsIgnoreCase(localName))
			menuBuilder.setFaxEmail(getBuffer().toString());
		else if ("repeatCount".equalsIgnoreCase(localName))
			menuBuilder.setRepeatCount(getBuffer().toString());
		else if ("created".equalsIgnoreCase(localName))
			menuBuilder.setCreated(getBuffer().toString());
		else if ("modified".equalsIgnoreCase(localName))
			menuBuilder.setModified(getBuffer().toString());
		else if ("promptFilepath".equalsIgnoreCase(localName))
			menuBuilder.setPromptFilepath(getBuffer().toString());
		else if ("promptDisplayName".equalsIgnoreCase(localName))
			menuBuilder.setPromptDisplayName(getBuffer().toString());
		else if ("promptExtension".equalsIgnoreCase(localName))
			menuBuilder.setPromptExtension(getBuffer().toString());
		else if ("promptText".equalsIgnoreCase(localName))
			menuBuilder.setPromptText(getBuffer().toString());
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
			// The options scope wins over the menu scope because shared names like ivrMenuId, name
			// and created exist at both levels.
			if (inOptions)
				handled = handleOptionField(localName);
			else if (inMenu)
				handled = handleMenuField(localName);
		}
		reset();
		return handled;
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
	{
		// Inside options, key_ starts a new option, not a new menu.
		if (inOptions)
		{
			if (localName.contains("key_"))
				optionBuilder = new IvrMenuOptionBuilder();
		}
		else if ("options".equalsIgnoreCase(localName))
		{
			options = new ArrayList<>();
			inOptions = true;
		}
		else if (isKeyElement(localName))
		{
			menuBuilder = new IvrMenuBuilder();
			inMenu = true;
		}
	}

	private boolean isKeyElement(String localName)
	{
		return localName.contains("key_");
	}

	@Override
	protected void createResponse()
	{
		response = new IvrMenuModel();
	}

	@Override
	public void endDocument()
	{
		response.setIvrMenus(menus);
	}
}
