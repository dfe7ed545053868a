/*
 * Parses one product's name, amount text, id and nutrition text from a JSON object; a missing key
 * prints the trace and leaves that field and later ones at null or 0.
 */
package eu.lorvaren.eatfit.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelProduct {
	private String name, amount, nutrValue;
	private int productId;

	public ModelProduct(JSONObject obj) {
		try {			
			name = obj.getString("name");
			amount = obj.getString("amount");
			productId = obj.getInt("product_id");
			nutrValue = obj.getString("nutr_value");
		
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public String getAmount() {
		return amount;
	}

	public int getProductId() {
		return productId;
	}

	public String getNutrValue() {
		return nutrValue;
	}



}
