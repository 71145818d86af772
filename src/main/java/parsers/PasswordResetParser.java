package parsers;

import app.parsers.JsonResponseParser;

/**
 * Parser for the password reset answer, which carries only the common JSON status fields.
 */
public final class PasswordResetParser extends JsonResponseParser {
}
