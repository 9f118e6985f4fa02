package framework.database.vender.activeandroid;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's protocol objects: a storable row that also converts to and from JSON.
 * Creating one does not touch the database.
 */
public class DataBaseModel extends Model implements Serializable {

	public void fromJson(JSONObject jsonObject) throws JSONException {
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject();
	}
}
