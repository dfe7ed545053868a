/*
 * Reads a diet's descriptive fields from a JSON object and keeps the object for getJSONObject. A
 * non-empty "shop_id" string is also converted to an integer in productCode; an empty one leaves
 * productCode at 0.
 */
package eu.lorvaren.eatfit.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelDietDescription {
	private JSONObject object;
	private String name, pictureUrl, description, descriptionSpecific, shopId;
	private int id;
	private boolean free;
	private int productCode;
	
	public ModelDietDescription(JSONObject obj) {
		this.object = obj;
		// Keys are read in order; the first missing key prints the trace and leaves that field and
		// every later one at null, 0 or false.
		try {
			this.name = obj.getString("name");
			id = obj.getInt("diet_type");
			pictureUrl = obj.getString("picture_url");
			description = obj.getString("description");
			descriptionSpecific = obj.getString("details");
			free = obj.getBoolean("free");
			shopId = obj.getString("shop_id");
			if(shopId.length() != 0)
				productCode = Integer.valueOf(shopId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}


	public String getDescription() {
		return description;
	}

	public String getDescriptionSpecific() {
		return descriptionSpecific;
	}

	public int getId() {
		return id;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public JSONObject getJSONObject() {
		return object;
	}

	public boolean isFree() {
		return free;
	}

	/**
	 * Changes only the field; the stored JSON object keeps its original "free" value.
	 */
	public void setFree(boolean free) {
		this.free = free;
	}

	public int getProductCode() {
		return productCode;
	}
	public String getShopId() {
		return shopId;
	}
	
	
	
}
