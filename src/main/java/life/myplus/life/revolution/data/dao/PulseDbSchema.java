package life.myplus.life.revolution.data.dao;

/**
 * Contract definition for this app's <code>sqlite</code> database.
 */
public interface PulseDbSchema extends PulseDbSchemaEvolution.Version6 {

}
