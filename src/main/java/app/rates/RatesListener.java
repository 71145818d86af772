package app.rates;

import app.database.DatabaseManager;

/**
 * A data listener that follows message and rate changes and is enabled or disabled around a
 * rates refresh.
 */
public interface RatesListener extends DatabaseManager.DataListener {
}
