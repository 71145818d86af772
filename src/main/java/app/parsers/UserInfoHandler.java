/*
 * Fills a LoginResponse from a user info reply, one end element at a time. Standard status
 * elements go to the base class first. Each remaining known name, matched case-insensitively,
 * copies the collected text into one response field, converting flags with parseBoolean and
 * smsAttempts with parseInt. Some known names are accepted without storing anything, and the
 * buffer is cleared after every element handled here.
 */
package app.parsers;

import app.model.LoginResponse;

public final class UserInfoHandler extends AbstractResponseHandler<LoginResponse>
{
	@Override
	protected void createResponse()
	{
		// Called from the base class constructor, so every field below is written into this single
		// instance.
		response = new LoginResponse();
	}

	@Override
	public boolean handleElement(String localName)
	{
		// The base class stores status elements and clears the buffer itself, so the early return
		// needs no reset.
		boolean handled = super.handleElement(localName);
		if (handled)
		{
			return handled;
		}

		if ("i_oauth_user".equalsIgnoreCase(localName))
		{
			/*
			 * The i_oauth_user element and its provider, provider_uid and password sub elements are
			 * recognized but not stored.
			 */
		}
		else if ("i_acl_user".equalsIgnoreCase(localName))
		{
			response.setAclUser(getBuffer().toString());
		}
		else if ("provider".equalsIgnoreCase(localName))
		{
		}
		else if ("provider_uid".equalsIgnoreCase(localName))
		{
		}
		else if ("password".equalsIgnoreCase(localName))
		{
		}
		else if ("mobileNumber".equalsIgnoreCase(localName))
		{
			response.setMobileNumber(getBuffer().toString());
		}
		else if ("partnerIdentifier".equalsIgnoreCase(localName))
		{
		}
		else if ("voxox_id".equalsIgnoreCase(localName))
		{
			response.setVoxoxId(getBuffer().toString());
		}
		else if ("companyUserId".equalsIgnoreCase(localName))
		{
			response.setCompanyUserId(getBuffer().toString());
		}
		else if ("companyName".equalsIgnoreCase(localName))
		{
			response.setCompanyName(getBuffer().toString());
		}
		else if ("companyId".equalsIgnoreCase(localName))
		{
			response.setCompanyId(getBuffer().toString());
		}
		else if ("firstName".equalsIgnoreCase(localName))
		{
			response.setFirstName(getBuffer().toString());
		}
		else if ("lastName".equalsIgnoreCase(localName))
		{
			response.setLastName(getBuffer().toString());
		}
		else if ("smsNumber".equalsIgnoreCase(localName))
		{
			response.setSmsNumber(getBuffer().toString());
		}
		else if ("email".equalsIgnoreCase(localName))
		{
			response.setEmail(getBuffer().toString());
		}
		else if ("signupCountry".equalsIgnoreCase(localName))
		{
			response.setSignupCountry(getBuffer().toString());
		}
		else if ("banned".equalsIgnoreCase(localName))
		{
			// parseBoolean accepts y, 1, yes, t or true in any case; any other text, including
			// empty text, gives false.
			response.setBanned(parseBoolean(getBuffer().toString()));
		}
		else if ("hasValidated".equalsIgnoreCase(localName))
		{
			response.setHasValidated(parseBoolean(getBuffer().toString()));
		}
		else if ("smsAttempts".equalsIgnoreCase(localName))
		{
			// parseInt throws NumberFormatException on empty or non-numeric text, and nothing here
			// catches it, so it leaves through endElement.
			response.setSmsAttempts(parseInt(getBuffer().toString()));
		}
		else if ("userKey".equalsIgnoreCase(localName))
		{
			response.setUserKey(getBuffer().toString());
		}
		else if ("mpAlias".equalsIgnoreCase(localName))
		{
			response.setMpAlias(getBuffer().toString());
		}
		else if ("loginEnabled".equalsIgnoreCase(localName))
		{
			// Flag elements all go through parseBoolean, so for example the text Y gives true and
			// the text 0 gives false.
			response.setLoginEnabled(parseBoolean(getBuffer().toString()));
		}
		else if ("isValidationRequired".equalsIgnoreCase(localName))
		{
			response.setValidationRequired(parseBoolean(getBuffer().toString()));
		}
		else if ("billingModel".equalsIgnoreCase(localName))
		{
			response.setBillingModel(getBuffer().toString());
		}
		else if ("balance".equalsIgnoreCase(localName))
		{
			// The balance is kept as text, unlike smsAttempts, so no number format is required.
			response.setBalance(getBuffer().toString());
		}
		else if ("cid".equalsIgnoreCase(localName))
		{
			response.setCid(getBuffer().toString());
		}
		else if ("did".equalsIgnoreCase(localName))
		{
			response.setDid(getBuffer().toString());
		}
		else if ("sipIP".equalsIgnoreCase(localName))
		{
			response.setSipIp(getBuffer().toString());
		}
		else if ("sipUsername".equalsIgnoreCase(localName))
		{
			response.setSipUsername(getBuffer().toString());
		}
		else if ("sipPassword".equalsIgnoreCase(localName))
		{
			response.setSipPassword(getBuffer().toString());
		}
		else if ("sipServer".equalsIgnoreCase(localName))
		{
			response.setSipServer(getBuffer().toString());
		}
		else if ("packetReflectorIp".equalsIgnoreCase(localName))
		{
		}
		else if ("packetReflectorPortBase".equalsIgnoreCase(localName))
		{
		}
		else if ("packetReflectorPortCount".equalsIgnoreCase(localName))
		{
		}
		else if ("turnIP".equalsIgnoreCase(localName))
		{
			response.setTurnIp(getBuffer().toString());
		}
		else if ("turnServer".equalsIgnoreCase(localName))
		{
			response.setTurnServer(getBuffer().toString());
		}
		else if ("turnUsername".equalsIgnoreCase(localName))
		{
			response.setTurnUsername(getBuffer().toString());
		}
		else if ("turnPassword".equalsIgnoreCase(localName))
		{
			response.setTurnPassword(getBuffer().toString());
		}
		else if ("isAdmin".equalsIgnoreCase(localName))
		{
			response.setAdmin(parseBoolean(getBuffer().toString()));
		}
		else if ("portalToken".equalsIgnoreCase(localName))
		{
			response.setPortalToken(getBuffer().toString());
		}
		else if ("tmiEnabled".equalsIgnoreCase(localName))
		{
			response.setTmiEnabled(parseBoolean(getBuffer().toString()));
		}
		else
		{
			// Unknown names make the method return false, and unlike the batch handler nothing is
			// logged.
			handled = false;
		}
		// The buffer is cleared for handled, ignored and unknown names alike, so one element's
		// text is never appended to the next stored value.
		reset();
		return handled;
	}
}
